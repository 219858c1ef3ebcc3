// Stand-in for the Confluence API: what a macro is rendered with.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.pages.Page;

public interface ConversionContext {
	Object getProperty(String name);

	Page getEntity();
}
