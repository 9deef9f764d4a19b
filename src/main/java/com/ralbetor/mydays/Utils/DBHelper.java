/*
 * Wraps one SQLite database holding shared tables for users, a last-login record, per-user
 * settings and alarm settings, plus one table of daily event rows per user, named after that user.
 * Callers take the shared instance from getInstance and call open before any query so the writable
 * handle exists. They also set the current user name, which the day-event, settings and alarm
 * methods use to pick their table or row. Account methods create and remove a user's rows and
 * per-user table together. Readers rebuild data objects by walking columns in the order the create
 * statements define them.
 */
package com.ralbetor.mydays.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import com.ralbetor.mydays.Interface.DbColumns;
import com.ralbetor.mydays.data.AlarmSettings;
import com.ralbetor.mydays.data.DayEvents;
import com.ralbetor.mydays.data.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Centralised database access, using singleton pattern.
 */
public class DBHelper implements DbColumns{
	/**
	 * Name of the current user; chooses the per-user day-event table and the settings and alarm
	 * rows for the methods that take no name argument. Stays null until SetUserName is called.
	 */
	private String mUserName;
	public static final String TABLE_USERS = "users";
	public static final String TABLE_USERS_LAST_LOGIN = "lastLogin";
	public static final String TABLE_SETTINGS = "settings";
	public static final String TABLE_ALARM_SETTINGS = "alarmSettings";
	public static final String TABLE_DEFAULT_USER = "DefaultUser";
	
	/**
	 * Result codes returned by userCreater and deleteUser; creation success is zero, separate from
	 * the two delete codes.
	 */
	public static final int ERROR_USER_EXSISTS = 1;
	public static final int ERROR_USER_NAME_NOT_CRRECT_FORMAT = 2;
	public static final int ERROR_CREATION_FAILED = 3;
	public static final int DELETE_SUCCEED = 4;
	public static final int DELETE_FAILED = 5;
	public static final int CREATUSER_SUCCEED = 0;
	
    
	private SQLiteDatabase mDb;
	private DataBaseHelper mHelper;
    private Context mContext;

	/**
	 * Single shared instance, built lazily by getInstance.
	 */
	private static DBHelper HELPER = null;
	/**
	 * Set by DataBaseHelper's constructor to whether the database file existed at that moment;
	 * onCreate reads it to decide whether to build the schema.
	 */
	private static boolean pathExists = false;

	public static final String DATABASE_NAME = "mydays";
    public static final int DATABASE_VERSION = 1;
    /**
     * Holds one row, seeded in onCreate, whose name column getLastLoginUserName reads by index 1.
     */
    private static final String DATABASE_CREATE_LAST_LOGIN = "create table "
    		+ TABLE_USERS_LAST_LOGIN + " (" + COLUMN_USERS_ID + " integer primary key autoincrement, "
			+ COLUMN_USERS_NAME
			+ " text not null);";
    
    /**
     * Column order id, name, password matters: getUserId reads index 0 and validatePassword reads
     * index 2.
     */
    private static final String DATABASE_CREATE_USERS = "create table "
    		+ TABLE_USERS + " (" + COLUMN_USERS_ID + " integer primary key autoincrement, "
			+ COLUMN_USERS_NAME + " text not null, "
    		+ COLUMN_USERS_PASSWORD + " text" + ");";
	/**
	 * Inserting only the name, as creatSettings does, leaves the defaults, so a new user starts
	 * with cycle 28, period 5 and every other field 0. getSettings reads these columns by position
	 * from the fixed cycle length onward, so the order must stay as written.
	 */
	private static final String DATABASE_CREATE_SETTINGS = "create table "
			+ TABLE_SETTINGS + " (" 
			+ COLUMN_SETTINGS_NAME + " text not null, "
			+ COLUMN_SETTINGS_FIXED_CYCLE_LENGTH + " integer default 28, " 
			+ COLUMN_SETTINGS_FIXED_PERIOD_LENGTH + " integer default 5, "
			+ COLUMN_SETTINGS_APROC_CYCLE_LENGTH + " integer default 0, "
			+ COLUMN_SETTINGS_APROC_PERIOD_LENGTH + " integer default 0, "
			+ COLUMN_SETTINGS_BMT + " integer default 0, "
			+ COLUMN_SETTINGS_AUTO_COUNT_CYCLE + " integer default 0, "
			+ COLUMN_SETTINGS_AUTO_COUNT_PERIOD + " integer default 0);";

