/*
 * Adds a topic's intro and issue and an author to a ListData row; ordering stays by id alone,
 * because compareTo is inherited unchanged.
 */
package com.galvebex.android;

/**
 * One row of the topic and author lists: a ListData with the topic's intro and issue and the
 * author. Ordered by id like ListData, so Collections.reverseOrder() puts the newest first.
 */
public class ListData_zl extends ListData {
	private String intro;
	private String issue;
	private String author;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
