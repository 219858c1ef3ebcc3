// Stand-in for the Confluence API: properties and the page being rendered.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.pages.Page;
import com.atlassian.renderer.RenderContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultConversionContext implements ConversionContext {
	private final Map<String, Object> properties = new HashMap<>();
	private Page entity;

	/**
	 * The render context is dropped here; Confluence's class wraps it.
	 */
	public DefaultConversionContext(RenderContext renderContext) {
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public Page getEntity() {
		return entity;
	}

	public void setEntity(Page entity) {
		this.entity = entity;
	}
}