	/**
	 * getAlarmSettings reads these columns by position starting at the time column; reordering
	 * them would shift every value it returns.
	 */
	private static final String DATABASE_CREATE_ALARM_SETTINGS = "create table "
			+ TABLE_ALARM_SETTINGS + " (" 
			+ COLUMN_ALARM_SETTINGS_NAME + " text not null, "
			+ COLUMN_ALARM_SETTINGS_TIME + " int default 0, "
			+ COLUMN_ALARM_SETTINGS_PILL_ALARM_ENABLED + " integer default 0, " 
			+ COLUMN_ALARM_SETTINGS_PERIOD_ALARM_ENABLED + " integer default 0, "
			+ COLUMN_ALARM_SETTINGS_OVULATION_ALARM_ENABLED + " integer default 0, "
			+ COLUMN_ALARM_SETTINGS_PERIOD_ALARM_FREQUENCY + " integer default 0, "
			+ COLUMN_ALARM_SETTINGS_OVULATION_ALARM_FREQUENCY + " integer default 0, "
			+ COLUMN_ALARM_SETTINGS_OVULATION_ALARM_REPEAT + " integer default 0, "
			+ COLUMN_ALARM_SETTINGS_PERIOD_ALARM_REPEAT + " integer default 0); ";

    


    private DBHelper(Context context){
    	mContext = context;
    }
    
    /**
     * Creates the instance on the first call; later calls replace its stored context, which the
     * next open uses, so the latest caller's context wins.
     */
    public static DBHelper getInstance(Context context){
    	if(HELPER == null){
            HELPER = new DBHelper(context);
    	} else {
    		HELPER.mContext = context;
    	}
        return HELPER;
    }
    
    /**
     * Must be called before the per-user methods; until then mUserName is null.
     */
    public void SetUserName(String userName) {
    	mUserName = userName;
    }
    
    public String getUserName() {
    	return mUserName;
    }

    /**
     * Builds a new open helper and obtains a writable handle on each call; every query method uses
     * mDb, so this must run first. Returns this for chaining.
     */
    public DBHelper open() throws SQLException {
        mHelper = new DataBaseHelper(mContext);
        mDb = mHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the handle, then the helper; open must run again before further queries.
     */
    public void close() {
        mDb.close();
        mHelper.close();
    }
    
	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a user name can serve as a
	 * table name; for example a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Builds a user's event table. getDayEventsFromCursor depends on this column order: date,
	 * start, end, pill, intimate, ovulation, bmt, note, mood. Flags default to 0, while bmt and
	 * mood default to -1.
	 */
	private String constructSingleUserTableCreationSql(String tableName) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(quoteIdentifier(tableName)).append(" (").append(COLUMN_SINGLE_DATE).append(" integer not null, ")
				.append(COLUMN_SINGLE_IS_START_PERIOD).append(" integer default 0, ")
				.append(COLUMN_SINGLE_IS_END_PERIOD).append(" integer default 0, ")
				.append(COLUMN_SINGLE_IS_TAKEN_PILL).append(" integer default 0, ")
				.append(COLUMN_SINGLE_IS_INTIMATED).append(" integer default 0, ")
				.append(COLUMN_SINGLE_IS_OVULATION).append(" integer default 0, ")
				.append(COLUMN_SINGLE_BMT).append(" integer default -1, ")
				.append(COLUMN_SINGLE_NOTE).append(" text, ")
				.append(COLUMN_SINGLE_MOOD).append(" integer default -1);");
		return sql.toString();
	}

