package ca.cyvivo.fantasyhockeydraft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.IOException;

/**
 * The start: the ranked list of players. Tapping a player shows his details; back returns to the
 * list. The options menu sets the choices that PlayerListFragment and its adapter read from the
 * static fields, and shows the favorites lists.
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
		showRankedList();
	}

	/**
	 * Leaves the favorites lists and recomputes the ranked list; the subtitle names the pool
	 * statistic when exactly one is chosen.
	 */
	private void showRankedList() {
		showFavorite = false;
		showFavoriteGoaler = false;
		String[] names = savedPlayerPosition == 7 ? POOL_STAT_GOALER : POOL_STAT;
		boolean[] chosen = savedPlayerPosition == 7 ? savedPoolStatsGoaler : savedPoolStats;
		int count = 0;
		for (int i = 0; i < names.length; i++) {
			if (chosen[i]) {
				count++;
				statsSubtitle = names[i];
			}
		}
		if (count != 1) {
			statsSubtitle = "";
		}
		getActionBar().setSubtitle(statsSubtitle);
		listFragment.onDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.player_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.getTitle());
		switch (item.getItemId()) {
		case R.id.action_pool_stats:
			final boolean goalers = savedPlayerPosition == 7;
			final boolean[] chosen = (goalers ? savedPoolStatsGoaler : savedPoolStats).clone();
			builder.setMultiChoiceItems(goalers ? POOL_STAT_GOALER : POOL_STAT, chosen,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							chosen[which] = isChecked;
						}
					});
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (goalers) {
						savedPoolStatsGoaler = chosen;
					} else {
						savedPoolStats = chosen;
					}
					showRankedList();
				}
			});
			break;
		case R.id.action_position:
		case R.id.action_season:
			final boolean position = item.getItemId() == R.id.action_position;
			builder.setSingleChoiceItems(position ? R.array.player_positions
					: R.array.sort_statistics, position ? savedPlayerPosition : savedSortStats,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (position) {
								savedPlayerPosition = which;
							} else {
								savedSortStats = which;
							}
							dialog.dismiss();
							showRankedList();
						}
					});
			break;
		case R.id.action_search:
			final EditText searchText = new EditText(this);
			searchText.setSingleLine();
			searchText.setText(searchPlayer);
			builder.setView(searchText);
			builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An empty text clears the name filter
					searchPlayer = searchText.getText().toString().trim();
					if (showFavorite || showFavoriteGoaler) {
						PlayerListFragment.updateCursorFavorites("");
					} else {
						showRankedList();
					}
				}
			});
			break;
		case R.id.action_favorites:
		case R.id.action_favorites_goalers:
			showFavorite = item.getItemId() == R.id.action_favorites;
			showFavoriteGoaler = !showFavorite;
			PlayerListFragment.setCursorFavorites(showFavorite ? "Skaters" : "Goalers");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		builder.create().show();
		return true;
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
