// Stand-in for the Confluence API: a page with an id, a storage-format body and a version comment.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.BodyContent;

public class Page {
	private final long id;
	private String body;
	private String versionComment = "";

	public Page(long id, String body) {
		this.id = id;
		this.body = body;
	}

	public long getId() {
		return id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public String getBodyAsString() {
		return body;
	}

	public void setBodyAsString(String body) {
		this.body = body;
	}

	public BodyContent getBodyContent() {
		return new BodyContent(body);
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}
}
