// Stand-in for the Confluence API: one ac:structured-macro of a storage body.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.fugue.Option;

import java.util.Map;

public class MacroDefinition {
	private final String name;
	private final Option<MacroId> macroId;
	private final Map<String, String> parameters;
	private String bodyText;

	public MacroDefinition(String name, Option<MacroId> macroId, Map<String, String> parameters, String bodyText) {
		this.name = name;
		this.macroId = macroId;
		this.parameters = parameters;
		this.bodyText = bodyText;
	}

	public String getName() {
		return name;
	}

	public Option<MacroId> getMacroId() {
		return macroId;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBody(PlainTextMacroBody body) {
		this.bodyText = body.getBodyText();
	}
}
