// Stand-in for the Confluence API.
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {
	MacroDefinition update(MacroDefinition macroDefinition);
}
