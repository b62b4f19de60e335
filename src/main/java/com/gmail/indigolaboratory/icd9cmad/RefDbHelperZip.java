package com.gmail.indigolaboratory.icd9cmad;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RefDbHelperZip extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "INDMKB";
	public static final String CHOOSES_TABLE_NAME = "INDMKBCHOOSES";

	public static final String SYS_ID = "_id";
	public static final String CODE = "CODE";
	public static final String NAME = "NAME";
	public static final String HASCHILD = "HASCHILD";
	public static final String ID = "ID";
	public static final String IDPARENT = "IDPARENT";
	public static final String LEVELNO = "LEVELNO";
	public static final String INCHOOSES = "INCHOOSES";
	public static final String ISINFO = "ISINFO";

	public static final String INFO_ID = "ID";
	public static final String INFO_TABLE_NAME = "INDMKBINFO";
	public static final String INFO_IDMKB = "IDMKB";
	public static final String INFO_INFOTYPE = "INFOTYPE";
	public static final String INFO_NAME = "NAME";
	
	public static final String CHOOSES_ID = "ID";
	

	/**
	 * Left join keeps every row of the main table; INCHOOSES is the matching chooses ID, or NULL
	 * when the row isn't chosen.
	 */
	public static final String SQL_MAIN = "select r."
			+ SYS_ID
			+ " as "
			+ SYS_ID
			+ ",  r."
			+ CODE
			+ " as "
			+ CODE
			+ " , r."
			+ NAME
			+ " as "
			+ NAME
			+ " , r."
			+ HASCHILD
			+ " as "
			+ HASCHILD
			+ " , r."
			+ ID
			+ " as "
			+ ID
			+ " , r."
			+ IDPARENT
			+ " as "
			+ IDPARENT
			+ " , r."
			+ LEVELNO
			+ " as "
			+ LEVELNO
			+ " , c."
			+ ID
			+ " as "
			+ INCHOOSES
			+ " , r."
			+ ISINFO
			+ " as "
			+ ISINFO
			+ " from "
			+ TABLE_NAME
			+ " r left join "
			+ CHOOSES_TABLE_NAME
			+ " c "
			+ " ON c." + ID + " = r." + ID + "  ";
	/**
	 * Driven by the chooses table: every chosen ID appears, and the r columns are NULL when no
	 * main row matches.
	 */
	public static final String SQL_CHOOSES = "select r."
			+ SYS_ID
			+ " as "
			+ SYS_ID
			+ ",  r."
			+ CODE
			+ " as "
			+ CODE
			+ " , r."
			+ NAME
			+ " as "
			+ NAME
			+ " , r."
			+ HASCHILD
			+ " as "
			+ HASCHILD
			+ " , r."
			+ ID
			+ " as "
			+ ID
			+ " , r."
			+ IDPARENT
			+ " as "
			+ IDPARENT
			+ " , r."
			+ LEVELNO
			+ " as "
			+ LEVELNO
			+ " , c."
			+ ID
			+ " as "
			+ INCHOOSES
			+ " , r."
			+ ISINFO
			+ " as "
			+ ISINFO
			+ " from "
			+ CHOOSES_TABLE_NAME
			+ " c left join "
			+ TABLE_NAME
			+ " r "
			+ " ON c." + ID + " = r." + ID + "  ";
	
	public static final String SQL_ITEMINFO = "select  r." + INFO_INFOTYPE + " as " + INFO_INFOTYPE 
			+ " ,  r." + INFO_NAME + " as " + INFO_NAME
			+ " from " + INFO_TABLE_NAME + " r ";
	
	/**
	 * Expected row count of the main table; nothing here checks it.
	 */
	public static final int TABLEROWCOUNT = 12257;
	/**
	 * Cleared by createDataBase after a fresh copy and set again by AdActivity.isNotFirstStart.
	 */
	public static boolean isDataExists = true;

	// The Android's default system path of your application database.

	private final String targetDbPath;
	private String assetsDbPath;

	private SQLiteDatabase db;

	private final Context targetContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public RefDbHelperZip(Context context, String assetsDbPath,
			String targetDbName) {
		// Version stays 1 and onCreate/onUpgrade are empty because the schema and data come from
		// the zipped asset.
		super(context, targetDbName, null, 1);
		this.targetContext = context;
		this.assetsDbPath = assetsDbPath;
		this.targetDbPath = context.getApplicationInfo().dataDir
				.concat(File.separator).concat("databases")
				.concat(File.separator).concat(targetDbName);
	}

	/**
	 * Each query throws SQLiteException if its table is missing. A closed database is reported
	 * valid without being checked.
	 */
	public boolean checkDatabase(SQLiteDatabase dataBase) {

		boolean isValidDb = false;

		try {
			if (dataBase.isOpen()) {
				dataBase.rawQuery("select count(*) as CC from "
						+ TABLE_NAME + " where " + ID + " < 0", null).close();
				dataBase.rawQuery("select count(*) as CC from "
						+ CHOOSES_TABLE_NAME + " where " + ID + " < 0", null).close();
			}
			isValidDb = true;
		} catch (SQLiteException e) {
		}

		return isValidDb;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// The file counts as existing only if SQLite can open it read-only.
		boolean dbExist = isDatabaseExists(this.targetDbPath);

		if (!dbExist) {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
				// Carries the user's chosen IDs over from the old database file, if there is one.
				upgradeDatabase();
				// Marks a fresh copy so the next first-start check picks the short wait.
				RefDbHelperZip.isDataExists = false;
			} catch (IOException e) {
				// Turns the IOException into an unchecked Error, so callers can't catch it as
				// IOException.
				throw new Error("Error copyring database");
			}
		}

	}

	// После обновления удалять старое database
	private void upgradeDatabase() {

		String oldDbName = "indRefMKB.db";
		String oldDbPath = this.targetContext.getApplicationInfo().dataDir
				.concat(File.separator).concat("databases")
				.concat(File.separator).concat(oldDbName);

		boolean dbExist = isDatabaseExists(oldDbPath);

		// Moves the user's chosen IDs from the old database file into the new one, then deletes
		// the old file.
		if (dbExist) {
			// Sets the db field, which is closed in the finally block, so the helper is left
			// without an open database.
			openDataBaseWrite();
			SQLiteDatabase oldDB = SQLiteDatabase.openDatabase(oldDbPath, null,
					SQLiteDatabase.OPEN_READONLY);

			try {
				// Copy Custom Data
				Cursor q = oldDB.rawQuery(
						"select ID from " + CHOOSES_TABLE_NAME, null);
				q.moveToPosition(-1);
				while (q.moveToNext()) {
					// IDs come back from getInt, so only integers are put into the SQL. A
					// duplicate ID fails only if the table has a unique constraint.
					db.execSQL("insert into " + CHOOSES_TABLE_NAME + " (" + ID + " ) VALUES ("
							+ q.getInt(q.getColumnIndex("ID")) + ")");
				}
				q.close();
				oldDB.close();
				File file = new File(oldDbPath);
				file.delete();
			} finally {
				// The old database may already be closed by this point; closing it a second time
				// is harmless.
				if (oldDB != null)
					oldDB.close();
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean isDatabaseExists(String inDbPath) {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(inDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;

	}

	private void copyFromZipFile(String FromPath, String ToPath)
			throws IOException {

		InputStream is = this.targetContext.getAssets().open(FromPath);
		OutputStream myOutput = new FileOutputStream(ToPath);

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));

		try {
			int count;
			ZipEntry ze;
			// The data of every entry is written one after another into the same target file, so
			// the archive should hold exactly one entry.
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					baos.writeTo(myOutput);
					baos.reset();
				}
				myOutput.flush();
			}
			zis.closeEntry();
		} finally {
			zis.close();
			// Close the streams
			myOutput.flush();
			myOutput.close();
			is.close();
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		copyFromZipFile(assetsDbPath, targetDbPath);

		// Opening read-write once confirms the copied file is a database SQLite can open, then
		// closes it again.
		openDataBaseWrite();
		db.close();
		db = null;
	}

	public void openDataBaseWrite() throws SQLException {
		// Open the database
		db = SQLiteDatabase.openDatabase(this.targetDbPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void openDataBaseRead() throws SQLException {
		// Open the database
		db = SQLiteDatabase.openDatabase(this.targetDbPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// Closes the database opened directly, and then any database the helper opened.
		if (db != null)
			db.close();

		super.close();

	}

	public SQLiteDatabase getDatabase() {
		return this.db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
