/*
 * Runs PlayerListActivity under Robolectric against the app's database file and checks the ranked
 * list, the player detail, and swipe-to-pick with undo. startApp resets the activity's static
 * choices, which outlive a test, and makes each AsyncTask run inline so the list is ready when it
 * returns. rows, text, swipe and sql are shared helpers: rows reads the laid-out list children,
 * swipe feeds a down, move, up gesture, and sql reads the database directly to check what the UI
 * wrote. PlayerListMenuTest and AppLauncher reuse startApp, rows, text and sql.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 8 and 9: the start, swiping a player away with undo, and the player detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {

    private PlayerListActivity activity;

    @Before
    public void setUp() {
        activity = startApp();
    }

    /** Starts the app from its default choices (static fields outlive a test). */
    static PlayerListActivity startApp() {
        // A fresh array, all false but index 2, which is Points in POOL_STAT, because the
        // pool-stats dialog replaces the array a test ends with.
        PlayerListActivity.savedPoolStats = new boolean[PlayerListActivity.POOL_STAT.length];
        PlayerListActivity.savedPoolStats[2] = true;
        PlayerListActivity.savedPoolStatsGoaler = new boolean[] { true, false, false, false };
        PlayerListActivity.savedPlayerPosition = 0;
        PlayerListActivity.savedSortStats = 0;
        PlayerListActivity.searchPlayer = "";
        PlayerListActivity.showFavorite = false;
        PlayerListActivity.showFavoriteGoaler = false;
        // The fragment's AsyncTask recomputes the list in the calling thread, so the list is ready
        // when the test goes on
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setupActivity runs create, start, postCreate and resume, so onPostCreate has already
        // asked for the ranked list.
        PlayerListActivity activity = Robolectric.setupActivity(PlayerListActivity.class);
        // Runs the main-thread work still queued, such as the task's result delivery and the
        // list's layout.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Each shown row as "name position team score". */
    static List<String> rows() {
        // Only laid-out children are read, so rows() can be shorter than getCount() on a long
        // list.
        ListView list = PlayerListFragment.mListView;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row reads, for example, "Nils Aaberg LW VAN 51".
            rows.add(text(row, R.id.textViewPlayerName) + " " + text(row, R.id.textViewPlayerPosition)
                    + " " + text(row, R.id.textViewPlayerTeam) + " " + text(row, R.id.textViewPlayerScore));
        }
        return rows;
    }

    /**
     * Throws if parent has no view with this id or that view is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSkatersRankedByOverall() {
        // With Points the only chosen statistic, the score column is the player's points, e.g. 51
        // for the first row.
        assertEquals(Arrays.asList("Nils Aaberg LW VAN 51", "Dmitri Volkov RW NYR 49",
                "Tyler Hastings RW CHI 42", "Lukas Brandt C CGY 41"), rows().subList(0, 4));
        // getCount counts every adapter row, not only the ones on screen.
        assertEquals(12, PlayerListFragment.mListView.getCount());
    }

    @Test
    public void tappingARowShowsBioAndSeasonStats() {
        ListView list = PlayerListFragment.mListView;
        // Position 1 is Dmitri Volkov; idling lets the fragment transaction that the click starts
        // commit.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();

        // The detail fragment replaces the activity's content, so its views are searched from the
        // window's root.
        View bio = activity.getWindow().getDecorView();
        assertEquals("Dmitri Volkov", text(bio, R.id.textViewPlayersNameBio));
        assertEquals("52 RW NYR", text(bio, R.id.textViewPlayersNumberBio) + " "
                + text(bio, R.id.textViewPlayersBioPosition) + " " + text(bio, R.id.textViewPlayersTeamBio));
        assertEquals("6-3 208", text(bio, R.id.textViewPlayersHeightBio) + " " + text(bio, R.id.textViewPlayersWeightBio));
        // Skaters get the "Shoots:" label; goalers get "Catches:", as PlayerListMenuTest checks.
        assertEquals("Shoots: L", text(bio, R.id.textView3) + " " + text(bio, R.id.textViewPlayersShootsBio));
        assertEquals("Jul 1989 Moscow RUS", text(bio, R.id.textViewPlayersBornMonthBio) + " "
                + text(bio, R.id.textViewPlayersBornYearBio) + " " + text(bio, R.id.textViewPlayerBornCityBio)
                + " " + text(bio, R.id.textViewPlayersBornStateBio));
        // The portrait is 100 by 150 density-independent pixels
        Bitmap picture = ((BitmapDrawable) ((ImageView) bio.findViewById(R.id.imageViewPlayerPicture))
                .getDrawable()).getBitmap();
        float density = activity.getResources().getDisplayMetrics().density;
        // The cast truncates: at density 1.0 this is "100x150", at 2.0 "200x300".
        assertEquals((int) (100 * density) + "x" + (int) (150 * density),
                picture.getWidth() + "x" + picture.getHeight());
        ListView seasons = activity.findViewById(R.id.listViewPlayerStatsBio);
        // Child 0 is 2013-2014, so the newest season comes first.
        assertEquals(2, seasons.getChildCount());
        View last = seasons.getChildAt(0);
        assertEquals("2013-2014 70 20 29 49", text(last, R.id.textViewPlayersStatsYearBio) + " "
                + text(last, R.id.textViewPlayerStatsGamesBio) + " " + text(last, R.id.textViewPlayerStatsGoalsBio)
                + " " + text(last, R.id.textViewPlayerStatsAssistsBio) + " " + text(last, R.id.textViewPlayerStatsPtsBio));
        assertEquals("2012-2013", text(seasons.getChildAt(1), R.id.textViewPlayersStatsYearBio));

        // Pops the entry that onItemSelected put on the back stack, bringing the list back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nils Aaberg LW VAN 51", rows().get(0));
    }

    static void swipe(ListView list, int position, float distance) {
        // Maps the adapter position to a child index by subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // With distance 200 the move is 100 px from the press and the release 200 px; the move
        // must beat the touch slop, and the release dismisses only if 200 exceeds the list width
        // divided by three in integer math, i.e. a width below 600.
        float[] xs = { 60, 60 + distance / 2, 60 + distance };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            // The y stays the same, so the vertical distance is 0 and the gesture counts as
            // sideways.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets main-thread work posted by the dismissal run before the test checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first column of the first row of a query on the app's database file. */
    static String sql(String query, String... args) {
        // No separator joins the two parts, so the file is looked up beside the files directory,
        // not inside it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getFilesDir().getPath() + "NHLFantasyDraft20142015",
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(query, args);
        // Null when the query returns no row, which assertNull checks rely on.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    @Test
    public void swipingMarksPlayerPickedAndUndoBringsHimBack() {
        EnhancedListView list = PlayerListFragment.mListView;
        // UNION ALL reads the flag from both season tables; both values are expected equal, so the
        // concatenation order does not matter.
        String picked = "SELECT group_concat(isPicked) FROM (SELECT isPicked FROM NhlplayerStats"
                + " WHERE Name = ? UNION ALL SELECT isPicked FROM NhlplayerStats2013 WHERE Name = ?)";
        swipe(list, 0, 200);
        assertEquals("1,1", sql(picked, "Nils Aaberg", "Nils Aaberg"));
        assertEquals("Dmitri Volkov RW NYR 49", rows().get(0));
        // Eleven is the twelve players minus the one just picked.
        assertEquals(11, list.getCount());

        // The popup's bar holds the title at child 0 and the Undo button at child 1.
        ViewGroup popup = (ViewGroup) list.undoPopup.getContentView();
        assertEquals("Nils Aaberg is deleted!", ((TextView) popup.getChildAt(0)).getText().toString());
        ((Button) popup.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,0", sql(picked, "Nils Aaberg", "Nils Aaberg"));
        assertEquals("Nils Aaberg LW VAN 51", rows().get(0));
    }

    @Test
    public void swipeWhileTheListIsRecomputedPicksTheShownPlayer() {
        List<Runnable> background = new ArrayList<>();
        // Background work is kept in a list instead of run, so the test decides when it happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The 2012-2013 season ranks Dmitri Volkov first
        shadowOf(activity).clickMenuItem(R.id.action_season);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 picks the 2012-2013 season, where Dmitri Volkov ranks first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The recomputation ends, but the UI thread has not shown its result yet
        background.get(0).run();
        assertEquals("Nils Aaberg LW VAN 51", rows().get(0));

        // The swipe hits the row that shows Nils Aaberg, and only he must be marked picked, not
        // the player first in the new ranking.
        swipe(PlayerListFragment.mListView, 0, 200);
        assertEquals("1", sql("SELECT isPicked FROM NhlplayerStats WHERE Name = ?", "Nils Aaberg"));
        assertEquals("0", sql("SELECT isPicked FROM NhlplayerStats WHERE Name = ?", "Dmitri Volkov"));
        // swipe idles the main looper, which delivers the pending 2012-2013 ranking without the
        // picked player.
        assertEquals("Dmitri Volkov RW NYR 38", rows().get(0));
    }
}
