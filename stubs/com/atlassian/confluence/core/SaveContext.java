// Stand-in for the Confluence API.
package com.atlassian.confluence.core;

public interface SaveContext {
	boolean isSuppressEvents();
}
