/*
 * Keeps a SQLite database of users, books, bookmarks, notes and libraries in a file under the
 * configured storage root. Callers build it with a Context, call open() to get a writable handle,
 * run operations, then call close(). Each operation that touches a table catches its own
 * exceptions and returns a two-slot array: slot 0 holds the Boolean success flag, and slot 1 holds
 * either the result (a Cursor, the new row id, a Boolean saying whether rows were deleted, or a
 * count of updated rows) or the exception text. Raising the schema version drops and rebuilds
 * every table.
 */
package com.prilano.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prilano.configs.myConfig;
import com.prilano.utils.Logger;
import com.prilano.utils.Utils;

public class Database {
	/**
	 * DATABASE_NAME becomes the file name that DatabaseHelper appends to the storage root.
	 */
	private String 
			TAG = Database.class.getName(),
			DATABASE_TABLE_TBL_USER = "tbl_user",
			DATABASE_TABLE_TBL_BOOK = "tbl_book",
			DATABASE_TABLE_TBL_BOOKMARK = "tbl_bookmark",
			DATABASE_TABLE_TBL_NOTE = "tbl_note",
			DATABASE_TABLE_TBL_LIBRARY = "tbl_library",
			DATABASE_NAME = "ops_vl_database";
	/**
	 * Set only by open(). Every operation goes through it, so an operation called before open()
	 * gets a NullPointerException, which its catch turns into a slot 0 false result.
	 */
	private SQLiteDatabase _sQLiteDatabase;
	/**
	 * Raising this makes the helper run onUpgrade on the next open, which deletes all stored rows.
	 */
	private int DATABASE_VERSION = 3;
	private Context _context;
	private DatabaseHelper _databaseHelper;
	
	/**
	 * These are public so callers can read cursor columns by name. Tables reuse names such as
	 * "_id", "_user" and "_date", so in SQL a constant only identifies its column together with
	 * the table it is used on.
	 */
	public static final String
			
			KEY_USER_ID ="_id",
			KEY_USER_NAME="_user_name",
			KEY_USER_REGISTER_ID="_register_id",
			KEY_USER_URL="_url",
			KEY_USER_LAST_TIME="_time",	
			
			KEY_BOOK_ID ="_id",
			KEY_BOOK_BOOKCODE ="_code",
			KEY_BOOK_NAME ="_name",
			KEY_BOOK_CATEGORY ="_category",
			KEY_BOOK_SHORT_DESCRIPTION ="_short_description",
			KEY_BOOK_URLDOWNLOAD_COVER ="_urldownload_cover",
			KEY_BOOK_URLDOWNLOAD_SIDECOVER ="_urldownload_sidecover",
			KEY_BOOK_URLDOWNLOAD_FILEBOOK ="_urldownload_filebook",
			KEY_BOOK_LICENSE ="_license",	
			KEY_BOOK_TYPE = "_type",
			KEY_BOOK_PAGE_LAST_READ = "_page_last_read",
			KEY_BOOK_LAST_TIME ="_time",
			
			KEY_BOOKMARK_ID = "_id",
			KEY_BOOKMARK_USER = "_user",
			KEY_BOOKMARK_BOOK_ID = "_book_id",
			KEY_BOOKMARK_PAGE_ID = "_page_id",
			KEY_BOOKMARK_MESSAGE = "_message",
			KEY_BOOKMARK_DATE = "_date",
			
			KEY_NOTE_ID = "_id",
			KEY_NOTE_USER = "_user",
			KEY_NOTE_BOOK_ID = "_book_id",
			KEY_NOTE_PAGE_ID = "_page_id",
			KEY_NOTE_TYPE="_type",
			KEY_NOTE_XCOORDINATE = "_xcoordinate",
			KEY_NOTE_YCOORDINATE = "_ycoordinate",
			KEY_NOTE_MESSAGE = "_message",
			KEY_NOTE_DATE = "_date",
			
			KEY_LIBRARY_ID="_id",
			KEY_LIBRARY_NAME="_library_name",
			KEY_LIBRARY_URL="_library_url",
			KEY_LIBRARY_DATE="_library_date";
	
