// Stand-in for the Confluence API.
package com.atlassian.confluence.security;

public enum Permission {
	EDIT
}
