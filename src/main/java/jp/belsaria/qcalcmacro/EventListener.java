/*
 * Recomputes every calc macro value on a page when the page is created or updated, and drops its
 * stored values when it is removed. On save, jsoup parses the storage body. Each table becomes a
 * grid of Cells, with plain text as constants and a lone calc macro as a formula. Calc macros
 * outside tables are added as extra formulas, and ScriptComponent evaluates the whole set. The
 * returned map, keyed by macro id, is written through ValueComponent, which CalcMacro reads when
 * rendering. Handlers receive events only between afterPropertiesSet and destroy.
 */
package jp.belsaria.qcalcmacro;

import com.atlassian.confluence.core.BodyContent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.xml.sax.SAXException;

@Scanned
@Named
public class EventListener implements InitializingBean, DisposableBean {
	final Logger log = Logger.getLogger(getClass());

	@ConfluenceImport
	private final EventPublisher eventPublisher;
	private final ValueComponent valueComponent;
	private final ScriptComponent scriptComponent;
	@ComponentImport
	private final PluginLicenseManager pluginLicenseManager;
	private String licenseError;


	@Inject
	public EventListener(EventPublisher eventPublisher, ValueComponent valueComponent, ScriptComponent scriptComponent,
			PluginLicenseManager pluginLicenseManager) {

		this.eventPublisher = eventPublisher;
		this.valueComponent = valueComponent;
		this.scriptComponent = scriptComponent;
		this.pluginLicenseManager = pluginLicenseManager;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Without this registration the annotated handlers below receive no events.
		this.eventPublisher.register(this);
	}

	@Override
	public void destroy() throws Exception {
		this.eventPublisher.unregister(this);
	}

	@com.atlassian.event.api.EventListener
	public void pageCreateEvent(PageCreateEvent event) throws IOException, SAXException, ParserConfigurationException {
		calculate(event);
	}

	@com.atlassian.event.api.EventListener
	public void pageUpdateEvent(PageUpdateEvent event)
			throws ParserConfigurationException, IOException, SAXException {
		calculate(event);
	}

	@com.atlassian.event.api.EventListener
	public void pageRemoveEvent(PageRemoveEvent event) {
		// Deletes every stored value whose page id matches, whatever its macro id.
		this.valueComponent.pageRemoved(event.getPage().getIdAsString());
	}


	/**
	 * Reads the first plain-text body and returns null when its HTML has no CDATA marker. The
	 * trace "<![CDATA[A1+B1]]>" yields the formula "A1+B1". The predefined format wins over the
	 * number format, and the format is null when neither parameter is present.
	 */
	private Cell createMacroCell(int tableNumber, Element macroElement) {
		Elements nodes = macroElement.select("ac|plain-text-body");

		String plainTextBody = nodes.first().html();

		if (!plainTextBody.contains("<![CDATA[")) {
			return null;
		}

		// strip the leading "<![CDATA[" (9 chars) and the trailing "]]>"
		String formula = plainTextBody.substring(9, plainTextBody.lastIndexOf("]]>"));

		String format = getParameter(macroElement, "predefined-format");
		if (format == null) {
			format = getParameter(macroElement, "number-format");
		}

		String macroId = macroElement.attr("ac:macro-id");

		return Cell.createFormula(formula, tableNumber, macroId, format);
	}

	private void calculate(PageEvent event)
			throws ParserConfigurationException, IOException, SAXException {

		BodyContent content = event.getContent().getBodyContent();
		String html = "<root>" + content.getBody() + "</root>";
		Document document = Jsoup.parse(html);

		Elements calcMacros = document.select("ac|structured-macro[ac:name=qron-calc-macro]");

		// A page without calc macros keeps its previously stored values untouched.
		if (calcMacros.isEmpty()) {
			return;
		}

		// Collects every calc macro by id. Those found in table cells are removed below, so the
		// leftovers are the macros outside tables. With duplicate ids, the later element wins.
		Map<String, Element> calcMacroMap = Maps.newHashMap();
		for (Element calcMacro : calcMacros) {
			calcMacroMap.put(calcMacro.attr("ac:macro-id"), calcMacro);
		}

		Elements tables = document.select("table");
		// Jagged array indexed [table][row][column]. Only rows holding a td are counted, so a
		// table with one th header row and two data rows gives cells[t].length of 2.
		Cell[][][] cells = new Cell[tables.size()][][];
		List<Cell> formulas = Lists.newArrayList();

		for (int t = 0; t < tables.size(); t++) {
			Elements trs = tables.get(t).select("tr:has(td)");
			cells[t] = new Cell[trs.size()][];

			for (int i = 0; i < trs.size(); i++) {
				Elements tds = trs.get(i).select("td");
				cells[t][i] = new Cell[tds.size()];

				for (int j = 0; j < tds.size(); j++) {
					Element e = tds.get(j);

					Elements macros = e.select("ac|structured-macro[ac:name=qron-calc-macro]");
					// One macro makes a formula cell, several make an error constant, and none
					// makes a constant from the cell's text.
					if (macros.size() == 1) {
						Cell macroCell = createMacroCell(t, macros.first());

						if (macroCell == null) {
							// The error cell is not added to formulas, so no value is stored for
							// that macro.
							cells[t][i][j] = Cell.createConstant("#ERROR:no CDATA section.");
							continue;
						}

						cells[t][i][j] = macroCell;
						formulas.add(macroCell);

						// Removed here so the loop after the tables does not add the same macro a
						// second time.
						calcMacroMap.remove(macroCell.macroId);

					} else if (macros.size() > 1) {
						cells[t][i][j] = Cell.createConstant("#ERROR:includes multi macros.");
					} else {
						cells[t][i][j] = Cell.createConstant(e.text());
					}
				}
			}
		}
		calcMacroMap.forEach((macroId, macroElement) -> {
			// Table number -1 marks a formula that belongs to no table.
			formulas.add(createMacroCell(-1, macroElement));
		});

		Map<String, Object> result = this.scriptComponent.evaluate(cells, formulas);

		// The license is checked after evaluation. On failure, each evaluated macro id gets
		// "License Error" in place of its result. String.valueOf turns a null result into the text
		// "null".
		if (isLicenseOk()) {
			result.forEach((macroId, value) -> {
				this.valueComponent.setValue(event.getPage().getIdAsString(), macroId, String.valueOf(value));
			});

		} else {
			result.forEach((macroId, value) -> {
				this.valueComponent.setValue(event.getPage().getIdAsString(), macroId, "License Error");
			});
		}

	}

	private String getParameter(Element macro, String name) {
		// The name is put straight into the selector. Returns the text of the first match, or null
		// when none exists.
		Elements parameters = macro.select("ac|parameter[ac:name=" + name + "]");
		Element parameter = parameters.first();
		return parameter == null ? null : parameter.text();
	}

	private boolean isLicenseOk() {
		// A system property that reads "true", compared without regard to case, skips the license
		// check.
		String devMode = System.getProperty("atlassian.dev.mode");
		if (devMode != null && Boolean.valueOf(devMode)) {
			return true;
		}

		// A license that reports an error counts as invalid, and an absent license counts as no
		// license; both record a reason in licenseError.
		if (this.pluginLicenseManager.getLicense().isDefined()) {
			PluginLicense pluginLicense = this.pluginLicenseManager.getLicense().get();

			if (pluginLicense.getError().isDefined()) {
				this.licenseError = "Invalid license";
				return false;
			}

			return true;
		} else {
			this.licenseError = "No license";
			return false;
		}
	}
}