	/**
	 * Both inserts and updates set _time from Utils.getCurrentDate(), so the CURRENT_TIMESTAMP
	 * default applies only to rows written without that column.
	 */
	private String SQL_DATABASE_TABLE_TBL_USER = "CREATE TABLE " +DATABASE_TABLE_TBL_USER 
		+ "(" + KEY_USER_ID
		+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
		
		+ KEY_USER_NAME
		+" TEXT(100) NOT NULL,"
		+ KEY_USER_REGISTER_ID
		+" TEXT(100) NOT NULL,"
		+ KEY_USER_URL
		+" TEXT(100) NOT NULL,"
		
		+ KEY_USER_LAST_TIME
		+" TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * _type is NOT NULL, so every insert must supply it; onInsertBook always writes "insert".
	 * _page_last_read starts at 1 when no value is given. SQLite does not enforce TEXT(n) lengths.
	 */
	private String SQL_DATABASE_TABLE_TBL_BOOK = "CREATE TABLE " +DATABASE_TABLE_TBL_BOOK 
		+ "(" + KEY_BOOK_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"

		+ KEY_BOOK_BOOKCODE  + " TEXT(30) NOT NULL,"
		+ KEY_BOOK_NAME + " TEXT(500) DEFAULT '',"
		+ KEY_BOOK_CATEGORY + " TEXT(10) DEFAULT '',"
		+ KEY_BOOK_SHORT_DESCRIPTION + " TEXT(500) DEFAULT '',"
		+ KEY_BOOK_URLDOWNLOAD_COVER + " TEXT(100) DEFAULT '',"
		+ KEY_BOOK_URLDOWNLOAD_SIDECOVER + " TEXT(100) DEFAULT '',"
		+ KEY_BOOK_URLDOWNLOAD_FILEBOOK + " TEXT(100) DEFAULT '',"
		+ KEY_BOOK_LICENSE+ " TEXT(50) DEFAULT '',"	
		+ KEY_BOOK_TYPE + " TEXT(20) NOT NULL,"
		+ KEY_BOOK_PAGE_LAST_READ + " INTEGER NOT NULL DEFAULT 1, "
		+ KEY_BOOK_LAST_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * The book id is stored as text, so lookups must pass it as a string that matches exactly.
	 */
	private String SQL_DATABASE_TABLE_TBL_BOOKMARK = "CREATE TABLE " +DATABASE_TABLE_TBL_BOOKMARK 
		+ "(" 
		+ KEY_BOOKMARK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
		
		+ KEY_BOOKMARK_USER + " TEXT(30) NOT NULL,"
		+ KEY_BOOKMARK_BOOK_ID + " TEXT(30) NOT NULL,"
		+ KEY_BOOKMARK_PAGE_ID + " INTEGER NOT NULL DEFAULT 0, "
		+ KEY_BOOKMARK_MESSAGE + " TEXT(500) DEFAULT '',"
		+ KEY_BOOKMARK_DATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * Coordinates are stored as text, and onDeleteNote compares them as exact strings.
	 */
	private String SQL_DATABASE_TABLE_TBL_NOTE = "CREATE TABLE " +DATABASE_TABLE_TBL_NOTE 
		+ "(" 
		+ KEY_NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
		
		+ KEY_NOTE_USER + " TEXT(30) NOT NULL,"
		+ KEY_NOTE_BOOK_ID + " TEXT(30) NOT NULL,"
		+ KEY_NOTE_PAGE_ID + " INTEGER NOT NULL DEFAULT 0, "
		+ KEY_NOTE_TYPE + " TEXT(30) NOT NULL,"
		+ KEY_NOTE_XCOORDINATE + " TEXT(30) NOT NULL,"
		+ KEY_NOTE_YCOORDINATE + " TEXT(30) NOT NULL,"
		+ KEY_NOTE_MESSAGE + " TEXT(500) DEFAULT '',"
		+ KEY_NOTE_DATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	private String SQL_DATABASE_TABLE_TBL_LIBRARY = "CREATE TABLE " +DATABASE_TABLE_TBL_LIBRARY 
		+ "(" + KEY_LIBRARY_ID
		+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
		
