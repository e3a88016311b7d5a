package com.galvebex.android;

/**
 * One row of the topic and author lists. Ordered by id, so Collections.reverseOrder() puts the
 * newest (highest id) first.
 */
public class ListData_zl implements Comparable<ListData_zl> {
	private Integer id;
	private String title;
	private String img;
	private String date;
	private String intro;
	private String issue;
	private String author;
	private String content;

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

	public void setDate(String date) {
		this.date = date;
	}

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

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int compareTo(ListData_zl another) {
		return id.compareTo(another.id);
	}
}
