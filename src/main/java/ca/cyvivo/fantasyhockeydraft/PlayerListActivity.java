package ca.cyvivo.fantasyhockeydraft;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;

/**
 * The start: the ranked list of players. Tapping a player shows his details; back returns to the
 * list. The static fields hold the choices that PlayerListFragment and its adapter read.
 */
public class PlayerListActivity extends FragmentActivity implements
		PlayerListFragment.Callbacks {

	public static DataBaseHelper myDbHelper;
	// Display names of R.array.pool_statictics_DB and R.array.pool_statictics_short_goalers, in
	// the same order
	public static final String[] POOL_STAT = { "Goals", "Assists", "Points",
			"Plus Minus", "Penalty Minutes", "Hits", "Blocked Shots",
			"Shots on Goal", "Face Offs Percentage", "Shooting Percentage" };
	public static final String[] POOL_STAT_GOALER = { "Wins",
			"Goals Against Average", "Save Percentage", "Shutouts" };
	// Chosen pool statistics: Points for skaters and Wins for goalers to begin with
	public static boolean[] savedPoolStats = { false, false, true, false,
			false, false, false, false, false, false };
	public static boolean[] savedPoolStatsGoaler = { true, false, false, false };
	public static String statsSubtitle = "Points";
	public static int numberSavedStats = 1;
	public static float maxStatsBestPick = 0;
	// 0 all skaters, 1 forwards, 2 centers, 3 wingers, 4 right wings, 5 left wings, 6 defensemen,
	// 7 goalers
	public static int savedPlayerPosition = 0;
	// Index in R.array.sort_statistics_DB
	public static int savedSortStats = 0;
	public static String searchPlayer = "";
	public static boolean showFavorite = false;
	public static boolean showFavoriteGoaler = false;

	private PlayerListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();

		listFragment = new PlayerListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, listFragment).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The fragment's list view exists once the activity has started
		listFragment.onDataSetChanged();
	}

	/**
	 * Shows the detail fragment for the selected player.
	 */
	@Override
	public void onItemSelected(String playerId, String playerName,
			String playerPosition, String playerTeam) {
		Bundle arguments = new Bundle();
		arguments.putString(PlayerDetailFragment.ARG_PLAYER_ID, playerId);
		arguments.putString(PlayerDetailFragment.ARG_PLAYER_NAME, playerName);
		arguments.putString(PlayerDetailFragment.ARG_PLAYER_POSITION, playerPosition);
		arguments.putString(PlayerDetailFragment.ARG_PLAYER_TEAM, playerTeam);
		PlayerDetailFragment fragment = new PlayerDetailFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).addToBackStack(null)
				.commit();
	}
}
