/*
 * Tests of RefProvider through the application's ContentResolver: building its database file on
 * first creation, queries on the reference, favourites and info URIs, inserting and deleting
 * favourites, and carrying favourites over from an older database file. A provider is created by
 * acquiring a client for its authority. The static flags RefDbHelperZip.isDataExists and
 * RefProvider.inLoadData are read to check loading and set to steer it.
 */
package com.gmail.indigolaboratory.icd9cmad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reference database: built from data.jet by the provider, and the provider's calls. */
@RunWith(RobolectricTestRunner.class)
public class RefProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * The folder where the provider's database files live, checked for the copied file and used to
	 * plant an old one.
	 */
	private final File databases = new File(context.getApplicationInfo().dataDir, "databases");

	private void createProvider() {
		resolver.acquireContentProviderClient(RefProvider.CONTENT_URI.getAuthority());
	}

	private Uri choose(int id) {
		ContentValues values = new ContentValues();
		values.put("ID", id);
		return resolver.insert(RefProvider.CONTENT_URI_CHOOSES, values);
	}

	/**
	 * Reads every row's code and then closes the cursor, so each call needs a fresh query.
	 */
	private static String codes(Cursor c) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(c.getColumnIndex("CODE"))).append(' ');
		c.close();
		return s.toString().trim();
	}

	@Test
	public void startCopiesTheDatabaseOnce() {
		File db = new File(databases, RefProvider.DB_FILE);
		assertFalse(db.exists());
		createProvider();
		assertTrue(db.exists());
		// After the copy, both load flags are cleared.
		assertFalse(RefDbHelperZip.isDataExists);
		assertFalse(RefProvider.inLoadData);
		choose(3);

		// A later start finds the database: the favourite is still there, so nothing was copied.
		RefDbHelperZip.isDataExists = true;
		// A second provider is set up, as on a later start of the process.
		Robolectric.setupContentProvider(RefProvider.class,
				RefProvider.CONTENT_URI.getAuthority());
		assertTrue(RefDbHelperZip.isDataExists);
		assertEquals("001", codes(resolver.query(RefProvider.CONTENT_URI_CHOOSES, null, null,
				null, null)));
	}

	@Test
	public void providerQueriesInsertsAndDeletes() {
		createProvider();
		// Selections name columns through the alias r.
		Cursor top = resolver.query(RefProvider.CONTENT_URI, null, " r.IDPARENT = 0", null, null);
		assertEquals(3, top.getCount());
		top.moveToFirst();
		assertEquals("001-139", top.getString(top.getColumnIndex("CODE")));
		// A code that is not among the favourites has a null INCHOOSES.
		assertTrue(top.isNull(top.getColumnIndex("INCHOOSES")));
		assertEquals(3, top.getInt(top.getColumnIndex("ISINFO")));
		top.close();

		Uri chosen = choose(29);
		assertTrue(ContentUris.parseId(chosen) > 0);
		Cursor row = resolver.query(RefProvider.CONTENT_URI, null, " r.CODE = ?",
				new String[] { "250" }, null);
		row.moveToFirst();
		// Once ID 29 is a favourite, its row, code 250, carries that ID in INCHOOSES.
		assertEquals(29, row.getInt(row.getColumnIndex("INCHOOSES")));
		row.close();
		assertEquals("250", codes(resolver.query(RefProvider.CONTENT_URI_CHOOSES, null, null,
				null, null)));

		Cursor info = resolver.query(RefProvider.CONTENT_URI_INFO, null, " r.IDMKB = 29", null,
				null);
		StringBuilder types = new StringBuilder();
		while (info.moveToNext())
			types.append(info.getInt(info.getColumnIndex("INFOTYPE")));
		info.close();
		// The info rows of ID 29 come back in this order of INFOTYPE.
		assertEquals("3559", types.toString());

		// delete returns the number of favourites removed, here one.
		assertEquals(1, resolver.delete(RefProvider.CONTENT_URI_CHOOSES, "ID=29", null));
		assertEquals("", codes(resolver.query(RefProvider.CONTENT_URI_CHOOSES, null, null, null,
				null)));
		try {
			resolver.update(RefProvider.CONTENT_URI_CHOOSES, new ContentValues(), null, null);
			throw new AssertionError("update is unsupported");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void equalUrisParsedElsewhereReachTheirTables() {
		createProvider();
		// Equal URIs built anew from their strings, rather than the constants themselves, must
		// reach the same tables.
		Uri chooses = Uri.parse(RefProvider.CONTENT_URI_CHOOSES.toString());
		ContentValues values = new ContentValues();
		values.put("ID", 29);
		assertTrue(ContentUris.parseId(resolver.insert(chooses, values)) > 0);
		assertEquals("250", codes(resolver.query(chooses, null, null, null, null)));

		Cursor info = resolver.query(Uri.parse(RefProvider.CONTENT_URI_INFO.toString()), null,
				" r.IDMKB = 29", null, null);
		assertEquals(4, info.getCount());
		assertTrue(info.getColumnIndex("INFOTYPE") >= 0);
		info.close();
	}

	@Test
	public void favouritesComeOverFromTheOldDatabase() {
		// An old database named indRefMKB.db holds favourite IDs 7 and 29.
		databases.mkdirs();
		File old = new File(databases, "indRefMKB.db");
		SQLiteDatabase oldDb = SQLiteDatabase.openOrCreateDatabase(old, null);
		oldDb.execSQL("create table INDMKBCHOOSES (ID integer)");
		oldDb.execSQL("insert into INDMKBCHOOSES (ID) values (7), (29)");
		oldDb.close();

		createProvider();
		// The provider's first start moves those favourites in, listed as codes 002 and 250, and
		// deletes the old file.
		assertEquals("002 250", codes(resolver.query(RefProvider.CONTENT_URI_CHOOSES, null,
				null, null, null)));
		assertFalse(old.exists());
	}
}
