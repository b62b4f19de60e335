/*
 * Tests of the browser, each starting from the home list that AppStart reaches through the start
 * screen. Helpers read the list's CODE column through its cursor adapter, find a row's view by the
 * code it shows, and send clicks, searches and back presses. Each test walks the bundled reference
 * data as a user would: opening levels, going back and home, searching, marking favourites and
 * opening item notes.
 */
package com.gmail.indigolaboratory.icd9cmad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The browser, reached from the start screen's Run and driven through its own views and menu. */
@RunWith(RobolectricTestRunner.class)
public class IndRefMKBActivityTest {

	private final IndRefMKBActivity browser = AppStart.browser();

	/** The codes of the list on screen, top to bottom. */
	private String codes() {
		ListView list = browser.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		// Each adapter item is the cursor moved to that position; the codes are joined by spaces,
		// so an empty list gives an empty string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			s.append(c.getString(c.getColumnIndex("CODE"))).append(' ');
		}
		return s.toString().trim();
	}

	/** The row on screen that shows the code. */
	private View row(String code) {
		ListView list = browser.findViewById(R.id.list);
		// populateItems has the shadow create child views for the adapter's items, so getChildAt
		// can reach them without a layout pass.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (code.equals(((TextView) row.findViewById(R.id.code)).getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + code + " in " + codes());
	}

	private String title() {
		return AppStart.text(browser, R.id.levelinfo);
	}

	private void click(int id) {
		browser.findViewById(id).performClick();
	}

	private void search(String word) {
		((EditText) browser.findViewById(R.id.wordtosearch)).setText(word);
		click(R.id.find);
	}

	private void pressBack() {
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int chooseArt(String code) {
		ImageButton star = row(code).findViewById(R.id.addtochooses);
		// The star's image is identified by the resource it came from, which tells the gray star
		// from the coloured one.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void browseOpensRowsWithChildren() {
		assertEquals(browser.getString(R.string.homename_home), title());
		assertEquals("001-139 140-239 240-279", codes());
		assertEquals("Endocrine, nutritional and metabolic\ndiseases, and immunity disorders",
				((TextView) row("240-279").findViewById(R.id.name)).getText().toString());

		// A row with children opens them, and the title becomes that row's code and name.
		row("001-139").performClick();
		assertEquals("001-139 Infectious and parasitic diseases", title());
		assertEquals("001-009 010-018", codes());
		row("001-009").performClick();
		row("001").performClick();
		assertEquals("001.0 001.1 001.9", codes());
		assertEquals(View.INVISIBLE, row("001.0").findViewById(R.id.expand).getVisibility());
		// A leaf row has no expand mark and opens no list: the title stays that of its parent 001.
		row("001.0").performClick();
		assertEquals("001 Cholera", title());
	}

	@Test
	public void backReturnsToThePreviousListWithTheRowLeftMarked() {
		row("001-139").performClick();
		row("010-018").performClick();
		row("011").performClick();

		click(R.id.back);
		assertEquals("011", codes());
		// The row that was left is marked with COLOR_COMEBACK, while other rows keep a white
		// background.
		assertEquals(IndRefMKBActivity.COLOR_COMEBACK,
				((ColorDrawable) row("011").getBackground()).getColor());
		// Clicking the title bar goes up a level, as do the back button and the menu's back item.
		click(R.id.levelinfo);
		assertEquals("001-009 010-018", codes());
		assertEquals(IndRefMKBActivity.COLOR_COMEBACK,
				((ColorDrawable) row("010-018").getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) row("001-009").getBackground()).getColor());
		AppStart.menu(browser, R.string.menu_back);
		assertEquals("001-139 140-239 240-279", codes());

		row("140-239").performClick();
		pressBack();
		assertEquals("001-139 140-239 240-279", codes());
		assertFalse(browser.isFinishing());
		// At the home list with no history left, back finishes the activity.
		pressBack();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void homeReturnsToTheRootAndClearsTheHistory() {
		row("240-279").performClick();
		row("249-259").performClick();
		click(R.id.home);
		assertEquals(browser.getString(R.string.homename_home), title());
		assertEquals("001-139 140-239 240-279", codes());
		// Home clears the history, so back at the home list changes nothing.
		click(R.id.back);
		assertEquals("001-139 140-239 240-279", codes());

		row("140-239").performClick();
		AppStart.menu(browser, R.string.menu_home);
		assertEquals("001-139 140-239 240-279", codes());
	}

	@Test
	public void searchListsCodesAndNamesThatHoldTheWord() {
		EditText field = browser.findViewById(R.id.wordtosearch);
		row("001-139").performClick();
		// The word is trimmed in the field and in the title; results match both codes and names
		// and come sorted by code.
		search(" tuberc ");
		assertEquals("tuberc", field.getText().toString());
		assertEquals(browser.getString(R.string.homename_find) + " 'tuberc'", title());
		assertEquals("010-018 011 011.0 011.1 011.9", codes());
		// Back from the results lands on the home list, not on 001-139 where the search began.
		click(R.id.back);
		assertEquals("001-139 140-239 240-279", codes());

		field.setText("140");
		// Enter in the field, the menu's search item and onSearchRequested each run the search.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("140 140-149 140-239 140.0 140.1 140.9", codes());
		field.setText("cholera");
		AppStart.menu(browser, R.string.menu_search);
		assertEquals("001 001.0 001.1 001.9", codes());
		field.setText("250.");
		browser.onSearchRequested();
		assertEquals("250.0 250.1 250.2", codes());

		// A word of one letter after trimming is refused with mesfind2 and the list is kept; a
		// word with no match shows mesnotfound and empties the list.
		search(" a ");
		assertEquals(browser.getString(R.string.mesfind2), ShadowToast.getTextOfLatestToast());
		assertEquals("250.0 250.1 250.2", codes());
		search("xyz");
		assertEquals(browser.getString(R.string.mesnotfound), ShadowToast.getTextOfLatestToast());
		assertEquals("", codes());
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() {
		row("001-139").performClick();
		row("010-018").performClick();
		row("011").performClick();
		assertEquals(R.drawable.choosesgray, chooseArt("011.0"));
		// In a browse list the star toggles at once, with a toast and a new image each time.
		row("011.0").findViewById(R.id.addtochooses).performClick();
		assertEquals("Code 011.0 added to favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.chooses, chooseArt("011.0"));
		row("011.0").findViewById(R.id.addtochooses).performClick();
		assertEquals("Code 011.0 removed from favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.choosesgray, chooseArt("011.0"));
		row("011.1").findViewById(R.id.addtochooses).performClick();

		click(R.id.chooses);
		assertEquals(browser.getString(R.string.homename_chooses), title());
		assertEquals("011.1", codes());
		// In the favourites list the star asks first: the negative button keeps the row, the
		// positive one removes it, leaving an empty list and the mesnochooses toast.
		row("011.1").findViewById(R.id.addtochooses).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove code 011.1 from favourites?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
		assertFalse(ask.isShowing());
		assertEquals("011.1", codes());
		row("011.1").findViewById(R.id.addtochooses).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idleMainLooper();
		assertEquals("", codes());
		assertEquals(browser.getString(R.string.mesnochooses), ShadowToast.getTextOfLatestToast());

		click(R.id.back);
		// Clearing toasts shows that the menu item itself gives mesnochooses when there are no
		// favourites.
		ShadowToast.reset();
		AppStart.menu(browser, R.string.menu_chooses);
		assertEquals(browser.getString(R.string.mesnochooses), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemInfoShowsNotesGroupedUnderHeadings() {
		search("diabetes");
		View info = row("250").findViewById(R.id.info);
		// The info icon shows only on rows that have notes, as on 250 but not 250.0.
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.GONE, row("250.0").findViewById(R.id.info).getVisibility());
		info.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.title_info), shadowOf(dialog).getTitle());
		String page = shadowOf((WebView) dialog.findViewById(R.id.webviewinfo))
				.getLastLoadDataWithBaseURL().data;
		// Notes come under headings such as Notes, Excludes and Additional Digit Required, with
		// line breaks between them.
		assertTrue(page, page.matches(".*250.*Diabetes mellitus.*Notes:.*<br><br>.*"
				+ "Excludes:.*gestational.*hyperglycemia.*Additional Digit Required:.*<br>.*"));
		// Splitting on the heading counts it: exactly one Excludes heading shows that notes of one
		// kind are grouped under it.
		assertEquals(1, page.split("Excludes:").length - 1);

		// Clearing dialogs lets the null check prove that a long click on a row without notes
		// shows nothing.
		ShadowAlertDialog.reset();
		row("250.0").performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		row("250").performLongClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