		+ KEY_LIBRARY_NAME
		+" TEXT(100) NOT NULL,"
		+ KEY_LIBRARY_URL
		+" TEXT(100) NOT NULL,"
		
		+ KEY_LIBRARY_DATE
		+" TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	
	/**
	 * Only stores the context. No database file is touched until open().
	 */
	public Database(Context pContext) {
		_context = pContext;
	}
	
	/**
	 * Returns this on success and null on any failure, so callers must check the result before
	 * using it. Getting the writable database creates the file, or runs onCreate or onUpgrade, as
	 * needed.
	 */
	public Database open() {
		Database vDatabase = this;
		try {
			_databaseHelper = new DatabaseHelper(_context);
			_sQLiteDatabase = _databaseHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			vDatabase = null;
		}
		return vDatabase;
	}
	
	/**
	 * If open() never ran, _databaseHelper is null. The resulting exception is caught and logged.
	 */
	public void close() {
		try {
			_databaseHelper.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Declared as an inner class so it can read the outer table names, CREATE statements and
	 * version.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, myConfig.internalStorage+DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * Runs only when the file has no schema yet. No table refers to another, so the order of
		 * these statements does not matter.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_DATABASE_TABLE_TBL_USER);
			db.execSQL(SQL_DATABASE_TABLE_TBL_BOOK);
			db.execSQL(SQL_DATABASE_TABLE_TBL_BOOKMARK);
			db.execSQL(SQL_DATABASE_TABLE_TBL_NOTE);
			db.execSQL(SQL_DATABASE_TABLE_TBL_LIBRARY);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// The older tables are dropped and built again from the current CREATE statements
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// IF EXISTS keeps the drop from failing when an older schema lacks one of these
			// tables.
			for (String vTable : new String[] { DATABASE_TABLE_TBL_USER, DATABASE_TABLE_TBL_BOOK,
					DATABASE_TABLE_TBL_BOOKMARK, DATABASE_TABLE_TBL_NOTE, DATABASE_TABLE_TBL_LIBRARY })
				db.execSQL("DROP TABLE IF EXISTS " + vTable);
			onCreate(db);
		}
	}
	
	// ///////////////////////////////////
	//
	// Start Operation tbl_User
	//
	// ///////////////////////////////////
	public Object[] onFetchUser() throws SQLException {
		// Returns a cursor over the name, register id and URL of every user row; _id is not
		// selected. The cursor is moved to its first row so the caller can read at once. On an
		// empty table there is no row to read, so callers should check getCount(). The caller owns
		// the cursor and must close it.
		Object[] _temp = new Object[2];
		try {
			Cursor _cursor;
			String _select = null;
			String _groupby = null;
			String _having = null;
			String _orderby = null;
			String _limit = null;
			
			_cursor = _sQLiteDatabase.query(false, DATABASE_TABLE_TBL_USER,
					new String[] { KEY_USER_NAME, KEY_USER_REGISTER_ID, KEY_USER_URL }, _select, null,
					_groupby, _having, _orderby, _limit);
			
			if (_cursor != null) {
				_cursor.moveToFirst();
			}
			_temp[0] = true;
			_temp[1] = _cursor;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	/**
	 * On success, slot 1 holds the row id that insert() returns. insert() reports a constraint
	 * failure by returning -1 rather than throwing. For example, a null pUserName breaks NOT NULL,
	 * so the result is [true, -1L].
	 */
	public Object[] onInsertUser(String pUserName, String pRegisterId, String pURL) {
		Object[] _temp = new Object[2];
		try {

			ContentValues values = new ContentValues();
			values.put(KEY_USER_NAME, pUserName);
			values.put(KEY_USER_REGISTER_ID, pRegisterId);
			values.put(KEY_USER_URL, pURL);
			// Writes the date from Utils.getCurrentDate() over the column default.
			values.put(KEY_USER_LAST_TIME, Utils.getCurrentDate());
			
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.insert(DATABASE_TABLE_TBL_USER, null,
					values);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	public Object[] onUpdateUser(String aUser,String aDDCode)
	{
		return null;
	}
	public Object[] onUpdateUserTypeShelfDisplay(String aUser,int pTypeShlfDisplay)
	{
		return null;
	}
	/**
	 * A null where clause deletes every user row. Slot 1 is true only if at least one row went, so
	 * an empty table gives [true, false].
	 */
	public Object[] onDeleteUser() {
		Object[] _temp = new Object[2];
		try {
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase
					.delete(DATABASE_TABLE_TBL_USER, null, null) > 0;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}

		return _temp;
	}
	
	// ///////////////////////////////////
	//
	// Start Operation TBL_Book
	//
	// ///////////////////////////////////
	
	public Object[] onFetchBook() throws SQLException {
		// Rows come back newest id first. The projection leaves out _id and _page_last_read;
		// onFetchPageLastRead reads the page.
		Object[] _temp = new Object[2];
		try {
			Cursor _cursor;
			String _select = null;
			String _groupby = null;
			String _having = null;
			String _orderby = KEY_BOOK_ID + " DESC";
			String _limit = null;
			
			_cursor = _sQLiteDatabase.query(false, DATABASE_TABLE_TBL_BOOK,
					new String[] { KEY_BOOK_BOOKCODE,KEY_BOOK_NAME,KEY_BOOK_CATEGORY,KEY_BOOK_SHORT_DESCRIPTION,
							KEY_BOOK_URLDOWNLOAD_COVER,KEY_BOOK_URLDOWNLOAD_SIDECOVER,KEY_BOOK_URLDOWNLOAD_FILEBOOK,
							KEY_BOOK_TYPE,KEY_BOOK_LICENSE
				}, _select, null, _groupby, _having, _orderby, _limit);
			
			if (_cursor != null) {
				_cursor.moveToFirst();
			}
			_temp[0] = true;
			_temp[1] = _cursor;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	/**
	 * Matches book names containing the keyword, via LIKE with % on both sides. The keyword is
	 * bound, but any % or _ inside it still acts as a wildcard. A null keyword becomes the text
	 * "%null%". This cursor is not moved to its first row, unlike the fetch methods.
	 */
	public Object[] onSearchBook(String keyWord) {
		Object[] _temp = new Object[2];
		try {
			String sql= "SELECT * from "+
				DATABASE_TABLE_TBL_BOOK+
				" WHERE (" +
				KEY_BOOK_NAME + " LIKE ? )";
			Cursor mCursor = _sQLiteDatabase.rawQuery(sql, new String[] { "%" + keyWord + "%" });
			_temp[0] = true;
			_temp[1] = mCursor;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}		
		return _temp;
	}
	
	/**
	 * Supplies the required _type itself and leaves _page_last_read at its default of 1.
	 */
	public Object[] onInsertBook(String aBookCode,
			String aName,String aCategory,
			String aShortDescription,String aUrlDownloadCover,
			String aUrlDownloadSideCover,String aUrlDownloadFileBook,String aLicense) {
		Object[] _temp = new Object[2];
		try {

			ContentValues values = new ContentValues();
			values.put(KEY_BOOK_BOOKCODE, aBookCode);
			values.put(KEY_BOOK_NAME, aName);
			values.put(KEY_BOOK_CATEGORY,aCategory);
			values.put(KEY_BOOK_SHORT_DESCRIPTION,aShortDescription);
			values.put(KEY_BOOK_URLDOWNLOAD_COVER,aUrlDownloadCover);
			values.put(KEY_BOOK_URLDOWNLOAD_SIDECOVER,aUrlDownloadSideCover);
			values.put(KEY_BOOK_URLDOWNLOAD_FILEBOOK,aUrlDownloadFileBook);
			
			values.put(KEY_BOOK_LICENSE,aLicense);
			values.put(KEY_BOOK_TYPE, "insert");
			values.put(KEY_BOOK_LAST_TIME, Utils.getCurrentDate());
			
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.insert(DATABASE_TABLE_TBL_BOOK, null,
					values);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	/**
	 * Same result shape as onDeleteUser: slot 1 is false when the table was already empty.
	 */
	public Object[] onDeleteAllBook() {
		Object[] _temp = new Object[2];
		try {
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase
					.delete(DATABASE_TABLE_TBL_BOOK, null, null) > 0;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}

		return _temp;
	}
	
	public Object[] onUpdateShowBook(String aUser, String aBookCode,
			int aShow) {
		return null;
	}
	
	public Object[] onUpdatePageLastRead(String aUser, String aBookCode,
			int pPage) {
		 Object[] _temp = new Object[2];
			try {

				// The values are prepared but not written to the table
				ContentValues values = new ContentValues();
				values.put(KEY_BOOK_PAGE_LAST_READ, pPage);
				values.put(KEY_BOOK_TYPE, "update");
				values.put(KEY_BOOK_LAST_TIME, Utils.getCurrentDate());
			} catch (Exception e) {
				_temp[0] = false;
				_temp[1] = e.toString();
			}
			return _temp;
	}
	
	/**
	 * Matches on book code alone, so it returns every row with that code. String.valueOf on a null
	 * code yields "null", which only matches the literal text "null".
	 */
	public Object[] onFetchPageLastRead(String aUser, String pBookCode) throws SQLException {
		Object[] _temp = new Object[2];
		try {
			String _select =Database.KEY_BOOK_BOOKCODE+"=? ";
			Cursor _cursor = _sQLiteDatabase.query(false, DATABASE_TABLE_TBL_BOOK,
					new String[] { KEY_BOOK_BOOKCODE, KEY_BOOK_PAGE_LAST_READ }, _select,
					new String[] { String.valueOf(pBookCode) }, null, null, null,
					null);
			if (_cursor != null) {
				_cursor.moveToFirst();
			}
			_temp[0] = true;
			_temp[1] = _cursor;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	public Object[] onDeleteBook(String aUser, String aBookCode) {
		return null;
	}
	
	// ///////////////////////////////////
	//
	// Start Operation TBL_BookMark
	//
	// ///////////////////////////////////
	public Object[] onFetchBookMark(String pUser, String pBookId) throws SQLException {
		// The bind values follow the order of the placeholders: book id first, then user. The
		// cursor is not moved to its first row.
		Object[] _temp = new Object[2];
		try {
			String sql= "SELECT * from "+
				DATABASE_TABLE_TBL_BOOKMARK+
				" WHERE (" +
				KEY_BOOKMARK_BOOK_ID + " =? AND "+
				KEY_BOOKMARK_USER + "= ? )";
			Cursor mCursor = _sQLiteDatabase.rawQuery(sql,
					new String[] { String.valueOf(pBookId), String.valueOf(pUser) });
			_temp[0] = true;
			_temp[1] = mCursor;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}	
		return _temp;
	}
	
	/**
	 * The page id is bound as an integer into the INTEGER column, and the date overrides the
	 * default.
	 */
	public Object[] onInsertBookMark(String pUser, String pBookID, int pPageID,String pMessage) {
		Object[] _temp = new Object[2];
		try {

			ContentValues values = new ContentValues();
			values.put(KEY_BOOKMARK_USER, pUser);
			values.put(KEY_BOOKMARK_BOOK_ID, pBookID);
			values.put(KEY_BOOKMARK_PAGE_ID, pPageID);
			values.put(KEY_BOOKMARK_MESSAGE, pMessage);
			values.put(KEY_BOOKMARK_DATE, Utils.getCurrentDate());
			
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.insert(DATABASE_TABLE_TBL_BOOKMARK, null,
					values);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	/**
	 * With a null pBookId, both the where clause and its arguments stay null, so every bookmark
	 * row of every user is deleted.
	 */
	public Object[] onDeleteBookMark(String pUser, String pBookId, int pPageId) {
		Object[] _temp = new Object[2];
		try {
			String _where =null; 
			String[] _whereArgs = null;
			if (pBookId != null) {
				// The page id is an int and is placed straight into the SQL. For example, pPageId
				// 5 gives "_user=? AND _book_id= ? AND _page_id= 5", with user and book bound.
				_where = KEY_BOOKMARK_USER + "=? AND "
					+ KEY_BOOKMARK_BOOK_ID + "= ? AND "
					+KEY_BOOKMARK_PAGE_ID+"= "+pPageId;
				_whereArgs = new String[] { String.valueOf(pUser), pBookId };
			}
				
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.delete(DATABASE_TABLE_TBL_BOOKMARK, _where,
					_whereArgs) > 0;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	// ///////////////////////////////////
	//
	// Start Operation Note
	//
	// ///////////////////////////////////
	public Object[] onFetchNote(String pNoteUser, String pNoteBookId) throws SQLException {
		Object[] _temp = new Object[2];
		try {
			// Both user and book must match. Null arguments become the text "null" through
			// String.valueOf.
			String _select = KEY_NOTE_USER+"=? AND "+KEY_NOTE_BOOK_ID+"= ?";  
			Cursor _cursor=null;
				_cursor = _sQLiteDatabase.query(false, DATABASE_TABLE_TBL_NOTE,
						new String[] {Database.KEY_NOTE_USER,Database.KEY_NOTE_BOOK_ID,
						Database.KEY_NOTE_PAGE_ID,Database.KEY_NOTE_TYPE,
						Database.KEY_NOTE_XCOORDINATE,Database.KEY_NOTE_YCOORDINATE,Database.KEY_NOTE_MESSAGE}, 
						_select, new String[] { String.valueOf(pNoteUser), String.valueOf(pNoteBookId) },
						null, null, null, null);
			
			if (_cursor != null) {
				_cursor.moveToFirst();
			}
			_temp[0] = true;
			_temp[1] = _cursor;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	
	/**
	 * On failure this method writes through Logger.appendLog with the stored context instead of
	 * the Android log.
	 */
	public Object[] onInsertNote(String pNoteUser, String pNoteBookId, 
			int pNotePageID, String pNoteType, String pNoteXCoordinate,String pNoteYCoordinate,String pNoteMessage) {
		Object[] _temp = new Object[2];
		try {

			ContentValues values = new ContentValues();
			values.put(Database.KEY_NOTE_USER, pNoteUser);
			values.put(Database.KEY_NOTE_BOOK_ID, pNoteBookId);
			values.put(Database.KEY_NOTE_PAGE_ID, pNotePageID);
			values.put(Database.KEY_NOTE_TYPE, pNoteType);
			values.put(Database.KEY_NOTE_XCOORDINATE, pNoteXCoordinate);
			values.put(Database.KEY_NOTE_YCOORDINATE, pNoteYCoordinate);
			values.put(Database.KEY_NOTE_MESSAGE, pNoteMessage);
			values.put(Database.KEY_NOTE_DATE, Utils.getCurrentDate());
			
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.insert(DATABASE_TABLE_TBL_NOTE, null,
					values);
		} catch (Exception e) {
			Logger.appendLog(_context, e.toString());
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	
	/**
	 * A row is deleted only when all six values match. Coordinates compare as strings, so "10"
	 * does not match a stored "10.0".
	 */
	public Object[] onDeleteNote(String pNoteUser, String pNoteBookId,
			int pNotePageId, String pNoteType, String pNoteXCOORDINATE,
			String pNoteYCOORDINATE) {
		Object[] _temp = new Object[2];
		try {
			
			String _where = 
					Database.KEY_NOTE_USER+"=? AND "
					+ Database.KEY_NOTE_BOOK_ID + "=? AND "
					+Database.KEY_NOTE_PAGE_ID+"= "+pNotePageId
					+"  AND "
					+ Database.KEY_NOTE_TYPE + "=? AND "
					+ Database.KEY_NOTE_XCOORDINATE + "=? AND "
					+ Database.KEY_NOTE_YCOORDINATE + "=?";
			String[] _whereArgs = new String[] { String.valueOf(pNoteUser), String.valueOf(pNoteBookId),
					String.valueOf(pNoteType), String.valueOf(pNoteXCOORDINATE), String.valueOf(pNoteYCOORDINATE) };
				
			_temp[0] = true;
			_temp[1] = _sQLiteDatabase.delete(DATABASE_TABLE_TBL_NOTE, 
					_where,_whereArgs) > 0;
		} catch (Exception e) {
			_temp[0] = false;
			_temp[1] = e.toString();
		}
		return _temp;
	}
	// ///////////////////////////////////
	//
	// Start Operation Library
	//
	// ///////////////////////////////////
		public Object[] onFetchLibrary(String vURL) throws SQLException {
			// A null URL leaves the selection empty and returns every library row. The projection
			// includes _id, which onUpdateLibrary and onDeleteLibrary need. The cursor is not
			// moved to its first row.
			Object[] _temp = new Object[2];
			String vSelect=null;
			String[] vSelectArgs = null;
			try {
				if(vURL!=null) {
					vSelect = KEY_LIBRARY_URL+"=?";
					vSelectArgs = new String[] { vURL };
				}
				Cursor _cursor = _sQLiteDatabase.query(false, DATABASE_TABLE_TBL_LIBRARY,
						new String[] { 
						KEY_LIBRARY_ID,
						KEY_LIBRARY_NAME,
						KEY_LIBRARY_URL}, 
						vSelect, vSelectArgs, null, null, null,
						null);
				_temp[0] = true;
				_temp[1] = _cursor;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				_temp[0] = false;
				_temp[1] = e.toString();
			}
			return _temp;
		}

		/**
		 * On success, slot 1 is the new row id, or -1 if insert() hit a constraint failure.
		 */
		public Object[] onInsertLibrary(String pName,String pUrl) {
			Object[] _temp = new Object[2];
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_LIBRARY_NAME, pName);
				values.put(KEY_LIBRARY_URL, pUrl);
				values.put(KEY_LIBRARY_DATE, Utils.getCurrentDate());
				
				_temp[0] = true;
				_temp[1] = _sQLiteDatabase.insert( DATABASE_TABLE_TBL_LIBRARY, null,
						values);

			} catch (Exception e) {
				Log.e(TAG,e.toString());
				_temp[0] = false;
				_temp[1] = e.toString();
			}
			return _temp;
		}

		/**
		 * Rewrites name, URL and date for the row with id pID. Slot 1 is the number of rows
		 * changed, which is 0 when the id is not found. A null name or URL breaks NOT NULL;
		 * update() throws for that, and it ends up in the catch as a failure.
		 */
		public Object[] onUpdateLibrary(String pID,String pName,String pUrl) {

			Object[] _temp = new Object[2];

			try {

				ContentValues values = new ContentValues();
				values.put(KEY_LIBRARY_NAME, pName);
				values.put(KEY_LIBRARY_URL, pUrl);
				values.put(KEY_LIBRARY_DATE, Utils.getCurrentDate());
				
				String where = KEY_LIBRARY_ID+"=?";

				_temp[0] = true;
				_temp[1] = _sQLiteDatabase.update(DATABASE_TABLE_TBL_LIBRARY, values,
						where, new String[] { String.valueOf(pID) });

			} catch (Exception e) {
				Log.e(TAG,e.toString());
				_temp[0] = false;
				_temp[1] = e.toString();
			}
			return _temp;
		}
		
		/**
		 * Slot 1 is true only when a row with id pID existed and was removed.
		 */
		public Object[] onDeleteLibrary(String pID) {
			Object[] _temp = new Object[2];
			try {
				String _where = KEY_LIBRARY_ID+"=?";
				_temp[0] = true;
				_temp[1] = _sQLiteDatabase.delete(DATABASE_TABLE_TBL_LIBRARY, _where,
						new String[] { String.valueOf(pID) }) > 0;
			} catch (Exception e) {
				_temp[0] = false;
				_temp[1] = e.toString();
			}
			return _temp;
		}
}
