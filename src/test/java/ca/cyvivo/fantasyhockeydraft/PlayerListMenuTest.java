/*
 * Drives PlayerListActivity's options-menu dialogs and the favorites list, checking shown rows and
 * database flags. Each test starts from startApp's defaults. openMenu clicks a menu item and
 * returns the latest dialog; choose clicks items, then OK when there is one, and idles so the list
 * recomputes before the assertions. star, moveFavorite and search wrap the row checkbox, the
 * long-press reorder dialog and the search dialog, while names trims rows to first and last name.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import static ca.cyvivo.fantasyhockeydraft.PlayerListActivityTest.rows;
import static ca.cyvivo.fantasyhockeydraft.PlayerListActivityTest.sql;
import static ca.cyvivo.fantasyhockeydraft.PlayerListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 7, driven through PlayerListActivity's options menu and its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerListMenuTest {

    private PlayerListActivity activity;

    @Before
    public void setUp() {
        activity = PlayerListActivityTest.startApp();
    }

    private AlertDialog openMenu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Lays the dialog out, so its list shows the items checked before
        shadowOf(Looper.getMainLooper()).idle();
        // The favorites items show no dialog, so there this returns an earlier dialog or null, and
        // tests ignore it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the dialog's items in turn, then its OK button if it has one, and waits for the list. */
    private void choose(AlertDialog dialog, int... items) {
        // In a multi-choice dialog each click toggles an item; in a single-choice one a click
        // applies the choice and dismisses the dialog.
        for (int item : items) {
            shadowOf(dialog).clickOnItem(item);
        }
        // Single-choice dialogs have no positive button, so getButton gives null and nothing more
        // is clicked.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String name) {
        AlertDialog dialog = openMenu(R.id.action_search);
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // No items: choose only clicks the Search button.
        choose(dialog);
    }

    private void star(int position) {
        ListView list = PlayerListFragment.mListView;
        list.getChildAt(position).findViewById(R.id.checkBoxStar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void moveFavorite(int position, int upOrDown) {
        ListView list = PlayerListFragment.mListView;
        // Calls the long-click listener directly; item 0 of its dialog moves the row up, item 1
        // down.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(upOrDown);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> rows = rows();
        // Cuts at the second space, so "Sam Kowalski RW ..." becomes "Sam Kowalski"; names of two
        // words are assumed.
        rows.replaceAll(row -> row.substring(0, row.indexOf(' ', row.indexOf(' ') + 1)));
        return rows;
    }

    @Test
    public void severalPoolStatisticsRankBySumOfNormsAsShareOfBest() {
        // Goals and Assists on, Points off
        choose(openMenu(R.id.action_pool_stats), 0, 1, 2);
        assertEquals(Arrays.asList("Nils Aaberg LW VAN 100", "Dmitri Volkov RW NYR 93",
                "Lukas Brandt C CGY 82", "Tyler Hastings RW CHI 80"), rows().subList(0, 4));
        // Two chosen statistics leave the subtitle empty.
        assertEquals("", String.valueOf(activity.getActionBar().getSubtitle()));
        String firstScore = sql("SELECT Overall FROM NhlplayerStats WHERE Name = ?", "Nils Aaberg");

        // A device set to German, whose formatter, as the fragment's class builds it, writes a
        // decimal comma
        Locale.setDefault(Locale.GERMANY);
        // A new DecimalFormat takes the default locale, now German, so it writes a decimal comma.
        PlayerListFragment.df = new DecimalFormat();
        activity = PlayerListActivityTest.startApp();
        choose(openMenu(R.id.action_pool_stats), 0, 1, 2);
        // The stored Overall must match the value written under the default locale.
        assertEquals(firstScore, sql("SELECT Overall FROM NhlplayerStats WHERE Name = ?", "Nils Aaberg"));
        assertEquals(Arrays.asList("Nils Aaberg LW VAN 100", "Dmitri Volkov RW NYR 93"), rows().subList(0, 2));
    }

    @Test
    public void singleStatisticShowsRawValueGaaAscendingPercentagesTimes100() {
        // Clicking 2 turns Points off and 9 turns Shooting Percentage on, leaving one statistic,
        // whose name becomes the subtitle.
        choose(openMenu(R.id.action_pool_stats), 2, 9);
        assertEquals("Shooting Percentage", activity.getActionBar().getSubtitle());
        assertEquals(Arrays.asList("Dmitri Volkov RW NYR 17", "Nils Aaberg LW VAN 16"), rows().subList(0, 2));

        choose(openMenu(R.id.action_position), 7);
        // For goalers Wins starts on, so clicking 0 and 1 leaves Goals Against Average alone; rows
        // run lowest first.
        choose(openMenu(R.id.action_pool_stats), 0, 1);
        assertEquals("Goals Against Average", activity.getActionBar().getSubtitle());
        assertEquals(Arrays.asList("Pierre Lavoie G MTL 2.58", "Cole Whitaker G CHI 2.71",
                "Anton Sorensen G TOR 2.82"), rows());
    }

    @Test
    public void positionFilterShowsEachGroup() {
        // Indexes follow the position choices: 0 all skaters, 1 forwards, 2 centers, 3 wingers, 4
        // right wings, 5 left wings, 6 defensemen, 7 goalers.
        String[] groups = { "[C, D, LW, RW]", "[C, LW, RW]", "[C]", "[LW, RW]", "[RW]", "[LW]", "[D]", "[G]" };
        for (int group = 0; group < groups.length; group++) {
            choose(openMenu(R.id.action_position), group);
            TreeSet<String> positions = new TreeSet<>();
            for (String row : rows()) {
                // Field 2 is the position, given two-word names; the TreeSet sorts and removes
                // duplicates.
                positions.add(row.split(" ")[2]);
            }
            assertEquals(groups[group], positions.toString());
        }
    }

    @Test
    public void seasonFilterReadsThe2013Table() {
        // Item 1 switches to the 2012-2013 table, item 0 below back to the current one.
        choose(openMenu(R.id.action_season), 1);
        assertEquals(Arrays.asList("Dmitri Volkov RW NYR 38", "Tyler Hastings RW CHI 37"), rows().subList(0, 2));
        choose(openMenu(R.id.action_season), 0);
        assertEquals("Nils Aaberg LW VAN 51", rows().get(0));
    }

    @Test
    public void searchByNameInRankedAndFavoritesLists() {
        search("ow");
        // "ow" finds "Owen" and "Kowalski", so the filter ignores case and matches anywhere in the
        // name.
        assertEquals(Arrays.asList("Owen Fairbanks", "Sam Kowalski"), names());
        search("");
        assertEquals(12, PlayerListFragment.mListView.getCount());

        star(0);
        star(1);
        // The favorites item shows no dialog; the idle below lets the favorites list load.
        openMenu(R.id.action_favorites);
        shadowOf(Looper.getMainLooper()).idle();
        search("volk");
        // The filtered favorite keeps his favorites rank, 2, rather than being renumbered.
        assertEquals(Arrays.asList("Dmitri Volkov RW NYR 2"), rows());
    }

    @Test
    public void starringSetsFavAndAddsAFavoritesRowUnstarringClearsBoth() {
        String fav = "SELECT group_concat(Fav) FROM (SELECT Fav FROM NhlplayerStats WHERE Name = ?"
                + " UNION ALL SELECT Fav FROM NhlplayerStats2013 WHERE Name = ?)";
        star(1);
        assertEquals("1,1", sql(fav, "Dmitri Volkov", "Dmitri Volkov"));
        // The first starred player gets 1 in NhlFavorites' Overall column.
        assertEquals("1", sql("SELECT Overall FROM NhlFavorites WHERE Name = ?", "Dmitri Volkov"));

        star(1);
        assertEquals("0,0", sql(fav, "Dmitri Volkov", "Dmitri Volkov"));
        // Unstarring removes the favorites row, so the query finds none.
        assertNull(sql("SELECT Overall FROM NhlFavorites WHERE Name = ?", "Dmitri Volkov"));
    }

    @Test
    public void favoritesAreRankedMovedAndRenumbered() {
        star(0);
        star(1);
        star(2);
        openMenu(R.id.action_favorites);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Nils Aaberg LW VAN 1", "Dmitri Volkov RW NYR 2",
                "Tyler Hastings RW CHI 3"), rows());

        // Moves the third favorite up, swapping it with the second.
        moveFavorite(2, 0);
        assertEquals(Arrays.asList("Nils Aaberg", "Tyler Hastings", "Dmitri Volkov"), names());
        moveFavorite(0, 1);
        assertEquals(Arrays.asList("Tyler Hastings", "Nils Aaberg", "Dmitri Volkov"), names());
        // The top player cannot move up, nor the last one down
        moveFavorite(0, 0);
        moveFavorite(2, 1);
        assertEquals(Arrays.asList("Tyler Hastings RW CHI 1", "Nils Aaberg LW VAN 2",
                "Dmitri Volkov RW NYR 3"), rows());

        // Unstarring the middle one closes the gap
        star(1);
        assertEquals(Arrays.asList("Tyler Hastings RW CHI 1", "Dmitri Volkov RW NYR 2"), rows());
    }

    @Test
    public void goalerFavoritesAndDetail() {
        // Position choice 7 lists goalers only.
        choose(openMenu(R.id.action_position), 7);
        star(0);
        openMenu(R.id.action_favorites_goalers);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> favorites = names();
        assertEquals(1, favorites.size());
        // Starring a goaler sets Fav on his 2013-2014 row in NhlGoalerStats.
        assertEquals("1", sql("SELECT Fav FROM NhlGoalerStats WHERE Name = ? AND Year = '2013-2014'",
                favorites.get(0)));

        ListView list = PlayerListFragment.mListView;
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        View detail = activity.getWindow().getDecorView();
        assertEquals(favorites.get(0), text(detail, R.id.textViewPlayersNameBio));
        assertEquals("Catches:", text(detail, R.id.textView3));
        ListView seasons = activity.findViewById(R.id.listViewPlayerStatsBio);
        // Two seasons are shown, the newest first.
        assertEquals(2, seasons.getChildCount());
        assertEquals("2013-2014", text(seasons.getChildAt(0), R.id.textViewPlayersStatsYearBio));
    }
}
