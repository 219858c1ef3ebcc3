// Stand-in for the Confluence API.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
}
