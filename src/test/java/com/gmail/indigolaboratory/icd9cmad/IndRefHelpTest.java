/*
 * Tests of the help screen and the about dialog, each opened from the options menu of the browser
 * that AppStart reaches. Page text is read from the HTML last given to each WebView. The about
 * dialog is checked from both the browser and the help screen.
 */
package com.gmail.indigolaboratory.icd9cmad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The help screen and the about dialog, chosen from the menus. */
@RunWith(RobolectricTestRunner.class)
public class IndRefHelpTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts from a fresh browser at its
	 * home list.
	 */
	private final IndRefMKBActivity browser = AppStart.browser();

	private static String page(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void menuHelpOpensTheHelpScreenAndBackClosesIt() {
		AppStart.menu(browser, R.string.menu_help);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		Activity help = AppStart.start(intent);
		assertTrue(help instanceof IndRefHelp);
		String page = page(help.findViewById(R.id.webviewhelp));
		assertTrue(page, page.contains("Favourites") && page.contains("Item info"));

		help.findViewById(R.id.helpback).performClick();
		assertTrue(help.isFinishing());
		assertFalse(browser.isFinishing());

		// The same intent starts a second help screen, so the menu's back item can be checked as
		// well.
		help = AppStart.start(intent);
		AppStart.menu(help, R.string.menu_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void menuAboutShowsTheAboutPageUntilOk() {
		AppStart.menu(browser, R.string.menu_help);
		Activity help = AppStart.start(shadowOf(browser).getNextStartedActivity());
		for (Activity screen : new Activity[] { browser, help }) {
			AppStart.menu(screen, R.string.menu_about);
			AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.title_about), shadowOf(about).getTitle());
			String page = page(about.findViewById(R.id.webviewabout));
			assertTrue(page, page.contains("Version 1.0"));
			// The looper is run so that the dialog's dismissal is processed before isShowing is
			// checked.
			about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idleMainLooper();
			assertFalse(about.isShowing());
		}
	}
}
