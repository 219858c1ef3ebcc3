/*
 * Renders the calc macro inline as a span whose text is the value stored earlier for this page and
 * macro id through ValueComponent, so nothing is computed at render time. Style parameters become
 * CSS class names. The formula body goes into the span twice: URL-encoded in the qcm-formula
 * attribute and HTML-escaped as the tooltip. Without a macro id, a fixed notice is returned
 * instead of a span.
 */
package jp.belsaria.qcalcmacro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.fugue.Option;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.springframework.web.util.HtmlUtils;

@Scanned
public class CalcMacro implements Macro {
	private final ValueComponent valueComponent;
	/**
	 * UTF-8 URL encoder used only for the qcm-formula attribute.
	 */
	private URLCodec codec;


	@Inject
	public CalcMacro(ValueComponent valueComponent) {

		this.valueComponent = valueComponent;
		this.codec = new URLCodec("UTF-8");
	}

	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
			throws MacroExecutionException {

		// The context property is assumed to hold the MacroDefinition of the macro being rendered.
		MacroDefinition macroDefinition = (MacroDefinition) conversionContext.getProperty("macroDefinition");

		Option<MacroId> macroId = macroDefinition.getMacroId();
		String pageId = conversionContext.getEntity().getIdAsString();


		// Stored values are keyed by page id and macro id, so a macro without an id has nothing to
		// look up.
		if (macroId.isEmpty()) {
			return "Preview is not supported.";
		}

		String halign = macroDefinition.getParameter("horizontal-alignment");

		String bold = macroDefinition.getParameter("bold");
		String italic = macroDefinition.getParameter("italic");
		String underline = macroDefinition.getParameter("underline");


		// Class names are separated by trailing spaces, so bold with Right gives "qcm-bold
		// qcm-halign-right". Any alignment other than Right, Center or Left adds no class.
		StringWriter sw = new StringWriter();
		if ("true".equals(bold)) {
			sw.append("qcm-bold ");
		}
		if ("true".equals(italic)) {
			sw.append("qcm-italic ");
		}
		if ("true".equals(underline)) {
			sw.append("qcm-underline ");
		}

		if ("Right".equals(halign)) {
			sw.append("qcm-halign-right");
		} else if ("Center".equals(halign)) {
			sw.append("qcm-halign-center");
		} else if ("Left".equals(halign)) {
			sw.append("qcm-halign-left");
		}


		String id = macroId.get().getId();
		String value = this.valueComponent.getValue(pageId, id);
		// A missing stored value renders as empty text; escaping keeps stored text from being read
		// as markup.
		String escapedValue = value == null ? "" : HtmlUtils.htmlEscape(value);
		String escapedId = id == null ? null : HtmlUtils.htmlEscape(id);


		String formula = macroDefinition.getBodyText();
		String encodedFormula = getEncodedFormula(formula);
		String escapedFormula = HtmlUtils.htmlEscape(formula);

		// Slot {0} takes the classes, {1} the value, {2} the encoded formula, {3} the macro id and
		// {4} the escaped formula for the title.
		return MessageFormat.format(
				"<span class=\"{0}\" qcm-formula=\"{2}\" qcm-macro-id=\"{3}\" title=\"{4}\">{1}</span>",
				sw.toString(), escapedValue, encodedFormula, escapedId, escapedFormula);
	}

	/**
	 * If encoding fails, the raw formula is returned instead.
	 */
	private String getEncodedFormula(String formula) {
		try {
			return this.codec.encode(formula);
		} catch (EncoderException e) {
			return formula;
		}
	}


	@Override
	public BodyType getBodyType() {
		// The body reaches the macro as plain text, which createMacroCell in EventListener expects
		// as a CDATA section.
		return BodyType.PLAIN_TEXT;
	}

	@Override
	public OutputType getOutputType() {
		// Inline output lets the span sit inside running text or a table cell.
		return OutputType.INLINE;
	}
}
