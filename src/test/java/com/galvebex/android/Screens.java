/*
 * Test helpers that start a NewsSite server from inline JSON and step the main looper until a
 * condition holds. They also start an activity as a child of the main screen and read a ListView's
 * data rows as text. Callers use waitUntil after any action that starts worker threads, because
 * the threads' results reach the views only through main-looper messages.
 */
package com.galvebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newssite.NewsSite;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for the start and the tests: children of the main screen, waiting, rows. */
class Screens {
	/** Starts the news-site stand-in on the given data, written with ' for ". */
	static NewsSite site(String data) throws Exception {
		// One temporary file per call, removed when the JVM exits.
		File file = File.createTempFile("news", ".json");
		file.deleteOnExit();
		// Quotes are swapped so tests can write JSON inside Java strings, so the data must hold no
		// ' of its own.
		Files.write(file.toPath(), data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		return NewsSite.startAsProxy(file);
	}

	/** Runs the main looper until the worker threads' messages have made the condition true. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds; the condition is checked before each
		// sleep, so one that is already true returns at once.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Runs the messages that worker threads have posted to the main looper, such as a
			// Handler post after a download.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, because after the last round the loop stops on its count without
		// testing the condition.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts an activity as the LocalActivityManager would: with parent as its getParent(). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T child(Intent intent, Activity parent) throws Exception {
		// The class comes from the intent's component, so the intent must name an explicit class.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before setup, so onCreate already sees it.
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** The intent of the main screen's current tab. */
	static Intent currentTab(Galvebex2014Activity main) {
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		// The current tab's content intent, read through Robolectric's shadows.
		return shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView1);
	}

	/** The rows the list shows, each as its text views' texts joined by " | ". */
	static List<String> rows(ListView listView) {
		// Unwraps the header adapter, so the refresh header and the footer are not counted as
		// rows.
		ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { R.id.listTitle, R.id.listContent, R.id.listDate }) {
				TextView view = (TextView) row.findViewById(id);
				// Row layouts differ in which of the three text views they have; missing ones are
				// skipped, so a row with only a title and content reads "T | C".
				if (view != null) {
					text.append(text.length() > 0 ? " | " : "").append(view.getText());
				}
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/** Waits for the list's feed, then returns its rows. */
	static List<String> loadedRows(Activity screen) throws InterruptedException {
		final ListView listView = list(screen);
		// A null adapter means the list has not been filled yet.
		waitUntil(() -> listView.getAdapter() != null);
		return rows(listView);
	}
}
