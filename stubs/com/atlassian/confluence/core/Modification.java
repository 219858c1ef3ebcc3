// Stand-in for the Confluence API: a change applied to an entity when a new version is saved.
package com.atlassian.confluence.core;

public interface Modification<T> {
	void modify(T entity);
}
