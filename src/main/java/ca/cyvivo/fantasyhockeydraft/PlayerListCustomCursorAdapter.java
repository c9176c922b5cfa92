/*
 * Binds each row of the player list and turns its star checkbox into a favourite toggle that
 * writes straight to the database. getView lets SimpleCursorAdapter fill the mapped columns, then
 * moves PlayerListFragment's static cursor to the same row. It uses that row to rescale the score
 * text and to set the checkbox from either the Overall or the Fav column, depending on whether a
 * favourites list is showing. Clicking the star numbers the player from a counter kept in shared
 * preferences, updates the Fav column of the stats tables, and adds or removes the NhlFavorites
 * row. It then asks PlayerListFragment to rebuild its cursor so the list shows the change. The
 * display flags and the database helper come from static fields of PlayerListActivity.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

public class PlayerListCustomCursorAdapter extends SimpleCursorAdapter {

    private Context context;
    private int layout;

    /**
     * Reassigned on every getView from PlayerListFragment's static cursor, not from the cursor
     * passed to the constructor; the click listeners read this field when clicked, so they use
     * whichever cursor the latest getView saw.
     */
    private Cursor cursor;

    /**
     * With no fraction digits, scores print as rounded whole numbers: 53.7 shows as 54.
     */
    private DecimalFormat df = new DecimalFormat();
    int i = 0;
    private boolean mUserLearned;

    SharedPreferences sp;
    public PlayerListCustomCursorAdapter(Context context, int layout, Cursor c,
                                         String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;

        df.setMaximumFractionDigits(0);

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        mUserLearned = sp.getBoolean("navigation_drawer_learned", true);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
        // The superclass binds the from/to columns first; the code below only overrides the score
        // text and the checkbox.
        View view = super.getView(position, convertView, parent);

        CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxStar);

        cursor = PlayerListFragment.cursor;
        // The position is applied directly to PlayerListFragment's cursor, so that cursor must
        // hold the same rows in the same order as this adapter's cursor.
        cursor.moveToPosition(position);

        // In either favourites list, a positive Overall value checks the box; the click handler
        // below writes the star number into Overall when it inserts a favourites row. The
        // unconditional setChecked(true) just above is immediately replaced by that test.
        if (PlayerListActivity.showFavorite
                || PlayerListActivity.showFavoriteGoaler) {
            cb.setChecked(true);
            Integer favNumber = cursor.getInt(cursor.getColumnIndex("Overall"));
            if (favNumber == null)
                favNumber = 0;
            cb.setChecked(favNumber > 0);
        } else {
        
            // For non-goaler lists sorted by one of the two percentage stats, Overall is a
            // fraction scaled to percent: "0.537" becomes 53.7 and shows as 54. An empty value
            // keeps the text the superclass bound, and a parse failure is ignored the same way.
            if (PlayerListActivity.savedPlayerPosition != 7 && (PlayerListActivity.statsSubtitle.equals("Face Offs Percentage") || PlayerListActivity.statsSubtitle.equals("Shooting Percentage"))) {
                String overall = cursor.getString(cursor.getColumnIndex("Overall"));
                if (!overall.equals("")) {
                    try {
                        float playerScore = Float.parseFloat(overall);
                        playerScore = playerScore *100;
                        TextView tv = (TextView) view
                                .findViewById(R.id.textViewPlayerScore);
                        tv.setText(df.format(playerScore));
                    } catch (Exception e) {
                    }
                }
                	
             }

            // When the number of saved stats is not 1, the score is shown relative to the best
            // pick: Overall 45 with maxStatsBestPick 90 gives 50. This step runs after the
            // percentage step and overwrites its text when both apply.
            if (PlayerListActivity.numberSavedStats != 1) {
                String overall = cursor.getString(cursor.getColumnIndex("Overall"));
                if (!overall.equals("")) {
                    try {
                        float playerScore = Float.parseFloat(overall);
                        playerScore = (playerScore / PlayerListActivity.maxStatsBestPick)*100;
                        TextView tv = (TextView) view
                                .findViewById(R.id.textViewPlayerScore);
                        tv.setText(df.format(playerScore));
                    } catch (Exception e) {
                    }
                }
            }
            // Outside favourites mode the Fav column drives the checkbox, with zero meaning not
            // starred.
            Integer favNumber = cursor.getInt(cursor.getColumnIndex("Fav"));
            if (favNumber == null)
                favNumber = 0;
            cb.setChecked(favNumber > 0);
        }
        
        	
        

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
        // The listener captures the row position and reads the cursor field at click time, moving
        // it back to this row before reading the ID, position, team and name.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    cursor.moveToPosition(position);

                    String playerId = cursor.getString(cursor
                            .getColumnIndex("PlayerId"));

                    String playerPosition = cursor.getString(cursor
                            .getColumnIndex("Position"));

                    String playerTeam = cursor.getString(cursor
                            .getColumnIndex("Team"));

                    String playerName = cursor.getString(cursor
                            .getColumnIndex("Name"));

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(context);

                    CheckBox cb = (CheckBox) v;
                    // A checkbox toggles before its click listener runs, so checked here means the
                    // player has just been starred.
                    if (cb.isChecked()) {

                        // Each new star takes the next number from a counter in shared
                        // preferences: a stored 4 becomes 5, which goes to the Fav column and into
                        // the favourites row. commit writes the counter synchronously before the
                        // database is touched.
                        Integer starNumber = 0;
                        if (playerPosition.equals("G")) {
                            starNumber = sp.getInt("star_id_selected_goaler", 0);
                            starNumber++;
                            sp.edit()
                                    .putInt("star_id_selected_goaler",
                                            starNumber).commit();

                            // Double quotes in the ID are doubled to keep it inside the
                            // double-quoted literal.
                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlGoalerStats SET Fav = "
                                            + "\"" + starNumber.toString()
                                            + "\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");
                        } else {
                            // Skaters use a separate counter and are marked in both NhlplayerStats
                            // and NhlplayerStats2013, while goalers are marked only in
                            // NhlGoalerStats.
                            starNumber = sp.getInt("star_id_seleted", 0);
                            starNumber++;
                            sp.edit().putInt("star_id_seleted", starNumber)
                                    .commit();

                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlplayerStats SET Fav = "
                                            + "\"" + starNumber.toString()
                                            + "\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");

                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlplayerStats2013 SET Fav = "
                                            + "\"" + starNumber.toString()
                                            + "\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");
                        }

                        // Quotes inside values are doubled so names like O'Neil do not break the statement
                        PlayerListActivity.myDbHelper
                                .updateSQL("INSERT INTO NhlFavorites (PlayerId, Name, Position, Team, Overall, isPicked) VALUES ('"
                                        + playerId.replace("'", "''")
                                        + "','"
                                        + playerName.replace("'", "''")
                                        + "','"
                                        + playerPosition.replace("'", "''")
                                        + "','"
                                        + playerTeam.replace("'", "''")
                                        + "',"
                                        + starNumber
                                        + ",0)");

                    } else {

                        // Unstarring resets Fav to 0 in the same tables the star was written to
                        // and deletes the favourites row; the counters are never decremented, so
                        // later stars keep counting up.
                        if (playerPosition.equals("G")) {
                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlGoalerStats SET Fav ="
                                            + " \"0\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");
                        } else {
                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlplayerStats SET Fav = "
                                            + "\"0\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");

                            PlayerListActivity.myDbHelper
                                    .updateSQL("UPDATE NhlplayerStats2013 SET Fav = "
                                            + "\"0\""
                                            + "WHERE PlayerId = " + "\""
                                            + playerId.replace("\"", "\"\"") + "\"");
                        }

                        PlayerListActivity.myDbHelper
                                .updateSQL("DELETE FROM NhlFavorites WHERE PlayerId = '"
                                        + playerId.replace("'", "''") + "'");

                    }

                    // After either change, the fragment's cursor is rebuilt: the skater or goaler
                    // favourites list when one is showing, otherwise the full list through
                    // updateCursor("").
                    if (PlayerListActivity.showFavorite
                            || PlayerListActivity.showFavoriteGoaler) {
                        if (PlayerListActivity.showFavorite) {
                            PlayerListFragment.setCursorFavorites("Skaters");
                        } else {
                            PlayerListFragment.setCursorFavorites("Goalers");
                        }
                    } else {
                        PlayerListFragment.updateCursor("");
                    }
                } catch (Exception e) {
                    Log.d("ca.cyvivo.fantasyhockeydraft",
                            "CRASH INSIDE FAV CHECK");
                }

            }
        });
        view.setTag(cb);

        return view;
    }
}
