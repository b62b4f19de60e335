/*
 * Shows a full-screen help page by reading an HTML raw resource into a WebView. The back image
 * button and the back menu item both close the screen through DoFinish. The about menu item opens
 * a dialog that shows a second HTML raw resource. readRawTextFile is a static helper that both
 * pages use to load their text.
 */
package com.gmail.indigolaboratory.icd9cmad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IndRefHelp extends Activity {

    /**
     * These menu item IDs are assigned in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int IDM_BACK = 1;
    private static final int IDM_ABOUT = 2;
    private Context mContext;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext = this.getApplicationContext();

	// This must come before setContentView, because the platform rejects window features requested
	// after content is set.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.helpdialog);

	// Returns null if reading fails, and that null is still passed to the WebView.
	String summary = readRawTextFile(mContext, R.raw.help);
	WebView wv = (WebView) findViewById(R.id.webviewhelp);
	wv.setFocusable(true);
	wv.setFocusableInTouchMode(true);
	wv.loadDataWithBaseURL("fake://not/needed", summary, "text/html",
		"utf-8", "");
	wv.setClickable(true);

	ImageButton mBack = (ImageButton) findViewById(R.id.helpback);
	mBack.setFocusable(true);
	mBack.setClickable(true);
	mBack.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		DoFinish();
	    }
	});

    }

    public boolean onCreateOptionsMenu(Menu menu) {
	menu.add(0, IDM_BACK, 0, R.string.menu_back)
		.setIcon(R.drawable.back).setAlphabeticShortcut('d');

	menu.add(0, IDM_ABOUT, 0, R.string.menu_about)
		.setIcon(R.drawable.about).setAlphabeticShortcut('e');

	return super.onCreateOptionsMenu(menu);
    }

    public void DoFinish() {
	this.finish();
    }

    /**
     * Returns true for the two items it handles and false for any other ID, without calling the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean next = true;
	switch (item.getItemId()) {
	case IDM_BACK: {
	    DoFinish();
	}
	    break;
	case IDM_ABOUT: {
	    CallAboutDialog();
	}
	    break;
	default:
	    next = false;
	}
	return next;
    }

    private void CallAboutDialog() {

	LayoutInflater factory = LayoutInflater.from(this);
	final View textEntryView = factory.inflate(R.layout.aboutdialog, null);

	AlertDialog.Builder b = new AlertDialog.Builder(this);

	b.setView(textEntryView);
	b.setTitle(R.string.title_about);
	// A null listener means OK only dismisses the dialog.
	b.setPositiveButton(R.string.btn_ok, null);
	String summary = readRawTextFile(mContext, R.raw.about);
	WebView wv = (WebView) textEntryView.findViewById(R.id.webviewabout);
	wv.loadDataWithBaseURL("fake://not/needed", summary, "text/html",
		"utf-8", "");

	b.show();
    }

    /**
     * Copies the resource one byte at a time into memory, then decodes it with the platform
     * default charset. Returns null on any IOException during reading or closing.
     */
    public static String readRawTextFile(Context ctx, int resId) {
	InputStream inputStream = ctx.getResources().openRawResource(resId);
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	int i;
	try {
	    i = inputStream.read();
	    while (i != -1) {
		byteArrayOutputStream.write(i);
		i = inputStream.read();
	    }
	    inputStream.close();
	} catch (IOException e) {
	    return null;
	}
	return byteArrayOutputStream.toString();
    }

}
