// Stand-in for the Confluence API.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageCreateEvent extends PageEvent {
	public PageCreateEvent(Page page) {
		super(page);
	}
}
