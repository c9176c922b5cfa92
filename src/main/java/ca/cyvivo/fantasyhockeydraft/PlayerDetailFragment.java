/*
 * Shows one player's detail screen: biography text, a picture and a list of season stats. onCreate
 * reads the player ID, name, position and team from the fragment arguments. It then loads the
 * biography row through PlayerListActivity's shared database helper, copying the values into
 * fields before closing the cursor. onCreateView, which runs after onCreate, copies those fields
 * into the layout's text views and picks and scales the picture. It then queries either goaler or
 * skater stats and binds them to the list through a PlayerListDetailsCustomCursorAdapter. The
 * cursor and adapter are public static fields, so each newly built detail screen replaces the
 * values left by the previous one.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A fragment representing a single Player detail screen.
 */
public class PlayerDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_PLAYER_ID = "item_id";
	/**
	 * Name, position and team come straight from the arguments rather than from the biography
	 * query, so the caller must supply them alongside the ID.
	 */
	public static final String ARG_PLAYER_NAME = "item_name";
	public static final String ARG_PLAYER_POSITION = "item_position";
	public static final String ARG_PLAYER_TEAM = "item_team";

	/**
	 * Taken from the arguments and used inside double-quoted SQL literals for every query;
	 * onCreateView also derives the picture name from it.
	 */
	private String playerID;
	
	/**
	 * Shared static slot: onCreate puts the biography cursor here and closes it, then onCreateView
	 * replaces it with the stats cursor that the list adapter keeps reading.
	 */
	public static Cursor cursor;
	public static PlayerListDetailsCustomCursorAdapter cursorAdapter;

	private String playerName;
	private String playerNumber;
	private String playerPosition;
	private String playerTeam;
	
	private String playerHeight;
	/**
	 * Weight and birth year are boxed so null can mean no biography row; onCreateView shows a
	 * single space for null.
	 */
	private Integer playerWeight;
	private String playerShoots;
	private String playerBornMonth;
	private Integer playerBornYear;
	private String playerBirthPlace;
	private String playerBornState;
	
	/**
	 * Picture size in density-independent units, converted to pixels in onCreateView.
	 */
	private final static int pictureHeight = 150;
	private final static int pictureWidth = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the ID key, every player field stays null and no query runs.
		if (getArguments().containsKey(ARG_PLAYER_ID)) {
			playerID = getArguments().getString(ARG_PLAYER_ID);
			playerName = getArguments().getString(ARG_PLAYER_NAME);
			playerPosition = getArguments().getString(ARG_PLAYER_POSITION);
			playerTeam = getArguments().getString(ARG_PLAYER_TEAM);
			// If the first query throws for any reason, the helper's database is opened and the
			// query is retried once; an SQLException from opening, or any failure on the retry,
			// propagates out of onCreate.
			try {
				// Double quotes in the ID are doubled so the ID stays inside the double-quoted
				// literal of the WHERE clause.
				cursor = PlayerListActivity.myDbHelper.getPlayersBio(null, "PlayerId =\""
						+ playerID.replace("\"", "\"\"") + "\"", null, null, null, null);
			} catch (Exception e) {
				try {
					PlayerListActivity.myDbHelper.openDataBase();
				} catch (SQLException sqle) {
					throw sqle;
				}
				cursor = PlayerListActivity.myDbHelper.getPlayersBio(null, "PlayerId =\""
						+ playerID.replace("\"", "\"\"") + "\"", null, null, null, null);
			}
			// Only the first matching row is used; when none matches, the text fields get a single
			// space and the numbers null, so the views show blanks.
			if(cursor.moveToFirst()) {
			playerHeight = cursor.getString(cursor.getColumnIndex("Height"));
			playerWeight = cursor.getInt(cursor.getColumnIndex("Weight"));
			playerNumber = cursor.getString(cursor.getColumnIndex("Number"));
			playerShoots = cursor.getString(cursor.getColumnIndex("Shoots"));
			playerBornMonth = cursor.getString(cursor.getColumnIndex("BornMonth"));
			playerBornYear = cursor.getInt(cursor.getColumnIndex("BornYear"));
			playerBirthPlace = cursor.getString(cursor.getColumnIndex("BirthPlace"));
			playerBornState = cursor.getString(cursor.getColumnIndex("BirthState"));
			} else {
				playerHeight = " ";
				playerWeight = null;
				playerNumber = " ";
				playerShoots = " ";
				playerBornMonth = " ";
				playerBornYear = null;
				playerBirthPlace = " ";
				playerBornState = " ";
			}
			// Closed here because every value has already been copied into fields; the static
			// field points at this closed cursor until onCreateView reassigns it.
			cursor.close();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs after onCreate, so the player fields are already filled, or set to blanks, by the
		// time they are copied into the views below.
		View rootView = inflater.inflate(R.layout.fragment_player_detail,
				container, false);
		
		//Set player name
		((TextView) rootView.findViewById(R.id.textViewPlayersNameBio))
		.setText(playerName);
		//Player number
		((TextView) rootView.findViewById(R.id.textViewPlayersNumberBio)).setText(playerNumber);
		//playerPosition
		((TextView) rootView.findViewById(R.id.textViewPlayersBioPosition)).setText(playerPosition);
		//playerTeam
		((TextView) rootView.findViewById(R.id.textViewPlayersTeamBio)).setText(playerTeam);
		//playerHeight
		((TextView) rootView.findViewById(R.id.textViewPlayersHeightBio)).setText(playerHeight);
		//playerWeight
		((TextView) rootView.findViewById(R.id.textViewPlayersWeightBio)).setText(playerWeight == null ? " " : playerWeight.toString());
		//playerShoots
		((TextView) rootView.findViewById(R.id.textViewPlayersShootsBio)).setText(playerShoots);
		//playerBornMonth
		((TextView) rootView.findViewById(R.id.textViewPlayersBornMonthBio)).setText(playerBornMonth);
		//playerBornYear
		((TextView) rootView.findViewById(R.id.textViewPlayersBornYearBio)).setText(playerBornYear == null ? " " : playerBornYear.toString());
		//playerBirthPlace
		((TextView) rootView.findViewById(R.id.textViewPlayerBornCityBio)).setText(playerBirthPlace);
		//playerBornState
		((TextView) rootView.findViewById(R.id.textViewPlayersBornStateBio)).setText(playerBornState);
		//playersPicture

				String[] split = playerID.split("/");
				// The drawable name is "nhl" followed by the fourth '/'-separated part of the
				// player ID, so the ID must have at least four parts.
				String drawablePicture = "nhl"+split[3];
				// getIdentifier returns 0 when no drawable has that name, which switches the
				// picture to the noimage drawable.
				Integer id = getResources().getIdentifier(drawablePicture, "drawable",
						getActivity().getPackageName());
				if(id==0) {
					id = getResources().getIdentifier("noimage", "drawable", getActivity().getPackageName());
				}
				Drawable dr = getResources().getDrawable(id);

				if(dr==null) {
					dr = getResources().getDrawable(R.drawable.noimage);
					

				} 

					
				// The cast requires a bitmap-backed drawable, because its bitmap is what gets
				// rescaled below.
				Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();

				// Scale it to the picture size for the screen density
				float density = getResources().getDisplayMetrics().density;
						
				// The (int) casts truncate: at density 1.5 the picture becomes 150 pixels wide and
				// 225 high.
				Drawable d = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(bitmap, (int)(pictureWidth*density),
								(int)(pictureHeight*density), true));

				((ImageView) rootView.findViewById(R.id.imageViewPlayerPicture))
						.setImageDrawable(d);

		//Set player stats

		
		int savedPlayerPosition = PlayerListActivity.savedPlayerPosition;
		// Goaler stats are shown when the saved list position is 7 and neither favourites list is
		// showing, or when the goaler favourites list is showing; every other case, including the
		// skater favourites list, shows skater stats. Only this branch relabels textView3 as
		// "Catches:".
		if ((savedPlayerPosition == 7 && !PlayerListActivity.showFavoriteGoaler && !PlayerListActivity.showFavorite) || PlayerListActivity.showFavoriteGoaler) {
			
			((TextView) rootView.findViewById(R.id.textView3)).setText("Catches:");
			cursor = PlayerListActivity.myDbHelper.getGoalersDataDetails(null,
					"PlayerId =\"" + playerID.replace("\"", "\"\"") + "\"", null, null, null, null);
			// Each column name binds to the view ID at the same index in 'to', so both arrays must
			// keep the same length and order: 13 goaler entries here.
			String[] columns = new String[] { "Year", "GP", "GS", "W", "L",
					"OTL", "MIN", "GA", "GAA", "SA", "SV",
					 "SVP", "SO"};
			int[] to = new int[] { R.id.textViewPlayersStatsYearBio,
					R.id.textViewGoalerStatsGamesBio, R.id.textViewGoalerStatsGSBio,
					R.id.textViewGoaleStatsWinsBio, R.id.textViewGoaleStatsLossesBio, R.id.textViewGoaleStatsOTLBio,
					R.id.textViewGoaleStatsMinBio, R.id.textViewGoaleStatsGABio, R.id.textViewGoaleStatsGAABio,
					R.id.textViewGoaleStatsSABio, R.id.textViewGoaleStatsSVBio, R.id.textViewGoaleStatsSVPBio, R.id.textViewGoaleStatsSOBio };

			cursorAdapter = new PlayerListDetailsCustomCursorAdapter(
					getActivity().getApplicationContext(),
					R.layout.fantasy_goaler_stats_bio, cursor,
					columns, to, 0);
		} else {

			cursor = PlayerListActivity.myDbHelper.getPlayersDataDetails(null,
					"PlayerId =\"" + playerID.replace("\"", "\"\"") + "\"", null, null, null, null);
			// The skater mapping pairs 19 columns with 19 views, again index by index.
			String[] columns = new String[] { "Year", "GP", "G", "A", "Pts",
					"PlusMinus", "PIM", "Hits", "Bks", "FW","FL", "FO",
					"PPG", "PPA", "SHG", "SHA", "GW", "SOG",
					"Pct" };
			int[] to = new int[] { R.id.textViewPlayersStatsYearBio,
					R.id.textViewPlayerStatsGamesBio,
					R.id.textViewPlayerStatsGoalsBio,
					R.id.textViewPlayerStatsAssistsBio,
					R.id.textViewPlayerStatsPtsBio,
					R.id.textViewPlayerStatsPlusMinusBio,
					R.id.textViewPlayerStatsPimBio, R.id.textViewPlayerStatsHitsBio,
					R.id.textViewPlayerStatsBksBio, R.id.textViewPlayerStatsFWBio, R.id.textViewPlayerStatsFLBio, R.id.textViewPlayerStatsFOBio,
					R.id.textViewPlayerStatsPPGBio, R.id.textViewPlayerStatsPPABio,
					R.id.textViewPlayerStatsSHGBio, R.id.textViewPlayerStatsSHABio,
					R.id.textViewPlayerStatsGWBio, R.id.textViewPlayerStatsSOGBio,
					R.id.textViewPlayerStatsPctBio };

			cursorAdapter = new PlayerListDetailsCustomCursorAdapter(
					getActivity().getApplicationContext(),
					R.layout.fantasy_player_stats_bio, cursor,
					columns, to, 0);
		}
			
		
		// The adapter reads the stats cursor just stored in the static field, giving one list row
		// per matching stats row.
		ListView lv = (ListView) rootView
				.findViewById(R.id.listViewPlayerStatsBio);
		lv.setAdapter(cursorAdapter);

		return rootView;
	}
	
	private void cursorSkaters() {
	}
}
