// Stand-in for the Confluence API: a signed-in user may edit; nobody else may.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

public class PermissionManager {
	public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
		return user != null;
	}
}