	/**
	 * Returns false instead of throwing when execSQL fails, for example when a table with that
	 * name already exists; userCreater uses this to undo the rows it inserted.
	 */
	private boolean creatUserTable(String userName) {
		boolean results = false;	
		String sql = constructSingleUserTableCreationSql(userName);
		try {
			mDb.execSQL(sql);
			results = true;
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * Inserts only the name so the column defaults fill the settings row, then adds an
	 * alarm-settings row from a newly constructed AlarmSettings for the same user.
	 */
	private void creatSettings(String userName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SETTINGS_NAME, userName);
		mDb.insert(TABLE_SETTINGS, null, values);
		AlarmSettings aSet = new AlarmSettings(userName);
		insertAlarmSettings(aSet); 
	}

	/**
	 * Matches the name exactly through a bound argument; true when at least one row has it.
	 */
	public boolean userExists(String userName) {
		Cursor result;	    		
		boolean userExists;	
		result = mDb.query(TABLE_USERS, null, COLUMN_USERS_NAME + "=?",
				new String[] { userName }, null, null, null);
		
		if (result.getCount() == 0) {
			userExists = false;
		} else {
			userExists = true;
		}
		result.close();
		return userExists;
	}

	/**
	 * An existing name returns ERROR_USER_EXSISTS without writing anything. Otherwise the users
	 * row is written first, then the settings and alarm rows, then the per-user table. If the
	 * table cannot be created, rows with this name are deleted from all three tables and
	 * ERROR_CREATION_FAILED is returned.
	 */
	public int userCreater(String userName, String password) {
		int results;

		if (userExists(userName)) {
			results = ERROR_USER_EXSISTS;
		} else {

			ContentValues values = new ContentValues();
			values.put(COLUMN_USERS_NAME, userName);
			values.put(COLUMN_USERS_PASSWORD, password);
			mDb.insert(TABLE_USERS, null, values);
			// also insert settings for this user
			creatSettings(userName);
			if (!creatUserTable(userName)) {
				mDb.delete(TABLE_USERS, COLUMN_USERS_NAME + "=?",
						new String[] { userName });
				mDb.delete(TABLE_SETTINGS, COLUMN_SETTINGS_NAME + "=?",
						new String[] { userName });
				mDb.delete(TABLE_ALARM_SETTINGS, COLUMN_ALARM_SETTINGS_NAME + "=?",
						new String[] { userName });
				results = ERROR_CREATION_FAILED;
			} else {	
				results = CREATUSER_SUCCEED;
			}
		}
		return results;
	}

	/**
	 * Returns the name column of the first row, or null when the table is empty.
	 */
	public String getLastLoginUserName() {
		String userName = null;
		Cursor result;
		result = mDb.query(TABLE_USERS_LAST_LOGIN, null, null, null, null, null, null);
		if(result.moveToFirst()){
			userName = result.getString(1);
		}
		result.close();
		return userName;
	}
	
	/**
	 * Overwrites the row whose id is 1, the one seeded in onCreate; update never inserts, so
	 * without that row nothing is stored.
	 */
	public void updateLastLoginUser(String userName){
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERS_ID, 1);
		values.put(COLUMN_USERS_NAME, userName);
		mDb.update(TABLE_USERS_LAST_LOGIN, values, COLUMN_USERS_ID + "=1", null);
	}
	
	/**
	 * Returns an open cursor that the caller must close.
	 */
	public Cursor getUserById(int id) {
		Cursor userCursor = mDb.query(TABLE_USERS, null, COLUMN_USERS_ID + "="+id, null, null, null, null);
		return userCursor;
	}
	
	public Cursor getAllUsers() {
		Cursor cursor = mDb.query(TABLE_USERS, null, null, null, null, null, null);
		return cursor;
	}
		
	/**
	 * Looks up the user set by SetUserName and returns column 0, the id; expects that user to
	 * exist.
	 */
	public int getUserId() {
		Cursor cursor = mDb.query(TABLE_USERS, null, COLUMN_USERS_NAME + "=?", new String[] { mUserName }, null, null, null);
		cursor.moveToFirst();
		int userId = cursor.getInt(0);
		cursor.close();
		return userId;
	}

