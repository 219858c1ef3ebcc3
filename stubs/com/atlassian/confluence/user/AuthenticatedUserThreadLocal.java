// Stand-in for the Confluence API: the user signed in on this thread, null when nobody is.
package com.atlassian.confluence.user;

public final class AuthenticatedUserThreadLocal {
	private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

	private AuthenticatedUserThreadLocal() {
	}

	public static ConfluenceUser get() {
		return USER.get();
	}

	public static void set(ConfluenceUser user) {
		USER.set(user);
	}
}
