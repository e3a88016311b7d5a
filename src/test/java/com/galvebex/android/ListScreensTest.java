/*
 * Runs each list activity as a child of a real Galvebex2014Activity against a NewsSite server
 * whose data a test can replace through channel and items. The tests check rows, paging,
 * thumbnails, the intents that rows start, pull-to-refresh, load errors with retry, and the exit
 * prompt. Clicks go through performItemClick with adapter positions: position 0 is the refresh
 * header and the last position is the footer that loads the next page. The old server is always
 * stopped before a new one is started on other data.
 */
package com.galvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;

import newssite.NewsSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The five list screens, run as children of the main screen against the news-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	private NewsSite site;
	private Galvebex2014Activity main;

	@Before
	public void setUp() throws Exception {
		site = NewsSite.startAsProxy(NewsSite.DATA);
		main = Robolectric.setupActivity(Galvebex2014Activity.class);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/**
	 * Extras come as name, value pairs, so the number of strings must be even.
	 */
	private <T extends Activity> T open(Class<T> type, String... extras) throws Exception {
		Intent intent = new Intent(main, type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Started with main as the parent, so list code that reads getParent() finds the main
		// screen.
		return Screens.child(intent, main);
	}

	/** Channel p with articles 1..count, titled T1.. and without thumbnails but for the last. */
	private void channel(int count) throws Exception {
		site.stop();
		// The data is written with ' in place of " and converted by Screens.site.
		StringBuilder data = new StringBuilder("{'articles': [");
		for (int id = 1; id <= count; id++) {
			// With count 120, ids run from 1 to 120, every article is in channel p, and only
			// article 120 has a thumbnail.
			data.append(id > 1 ? "," : "").append("{'id': '" + id + "', 'channel': 'p', 'title': 'T" + id
					+ "', 'thumbnail': '" + (id == count ? "http://www.weekly-news.example/uploads/t.jpg" : "") + "'}");
		}
		site = Screens.site(data + "], 'topics': []}");
	}

	/** Articles (channel 41/2, category c, topic 9) and topics with the given ids, in this order. */
	private void items(int... ids) throws Exception {
		site.stop();
		StringBuilder articles = new StringBuilder(), topics = new StringBuilder();
		for (int id : ids) {
			String comma = articles.length() > 0 ? "," : "";
			// Each id gives both an article in channel 41/2, category c, topic 9 and a topic, so
			// the same ids feed the article lists and the topic list, in the order given.
			articles.append(comma + "{'id': '" + id + "', 'channel': '41/2', 'category': 'c', 'topic': '9', 'title': 'T" + id + "'}");
			topics.append(comma + "{'id': '" + id + "', 'title': 'T" + id + "', 'issue': 'I'}");
		}
		site = Screens.site("{'articles': [" + articles + "], 'topics': [" + topics + "]}");
	}

	private static void click(ListView list, int position) {
		// The view can be null, because the list's click listener uses the position, where 0 is
		// the header.
		list.performItemClick(null, position, 0);
	}

	private static Intent opened(Activity screen, Class<?> expected) {
		// The next activity the screen started, which must be the expected class.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void channelListShowsNewestTwentyPagesUpTo99AndOpensArticles() throws Exception {
		// 120 articles, newest first, so the first page shows ids 120 down to 101.
		channel(120);
		ActivityNews4 news = open(ActivityNews4.class, "id", "p");
		List<String> rows = Screens.loadedRows(news);
		assertEquals(20, rows.size());
		assertEquals("T120 | 本周刊讯 | date", rows.get(0));
		ListView list = Screens.list(news);
		// Each footer click adds a page of 20 until the list holds 99: 20, 40, 60, 80, then 99
		// instead of 100, and a further click leaves it at 99.
		for (int size : new int[] { 40, 60, 80, 99, 99 }) {
			click(list, list.getAdapter().getCount() - 1);
			assertEquals(size, Screens.rows(list).size());
		}
		// At the cap, the footer's text is hidden.
		assertEquals(View.GONE, news.footText.getVisibility());

		ListAdapter items = news.saImageItems;
		// Row 0 is article 120, the only one with a thumbnail, so its image loads; row 1, article
		// 119, has an empty thumbnail, so its image layout is gone.
		final ImageView thumbnail = (ImageView) items.getView(0, null, list).findViewById(R.id.img);
		Screens.waitUntil(() -> thumbnail.getDrawable() != null);
		assertEquals(View.GONE, items.getView(1, null, list).findViewById(R.id.imgLay).getVisibility());

		// Position 1 is the first data row after the header, and its intent carries the id, the
		// title and the thumbnail URL.
		click(list, 1);
		Intent article = opened(news, Activity4.class);
		assertEquals("120", article.getStringExtra("id"));
		assertEquals("T120", article.getStringExtra("title"));
		assertEquals("http://www.weekly-news.example/uploads/t.jpg", article.getStringExtra("img"));
	}

	@Test
	public void columnListShowsCategoryAndTitleTenFirst() throws Exception {
		// On the default data, the column list shows 10 rows first, and one footer click brings
		// the count to 22.
		ActivityNews5 news = open(ActivityNews5.class, "id", "column");
		List<String> rows = Screens.loadedRows(news);
		assertEquals(10, rows.size());
		assertEquals("数据 | 数字政务数据解读 | 本刊记者 | 2026-11-24", rows.get(0));
		ListView list = Screens.list(news);
		click(list, list.getAdapter().getCount() - 1);
		assertEquals(22, Screens.rows(list).size());
		click(list, 1);
		assertEquals("124", opened(news, Activity4.class).getStringExtra("id"));

		// With exactly 20 items, the second page brings the list to 20 rows.
		items(IntStream.rangeClosed(1, 20).toArray());
		news = open(ActivityNews5.class, "id", "column");
		assertEquals(10, Screens.loadedRows(news).size());
		list = Screens.list(news);
		click(list, list.getAdapter().getCount() - 1);
		assertEquals(20, Screens.rows(list).size());
	}

	@Test
	public void topicListShowsIntroAndThumbnailAndOpensTheTopic() throws Exception {
		ActivityNews6 news = open(ActivityNews6.class, "id", "topic");
		List<String> rows = Screens.loadedRows(news);
		assertEquals(List.of("数字生活 | 政务上网、夜间经济与社区服务。", "城市更新十年 | 从老城改造到河道治理，十年间城市发生了什么。"), rows);
		ListView list = Screens.list(news);
		// Row 1 has a thumbnail that must load into PicWithBorder.
		final ImageView thumbnail = (ImageView) news.saImageItems.getView(1, null, list).findViewById(R.id.PicWithBorder);
		Screens.waitUntil(() -> thumbnail.getDrawable() != null);

		// A topic row opens ActivityNews42 with the topic's id, issue and title.
		click(list, 1);
		Intent topic = opened(news, ActivityNews42.class);
		assertEquals("8", topic.getStringExtra("id"));
		assertEquals("第48期", topic.getStringExtra("issue"));
		assertEquals("数字生活", topic.getStringExtra("title"));
	}

	@Test
	public void topicArticlesShowTheHeaderAndCloseWithBack() throws Exception {
		// ActivityNews42 is given the same id, issue and title extras that the topic list sends.
		ActivityNews42 news = open(ActivityNews42.class, "id", "7", "issue", "第47期", "title", "城市更新十年");
		List<String> rows = Screens.loadedRows(news);
		assertEquals(6, rows.size());
		assertEquals("河道治理专家怎么看 | 本刊记者 | 2026-11-06", rows.get(0));
		// The issue and title extras fill the page's header text.
		assertEquals("第47期", news.bigtitle.getText().toString());
		assertEquals("城市更新十年", news.bigContent.getText().toString());
		ListView list = Screens.list(news);
		// Position 1 starts nothing, and the first article opens from position 2.
		click(list, 1);
		assertNull(shadowOf(news).getNextStartedActivity());
		click(list, 2);
		assertEquals("106", opened(news, Activity4.class).getStringExtra("id"));

		news.findViewById(R.id.back).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void authorListShowsAuthors() throws Exception {
		// Author rows show the title and the author.
		ActivityNews7 news = open(ActivityNews7.class, "id", "41");
		List<String> rows = Screens.loadedRows(news);
		assertEquals(5, rows.size());
		assertEquals("慢下来的周末 | 周然", rows.get(0));
		click(Screens.list(news), 1);
		assertEquals("205", opened(news, Activity4.class).getStringExtra("id"));
	}

	private static void pull(ListView list, int distance) {
		// DOWN at y 0 sets startY, because the top row is visible; MOVE to distance then pulls
		// distance / 2 pixels.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, distance, 0));
	}

	private static void release(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	private static void refresh(ListView list, String toast) throws Exception {
		// Clears old toasts, so the wait sees only this refresh's message.
		ShadowToast.reset();
		pull(list, 1000);
		release(list);
		Screens.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pullToRefreshRebuildsOnANewFirstIdOnly() throws Exception {
		channel(2);
		ActivityNews4 news = open(ActivityNews4.class, "id", "p");
		Screens.loadedRows(news);
		ListView list = Screens.list(news);
		// Adapter position 0 is the refresh header itself.
		final View head = list.getAdapter().getView(0, null, list);
		TextView tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		int hidden = head.getPaddingTop();
		assertTrue(hidden < 0);

		// A 40-pixel move pulls 20, which the test expects to stay below the header's height, so
		// the release just hides the header again.
		pull(list, 40);
		assertEquals("下拉刷新", tips.getText().toString());
		release(list);
		assertEquals(hidden, head.getPaddingTop());
		// A 1000-pixel move pulls 500, past the threshold, and the release shows the refreshing
		// state with the header fully open.
		pull(list, 1000);
		assertEquals("松开刷新", tips.getText().toString());
		release(list);
		assertEquals("正在刷新...", tips.getText().toString());
		assertEquals(0, head.getPaddingTop());
		// The first id is still 2, so the list is not rebuilt and a toast says so;
		// onRefreshComplete then hides the header and fills the last-updated text.
		Screens.waitUntil(() -> "目前是最新数据".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil(() -> head.getPaddingTop() == hidden);
		assertFalse(((TextView) head.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().isEmpty());

		// A new first id, 3, makes the refresh rebuild the list with T3 on top; with the server
		// down, the refresh reports failure.
		channel(3);
		refresh(list, "已刷新");
		assertEquals("T3 | 本周刊讯 | date", Screens.rows(list).get(0));
		site.stop();
		refresh(list, "刷新不成功，請稍後再試");
	}

	@Test
	public void aRefreshWithTheSameFirstIdKeepsThePagesInOrder() throws Exception {
		// The feed gives 29..1 and then 30, so the list is in order only once sorted.
		items(IntStream.concat(IntStream.of(30), IntStream.range(1, 30)).toArray());
		// The channel, column and topic-articles lists all read the same data; 41/2 and 9 are the
		// channel and topic that every item carries.
		for (Class<? extends Activity> type : List.of(ActivityNews4.class, ActivityNews5.class, ActivityNews42.class)) {
			Activity news = open(type, "id", type == ActivityNews42.class ? "9" : "41/2");
			Screens.loadedRows(news);
			ListView list = Screens.list(news);
			refresh(list, "目前是最新数据");
			click(list, list.getAdapter().getCount() - 1);
			List<String> rows = Screens.rows(list);
			// 30 distinct rows means that after a same-id refresh and one more page, no row is
			// missing or repeated.
			assertEquals(30, new HashSet<String>(rows).size());
		}
	}

	@Test
	public void aRefreshAfterTheLastPageShowsTheFooterAgain() throws Exception {
		for (Class<? extends Activity> type : List.of(ActivityNews6.class, ActivityNews7.class)) {
			// Eleven items are more than the first page, so one footer click loads the rest and
			// hides the footer.
			items(IntStream.rangeClosed(1, 11).toArray());
			Activity news = open(type, "id", "41/2");
			Screens.loadedRows(news);
			ListView list = Screens.list(news);
			// The footer view is fetched before the click, because this same view is checked
			// afterwards.
			View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			click(list, list.getAdapter().getCount() - 1);
			assertEquals(View.GONE, footer.getVisibility());
			// One more item gives a new first id, 12, and the refresh must then bring the footer
			// back.
			items(IntStream.rangeClosed(1, 12).toArray());
			refresh(list, "已刷新");
			assertEquals(View.VISIBLE, footer.getVisibility());
		}
	}

	private static final List<Class<? extends Activity>> EVERY_LIST = List.of(ActivityNews4.class, ActivityNews5.class,
			ActivityNews6.class, ActivityNews7.class, ActivityNews42.class);

	/** Opens the list while the site is down and waits for its load error. */
	private Activity openWithoutTheSite(Class<? extends Activity> type) throws Exception {
		// The full extras suit ActivityNews42, while the other lists read only id; ActivityNews4
		// gets "1" instead.
		String[] extras = { "id", "7", "issue", "第47期", "title", "城市更新十年" };
		final Activity news = open(type, type == ActivityNews4.class ? new String[] { "id", "1" } : extras);
		Screens.waitUntil(() -> news.findViewById(R.id.loaderror).getVisibility() == View.VISIBLE);
		return news;
	}

	@Test
	public void aRefreshAfterAFailedLoadBuildsTheList() throws Exception {
		for (Class<? extends Activity> type : EVERY_LIST) {
			// Each list first fails to load; a refresh after the server returns must then build a
			// non-empty list instead of leaving the error.
			site.stop();
			Activity news = openWithoutTheSite(type);
			site = NewsSite.startAsProxy(NewsSite.DATA);
			refresh(Screens.list(news), "已刷新");
			assertFalse(Screens.rows(Screens.list(news)).isEmpty());
		}
	}

	@Test
	public void everyListShowsTheLoadErrorAndRetries() throws Exception {
		site.stop();
		for (Class<? extends Activity> type : EVERY_LIST) {
			Activity news = openWithoutTheSite(type);
			// After a failed load the spinner is gone; a retry click must show it at once and hide
			// the error before the rows arrive.
			assertEquals(View.GONE, news.findViewById(R.id.progressBar1).getVisibility());

			// Restarted for the retry and stopped again at the end of the loop, so the next list
			// also fails at first.
			site = NewsSite.startAsProxy(NewsSite.DATA);
			news.findViewById(R.id.btnretry).performClick();
			assertEquals(View.VISIBLE, news.findViewById(R.id.progressBar1).getVisibility());
			assertEquals(View.GONE, news.findViewById(R.id.loaderror).getVisibility());
			assertFalse(Screens.loadedRows(news).isEmpty());
			site.stop();
		}
	}

	@Test
	public void backOnATabListAsksBeforeExiting() throws Exception {
		for (Class<? extends Activity> type : List.of(ActivityNews4.class, ActivityNews5.class, ActivityNews6.class,
				ActivityNews7.class)) {
			Activity news = open(type, "id", "1");
			Screens.loadedRows(news);
			// Both BACK down and BACK up are sent; the list must show the exit prompt and stay
			// open until the prompt's positive button is clicked.
			news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			news.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您确定退出Galvebex 吗?", shadowOf(dialog).getTitle().toString());
			assertFalse(news.isFinishing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the button's posted work, which finishes the screen.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(news.isFinishing());
		}
	}
}
