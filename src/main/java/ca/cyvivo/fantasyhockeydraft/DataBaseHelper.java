package ca.cyvivo.fantasyhockeydraft;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{

	private static String DB_NAME = "NHLFantasyDraft20142015";//Database File Name
	private String DB_PATH;
	//Database Table Names
	final static String DB_PLAYERS_BIO_TABLE = "NhlPlayersBio";
	final static String DB_PLAYERS_TABLE = "NhlplayerStats";//Skaters Stats
	final static String DB_PLAYERS_TABLE_2013 = "NhlplayerStats2013";//Skaters Stats sorted for 2013 season
	final static String DB_PLAYERS_TABLE_DETAILS = "NhlplayerStatsDetails";//Skaters Extra Stats
	final static String DB_GOALERS_TABLE = "NhlGoalerStats";//Goalers Stats
	final static String DB_FAVORITES = "NhlFavorites";//Saved Favorite players
	//Prefrences for Year selection and sorting
	SharedPreferences sp;
	String[] sortArray;//For Skaters Players
	String[] sortGoalerArray;//For Goalers
	String[] sortStatsArray;

	private static SQLiteDatabase myDataBase;
	private static SQLiteStatement stmt;//Compiled update statement for skaters
	private static SQLiteStatement stmtGoaler;//Compiled update statement for goalers
	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the schema and data come only from the
		// copied asset.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		this.DB_PATH = myContext.getFilesDir().getPath();
		sp=PreferenceManager.getDefaultSharedPreferences(context);
		sortArray = context.getResources().getStringArray(R.array.sort_categories_DB);
		sortGoalerArray = context.getResources().getStringArray(R.array.sort_categories_goalers_DB);
		sortStatsArray = context.getResources().getStringArray(R.array.sort_statistics_DB);
	}

	/**
	 * Creates an empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{

		// The asset is copied only when the file cannot be opened read-only; an existing file is
		// never overwritten, even by a newer asset.
		boolean dbExist = checkDataBase();
		if(dbExist){	
// do nothing - database already exist
		}else{
			this.getReadableDatabase();// By calling this method an empty database will be created into the default system path
			try {
				copyDataBase();// Copy over your own database from the assets folder
			} 
			catch (IOException e) {
				// The IOException becomes an unchecked Error, so callers catching IOException
				// never see a failed copy.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			//database does't exist yet.
		}
		// openDatabase either returns a database or throws, so null here means the open failed.
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 */
	private void copyDataBase() throws IOException{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;// Path to the just created empty db
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];// transfer bytes from the inputfile to the outputfile
		int length;
		// read returns -1 at end of stream; the loop also stops on 0.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();// Close the streams
		myOutput.close();
		myInput.close();
	}
	/**
	 * Opens the database for use
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException{
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// myDataBase is static, so every helper shares the last connection opened here; this must
		// run before any query, update or statement method, since they all use myDataBase.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		// Null until openDataBase has run, so closing without opening only closes the base helper.
		if(myDataBase != null)
			myDataBase.close();
		super.close();
		Log.d("ca.cyvivo.fantasyhockeydraft","DB closed");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing 
	}

	//Public Query for accessing Skater data, changes database table based on saved sorts year
	public Cursor getPlayersData(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy) {
		// 0 selects the current-season table and any other value the 2013 table; it is read at
		// each call, so queries and updates follow the same setting.
		if (PlayerListActivity.savedSortStats == 0) {
			return myDataBase.query(DB_PLAYERS_TABLE, null, selection, selectionArgs, groupBy, having, orderBy );
		}
		else {//Second Database table for 2013 stats
			return myDataBase.query(DB_PLAYERS_TABLE_2013, null, selection, selectionArgs, groupBy, having, orderBy );
		}
	}

	//Public Query for accessing Skaters Detailed data
	public Cursor getPlayersDataDetails(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		return myDataBase.query(DB_PLAYERS_TABLE_DETAILS, null, selection, selectionArgs, groupBy, having, orderBy );
	}

	//Public Query for accessing saved Favorites skaters
	public Cursor getFavorites(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		return myDataBase.query(DB_FAVORITES, null, selection, selectionArgs, groupBy, having, orderBy );
	}

	//Public Query for accessing Goalers data
	public Cursor getGoalersData(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		return myDataBase.query(DB_GOALERS_TABLE, columns, selection, selectionArgs, groupBy, having, orderBy);	
	}

	//Public Query for accessing Goalers Details data
	public Cursor getGoalersDataDetails(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		//Currently Details uses the same table as the stats
		return myDataBase.query(DB_GOALERS_TABLE, columns, selection, selectionArgs, groupBy, having, orderBy);		
	}

	//Public Query for accessing Player Biography data
	public Cursor getPlayersBio(String[] columns, String selection, String[] selectionArgs, 
			String groupBy, String having, String orderBy){
		return myDataBase.query(DB_PLAYERS_BIO_TABLE, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	//Public update method for skaters data, changes database table based on saved sorts year
	public int updatePlayersData(ContentValues values, String whereClause, String[] whereArgs){
		if (PlayerListActivity.savedSortStats == 0) {
			return myDataBase.update(DB_PLAYERS_TABLE, values, whereClause, whereArgs);
		}
		else {//Second Database table for 2013 stats
			return myDataBase.update(DB_PLAYERS_TABLE_2013, values, whereClause, whereArgs);
		}
	}

	//Public update method for goalers data
	public int updateGoalersData(ContentValues values, String whereClause, String[] whereArgs){
		return myDataBase.update(DB_GOALERS_TABLE, values, whereClause, whereArgs);
	}

	//Runs a raw SQL statement without prepared statements
	public void updateSQL(String sqlStatement){
		// The text runs as given with no bound arguments, so any values must already be quoted
		// inside sqlStatement.
		myDataBase.execSQL(sqlStatement);
	}

	//SpeedUp Methods
	public void DBBeginTransaction(){
		// SQLite will not change synchronous inside a transaction, so it is switched off before
		// beginning and restored only after ending.
		myDataBase.execSQL("PRAGMA synchronous=OFF");		
		myDataBase.beginTransaction();
	}

	//SpeedUp Methods
	public void DBEndTransaction(){
		// The transaction is always marked successful, so every DBEndTransaction commits whatever
		// was written since DBBeginTransaction.
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
		myDataBase.execSQL("PRAGMA synchronous=NORMAL");
	}

	//SpeedUp Methods
	public void DBCompileStatement(String yearDB){
		if (PlayerListActivity.savedSortStats == 0) {
			// yearDB is pasted into the SQL as is and must be a complete condition. The table is
			// fixed when compiled, so recompile after savedSortStats changes.
			stmt = myDataBase.compileStatement("UPDATE " + DB_PLAYERS_TABLE +" SET Overall = ?" +
					"WHERE PlayerId = ?" + "AND " + yearDB);
		}
		else {//Second Database table for 2013 stats
			stmt = myDataBase.compileStatement("UPDATE " + DB_PLAYERS_TABLE_2013 +" SET Overall = ?" +
					"WHERE PlayerId = ?" + "AND " + yearDB);
		}
	}

	//SpeedUp Methods
	public void DBCompileStatementGoalers(String yearDB){
		stmtGoaler = myDataBase.compileStatement("UPDATE " + DB_GOALERS_TABLE +" SET Overall = \"?\"" +
				"WHERE PlayerId = \"?\"" + "AND " + yearDB);
	}

	//SpeedUp Methods
	public void DBExecCompileStatement(String overall, String playerId){
		// Needs DBCompileStatement first. Parameter 1 is Overall and 2 is PlayerId; bindings are
		// cleared so each call binds afresh.
		stmt.bindString(1,overall);
		stmt.bindString(2, playerId);
		stmt.executeUpdateDelete();//execute the query
		stmt.clearBindings();
	}
}
