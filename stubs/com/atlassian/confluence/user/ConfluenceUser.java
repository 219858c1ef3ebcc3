// Stand-in for the Confluence API: a signed-in user.
package com.atlassian.confluence.user;

public class ConfluenceUser {
}
