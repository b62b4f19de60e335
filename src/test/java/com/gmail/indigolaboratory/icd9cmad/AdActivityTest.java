/*
 * Robolectric tests of the launcher screen, each launched through AppStart so the provider exists
 * first. They advance the main looper's clock and check the wait text, the elapsed-time timer and
 * the Run button, which shows only once the wait is over. They then follow the intents that Run
 * and the buy button start. The wait is five seconds on a first launch and thirty on a launch
 * after an earlier one, so some state outlasts the first activity.
 */
package com.gmail.indigolaboratory.icd9cmad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen: the app's own start, through its wait to the browser. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	@Test
	public void firstStartWaitsFiveSecondsThenRunOpensTheBrowser() {
		Activity ad = AppStart.launch();
		View run = ad.findViewById(R.id.adRunAppBt);
		assertEquals(ad.getString(R.string.adWait5), AppStart.text(ad, R.id.adWaitText));
		assertEquals(View.INVISIBLE, run.getVisibility());

		// Four seconds of looper time leave the timer at 00:04 and Run hidden; the fifth second
		// ends the wait.
		idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("00:04", AppStart.text(ad, R.id.adTimer));
		assertEquals(View.INVISIBLE, run.getVisibility());
		idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, run.getVisibility());
		assertTrue(run.isEnabled());
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.adWaitText).getVisibility());
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.adTimer).getVisibility());

		// Run finishes the start screen and starts the browser, whose first list is the home
		// level.
		run.performClick();
		assertTrue(ad.isFinishing());
		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(IndRefMKBActivity.class.getName(), next.getComponent().getClassName());
		Activity browser = AppStart.start(next);
		assertEquals(browser.getString(R.string.homename_home),
				AppStart.text(browser, R.id.levelinfo));
	}

	@Test
	public void browserStartedBeforeTheProviderShowsTheListWithoutSleeping() {
		// As in a new process whose provider has not been started yet.
		RefProvider.inLoadData = true;
		// Real time is measured here, not looper time, so the bound fails if starting the browser
		// itself waits in real time.
		long start = System.nanoTime();
		Activity browser = AppStart.start(new Intent(RuntimeEnvironment.getApplication(),
				IndRefMKBActivity.class));
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(20));
		assertEquals(3, ((ListView) browser.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void laterStartWaitsThirtySeconds() {
		// Finishing one launch first makes the next launch a later start.
		AppStart.launch().finish();
		Activity ad = AppStart.launch();
		View run = ad.findViewById(R.id.adRunAppBt);
		assertEquals(ad.getString(R.string.adWait30), AppStart.text(ad, R.id.adWaitText));
		idleMainLooper(29, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, run.getVisibility());
		// The timer ticks once a second from the moment the window shows, a little after its base.
		idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, run.getVisibility());
	}

	@Test
	public void buyOpensTheStorePage() {
		Activity ad = AppStart.launch();
		ad.findViewById(R.id.adBuy0).performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https", store.getData().getScheme());
		// No looper time has passed, so Run is still hidden.
		assertEquals(View.INVISIBLE, ad.findViewById(R.id.adRunAppBt).getVisibility());
	}
}
