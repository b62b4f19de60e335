/*
 * Serves an ICD-9-CM reference tree and a favorites list from a bundled SQLite database through
 * Android's content provider interface. onCreate builds the database with RefDbHelperZip and keeps
 * the open handle in db, which every other method reads. query picks one of three SQL shapes by
 * comparing the request Uri with the CONTENT_URI constants. insert and delete work only on the
 * INDMKBCHOOSES favorites table and notify observers so cursors registered in query can refresh.
 * Static fields hold progress and load state shared with other classes.
 */
package com.gmail.indigolaboratory.icd9cmad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class RefProvider extends ContentProvider {
	private String TAG = "RefProvider";
    public RefDbHelperZip dbHelper;
	public final static String DB_FILE = "INDREFICD9CM.DB";
	/**
	 * Each Uri below selects a branch in query or insert by exact value comparison; LOADDATA has
	 * no branch, so a query with it falls through to the default tree query.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://com.gmail.indigolaboratory.icd9cmad.refprovider/INDMKB");
	public final static Uri CONTENT_URI_CHOOSES = Uri.parse("content://com.gmail.indigolaboratory.icd9cmad.refprovider/INDMKBCHOOSES");
	public final static Uri CONTENT_URI_LOADATA = Uri.parse("content://com.gmail.indigolaboratory.icd9cmad.refprovider/LOADDATA");
	public final static Uri CONTENT_URI_INFO = Uri.parse("content://com.gmail.indigolaboratory.icd9cmad.refprovider/ITEMINFO");
	
	final static int IDD_PROGRESS = 0;
	public static ProgressDialog mProgress = null;
	
	public static Activity mActivity = null;
	
	/**
	 * Starts true and is set true again at the start of onCreate, then false when onCreate ends,
	 * whether the database opened or not.
	 */
	public static boolean inLoadData = true;
	public static boolean orientationChanged = false;
	
	public static final int URI_CODE = 1;
	public static final int URI_CODE_ID = 2;
    private final static UriMatcher mUriMatcher;
    static{
       mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
       mUriMatcher.addURI("com.gmail.indigolaboratory.INDREFicd9cm.refprovider", "INDMKB", URI_CODE);
       mUriMatcher.addURI("com.gmail.indigolaboratory.INDREFicd9cm.refprovider", "INDMKB/#", URI_CODE_ID);
    }
    
    private SQLiteDatabase db;
    
    /**
     * Maps each column name to itself.
     */
    private static HashMap<String, String> mRefMap;
    static{
       mRefMap = new HashMap<String, String>();
       mRefMap.put("_id", "_id");
       mRefMap.put("NAME", "NAME");
       mRefMap.put("IDPARENT", "IDPARENT");
       mRefMap.put("LEVELNO", "LEVELNO");
       mRefMap.put("CODE", "CODE");
       mRefMap.put("HASCHILD", "HASCHILD");
       mRefMap.put("INCHOOSES", "INCHOOSES");
    }
    /**
     * Markup fragments whose BEGIN and END constants pair up to wrap info text, titles and list
     * items between HTML_HEAD and HTML_END.
     */
    public static final String HTML_TEXT_INFO_END = "</FONT></DIV>";
    public static final String HTML_TEXT_INFO_BEGIN = "<DIV><FONT color=#4f4f4f SIZE = 3>";
    public static final String HTML_TEXT_TITLE_END = "</FONT></DIV>";
    public static final String HTML_TEXT_TITLE_BEGIN = "<DIV><FONT color=#46509b SIZE = 4>";
    public static final String HTML_TEXT_LI_END = "</DIV>";
    public static final String HTML_TEXT_LI_BEGIN = "<DIV>";
    public static final String HTML_INTERVAL = "<DIV>&nbsp;</DIV>";
    public static final String HTML_END = "</BODY></HTML>";
    public static final String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"> <HTML><HEAD><META content=\"text/html; charset=UTF-8\" http-equiv=Content-Type><BODY>";
    
    public String getDbName()
    {
    	return DB_FILE;
    }

    /**
     * Returns the result of checkDatabase on the reopened handle, so false means the contents
     * failed that check, not that opening failed.
     */
    private boolean makeDb() throws IOException 
    {
	   dbHelper.createDataBase();
	   	dbHelper.openDataBaseWrite();
	   db = dbHelper.getDatabase();

	   // Closes the first handle so the reopen below replaces it instead of leaving two open.
	   if (db != null) db.close();
	   
	   // Reopen the freshly created database and verify its contents
	   dbHelper.openDataBaseWrite();
	   db = dbHelper.getDatabase();
	   return dbHelper.checkDatabase(db);
    }
	
    @Override
    public boolean onCreate() {
    	inLoadData = true;
	    dbHelper = new RefDbHelperZip(getContext(),"data.jet",DB_FILE);
    	try {
		   // A failed check gets exactly one more attempt; the second result is ignored, and an
		   // exception from either attempt is only logged.
		   if (!makeDb())
		   {
			   makeDb();
		   }
	    }
	    catch (Exception e) {
	       Log.e(TAG, "DatabaseHelper Exception", e);
	    }
	    inLoadData = false;
	    // Creation counts as successful whenever a handle was obtained, even if its contents
	    // failed the check twice.
	    return db != null;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
           String sort) {
       Cursor c;
       // Uris are compared by value, so an equal Uri parsed elsewhere reaches its own branch.
       if (url.equals(CONTENT_URI))
       {	
    	   if (TextUtils.isEmpty(sort)) {
               sort = "r.CODE, r.NAME";
           }
           c = db.rawQuery("select r._id as _id, "
            +" r.CODE as CODE ,"	
			+" r.NAME as NAME ,"	
			+" r.HASCHILD as HASCHILD ,"	
			+" r.ID as ID ,"	
			+" r.IDPARENT as IDPARENT ,"	
			+" r.LEVELNO as LEVELNO ,"	
			+" c.ID as INCHOOSES ,"	
       		+" r.ISINFO as ISINFO"	
		    +" from INDMKB r"
		    +" left join INDMKBCHOOSES c  ON c.ID = r.ID  "
		    +" WHERE " 
		    + selection
		    +" ORDER BY " + sort , 
		    selectionArgs);
       }
       else if (url.equals(CONTENT_URI_CHOOSES))
       {
    	   // This branch has no WHERE clause, so selection is not used and every favorites row is
    	   // returned, joined back to its tree row.
    	   if (TextUtils.isEmpty(sort)) {
               sort = "r.CODE, r.NAME";
           }
           c = db.rawQuery("select r._id as _id, "
            +" r.CODE as CODE ,"	
			+" r.NAME as NAME ,"	
			+" r.HASCHILD as HASCHILD ,"	
			+" r.ID as ID ,"	
			+" r.IDPARENT as IDPARENT ,"	
			+" r.LEVELNO as LEVELNO ,"	
			+" c.ID as INCHOOSES ,"	
       		+" r.ISINFO as ISINFO"	
		    +" from INDMKBCHOOSES c"
		    +" left join INDMKB r  ON c.ID = r.ID  "
		    +" ORDER BY " + sort , 
		    selectionArgs);
       }
       else if (url.equals(CONTENT_URI_INFO))
       {
    	   if (TextUtils.isEmpty(sort)) {
               sort = " r.ID";
           }

    	   
    	   c = db.rawQuery("select  r.INFOTYPE as INFOTYPE , " 
			+" r.NAME as NAME"	
		    +" from INDMKBINFO r "
		    +" WHERE " 
		    + selection
		    +" ORDER BY " + sort , 
		    selectionArgs);
       }
       else
       {
    	   if (TextUtils.isEmpty(sort)) {
               sort = "r.CODE, r.NAME";
           }
           c = db.rawQuery("select r._id as _id, "
			+" r.CODE as CODE ,"	
			+" r.NAME as NAME ,"	
			+" r.HASCHILD as HASCHILD ,"	
			+" r.ID as ID ,"	
			+" r.IDPARENT as IDPARENT ,"	
			+" r.LEVELNO as LEVELNO ,"	
			+" c.ID as INCHOOSES ,"	
       		+" r.ISINFO as ISINFO"	
		    +" from INDMKB r"
		    +" left join INDMKBCHOOSES c  ON c.ID = r.ID  "
		    +" WHERE " 
		    + selection
		    +" ORDER BY " + sort , 
		    selectionArgs);
       }
       // Registers the cursor on the requested Uri so the notifyChange calls in insert and delete
       // can reach it.
       c.setNotificationUri(getContext().getContentResolver(), url);
       return c;
    }

    /**
     * Runs arbitrary SQL on the shared handle without Uri routing or change notification.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
      
        return db.rawQuery(sql, selectionArgs);    
        
     }

    public void execSQL(String sql) {
       
        db.execSQL(sql);    
        
     }
    
    @Override
    public String getType(Uri uri) {
       return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues inValues) {
       long rowID;
       Uri uri = url;

       // Only the favorites Uri inserts anything; any other Uri is returned unchanged with no row
       // written.
       if (url.equals(CONTENT_URI_CHOOSES))
       {
    	   rowID = db.insert("INDMKBCHOOSES", "ID", inValues);
           // SQLiteDatabase.insert returns -1 on failure, which this check turns into an
           // SQLException.
           if (rowID > 0) {
               uri = ContentUris.withAppendedId(CONTENT_URI_CHOOSES, rowID);
               getContext().getContentResolver().notifyChange(uri, null);
           } else
          		throw new SQLException("Can't add record to the favorites.");
       }
       return uri;
    }

    @Override
     public int delete(Uri url, String where, String[] whereArgs) {
       int retVal;
       // Always deletes from the favorites table whatever Uri is passed; the Uri is used only for
       // the change notification.
       retVal = db.delete("INDMKBCHOOSES", where, whereArgs);
       getContext().getContentResolver().notifyChange(url, null);
             
       return retVal;     
     }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
      throw new UnsupportedOperationException();
    }
}
