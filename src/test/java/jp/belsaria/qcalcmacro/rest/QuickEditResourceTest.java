/*
 * Exercises the quick-edit endpoint, which rewrites one calc macro's formula in a stored page and
 * saves a new version. The page manager publishes that version as an update event, and the
 * listener recalculates from it. Before each test, a listener with a valid licence is started and
 * page 3 is saved with a toc macro, macro a (2 * 3) and macro b. The save publishes a create
 * event, so a's value is 6 from the start. The put helper returns the HTTP status whether the
 * resource returns a response or throws WebApplicationException.
 */
package jp.belsaria.qcalcmacro.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fugue.Option;

import javax.ws.rs.WebApplicationException;

import jp.belsaria.qcalcmacro.CalculatedValueEntity;
import jp.belsaria.qcalcmacro.EventListener;
import jp.belsaria.qcalcmacro.ScriptComponentImpl;
import jp.belsaria.qcalcmacro.ValueComponent;
import jp.belsaria.qcalcmacro.ValueComponentImpl;

import org.junit.Before;
import org.junit.Test;

public class QuickEditResourceTest {
	/**
	 * Macro b, whose markup must come through an edit of macro a unchanged.
	 */
	private static final String OTHER = "<ac:structured-macro ac:name=\"qron-calc-macro\" ac:macro-id=\"b\">"
			+ "<ac:plain-text-body><![CDATA[1 + 1]]></ac:plain-text-body></ac:structured-macro>";

	private final EventPublisher publisher = new EventPublisher();
	private final ValueComponent values = new ValueComponentImpl(new ActiveObjects(
			"jdbc:h2:mem:quickedit" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", CalculatedValueEntity.class));
	private final PageManager pageManager = new PageManager(publisher);
	private final QuickEditResource resource = new QuickEditResource(pageManager, new XhtmlContent(),
			new PermissionManager());

	@Before
	public void savePage() throws Exception {
		new EventListener(publisher, values, new ScriptComponentImpl(), () -> Option.some(() -> Option.none()))
				.afterPropertiesSet();
		pageManager.saveContentEntity(new Page(3, "<ac:structured-macro ac:name=\"toc\"/><p><ac:structured-macro ac:name=\"qron-calc-macro\" "
				+ "ac:macro-id=\"a\"><ac:plain-text-body><![CDATA[2 * 3]]></ac:plain-text-body>"
				+ "</ac:structured-macro></p>" + OTHER), DefaultSaveContext.builder().build());
	}

	private int put(String pageId, String macroId, String formula) {
		Params params = new Params();
		params.pageId = pageId;
		params.macroId = macroId;
		params.formula = formula;
		try {
			return resource.modifyFormula(params).getStatus();
		} catch (WebApplicationException e) {
			return e.getResponse().getStatus();
		}
	}

	@Test
	public void aSignedInUserReplacesOneFormulaAndTheNewVersionIsRecalculated() {
		AuthenticatedUserThreadLocal.set(new ConfluenceUser());
		assertEquals("6", values.getValue("3", "a"));

		assertEquals(200, put("3", "a", "2 * 4"));

		Page page = pageManager.getPage(3);
		assertTrue(page.getBodyAsString().contains("<![CDATA[2 * 4]]>"));
		// The exact markup of macro b is still present, so only the macro with the matching id was
		// rewritten.
		assertTrue(page.getBodyAsString().contains(OTHER));
		assertEquals("QCM(Quick edit) replaced '2 * 3' with '2 * 4'.", page.getVersionComment());
		// The new version's update event made the listener recompute 2 * 4.
		assertEquals("8", values.getValue("3", "a"));
	}

	@Test
	public void refusesUnknownPagesUsersWhoMayNotEditAndMissingFormulas() {
		// With nobody signed in, the permission check refuses and the result is 403.
		AuthenticatedUserThreadLocal.set(null);
		assertEquals(403, put("3", "a", "1"));

		AuthenticatedUserThreadLocal.set(new ConfluenceUser());
		assertEquals(404, put("4", "a", "1"));
		// A missing formula gives 400. After all three refusals, a still reads 6, so none of them
		// saved the page.
		assertEquals(400, put("3", "a", null));
		assertEquals("6", values.getValue("3", "a"));
	}
}
