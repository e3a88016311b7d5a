/*
 * Runs the whole start once and prints what the first list shows. It points the app at NewsSite
 * and lets the splash's delay pass. It then builds the main screen from the intent the splash
 * actually started, not from a fresh one, and prints each loaded row of the current tab's child
 * activity, numbered from 1.
 */
package com.galvebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in Robolectric, its host here: the news-site stand-in, the launcher
 * SplashActivityx, its delay, the main screen it opens, and that screen's current tab run as its
 * child. Prints the rows the list shows. README: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The stand-in keeps serving the thumbnails the rows load until the run ends.
		NewsSite.startAsProxy(NewsSite.DATA);
		SplashActivityx splash = Robolectric.setupActivity(SplashActivityx.class);
		// 4500 ms is the same wait SplashAndMainTest uses for the splash to start the main screen,
		// so next is set by here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Galvebex2014Activity main = Robolectric.buildActivity(Galvebex2014Activity.class, next).setup().get();
		Activity list = Screens.child(Screens.currentTab(main), main);
		System.out.println(list.getClass().getSimpleName() + ":");
		int n = 0;
		for (String row : Screens.loadedRows(list)) {
			System.out.println(++n + ". " + row);
		}
	}
}
