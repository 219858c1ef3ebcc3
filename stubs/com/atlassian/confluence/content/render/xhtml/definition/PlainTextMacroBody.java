// Stand-in for the Confluence API: a macro's plain-text body.
package com.atlassian.confluence.content.render.xhtml.definition;

public class PlainTextMacroBody {
	private final String bodyText;

	public PlainTextMacroBody(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBodyText() {
		return bodyText;
	}
}
