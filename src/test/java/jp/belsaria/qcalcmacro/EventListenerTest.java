/*
 * Drives the listener through page events and checks the values it stores for each page id and
 * macro id. Each test instance gets its own in-memory database, because System.nanoTime is part of
 * the URL. The start helper calls afterPropertiesSet before any event is published on the shared
 * publisher. The licence-manager lambda decides whether computed results or "License Error" are
 * stored.
 */
package jp.belsaria.qcalcmacro;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fugue.Option;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.junit.Test;

public class EventListenerTest {
	private static String macro(String id, String format, String formula) {
		return "<ac:structured-macro ac:name=\"qron-calc-macro\" ac:macro-id=\"" + id + "\">" + format
				+ "<ac:plain-text-body><![CDATA[" + formula + "]]></ac:plain-text-body></ac:structured-macro>";
	}

	/**
	 * Builds a page whose table has a header row of th cells, then first in A1 and 3 in A2, with
	 * formulas in column B. The tests expect the header row to be skipped. With first = 1, sum is
	 * 1 + 3 = 4 and ratio is 4 / 3, shown with format 0.0 as 1.3. With first = 4, sum is 7 and
	 * ratio is 2.3. The paragraph macro lies outside the table and gives 42.
	 */
	private static String body(String first) {
		return "<table><tbody><tr><th>n</th><th>calc</th></tr>"
				+ "<tr><td>" + first + "</td><td>" + macro("sum", "", "SUM(A1:A2)") + "</td></tr>"
				+ "<tr><td>3</td><td>" + macro("ratio", "<ac:parameter ac:name=\"number-format\">0.0</ac:parameter>",
						"B1 / 3") + "</td></tr></tbody></table><p>" + macro("out", "", "2 * 21") + "</p>";
	}

	private final EventPublisher publisher = new EventPublisher();
	private final ValueComponent values = new ValueComponentImpl(new ActiveObjects(
			"jdbc:h2:mem:listener" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", CalculatedValueEntity.class));

	private EventListener start(PluginLicenseManager licenseManager) throws Exception {
		EventListener listener = new EventListener(publisher, values, new ScriptComponentImpl(), licenseManager);
		listener.afterPropertiesSet();
		return listener;
	}

	@Test
	public void savingAPageStoresEachMacrosValueAndRemovingItDropsThem() throws Exception {
		// A licence whose getError is none counts as valid.
		start(() -> Option.some(() -> Option.none()));
		Page page = new Page(7, body("1"));

		publisher.publish(new PageCreateEvent(page));
		assertEquals("4", values.getValue("7", "sum"));
		assertEquals("1.3", values.getValue("7", "ratio"));
		assertEquals("42", values.getValue("7", "out"));

		// Changing A1 and publishing an update event recomputes both chained formulas, giving 7
		// and then 2.3.
		page.setBodyAsString(body("4"));
		publisher.publish(new PageUpdateEvent(page));
		assertEquals("7", values.getValue("7", "sum"));
		assertEquals("2.3", values.getValue("7", "ratio"));

		publisher.publish(new PageRemoveEvent(page));
		// "???" is what the store returns for a page and macro it holds nothing for.
		assertEquals("???", values.getValue("7", "sum"));
		assertEquals("???", values.getValue("7", "out"));
	}

	@Test
	public void withoutAValidLicenceEveryValueIsALicenceError() throws Exception {
		// A licence carrying an error makes every stored value "License Error".
		EventListener expired = start(() -> Option.some(() -> Option.some("EXPIRED")));
		publisher.publish(new PageCreateEvent(new Page(8, body("1"))));
		assertEquals("License Error", values.getValue("8", "sum"));
		expired.destroy();

		// Having no licence at all gives the same "License Error" result.
		start(() -> Option.none());
		publisher.publish(new PageCreateEvent(new Page(9, body("1"))));
		assertEquals("License Error", values.getValue("9", "out"));
	}
}
