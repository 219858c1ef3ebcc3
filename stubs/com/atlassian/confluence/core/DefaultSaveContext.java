// Stand-in for the Confluence API: the flags of one save.
package com.atlassian.confluence.core;

public class DefaultSaveContext implements SaveContext {
	/**
	 * These two flags have no getters in this stub; Confluence's SaveContext exposes them.
	 */
	private boolean suppressNotifications;
	private boolean updateLastModifier;
	private boolean suppressEvents;

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public boolean isSuppressEvents() {
		return suppressEvents;
	}

	public static class Builder {
		private final DefaultSaveContext context = new DefaultSaveContext();

		public Builder suppressNotifications(boolean value) {
			context.suppressNotifications = value;
			return this;
		}

		public Builder updateLastModifier(boolean value) {
			context.updateLastModifier = value;
			return this;
		}

		public Builder suppressEvents(boolean value) {
			context.suppressEvents = value;
			return this;
		}

		public DefaultSaveContext build() {
			return context;
		}
	}
}
