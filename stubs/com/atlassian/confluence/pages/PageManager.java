// Stand-in for the Confluence API: holds pages and publishes their create, update and remove events.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.Modification;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.event.api.EventPublisher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageManager {
	private final EventPublisher eventPublisher;
	private final Map<Long, Page> pages = new ConcurrentHashMap<>();

	public PageManager(EventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

	public Page getPage(long id) {
		return pages.get(id);
	}

	public void saveContentEntity(Page page, SaveContext saveContext) {
		pages.put(page.getId(), page);
		if (!saveContext.isSuppressEvents()) {
			eventPublisher.publish(new PageCreateEvent(page));
		}
	}

	/**
	 * Changes the page in place and keeps no earlier version, unlike Confluence, which saves the
	 * old version as history.
	 */
	public void saveNewVersion(Page page, Modification<Page> modification, SaveContext saveContext) {
		modification.modify(page);
		if (!saveContext.isSuppressEvents()) {
			eventPublisher.publish(new PageUpdateEvent(page));
		}
	}

	public void removeContentEntity(Page page) {
		pages.remove(page.getId());
		eventPublisher.publish(new PageRemoveEvent(page));
	}
}
