/*
 * Shows a ranked list of hockey players from tables reached through PlayerListActivity's database
 * helper. Swiping a row sets isPicked to 1, with an undo popup, and a long press on a favorites
 * list moves that favorite one place up or down. The list's cursor, filter and sort direction live
 * in static fields shared by static query methods, which the activity and the listeners call; each
 * method replaces the cursor and passes it to the adapter. Best-pick ranking writes a score per
 * player into the Overall column on a background thread, and the UI thread then shows the result.
 * onCreate has to run before the query methods, because it loads the string arrays they index and
 * creates the adapter that setCursorFavorites uses without a null check.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.ListFragmentLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A list fragment representing a list of players. Swiping a player away marks
 * him as picked, with an undo popup.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class PlayerListFragment extends ListFragment {

	/**
	 * The cursor bound to the adapter. The swipe, click and long-press handlers move it to the
	 * touched row before reading columns, so its row order must match the list's order.
	 */
	protected static Cursor cursor;
	protected static Runnable run;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Static so that the static query methods can give it new cursors.
	 */
	public static PlayerListCustomCursorAdapter dataListAdapter;
	public static EnhancedListView mListView;
	public static String sortColumn = "";
	/**
	 * WHERE clause of the best-pick list. onPostExecute sets it from newSelectionDB, and
	 * updateCursor falls back to the first statistic filter plus the not-picked test when it is
	 * empty.
	 */
	public static String selectionDB = "";
	/**
	 * Sort direction, including its leading space, appended after "Overall": " DESC" by default,
	 * and " ASC" for favorites and for a lone GAA statistic.
	 */
	public static String sortAscDesc = "";
	/**
	 * Formats the summed scores written into Overall. onCreate sets it to at most five fraction
	 * digits.
	 */
	static DecimalFormat df = new DecimalFormat();
	/**
	 * The filter, sort and cursor that setCursorBestPicks builds in the background, for onPostExecute to
	 * show on the UI thread; a null cursor keeps the one shown.
	 */
	private static String newSelectionDB;
	private static String newSortAscDesc;
	private static Cursor newCursor;
	/**
	 * Filled from resources in onCreate. sortStatsArray is indexed by savedSortStats, and
	 * poolStatsArray and poolStatsGoalerArray share their indexes with the savedPoolStats and
	 * savedPoolStatsGoaler flags.
	 */
	static String[] sortArray;
	static String[] sortGoalerArray;
	static String[] sortStatsArrayHeader;
	static String[] sortStatsArray;
	static String[] poolStatsGoalerArray;
	static String[] poolStatsArray;
	/**
	 * No-op listener held while no activity is attached, so onListItemClick can call mCallbacks
	 * without a null check.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String playerId, String playerName,
				String playerPosition, String playerTeam) {
		}
	};

	/**
	 * Default preferences. They hold the id of the last swiped player for undo and the highest
	 * best-pick score under "max_player_stats".
	 */
	private static SharedPreferences sp;
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * Checked row, kept across recreation through onSaveInstanceState.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.enhanced_list_parent, container,
				false);

		ListFragmentLayout.setupIds(view);

		mListView = (EnhancedListView) view.findViewById(android.R.id.list);
		// Add callback
		mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
			// Runs when a row is swiped away. It reads the row's id and name, sets isPicked to 1
			// in the stat tables and in NhlFavorites, and requeries so the row falls out of the
			// not-picked filter. It then returns the Undoable that the popup uses.
			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView listView,
					final int position) {
				final int playerPosition = PlayerListActivity.savedPlayerPosition;
				cursor.moveToPosition(position);
				final String playerId = cursor.getString(cursor
						.getColumnIndex("PlayerId"));
				final String playerName = cursor.getString(cursor
						.getColumnIndex("Name"));
				// Position 7 is the goalie list, which reads NhlGoalerStats; every other value is
				// a skater list.
				if (playerPosition == 7) {
					PlayerListActivity.myDbHelper
							.updateSQL("UPDATE NhlGoalerStats SET isPicked = \"1\""
									+ "WHERE PlayerId = \"" + playerId + "\"");
				} else {
					// Skaters are marked in both stat tables because setCursorBestPicks reads
					// NhlplayerStats or NhlplayerStats2013 depending on the chosen statistic
					// filter.
					PlayerListActivity.myDbHelper
							.updateSQL("UPDATE NhlplayerStats SET isPicked = \"1\""
									+ "WHERE PlayerId = \"" + playerId + "\"");
					PlayerListActivity.myDbHelper
							.updateSQL("UPDATE NhlplayerStats2013 SET isPicked = \"1\""
									+ "WHERE PlayerId = \"" + playerId + "\"");

				}
				PlayerListActivity.myDbHelper
						.updateSQL("UPDATE NhlFavorites SET isPicked = \"1\""
								+ "WHERE PlayerId = \"" + playerId + "\"");
				// Update cursor
				if (PlayerListActivity.showFavorite == true
						|| PlayerListActivity.showFavoriteGoaler == true) {
					// Refreshes the list now on screen. Favorites are renumbered and requeried,
					// and other lists go through updateCursor with the stored filter.
					if (PlayerListActivity.showFavorite == true) {
						PlayerListFragment.setCursorFavorites("Skaters");
					} else {
						PlayerListFragment.setCursorFavorites("Goalers");
					}
				} else {
					PlayerListFragment.updateCursor("");
				}
				// Undo reads the id from preferences instead of capturing playerId, so it restores
				// whichever player was swiped most recently.
				sp.edit().putString("undo_player_deleted", playerId).commit();

				return new EnhancedListView.Undoable() {
					@Override
					public void undo() {
						// The position is read again when undo runs, so the tables reset match the
						// list shown at that moment.
						final int playerPosition = PlayerListActivity.savedPlayerPosition;
						final String playerIdDeleted = sp.getString(
								"undo_player_deleted", "");
						// An empty stored id means there is nothing to restore.
						if (!playerIdDeleted.equals("")) {
							if (playerPosition == 7) {
								PlayerListActivity.myDbHelper
										.updateSQL("UPDATE NhlGoalerStats SET isPicked = \"0\""
												+ "WHERE PlayerId = \""
												+ playerIdDeleted + "\"");
							} else {
								PlayerListActivity.myDbHelper
										.updateSQL("UPDATE NhlplayerStats SET isPicked = \"0\""
												+ "WHERE PlayerId = \""
												+ playerIdDeleted + "\"");
								PlayerListActivity.myDbHelper
										.updateSQL("UPDATE NhlplayerStats2013 SET isPicked = \"0\""
												+ "WHERE PlayerId = \""
												+ playerIdDeleted + "\"");
							}
							PlayerListActivity.myDbHelper
									.updateSQL("UPDATE NhlFavorites SET isPicked = \"0\""
											+ "WHERE PlayerId = \""
											+ playerIdDeleted + "\"");
							// Update cursor
							if (PlayerListActivity.showFavorite == true
									|| PlayerListActivity.showFavoriteGoaler == true) {
								if (PlayerListActivity.showFavorite == true) {
									PlayerListFragment
											.setCursorFavorites("Skaters");
								} else {
									PlayerListFragment
											.setCursorFavorites("Goalers");
								}
							} else {

								PlayerListFragment.updateCursor("");
							}
						}
					}

					@Override
					public String getTitle() {
						// Text shown in the undo popup.
						return playerName + " is deleted!";
					}
				};
			}
		});
		// Opens the move dialog only on favorites lists. It returns true in every case, so the
		// long press is consumed and no item click follows it.
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						sp = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						sortArray = getActivity().getApplicationContext()
								.getResources()
								.getStringArray(R.array.sort_categories_DB);
						// Favorites can be moved up or down
						if (PlayerListActivity.showFavorite == true
								|| PlayerListActivity.showFavoriteGoaler == true) {
							// The dialog handler reads whatever row the cursor is on, so the
							// cursor is positioned before the dialog is built.
							cursor.moveToPosition(position);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("Favorite Position");
							builder.setSingleChoiceItems(
									R.array.fav_up_down,
									-1,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Choice 0 moves the favorite up and any other choice
											// moves it down, by swapping Overall numbers with the
											// neighbouring row. tableName and favPos start the
											// same in both branches.
											final int playerPosition = PlayerListActivity.savedPlayerPosition;
											final String tableName;
											Integer favPos;
											if (playerPosition == 7) {
												tableName = "NhlFavorites";
												favPos = cursor.getCount();
											} else {
												tableName = "NhlFavorites";
												favPos = cursor.getCount();
											}

											if (which == 0) {
												String playerId = cursor
														.getString(cursor
																.getColumnIndex("PlayerId"));
												favPos = cursor
														.getInt(cursor
																.getColumnIndex("Overall"));
												favPos = favPos - 1;
												// Example: the row at position 3 with Overall 4 gets
												// 3, and the row above gets 4. At Overall 1, favPos
												// drops to 0 and nothing is written.
												if (favPos.compareTo(0) > 0) {
													PlayerListActivity.myDbHelper
															.updateSQL("UPDATE "
																	+ tableName
																	+ " SET Overall = \""
																	+ favPos.toString()
																	+ "\""
																	+ "WHERE PlayerId = \""
																	+ playerId
																	+ "\"");
													// The neighbour above takes the moved player's old
													// number, restored here by adding 1 back.
													cursor.moveToPosition(position - 1);
													String playerIdAbove = cursor
															.getString(cursor
																	.getColumnIndex("PlayerId"));
													favPos = favPos + 1;
													PlayerListActivity.myDbHelper
															.updateSQL("UPDATE "
																	+ tableName
																	+ " SET Overall = \""
																	+ favPos.toString()
																	+ "\""
																	+ "WHERE PlayerId = \""
																	+ playerIdAbove
																	+ "\"");
													if (PlayerListActivity.showFavorite == true) {
														PlayerListFragment
																.setCursorFavorites("Skaters");
													} else {

														// Update cursor
														PlayerListFragment
																.setCursorFavorites("Goalers");
													}
												}

											} else {
												String playerId = cursor
														.getString(cursor
																.getColumnIndex("PlayerId"));
												favPos = cursor
														.getInt(cursor
																.getColumnIndex("Overall"));
												// Example: with 5 rows, Overall 2 becomes 3 and the
												// row below takes 2. The last row, whose Overall
												// equals the row count, is left as it is. This
												// relies on Overall running from 1 upward in row
												// order, which setCursorFavorites writes.
												if (cursor.getCount() != favPos) {
													favPos = favPos + 1;
													PlayerListActivity.myDbHelper
															.updateSQL("UPDATE "
																	+ tableName
																	+ " SET Overall = \""
																	+ favPos.toString()
																	+ "\""
																	+ "WHERE PlayerId = \""
																	+ playerId
																	+ "\"");
													cursor.moveToPosition(position + 1);
													String playerIdBelow = cursor
															.getString(cursor
																	.getColumnIndex("PlayerId"));
													favPos = favPos - 1;
													PlayerListActivity.myDbHelper
															.updateSQL("UPDATE "
																	+ tableName
																	+ " SET Overall = \""
																	+ favPos.toString()
																	+ "\""
																	+ "WHERE PlayerId = \""
																	+ playerIdBelow
																	+ "\"");
													if (PlayerListActivity.showFavorite == true) {
														PlayerListFragment
																.setCursorFavorites("Skaters");
													} else {

														// Update cursor
														PlayerListFragment
																.setCursorFavorites("Goalers");
													}
												}
											}
											// Closes the dialog after one choice, whether or not a
											// swap happened.
											dialog.dismiss();

										}
									});
							AlertDialog moveUpDownAlert = builder.create();

							moveUpDownAlert.show();
						}
						return true;
					}

				});

		// One undo popup at a time, with swipes accepted in both directions.
		mListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
		mListView.enableSwipeToDismiss();

		mListView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
		mListView.setSwipingLayout(android.R.id.list);
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: a sum of 0.123456 is written as 0.12346.
		df.setMaximumFractionDigits(5);
		// A decimal point in any locale, so that SQLite reads the scores as numbers
		df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
		// The arrays loaded here are indexed by updateCursor and setCursorBestPicks, which may run
		// from the activity before any list query.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sortStatsArray = getActivity().getApplicationContext().getResources()
				.getStringArray(R.array.sort_statistics_DB);
		sortArray = getActivity().getApplicationContext().getResources()
				.getStringArray(R.array.sort_categories_DB);
		sortGoalerArray = getResources().getStringArray(
				R.array.sort_categories_goalers_DB);
		poolStatsGoalerArray = getResources().getStringArray(
				R.array.pool_statictics_short_goalers);
		poolStatsArray = getResources().getStringArray(
				R.array.pool_statictics_DB);
		// Binds Name, Position, Team and Overall to the row views. The adapter starts with
		// whatever static cursor is set, which may still be null.
		String[] uiBindFrom = { "Name", "Position", "Team", "Overall" };
		int[] uiBindTo = { R.id.textViewPlayerName,
				R.id.textViewPlayerPosition, R.id.textViewPlayerTeam,
				R.id.textViewPlayerScore };
		dataListAdapter = new PlayerListCustomCursorAdapter(getActivity()
				.getApplicationContext(), R.layout.fantasy_player_list, cursor,
				uiBindFrom, uiBindTo, 0);
		setListAdapter(dataListAdapter);
	}

	/**
	 * Starts the background ranking, then rebinds the adapter to the current cursor right away and
	 * scrolls to the top. The new ranking arrives later through onPostExecute.
	 */
	public void onDataSetChanged() {
		asyncOnDataChanged();
		dataListAdapter.changeCursor(cursor);
		mListView.setSelectionAfterHeaderView();
	}

	/**
	 * Requeries the goalie or skater table with selectionDB plus the search text from
	 * PlayerListActivity.searchPlayer, ordered by Overall.
	 */
	public static void updateCursor(String searchPlayer2) {
		String searchPlayer = PlayerListActivity.searchPlayer;
		// Example: searching Ov appends ` AND (Name LIKE "%Ov%")`.
		if (searchPlayer.equals("") == false
				&& searchPlayer.equals(null) == false) {
			// Double quotes are escaped for the SQL string literal
			searchPlayer = "" + " AND (" + "Name" + " LIKE " + "\"%"
					+ searchPlayer.replace("\"", "\"\"") + "%" + "\"" + ")";
		} else {
			searchPlayer = "";
		}
		// Defaults apply before the first ranking has stored a filter and direction.
		if (selectionDB.equals("") || selectionDB.equals(null)) {
			selectionDB = sortStatsArray[0] + " AND (isPicked <> \"1\")";
		}
		if (sortAscDesc.equals("") || sortAscDesc.equals(null)) {
			sortAscDesc = " DESC";
		}

		String sortColumn = "Overall";
		if (PlayerListActivity.savedPlayerPosition == 7) {
			cursor = PlayerListActivity.myDbHelper.getGoalersData(null,
					selectionDB + searchPlayer, null, null, null, sortColumn
							+ " " + sortAscDesc);
		} else {
			cursor = PlayerListActivity.myDbHelper.getPlayersData(null,
					selectionDB + searchPlayer, null, null, null, sortColumn
							+ " " + sortAscDesc);
		}

		// Before onCreate the adapter is null, so only the static cursor changes.
		if (dataListAdapter != null) {
			dataListAdapter.changeCursor(cursor);
		}
	}

	/**
	 * Queries favorites without renumbering them. showFavorite selects forwards (C, RW and LW
	 * only), otherwise goalies, always ascending by Overall.
	 */
	public static void updateCursorFavorites(String searchPlayer2) {
		String searchPlayer = PlayerListActivity.searchPlayer;
		if (searchPlayer.equals("") == false
				&& searchPlayer.equals(null) == false) {
			// Double quotes are escaped for the SQL string literal
			searchPlayer = "" + " AND (" + "Name" + " LIKE " + "\"%"
					+ searchPlayer.replace("\"", "\"\"") + "%" + "\"" + ")";
		} else {
			searchPlayer = "";
		}

		String sortAscDesc = " ASC";
		if (PlayerListActivity.showFavorite == true) {
			String selection = " (Position = \"C\" OR Position = \"RW\" OR Position = \"LW\") AND (isPicked <> \"1\") ";
			cursor = PlayerListActivity.myDbHelper.getFavorites(null,
					selection + searchPlayer, null, null, null,
					"Overall " + sortAscDesc);
		} else {
			String selection = " (Position = \"G\") AND (isPicked <> \"1\") ";
			cursor = PlayerListActivity.myDbHelper.getFavorites(null,
					selection + searchPlayer, null, null, null,
					"Overall " + sortAscDesc);
		}

		if (dataListAdapter != null) {
			dataListAdapter.changeCursor(cursor);
		}
	}

	/**
	 * Runs on the background thread of asyncOnDataChanged. It builds a filter from the chosen
	 * statistic filter, the position, the not-picked test and the search text, and counts the pool
	 * statistics the user has chosen. With exactly one statistic, a single UPDATE copies that
	 * column into Overall. Otherwise each matching player's Norm columns are summed into Overall
	 * inside a transaction. The result is passed to the UI thread through the new fields.
	 */
	public static void setCursorBestPicks() {

		final String sortColumn = "Overall";
		final int playerPosition = PlayerListActivity.savedPlayerPosition;
		final int sortStatsArrayPosition = PlayerListActivity.savedSortStats;
		final String searchPlayer = PlayerListActivity.searchPlayer;
		// Built in locals, as the UI thread reads the static filter, sort and cursor meanwhile.
		// Highest score first unless a single GAA sort overrides it below.
		String sortAscDesc = " DESC";
		Cursor cursor = null;

		// Reset so that a maximum from an earlier run does not carry over.
		PlayerListActivity.maxStatsBestPick = 0;
		int numberStats = 0;
		float sumStats = 0;
		String singleStat = "Pts";
		// Select sort stats
		String selectionDB = sortStatsArray[sortStatsArrayPosition];
		// whereDb keeps only the statistic filter. The single-statistic UPDATE therefore covers
		// every row that filter matches, not just the position and search subset.
		final String whereDb = sortStatsArray[sortStatsArrayPosition];
		if (playerPosition == 7) {

			selectionDB += " AND (isPicked <> \"1\")";
			if (!searchPlayer.equals("")) {
				// Double quotes are escaped for the SQL string literal
				selectionDB += " AND (" + "Name"
						+ " LIKE " + "\"%" + searchPlayer.replace("\"", "\"\"")
						+ "%" + "\"" + ")";
			}
			Cursor playerRawData = PlayerListActivity.myDbHelper
					.getGoalersData(null, selectionDB, null, null, null, null);
			// When nothing matches, the shown cursor and numberSavedStats stay.
			if (playerRawData.moveToFirst()) {
				final boolean savedPoolStatsDone[] = PlayerListActivity.savedPoolStatsGoaler;
				String playerId;
				// singleStat ends up as the last chosen statistic, which matters only when exactly
				// one is chosen.
				for (int poolStatsCount = 0; poolStatsCount < PlayerListActivity.POOL_STAT_GOALER.length; poolStatsCount++) {
					if (savedPoolStatsDone[poolStatsCount]) {
						numberStats++;
						singleStat = poolStatsGoalerArray[poolStatsCount];
					}
				}

				PlayerListActivity.numberSavedStats = numberStats;
				// Example: with only GAA chosen, Overall equals GAA and the list runs ascending,
				// smallest first.
				if (numberStats == 1) {
					if (singleStat.equals("GAA")) {
						sortAscDesc = " ASC";
					}
					PlayerListActivity.myDbHelper
							.updateSQL("UPDATE NhlGoalerStats SET " + sortColumn
									+ " = " + singleStat + " WHERE " + whereDb);
					cursor = PlayerListActivity.myDbHelper.getGoalersData(null,
							selectionDB, null, null, null, sortColumn + " "
									+ sortAscDesc);

				} else {
					// Zero chosen statistics also come here, and then every score is 0. Example:
					// two chosen statistics whose Norm values are 0.5 and 0.25 give Overall
					// "0.75".
					PlayerListActivity.myDbHelper.DBBeginTransaction();
					do {
						for (int poolStatsCount = 0; poolStatsCount < PlayerListActivity.POOL_STAT_GOALER.length; poolStatsCount++) {
							if (savedPoolStatsDone[poolStatsCount]) {
								sumStats += playerRawData
										.getFloat(playerRawData
												.getColumnIndex(poolStatsGoalerArray[poolStatsCount]
														+ "Norm"));
							}
						}
						playerId = playerRawData
								.getString(playerRawData
										.getColumnIndex("PlayerId"));
						if (sumStats > PlayerListActivity.maxStatsBestPick) {
							PlayerListActivity.maxStatsBestPick = sumStats;
						}
						// The sum is stored as quoted text formatted by df.
						PlayerListActivity.myDbHelper
								.updateSQL("UPDATE NhlGoalerStats SET "
										+ sortColumn + " = \""
										+ df.format(sumStats) + "\"" + "WHERE "
										+ "PlayerId"
										+ " = \"" + playerId + "\"" + "AND "
										+ whereDb);
						// Update shared preferences
						sp.edit()
								.putFloat(
										"max_player_stats",
										PlayerListActivity.maxStatsBestPick)
								.commit();
						// Cleared for the next player's sum.
						sumStats = 0;
					} while (playerRawData.moveToNext());
					PlayerListActivity.myDbHelper.DBEndTransaction();
					cursor = PlayerListActivity.myDbHelper.getGoalersData(null,
							selectionDB, null, null, null, sortColumn + " "
									+ sortAscDesc);
				}
			}
			// The raw cursor is closed either way. If no row matched, cursor stays null.
			playerRawData.close();
		} else {
			// Restrict the selection to the chosen skater positions
			if (playerPosition == 1) {
				// Positions 1 to 6 add forwards, C, wingers, RW, LW and D respectively. Any other
				// value adds no position filter.
				selectionDB += " AND (Position = \"C\" OR Position = \"RW\" OR Position = \"LW\" )";
			}
			if (playerPosition == 2) {
				selectionDB += " AND (Position = \"C\")";
			}
			if (playerPosition == 3) {
				selectionDB += " AND (Position = \"RW\" OR Position = \"LW\" )";
			}
			if (playerPosition == 4) {
				selectionDB += " AND (Position = \"RW\")";
			}
			if (playerPosition == 5) {
				selectionDB += " AND (Position = \"LW\")";
			}
			if (playerPosition == 6) {
				selectionDB += " AND (Position = \"D\")";
			}
			selectionDB += " AND (isPicked <> \"1\")";
			if (!searchPlayer.equals("")) {
				// Double quotes are escaped for the SQL string literal
				selectionDB += " AND (" + "Name"
						+ " LIKE " + "\"%" + searchPlayer.replace("\"", "\"\"")
						+ "%" + "\"" + ")";
			}
			Cursor playerRawData = PlayerListActivity.myDbHelper
					.getPlayersData(null, selectionDB, null, null, null, null);

			// As for goalies, no match leaves the local cursor null and numberSavedStats
			// unchanged.
			if (playerRawData.moveToFirst()) {
				final boolean savedPoolStatsDone[] = PlayerListActivity.savedPoolStats;
				String playerId;
				for (int poolStatsCount = 0; poolStatsCount < PlayerListActivity.POOL_STAT.length; poolStatsCount++) {
					if (savedPoolStatsDone[poolStatsCount]) {
						numberStats++;
						singleStat = poolStatsArray[poolStatsCount];
					}
				}

				PlayerListActivity.numberSavedStats = numberStats;

				if (numberStats == 1) {
					// savedSortStats 0 writes NhlplayerStats and any other value writes
					// NhlplayerStats2013, matching the tables that swipe marks.
					if (sortStatsArrayPosition == 0) {
						PlayerListActivity.myDbHelper
								.updateSQL("UPDATE NhlplayerStats SET "
										+ sortColumn + " = " + singleStat
										+ " WHERE " + whereDb);
					} else {
						PlayerListActivity.myDbHelper
								.updateSQL("UPDATE NhlplayerStats2013 SET "
										+ sortColumn + " = " + singleStat
										+ " WHERE " + whereDb);
					}
					// Skaters have no ascending case, so this is always Overall DESC.
					cursor = PlayerListActivity.myDbHelper.getPlayersData(null,
							selectionDB, null, null, null, sortColumn
									+ sortAscDesc);
				} else {
					PlayerListActivity.myDbHelper.DBCompileStatement(whereDb);
					// Sqlite transaction
					PlayerListActivity.myDbHelper.DBBeginTransaction();

					do {
						for (int poolStatsCount = 0; poolStatsCount < PlayerListActivity.POOL_STAT.length; poolStatsCount++) {
							if (savedPoolStatsDone[poolStatsCount]) {
								sumStats += playerRawData
										.getFloat(playerRawData
												.getColumnIndex(poolStatsArray[poolStatsCount]
														+ "Norm"));
							}
						}
						playerId = playerRawData
								.getString(playerRawData
										.getColumnIndex("PlayerId"));
						if (sumStats > PlayerListActivity.maxStatsBestPick) {
							PlayerListActivity.maxStatsBestPick = sumStats;
						}

						if (sortStatsArrayPosition == 0) {
							PlayerListActivity.myDbHelper
									.updateSQL("UPDATE NhlplayerStats SET "
											+ sortColumn + " = \""
											+ df.format(sumStats) + "\""
											+ "WHERE "
											+ "PlayerId"
											+ " = \"" + playerId + "\"" + "AND "
											+ whereDb);
						} else {
							PlayerListActivity.myDbHelper
									.updateSQL("UPDATE NhlplayerStats2013 SET "
											+ sortColumn + " = \""
											+ df.format(sumStats) + "\""
											+ "WHERE "
											+ "PlayerId"
											+ " = \"" + playerId + "\"" + "AND "
											+ whereDb);
						}
						// Committed after each row, so the preference holds the running maximum
						// throughout the loop.
						sp.edit()
								.putFloat(
										"max_player_stats",
										PlayerListActivity.maxStatsBestPick)
								.commit();

						sumStats = 0;
					} while (playerRawData.moveToNext());

					PlayerListActivity.myDbHelper.DBEndTransaction();

					cursor = PlayerListActivity.myDbHelper.getPlayersData(null,
							selectionDB, null, null, null, sortColumn
									+ sortAscDesc);

				}

			}
			playerRawData.close();
		}
		// Published last, after all database work. onPostExecute runs only after doInBackground
		// returns, so it sees these values.
		newSelectionDB = selectionDB;
		newSortAscDesc = sortAscDesc;
		newCursor = cursor;
	}

	/**
	 * Renumbers Overall from 1 in the current order over the not-picked favorites of the group,
	 * ignoring the search text, and then requeries with the search. Example: numbers 1, 3, 7
	 * become 1, 2, 3. This keeps the up and down swaps consistent, and it also sets the static
	 * sort direction to ascending.
	 */
	public static void setCursorFavorites(String position) {
		String searchPlayer = PlayerListActivity.searchPlayer;

		if (searchPlayer.equals("") == false) {
			// Double quotes are escaped for the SQL string literal
			searchPlayer = " AND (" + "Name"
					+ " LIKE " + "\"%" + searchPlayer.replace("\"", "\"\"")
					+ "%" + "\"" + ")";
		}
		String whereDB;
		// "Skaters" selects forwards; any other string selects goalies.
		if (position.equals("Skaters")) {
			whereDB = " (Position = \"C\" OR Position = \"RW\" OR Position = \"LW\") AND (isPicked <> \"1\") ";
		} else {
			whereDB = " (Position = \"G\") AND (isPicked <> \"1\") ";
		}

		sortAscDesc = " ASC";
		cursor = PlayerListActivity.myDbHelper.getFavorites(null, whereDB,
				null, null, null, "Overall " + sortAscDesc);
		// Update numbers
		if (cursor.moveToFirst()) {
			String playerId;
			Integer favoriteNumber = 1;
			PlayerListActivity.myDbHelper.DBBeginTransaction();
			do {
				playerId = cursor.getString(cursor
						.getColumnIndex("PlayerId"));
				PlayerListActivity.myDbHelper
						.updateSQL("UPDATE NhlFavorites SET Overall = \""
								+ favoriteNumber.toString() + "\"" + "WHERE "
								+ "PlayerId" + " = \""
								+ playerId + "\"");

				favoriteNumber += 1;
			} while (cursor.moveToNext());
			PlayerListActivity.myDbHelper.DBEndTransaction();
		}
		// The numbering cursor is closed before the shown cursor replaces it.
		cursor.close();
		cursor = PlayerListActivity.myDbHelper.getFavorites(null, whereDB
				+ searchPlayer, null, null, null, "Overall " + sortAscDesc);
		dataListAdapter.changeCursor(cursor);

	}

	/**
	 * Each call starts a new task, so setCursorBestPicks never runs on the UI thread.
	 */
	public void asyncOnDataChanged() {

		final AsyncTask<Void, Void, Void> asyncBestPicks = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... unused) {
				setCursorBestPicks();

				return null;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Void unused) {
				// Runs on the UI thread after setCursorBestPicks has finished, and shows what it built.
				selectionDB = newSelectionDB;
				sortAscDesc = newSortAscDesc;
				if (newCursor != null) {
					cursor = newCursor;
				}
				dataListAdapter.changeCursor(cursor);
				// Back to the top of the new ranking, or the list keeps the old top player's row
				mListView.setSelectionAfterHeaderView();

			}
		};
		asyncBestPicks.execute((Void[]) null);
	}

	/**
	 * Restores the checked row saved by onSaveInstanceState.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	/**
	 * Fails fast if the host cannot receive item selections.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, clicks go to the no-op listener.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Reads the clicked row's id, name, position and team from the cursor and passes them to the
	 * activity.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		cursor.moveToPosition(position);
		String playerId = cursor.getString(cursor
				.getColumnIndex("PlayerId"));
		String playerName = cursor.getString(cursor
				.getColumnIndex("Name"));
		String playerPosition = cursor.getString(cursor
				.getColumnIndex("Position"));
		String playerTeam = cursor.getString(cursor
				.getColumnIndex("Team"));

		mCallbacks.onItemSelected(playerId, playerName, playerPosition,
				playerTeam);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a row is checked, so onViewCreated restores nothing otherwise.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION clears the previously checked row; any other position checks that row.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	/**
	 * Implemented by the host activity to receive the selected player's details.
	 */
	public interface Callbacks {
		public void onItemSelected(String playerId, String playerName,
				String playerPosition, String playerTeam);
	}
}
