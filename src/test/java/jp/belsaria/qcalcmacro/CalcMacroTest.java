/*
 * Checks that the calc macro shows the value stored for its page and macro id, not its body, as an
 * escaped span whose classes come from the style parameters, and that a macro without an id shows
 * only a preview notice. The helper builds the conversion context the macro reads: the definition
 * under the "macroDefinition" property, and page 5 as the entity, which matches the page id the
 * value was stored under.
 */
package jp.belsaria.qcalcmacro;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.fugue.Option;
import com.atlassian.renderer.RenderContext;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class CalcMacroTest {

	@Test
	public void rendersTheStoredValueWithItsStylesAndFormula() throws Exception {
		ValueComponent values = new ValueComponentImpl(
				new ActiveObjects("jdbc:h2:mem:macro;DB_CLOSE_DELAY=-1", CalculatedValueEntity.class));
		values.setValue("5", "m1", "<b>&");
		CalcMacro macro = new CalcMacro(values);
		Map<String, String> style = Map.of("bold", "true", "italic", "true", "underline", "true",
				"horizontal-alignment", "Center");

		// The formula appears twice: URL-encoded in qcm-formula (spaces as +, so "A1 + \"<\""
		// becomes A1+%2B+%22%3C%22) and HTML-escaped in title. The stored value "<b>&" is escaped
		// as text.
		assertEquals("<span class=\"qcm-bold qcm-italic qcm-underline qcm-halign-center\" "
				+ "qcm-formula=\"A1+%2B+%22%3C%22\" qcm-macro-id=\"m1\" title=\"A1 + &quot;&lt;&quot;\">"
				+ "&lt;b&gt;&amp;</span>",
				render(macro, new MacroDefinition("qron-calc-macro", Option.some(MacroId.fromString("m1")), style,
						"A1 + \"<\"")));
		assertEquals("Preview is not supported.",
				render(macro, new MacroDefinition("qron-calc-macro", Option.none(), style, "1")));
	}

	private static String render(CalcMacro macro, MacroDefinition definition) throws Exception {
		DefaultConversionContext context = new DefaultConversionContext(new RenderContext());
		context.setProperty("macroDefinition", definition);
		context.setEntity(new Page(5, ""));
		return macro.execute(Collections.emptyMap(), definition.getBodyText(), context);
	}
}
