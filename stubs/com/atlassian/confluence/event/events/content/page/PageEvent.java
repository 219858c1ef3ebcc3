// Stand-in for the Confluence API: an event about one page.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public abstract class PageEvent {
	private final Page page;

	protected PageEvent(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}

	public Page getContent() {
		return page;
	}
}
