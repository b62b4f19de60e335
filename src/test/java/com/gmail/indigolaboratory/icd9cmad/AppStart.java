package com.gmail.indigolaboratory.icd9cmad;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the app as Android does, and works its screens as a user would. */
final class AppStart {

	private AppStart() {
	}

	/**
	 * Android creates the manifest's content providers when the process starts, before any
	 * activity; Robolectric waits for their first use, so this creates RefProvider first. Then the
	 * launcher activity that the manifest names is started.
	 */
	static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		app.getContentResolver().acquireContentProviderClient(
				RefProvider.CONTENT_URI.getAuthority());
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that the intent names and shows its window, so its timers tick. */
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView()
					.getViewRootImpl(), "dispatchAppVisibility",
					ClassParameter.from(boolean.class, true));
			idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** From the launcher, through the first start's wait and Run, to the browser. */
	static IndRefMKBActivity browser() {
		Activity ad = launch();
		idleMainLooper(6, TimeUnit.SECONDS);
		ad.findViewById(R.id.adRunAppBt).performClick();
		return (IndRefMKBActivity) start(shadowOf(ad).getNextStartedActivity());
	}

	/** Chooses the options menu item with the given title. */
	static void menu(Activity activity, int title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(title))) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
