/*
 * Drives the launcher SplashActivityx and the tabbed Galvebex2014Activity under Robolectric, whose
 * main looper stays paused, so only idleFor moves time forward and runs what the activities post.
 * Each test reads its results back from shadows: the broadcast intents, the next started activity,
 * the latest alert dialog and the TabHost's specs. The tab test also runs NewsSite as the HTTP
 * proxy so the child list has rows to load, and it stops that server however the test ends.
 */
package com.galvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TabHost;

import java.time.Duration;
import java.util.List;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash screen and the tabbed main screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {
	/**
	 * Counts every install-shortcut broadcast the application has sent so far in this test, so
	 * repeated launches within one test add to the same total.
	 */
	private static long shortcuts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())).count();
	}

	/**
	 * Moves the paused main looper's clock forward by millis and runs every task due by then,
	 * delayed ones included; 0 runs only what is already due.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void firstStartSendsTheShortcutOnceAndOpensTheMainScreen() {
		// From target 24 on, preferences that other apps may read throw a SecurityException.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		SplashActivityx splash = Robolectric.setupActivity(SplashActivityx.class);
		assertEquals(1, shortcuts());
		// Nothing has started at 2000 ms, but by 4500 ms (2000 + 2500) the main screen has, so the
		// splash delay falls between those two.
		idleFor(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(2500);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(Galvebex2014Activity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second launch in the same test leaves the count at 1, so the shortcut goes out on the
		// first start only.
		Robolectric.setupActivity(SplashActivityx.class);
		assertEquals(1, shortcuts());
	}

	/**
	 * Cuts the network after the splash is set up and then waits 2500 ms, so the splash shows the
	 * no-network dialog and stays open instead of finishing.
	 */
	private static AlertDialog noNetworkDialog(SplashActivityx splash) {
		ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		idleFor(2500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		assertFalse(splash.isFinishing());
		return dialog;
	}

	@Test
	public void withoutANetworkTheDialogOffersTheSettings() {
		SplashActivityx declined = Robolectric.setupActivity(SplashActivityx.class);
		// The neutral button closes the splash without starting anything; idleFor(0) runs whatever
		// the click queued before the checks.
		noNetworkDialog(declined).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idleFor(0);
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		SplashActivityx accepted = Robolectric.setupActivity(SplashActivityx.class);
		noNetworkDialog(accepted).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertTrue(accepted.isFinishing());
		// The positive button starts an implicit wireless-settings intent with no component, and
		// the splash still finishes.
		Intent settings = shadowOf(accepted).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		assertNull(settings.getComponent());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<SplashActivityx> splash = Robolectric.buildActivity(SplashActivityx.class).setup();
		idleFor(1000);
		// Back at 1000 ms and then a full teardown, followed by 5000 ms, which is well past the
		// point where the main screen would open; the pending start must not fire once the splash
		// is gone.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		idleFor(5000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void mainScreenRunsTheFourListsAsTabsSwitchedByTheRadioButtons() throws Exception {
		// Set as the proxy before the main screen is created, so the lists' requests reach the
		// local data.
		NewsSite site = NewsSite.startAsProxy(NewsSite.DATA);
		try {
			Galvebex2014Activity main = Robolectric.setupActivity(Galvebex2014Activity.class);
			TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
			// Each tab is tagged with its list class's simple name and starts that class with an
			// id extra.
			for (Class<?> list : List.of(ActivityNews4.class, ActivityNews5.class, ActivityNews6.class, ActivityNews7.class)) {
				Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag(list.getSimpleName())).getContentAsIntent();
				assertEquals(list.getName(), tab.getComponent().getClassName());
				assertTrue(tab.hasExtra("id"));
			}
			// The tab shown on start carries id "1".
			assertEquals("1", Screens.currentTab(main).getStringExtra("id"));

			// Radio button rb03 selects tab index 2, ActivityNews6, which runs as a child of main
			// and must show the 2 rows the data file yields.
			main.findViewById(R.id.rb03).performClick();
			assertEquals(2, tabHost.getCurrentTab());
			ActivityNews6 topics = Screens.child(Screens.currentTab(main), main);
			assertEquals(main, topics.getParent());
			assertEquals(2, Screens.loadedRows(topics).size());
		} finally {
			site.stop();
		}
	}
}