	/**
	 * Returns false for an unknown name; otherwise compares the stored password in column 2 with
	 * the given one using equals.
	 */
	public boolean validatePassword(String userName, String password) {
		// select * from users where userName ="xxx"
		Cursor result = mDb.query(TABLE_USERS, null, COLUMN_USERS_NAME + "=?",
				new String[] { userName }, null, null, null);
		int resultNummer = result.getCount();
		boolean correct;
		
		if (resultNummer == 0) {
			correct = false;
			result.close();
		} else {
			result.moveToFirst();
			String passwordFromDatabase = result.getString(2);
			result.close();

			correct = passwordFromDatabase.equals(password);
		}
		return correct;
	}

	/**
	 * Reads the stored password by column name. Only on a match does it remove the user's rows
	 * from the users, settings and alarm tables and drop the per-user table; otherwise it returns
	 * DELETE_FAILED and changes nothing. Expects the user to exist.
	 */
	public int deleteUser(String userName, String password) {
		int result;
		
		Cursor cursor = mDb.query(TABLE_USERS, null, COLUMN_USERS_NAME + "=?",
				new String[] { userName }, null, null, null);
		cursor.moveToFirst();
		String passwordFromDb = cursor.getString(cursor.getColumnIndex(COLUMN_USERS_PASSWORD));
		cursor.close();
		if(password.equals(passwordFromDb)){
			mDb.delete(TABLE_USERS, COLUMN_USERS_NAME + "=?", new String[]{userName});
			mDb.delete(TABLE_SETTINGS, COLUMN_SETTINGS_NAME + "=?", new String[]{userName});
			mDb.delete(TABLE_ALARM_SETTINGS, COLUMN_ALARM_SETTINGS_NAME + "=?", new String[]{userName});
			// Quoted the same way as at creation, so the drop targets the table creatUserTable
			// made.
			String dropTableSql = "DROP TABLE IF EXISTS " + quoteIdentifier(userName);
			mDb.execSQL(dropTableSql);
			result = DELETE_SUCCEED;
		} else {
			result = DELETE_FAILED;
		}
		
		return result;
	}

