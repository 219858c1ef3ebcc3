// Stand-in for the Confluence API: walks the ac:structured-macro elements of a storage body,
// hands each to an updater and writes a changed body back as CDATA.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.fugue.Option;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class XhtmlContent {

	public String updateMacroDefinitions(String storage, ConversionContext context, MacroDefinitionUpdater updater)
			throws XhtmlException {
		Document document = Jsoup.parse(storage, "", Parser.xmlParser());
		document.outputSettings().prettyPrint(false);

		for (Element macro : document.select("ac|structured-macro")) {
			Map<String, String> parameters = new HashMap<>();
			for (Element parameter : macro.select("> ac|parameter")) {
				parameters.put(parameter.attr("ac:name"), parameter.text());
			}
			String id = macro.attr("ac:macro-id");
			Element body = macro.selectFirst("> ac|plain-text-body");
			String bodyText = body == null ? "" : body.text();

			MacroDefinition definition = updater.update(new MacroDefinition(macro.attr("ac:name"),
					id.isEmpty() ? Option.none() : Option.some(MacroId.fromString(id)), parameters, bodyText));

			// Only a changed body text is written back; parameter and other updater changes are
			// dropped, unlike Confluence, which writes the returned definition back whole.
			if (!definition.getBodyText().equals(bodyText)) {
				if (body == null) {
					body = macro.appendElement("ac:plain-text-body");
				}
				body.empty().appendChild(new CDataNode(definition.getBodyText()));
			}
		}
		return document.html();
	}
}
