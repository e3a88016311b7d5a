/*
 * Plain holder for one article row, filled by the feed parsers and read by the list adapters.
 * Ordering compares ids only, so two rows with equal ids tie whatever their other fields hold.
 */
package com.galvebex.android;

/**
 * One article row of a news list. Ordered by id, so Collections.reverseOrder() puts the newest
 * (highest id) first.
 */
public class ListData implements Comparable<ListData> {
	private Integer id;
	private String title;
	private String img;
	private String content;
	private String date;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int compareTo(ListData another) {
		// Both ids must be set: a null id on either side makes this comparison throw
		// NullPointerException.
		return id.compareTo(another.id);
	}
}
