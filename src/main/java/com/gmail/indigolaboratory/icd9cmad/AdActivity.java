/*
 * Shows a waiting screen whose chronometer counts up until a set number of seconds has passed,
 * then swaps the wait text and timer for a button that opens IndRefMKBActivity and closes this
 * screen. The wait is 5 seconds when isNotFirstStart reports false and 30 otherwise. A separate
 * buy button opens a store page in whatever app handles the link.
 */
package com.gmail.indigolaboratory.icd9cmad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import java.io.File;

public class AdActivity extends Activity {

	private Button mBt;
	private Button mBtBuy;
	private Chronometer mCr;
	private Context mContext;
	private int mWaitTime;
	private TextView mText;

	/**
	 * Returns true only when the database file exists and RefDbHelperZip.isDataExists is already
	 * true. If the file exists but the flag is false, it sets the flag and returns false, so only
	 * the first call after that gets the short wait.
	 */
	public boolean isNotFirstStart() {
		final String mFileName = this.mContext.getApplicationInfo().dataDir
				.concat(File.separator).concat("databases")
				.concat(File.separator).concat(RefProvider.DB_FILE);
		File f = new File(mFileName);
		boolean res = f.exists();
		if (res && !RefDbHelperZip.isDataExists) {
			RefDbHelperZip.isDataExists = true;
			res = false;
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getApplicationContext();
		setContentView(R.layout.ad);
		this.mBt = (Button) findViewById(R.id.adRunAppBt);
		this.mBtBuy = (Button) findViewById(R.id.adBuy0);
		this.mText = (TextView) findViewById(R.id.adWaitText);
		this.mCr = (Chronometer) findViewById(R.id.adTimer);

		// The run button starts hidden and disabled; only the tick listener enables and shows it.
		this.mBt.setEnabled(false);
		this.mBt.setVisibility(View.INVISIBLE);
		// For example, the first start after the data is copied takes this branch with a 5-second
		// wait, and later starts wait 30 seconds.
		if (!isNotFirstStart()) {
			this.mWaitTime = 5;
			this.mText.setText(R.string.adWait5);
		} else {
			this.mWaitTime = 30;
			this.mText.setText(R.string.adWait30);
		}
		View.OnClickListener mGo = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AdActivity.this.mContext,
						IndRefMKBActivity.class);
				AdActivity.this.startActivity(intent);
				// Stopping the timer and finishing keeps this screen from staying on the back
				// stack behind the launched activity.
				AdActivity.this.mCr.stop();
				AdActivity.this.finish();
			}
		};
		View.OnClickListener mDoBuy = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.gmail.indigolaboratory.icd9cm#?t=W251bGwsMSwxLDIxMiwiY29tLmdtYWlsLmluZGlnb2xhYm9yYXRvcnkuaWNkOWNtIl0."));
				AdActivity.this.startActivity(intent);
			}
		};
		Chronometer.OnChronometerTickListener mCrDo = new Chronometer.OnChronometerTickListener() {
			public void onChronometerTick(Chronometer chronometer) {
				// Integer division truncates, so 29,999 ms gives 29 and the 30-second wait is not
				// yet met on that tick.
				long elapsedSeconds = (SystemClock.elapsedRealtime() - AdActivity.this.mCr
						.getBase()) / 1000L;
				if (elapsedSeconds >= AdActivity.this.mWaitTime) {
					AdActivity.this.mBt.setEnabled(true);
					AdActivity.this.mBt.setVisibility(View.VISIBLE);
					AdActivity.this.mText.setVisibility(View.INVISIBLE);
					// Stopping here ends further ticks, so the views are switched only once.
					AdActivity.this.mCr.stop();
					AdActivity.this.mCr.setVisibility(View.INVISIBLE);
				}
			}
		};
		this.mCr.setOnChronometerTickListener(mCrDo);
		this.mBt.setOnClickListener(mGo);
		this.mBtBuy.setOnClickListener(mDoBuy);
		this.mCr.start();

	}

	@Override
	protected void onDestroy() {
		// Stopped before the activity is torn down so no tick reaches its views afterward.
		this.mCr.stop();
		super.onDestroy();
	}

}
