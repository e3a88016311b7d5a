/*
 * Opens Activity4 through Robolectric with id, title and img extras while a NewsSite server,
 * started before each test, answers its page requests. Each test then waits for either the web
 * view or the retry view. The tests cover a loaded page, the retry view for an unknown id and for
 * a stopped server, the external-link prompt, the share intent, and both ways of closing the
 * article. Screens.waitUntil steps the main looper, so results from the activity's worker threads
 * become visible.
 */
package com.galvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import newssite.NewsSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The article page against the news-site stand-in, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * The mobile article URL prefix; the page for an id is this prefix plus the id, e.g. PAGE +
	 * "101".
	 */
	private static final String PAGE = "http://www.weekly-news.example/home/article_mobile/";
	private NewsSite site;

	@Before
	public void startSite() throws Exception {
		// A fresh server for each test, so a test that stops and restarts it leaves the next test
		// unaffected.
		site = NewsSite.startAsProxy(NewsSite.DATA);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private static Activity4 open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4.class).putExtra("id", id)
				.putExtra("title", "城市交通新规实施首月观察").putExtra("img", "nopic");
		// setup runs create, start and resume, so the page load has begun by the time this
		// returns.
		return Robolectric.buildActivity(Activity4.class, intent).setup().get();
	}

	private static WebView web(Activity4 article) {
		return (WebView) article.findViewById(R.id.conWebView);
	}

	private static void waitForPage(Activity4 article, String id) throws Exception {
		// Done once the web view's last loaded URL is this id's page; at that point the page view
		// must show and the error view must be hidden.
		Screens.waitUntil(() -> (PAGE + id).equals(shadowOf(web(article)).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, web(article).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.loaderror).getVisibility());
	}

	private static void waitForRetryView(Activity4 article) throws Exception {
		Screens.waitUntil(() -> article.findViewById(R.id.loaderror).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, web(article).getVisibility());
	}

	@Test
	public void anArticleTheSiteAnswersLoadsInTheWebView() throws Exception {
		waitForPage(open("101"), "101");
	}

	@Test
	public void anUnknownArticleOrNoServerShowsTheRetryView() throws Exception {
		// "999" is an id the site does not answer, so the first load shows the error view.
		waitForRetryView(open("999"));

		// With the server down the load fails; after a restart, the retry button must load the
		// same id again.
		site.stop();
		Activity4 offline = open("102");
		waitForRetryView(offline);
		site = NewsSite.startAsProxy(NewsSite.DATA);
		offline.findViewById(R.id.btnretry).performClick();
		waitForPage(offline, "102");
	}

	@Test
	public void aLinkInTheArticleOpensInABrowserOnConfirm() throws Exception {
		Activity4 article = open("101");
		waitForPage(article, "101");
		String link = PAGE + "100";
		// The client must claim the link itself by returning true, instead of letting the web view
		// load it, and must ask before acting.
		assertTrue(shadowOf(web(article)).getWebViewClient().shouldOverrideUrlLoading(web(article), link));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用外部浏览器打开该链接?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the button's posted work, which starts the browser intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());
	}

	@Test
	public void shareHandsTheArticleToTheShareSheetAndBackCloses() throws Exception {
		Activity4 article = open("101");
		waitForPage(article, "101");
		article.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is "[分享]" followed by the title extra, a space and the page URL.
		assertEquals("[分享]城市交通新规实施首月观察 " + PAGE + "101", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("hello,微信好友", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// The on-screen back button and the BACK key must each finish the article; a second
		// article is opened to check the key.
		article.findViewById(R.id.back).performClick();
		assertTrue(article.isFinishing());
		Activity4 other = open("102");
		waitForPage(other, "102");
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
