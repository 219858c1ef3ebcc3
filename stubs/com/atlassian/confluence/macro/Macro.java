// Stand-in for the Confluence API: a macro that renders its body and parameters.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {
	enum BodyType {
		PLAIN_TEXT
	}

	enum OutputType {
		INLINE
	}

	String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
			throws MacroExecutionException;

	BodyType getBodyType();

	OutputType getOutputType();
}
