// Stand-in for the Confluence API: a page's storage-format body.
package com.atlassian.confluence.core;

public class BodyContent {
	private final String body;

	public BodyContent(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
