// Example host, a stand-in for Confluence: creates the plug-in's classes, joins them as Confluence
// does, and drives them through one page's life (create, view, quick edit, remove).
// Arguments: a storage-format body file [macro id, new formula].
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fugue.Option;
import com.atlassian.renderer.RenderContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.ws.rs.WebApplicationException;

import jp.belsaria.qcalcmacro.CalcMacro;
import jp.belsaria.qcalcmacro.CalculatedValueEntity;
import jp.belsaria.qcalcmacro.EventListener;
import jp.belsaria.qcalcmacro.ScriptComponentImpl;
import jp.belsaria.qcalcmacro.ValueComponent;
import jp.belsaria.qcalcmacro.ValueComponentImpl;
import jp.belsaria.qcalcmacro.rest.Params;
import jp.belsaria.qcalcmacro.rest.QuickEditResource;

public class ConfluenceHost {

	public static void main(String[] args) throws Exception {
		ValueComponent valueComponent = new ValueComponentImpl(
				new ActiveObjects("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1", CalculatedValueEntity.class));
		EventPublisher eventPublisher = new EventPublisher();
		// No licence is installed here.
		new EventListener(eventPublisher, valueComponent, new ScriptComponentImpl(), () -> Option.none())
				.afterPropertiesSet();
		CalcMacro calcMacro = new CalcMacro(valueComponent);
		PageManager pageManager = new PageManager(eventPublisher);
		XhtmlContent xhtmlContent = new XhtmlContent();
		QuickEditResource quickEdit = new QuickEditResource(pageManager, xhtmlContent, new PermissionManager());

		Page page = new Page(1, new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
		// With no licence installed, as in the listener tests, every value stored on this create
		// event reads "License Error".
		pageManager.saveContentEntity(page, DefaultSaveContext.builder().build());
		printView("created", page, calcMacro, xhtmlContent);

		if (args.length > 2) {
			AuthenticatedUserThreadLocal.set(new ConfluenceUser());
			Params params = new Params();
			params.pageId = page.getIdAsString();
			params.macroId = args[1];
			params.formula = args[2];
			try {
				System.out.println("PUT /rest/qcalcmacro/1.0/formula: " + quickEdit.modifyFormula(params).getStatus());
			} catch (WebApplicationException e) {
				System.out.println("PUT /rest/qcalcmacro/1.0/formula: " + e.getResponse().getStatus());
			}
			System.out.println("version comment: " + page.getVersionComment());
			printView("quick edit", page, calcMacro, xhtmlContent);
		}

		pageManager.removeContentEntity(page);
		printView("removed", page, calcMacro, xhtmlContent);
	}

	// Renders every calc macro of the page's body as a page view does.
	private static void printView(String title, Page page, CalcMacro calcMacro, XhtmlContent xhtmlContent)
			throws XhtmlException {
		System.out.println("-- " + title);
		// The update call is used only to reach each macro. The updater returns every definition
		// unchanged and the returned storage is discarded, whereas Confluence renders a page view
		// through its own renderer.
		xhtmlContent.updateMacroDefinitions(page.getBodyAsString(), null, definition -> {
			if ("qron-calc-macro".equals(definition.getName())) {
				DefaultConversionContext context = new DefaultConversionContext(new RenderContext());
				context.setProperty("macroDefinition", definition);
				context.setEntity(page);
				try {
					System.out.println(calcMacro.execute(Collections.emptyMap(), definition.getBodyText(), context));
				} catch (MacroExecutionException e) {
					throw new IllegalStateException(e);
				}
			}
			return definition;
		});
	}
}