	/**
	 * Maps every day-event field to its column, so inserts and updates write a complete row.
	 */
	private ContentValues constructDayEventContentValues(int date,
			int startPeriod, int endPeriod, int takePill, int intimate,
			int ovulation, int bmt, String note, int mood) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_SINGLE_DATE, date);
		values.put(COLUMN_SINGLE_IS_START_PERIOD, startPeriod);
		values.put(COLUMN_SINGLE_IS_END_PERIOD, endPeriod);
		values.put(COLUMN_SINGLE_IS_TAKEN_PILL, takePill);
		values.put(COLUMN_SINGLE_IS_INTIMATED, intimate);
		values.put(COLUMN_SINGLE_IS_OVULATION, ovulation);
		values.put(COLUMN_SINGLE_BMT, bmt);
		values.put(COLUMN_SINGLE_NOTE, note);
		values.put(COLUMN_SINGLE_MOOD, mood);
		
		return values;
	}

	private void insertNewDayEventsRow(DayEvents dayEvents) {
        ContentValues values = constructDayEventContentValues(dayEvents.getTime(), dayEvents.getStartPeriod(), 
        		dayEvents.getEndPeriod(), dayEvents.getTakePill(), 
        		dayEvents.getIntimated(), dayEvents.getOvulation(), 
        		dayEvents.getBmt(), dayEvents.getNote(),
        		dayEvents.getMood());

        // The quoted user name is the table name, matching constructSingleUserTableCreationSql.
        mDb.insert(quoteIdentifier(mUserName), null, values);
		
	}

	private void updateEvents(DayEvents dayEvents) {
        ContentValues values = constructDayEventContentValues(dayEvents.getTime(), dayEvents.getStartPeriod(), 
        		dayEvents.getEndPeriod(), dayEvents.getTakePill(), 
        		dayEvents.getIntimated(), dayEvents.getOvulation(), 
        		dayEvents.getBmt(), dayEvents.getNote(),
        		dayEvents.getMood());

        // Rows are keyed by date, so every row with this date is overwritten.
        mDb.update(quoteIdentifier(mUserName), values, COLUMN_SINGLE_DATE + "=" + dayEvents.getTime(), null);
		
	}
	/**
	 * Finds the date column by name, then reads each following column by incrementing the index,
	 * relying on the creation order. The cursor must already be positioned on a row.
	 */
	private DayEvents getDayEventsFromCursor(Cursor cursor) {
		
		int currentColumnNumber = cursor.getColumnIndex(COLUMN_SINGLE_DATE);
		int date = cursor.getInt(currentColumnNumber);
		DayEvents de = new DayEvents(date);
		
		currentColumnNumber++;
		int isStartPeriod = cursor.getInt(currentColumnNumber);
		de.setStartPeriod(isStartPeriod);
		
		currentColumnNumber++;
		int isEndPeriod = cursor.getInt(currentColumnNumber);
		de.setEndPeriod(isEndPeriod);
		
		currentColumnNumber++;
		int takePill = cursor.getInt(currentColumnNumber);
		de.setTakePill(takePill);
		
		currentColumnNumber++;
		int isIntimate = cursor.getInt(currentColumnNumber);
		de.setIntimated(isIntimate);
		
		currentColumnNumber++;
		int isOvulation = cursor.getInt(currentColumnNumber);
		de.setOvulation(isOvulation);
		
		currentColumnNumber++;
		int bmt = cursor.getInt(currentColumnNumber);
		de.setBmt(bmt);
		
		currentColumnNumber++;
		String note = cursor.getString(currentColumnNumber);
		de.setNote(note);
		
		currentColumnNumber++;
		int mood = cursor.getInt(currentColumnNumber);
		de.setMood(mood);
		
		return de;
	}

	public void updatePassword(String userName, String passowrd) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERS_PASSWORD, passowrd);
		mDb.update(TABLE_USERS, values, COLUMN_USERS_NAME + "=?", new String[] { userName });
	}
	
	/**
	 * Inserts or updates by date: a query for the date decides which path runs, so each date keeps
	 * a single row when only this method writes it.
	 */
	public void updateEventsOfDay(DayEvents dayEvents) {
		Cursor cursor = mDb.query(quoteIdentifier(mUserName), null, 
								  COLUMN_SINGLE_DATE + "=" + dayEvents.getTime(), null, null, null, null);
		//if the record of current day does not exist, need to insert the new record.
		if(cursor.getCount() == 0){
			insertNewDayEventsRow(dayEvents);
		} else{
			updateEvents(dayEvents);
		}
		cursor.close();
	}
	
	/**
	 * A date without a stored row yields a new DayEvents for that date, which is not saved.
	 */
	public DayEvents getDayEvents(int date) {
		DayEvents de;
		Cursor cursor = mDb.query(quoteIdentifier(mUserName), null, 
				  		COLUMN_SINGLE_DATE + "=" + date, null, null, null, null);
		if(cursor.getCount() == 0){
			//if there is no record about this date, return a new empty record
			cursor.close();
			return new DayEvents(date);
		} else{
			cursor.moveToFirst();
			de = getDayEventsFromCursor(cursor);
			cursor.close();
		}
		return de;
	}
	
	/**
	 * Both bounds become Julian day numbers minus one, and the range is inclusive. For example,
	 * start Julian day 2456000 and end 2456006 select dates 2455999 through 2456005. Results come
	 * in the database's own order.
	 */
	public List<DayEvents> getAllEvents(Time startTime, Time endTime) {
		List<DayEvents> results = new ArrayList<DayEvents>();
		int startDay = Time.getJulianDay(startTime.toMillis(true), startTime.gmtoff) - 1;
		int endDay = Time.getJulianDay(endTime.toMillis(true), endTime.gmtoff) - 1;
		
		Cursor cursor = mDb.query(quoteIdentifier(mUserName), null, 
				COLUMN_SINGLE_DATE + ">=" + startDay + " and " + COLUMN_SINGLE_DATE + "<=" + endDay, null, null, null, null);
		
		while(cursor.moveToNext()){
			DayEvents dayEvents = getDayEventsFromCursor(cursor);
			results.add(dayEvents);
		}
		
		cursor.close();
		return results;
	}
	
	/**
	 * Passes the caller's clause and arguments straight to a query on the current user's table and
	 * sorts by date ascending.
	 */
	public List<DayEvents> getDayEventsByWhereClause(String whereClause, String[] whereArgs){
		List<DayEvents> results = new ArrayList<DayEvents>();
		Cursor cursor = mDb.query(quoteIdentifier(mUserName), null, whereClause, whereArgs, null, null, COLUMN_SINGLE_DATE + " asc");
		while(cursor.moveToNext()){
			DayEvents dayEvents = getDayEventsFromCursor(cursor);
			results.add(dayEvents);
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Expects the user's settings row, made by creatSettings, to exist. Reads the fixed cycle
	 * length by name, then the next six columns by position in schema order.
	 */
	public Settings getSettings() {
		Settings settings = new Settings(mUserName);

		Cursor cursor = mDb.query(TABLE_SETTINGS, null, COLUMN_SETTINGS_NAME + "=?",
				new String[] { mUserName }, null, null, null);
		cursor.moveToFirst();
		
		int currentColumNumber = cursor.getColumnIndex(COLUMN_SETTINGS_FIXED_CYCLE_LENGTH); 
		int cycleLength = cursor.getInt(currentColumNumber);
		settings.setCycleLength(cycleLength);
		currentColumNumber++;
		
		int periodLength = cursor.getInt(currentColumNumber);
		settings.setPeriodLength(periodLength);
		currentColumNumber++;
		
		int aprocCycleLength = cursor.getInt(currentColumNumber);
		settings.setAprocCycleLength(aprocCycleLength);
		currentColumNumber++;
		
		int aprocPeriodLength = cursor.getInt(currentColumNumber);
		settings.setAprocPeriodLength(aprocPeriodLength);
		currentColumNumber++;
		
		int typeOfTemperature = cursor.getInt(currentColumNumber);
		settings.setBmtType(typeOfTemperature);
		currentColumNumber++;
		
		int autoCount = cursor.getInt(currentColumNumber);
		settings.setAutoCycle(autoCount);
		currentColumNumber++;
		
		autoCount = cursor.getInt(currentColumNumber);
		settings.setAutoPeriod(autoCount);
		
		cursor.close();
		return settings;
	}

	/**
	 * The name written and matched comes from mUserName, not from the settings object.
	 */
	public void updateSettings(Settings settings) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SETTINGS_NAME, mUserName);
		values.put(COLUMN_SETTINGS_FIXED_CYCLE_LENGTH, settings.getCycleLength());
		values.put(COLUMN_SETTINGS_FIXED_PERIOD_LENGTH, settings.getPeriodLength());
		values.put(COLUMN_SETTINGS_APROC_CYCLE_LENGTH, settings.getAprocCycleLength());
		values.put(COLUMN_SETTINGS_APROC_PERIOD_LENGTH, settings.getAprocPeriodLength());
		values.put(COLUMN_SETTINGS_BMT, settings.getBmtType());
		values.put(COLUMN_SETTINGS_AUTO_COUNT_CYCLE, settings.getAutoCycle());
		values.put(COLUMN_SETTINGS_AUTO_COUNT_PERIOD, settings.getAutoPeriod());
		mDb.update(TABLE_SETTINGS, values, COLUMN_SETTINGS_NAME + "=?",
				new String[] { mUserName });	}
	
	/**
	 * Takes the user name from the AlarmSettings object itself.
	 */
	private ContentValues constructAlarmSettingsContentValues(AlarmSettings aSet){
		ContentValues values = new ContentValues();
		values.put(COLUMN_ALARM_SETTINGS_NAME, aSet.getUserName());
		values.put(COLUMN_ALARM_SETTINGS_TIME, aSet.getTime());
		values.put(COLUMN_ALARM_SETTINGS_PILL_ALARM_ENABLED, aSet.getPillEnabled());
		values.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_ENABLED, aSet.getPeriodEnabled());
		values.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_ENABLED, aSet.getOvulationEnabled());
		values.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_FREQUENCY, aSet.getPeriodFrequency());
		values.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_FREQUENCY, aSet.getOvulationFrequency());
		values.put(COLUMN_ALARM_SETTINGS_OVULATION_ALARM_REPEAT, aSet.getOvulationRepeat());
		values.put(COLUMN_ALARM_SETTINGS_PERIOD_ALARM_REPEAT, aSet.getPeriodRepeat());
		return values;
	}
	
	/**
	 * Used only by creatSettings, when a new user is created.
	 */
	private void insertAlarmSettings(AlarmSettings alarmSettings) {
		ContentValues values = constructAlarmSettingsContentValues(alarmSettings);
		mDb.insert(TABLE_ALARM_SETTINGS, null, values);
	}

	/**
	 * Expects the row created for the user to exist. Reads the time column by name and the next
	 * seven columns by position, in the order of DATABASE_CREATE_ALARM_SETTINGS.
	 */
	public AlarmSettings getAlarmSettings() {
		AlarmSettings aSet = new AlarmSettings(mUserName);
		Cursor cursor = mDb.query(TABLE_ALARM_SETTINGS, null, COLUMN_ALARM_SETTINGS_NAME + "=?", new String[] { mUserName }, null, null, null);
		cursor.moveToFirst();
		
		int currentColumnNumber = cursor.getColumnIndex(COLUMN_ALARM_SETTINGS_TIME);
		int time = cursor.getInt(currentColumnNumber);
		aSet.setTime(time);
		currentColumnNumber++;
		
		int pillAlarm = cursor.getInt(currentColumnNumber);
		aSet.setPillEnabled(pillAlarm);
		currentColumnNumber++;
		
		int periodAlarm = cursor.getInt(currentColumnNumber);
		aSet.setPeriodEnabled(periodAlarm);
		currentColumnNumber++;
		
		int ovulationAlarm = cursor.getInt(currentColumnNumber);
		aSet.setOvulationEnabled(ovulationAlarm);
		currentColumnNumber++;
		
		int periodAlarmFrequency = cursor.getInt(currentColumnNumber);
		aSet.setPeriodFrequency(periodAlarmFrequency);
		currentColumnNumber++;
		
		int ovuAlarmFrequency = cursor.getInt(currentColumnNumber);
		aSet.setOvulationFrequency(ovuAlarmFrequency);
		currentColumnNumber++;
		
		int ovulationAlarmRepeat = cursor.getInt(currentColumnNumber);
		aSet.setOvulationRepeat(ovulationAlarmRepeat);
		currentColumnNumber++;
		
		int periodAlarmRepeat = cursor.getInt(currentColumnNumber);
		aSet.setPeriodRepeat(periodAlarmRepeat);
		
		cursor.close();
		return aSet;
	}

	/**
	 * Matches the row by mUserName, while the name column is rewritten with aSet's user name.
	 */
	public void updateAlarmSettings(AlarmSettings aSet) {
		ContentValues values = constructAlarmSettingsContentValues(aSet);
		mDb.update(TABLE_ALARM_SETTINGS, values, COLUMN_ALARM_SETTINGS_NAME + "=?",
				new String[] { mUserName });
	}

	/**
	 * Open helper for the mydays database at version 1. The constructor only records whether the
	 * file exists, because the database itself is opened later, by getWritableDatabase in open.
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {
    	DataBaseHelper (Context context) {
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    		
    		File dbPath = context.getDatabasePath(DATABASE_NAME);
    		if(dbPath.exists()){
    			pathExists = true;
    		} else {
    			pathExists = false;
    		}
    		
    	}
    	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the four shared tables and seeds the single last-login row only when the file
			// was absent at construction; per-user tables are made later by creatUserTable.
			if(!pathExists){
				//if the database does not exist
				db.execSQL(DATABASE_CREATE_LAST_LOGIN);
				db.execSQL(DATABASE_CREATE_USERS);
				db.execSQL(DATABASE_CREATE_SETTINGS);
				db.execSQL(DATABASE_CREATE_ALARM_SETTINGS);
				ContentValues values = new ContentValues();
				values.put(COLUMN_USERS_NAME, "");
				db.insert(TABLE_USERS_LAST_LOGIN, null, values);
			}
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}	
    }
}
