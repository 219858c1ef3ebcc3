// Stand-in for the Confluence API.
package com.atlassian.renderer;

public class RenderContext {
}
