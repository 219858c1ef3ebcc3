// Stand-in for the Confluence API.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {
}
