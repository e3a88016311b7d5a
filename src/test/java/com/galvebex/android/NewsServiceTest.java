/*
 * Runs the feed parsers NewsService, NewsService2 and NewsService3 against a NewsSite server
 * loaded with five articles and one topic. The tests check the defaults the parsers fill,
 * thumbnail handling and order. They also check what each parser returns for missing, empty or
 * mismatched feeds. The server is started before each test and stopped after it.
 */
package com.galvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newssite.NewsSite;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The feeds' parsing rules, read through the news-site stand-in. */
public class NewsServiceTest {
	/**
	 * Base URL of the JSON feeds; each test appends a feed path such as alist/c.
	 */
	private static final String SITE = "http://www.weekly-news.example/home_json/";
	private NewsSite site;

	@Before
	public void startSite() throws Exception {
		// Article 5 has an empty title, author and date and a relative thumbnail; 7 has no
		// category and an upper-case .JPG; 6 has an empty thumbnail; channel e's one entry has an
		// empty id.
		site = Screens.site("{'articles': ["
				+ "{'id': '5', 'channel': 'c', 'category': '时评', 'title': '', 'author': '', 'date': '', 'thumbnail': '/a.png'},"
				+ "{'id': '7', 'channel': 'c', 'title': 'B', 'author': 'Au', 'date': 'd7', 'thumbnail': 'http://h/uploads/b.JPG'},"
				+ "{'id': '6', 'channel': 'c', 'category': '观察', 'title': 'C', 'author': 'Bu', 'date': 'd6', 'thumbnail': ''},"
				+ "{'id': '', 'channel': 'e', 'title': 'E', 'author': 'Eu', 'date': 'de', 'thumbnail': ''}],"
				+ "'topics': [{'id': '3', 'title': 'T', 'intro': '', 'issue': '第1期', 'date': 'd3', 'thumbnail': 'http://h/uploads/t.JPG'}]}");
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private static List<Integer> ids(List<? extends ListData> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ListData item : list) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void channelFeedFillsDefaultsAndSortsNewestFirst() throws Exception {
		List<ListData> list = NewsService.getJSONLastNews(SITE + "alist/c");
		// Each entry goes to the head of the list, so the feed's order comes back reversed.
		assertEquals(List.of(6, 7, 5), ids(list));
		// Entry 5 has every text field empty, so it takes each default: the title, content and
		// date placeholders, and nopic for its relative thumbnail.
		ListData empty = list.get(2);
		assertEquals("loading...", empty.getTitle());
		assertEquals("本周刊讯", empty.getContent());
		assertEquals("date", empty.getDate());
		assertEquals("nopic", empty.getImg());
		// An empty thumbnail also gives nopic, a full URL is kept with its extension lower-cased
		// (b.JPG becomes b.jpg), and the author becomes the content.
		assertEquals("nopic", list.get(0).getImg());
		assertEquals("http://h/uploads/b.jpg", list.get(1).getImg());
		assertEquals("Au", list.get(1).getContent());

		// reverseOrder on ListData's id ordering gives 7, 6, 5, newest first.
		Collections.sort(list, Collections.reverseOrder());
		assertEquals(List.of(7, 6, 5), ids(list));
		// An empty id reads as 0.
		assertEquals(List.of(0), ids(NewsService.getJSONLastNews(SITE + "alist/e")));
	}

	@Test
	public void columnFeedPrefixesTheCategory() throws Exception {
		// Only the entries with a category come back, the category joined to the title by " | ";
		// entry 5's empty title still becomes the plain placeholder, with no prefix.
		List<ListData> list = NewsService.getJSONLastNews2(SITE + "column");
		assertEquals(List.of(6, 5), ids(list));
		assertEquals("观察 | C", list.get(0).getTitle());
		assertEquals("loading...", list.get(1).getTitle());
		assertEquals("nopic", list.get(0).getImg());
	}

	@Test
	public void topicAndAuthorFeedsKeepTheirOwnFields() throws Exception {
		// The topic parser keeps the issue and the empty intro as given, and lower-cases the
		// thumbnail extension like the article parsers do.
		List<ListData_zl> topics = NewsService2.getJSONLastNews(SITE + "topic");
		assertEquals("第1期", topics.get(0).getIssue());
		assertEquals("", topics.get(0).getIntro());
		assertEquals("http://h/uploads/t.jpg", topics.get(0).getImg());

		// The author parser reads the same channel feed, and entry 5, last in the parser's
		// reversed order, keeps an empty author rather than a placeholder.
		List<ListData_zl> authors = NewsService3.getJSONLastNews(SITE + "alist/c");
		assertEquals("", authors.get(2).getAuthor());
		Collections.sort(authors, Collections.reverseOrder());
		assertEquals(List.of(7, 6, 5), ids(authors));
		assertEquals("Au", authors.get(0).getAuthor());
		// Here too an empty id reads as 0.
		assertEquals(List.of(0), ids(NewsService3.getJSONLastNews(SITE + "alist/e")));
	}

	@Test
	public void failuresGivePlaceholdersEmptyListsOrThrow() throws Exception {
		// An unknown feed gives 12 references to one placeholder row whose title is the
		// read-failure text; NewsService2 does the same.
		List<ListData> missing = NewsService.getJSONLastNews(SITE + "nothing");
		assertEquals(12, missing.size());
		assertEquals("读取失败,请稍后再试。", missing.get(11).getTitle());
		assertSame(missing.get(0), missing.get(11));
		assertEquals(12, NewsService2.getJSONLastNews(SITE + "nothing").size());

		// A feed that exists but has no entries gives an empty list, not placeholders.
		assertTrue(NewsService.getJSONLastNews(SITE + "alist/none").isEmpty());

		try {
			// The channel feed has no category, which the column parser needs.
			NewsService.getJSONLastNews2(SITE + "alist/c");
			fail();
		} catch (JSONException expected) {
		}
		try {
			// The topic parser also throws on the channel feed.
			NewsService2.getJSONLastNews(SITE + "alist/c");
			fail();
		} catch (JSONException expected) {
		}
	}
}
