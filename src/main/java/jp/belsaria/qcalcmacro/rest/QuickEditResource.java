/*
 * Handles an HTTP PUT on /formula that replaces the plain-text body of one macro on a Confluence
 * page and saves the result as a new page version. modifyFormula loads the page, checks the
 * caller's edit permission, then passes the page's storage body through updateMacroDefinitions
 * with a FormulaUpdater. The updater swaps the matching macro's body and records its previous
 * text. A PageModification then carries the rewritten body and both formulas into saveNewVersion,
 * and failures at each stage become distinct HTTP error statuses.
 */
package jp.belsaria.qcalcmacro.rest;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.Modification;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.renderer.RenderContext;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Scanned
@Named
@Path("/formula")
public class QuickEditResource {
    private static final Logger LOGGER = Logger.getLogger(QuickEditResource.class);

    @ConfluenceImport
    private final PageManager pageManager;
    @ConfluenceImport
    private final XhtmlContent xhtmlContent;
    @ConfluenceImport
    private final PermissionManager permissionManager;

    @Inject
    public QuickEditResource(final PageManager pageManager, final XhtmlContent xhtmlContent,
            final PermissionManager permissionManager) {
        this.pageManager = pageManager;
        this.xhtmlContent = xhtmlContent;
        this.permissionManager = permissionManager;
    }

    @PUT
    @AnonymousAllowed
    @Produces({ "application/json" })
    public Response modifyFormula(Params params) {
        // The endpoint admits anonymous callers, so edit access rests solely on the permission
        // check for this user below.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();

        // pageId is parsed as a decimal long before any other check, so "12345" looks up page
        // 12345.
        Page page = pageManager.getPage(Long.valueOf(params.pageId));
        String macroId = params.macroId;
        String formula = params.formula;

        // The page lookup runs first, so an unknown page yields 404 even when macroId or formula
        // is missing.
        if (page == null) {
            throw new WebApplicationException(
                    Response.status(Response.Status.NOT_FOUND).entity("pageId:" + params.pageId).build());
        }
        if (macroId != null && formula != null) {
            // Permission is checked only once both fields are present, so an incomplete request
            // gets 400 whatever the caller's rights.
            if (!permissionManager.hasPermission(user, Permission.EDIT, page)) {
                throw new WebApplicationException(Response.Status.FORBIDDEN);
            }
            try {
                FormulaUpdater formulaUpdater = new FormulaUpdater(macroId, formula);

                // The updater visits each macro in the body, and the returned string is the whole
                // rewritten storage body, not yet saved.
                String newPageContent = xhtmlContent.updateMacroDefinitions(page.getBodyAsString(),
                        new DefaultConversionContext(new RenderContext()), formulaUpdater);
                // oldFormula stays null when no macro carried the requested id, and in that case
                // nothing is saved.
                if (formulaUpdater.oldFormula == null) {
                    throw new WebApplicationException(
                            Response.status(Response.Status.NOT_FOUND).entity("macroId:" + macroId).build());
                }
                PageModification pageModification = new PageModification(newPageContent, formula,
                        formulaUpdater.oldFormula);
                // Saves a new version through PageManager, which applies PageModification.modify
                // to set the new body and version comment.
                pageManager.saveNewVersion(page, pageModification, getDefaultSaveContext());

                return Response.ok().build();
            } catch (XhtmlException e) {
                LOGGER.error("Failed to modify the page.", e);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }

        throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }

    // Replaces the body of the macro with the given id and remembers its previous body.
    private static class FormulaUpdater implements MacroDefinitionUpdater {
        private String newFormula;
        private String macroId;

        /**
         * modifyFormula reads this after the update pass. If several macros share the id, every
         * one is replaced and this holds the body of the last one visited.
         */
        String oldFormula;

        FormulaUpdater(String macroId, String formula) {
            this.newFormula = formula;
            this.macroId = macroId;
            this.oldFormula = null;
        }

        @Override
        public MacroDefinition update(MacroDefinition macroDefinition) {
            // Macros without an id are left untouched, and the id comparison is an exact string
            // match.
            if (macroDefinition.getMacroId().isDefined()
                    && macroId.equals(macroDefinition.getMacroId().get().getId())) {
                oldFormula = macroDefinition.getBodyText();
                macroDefinition.setBody(new PlainTextMacroBody(newFormula));
            }

            return macroDefinition;
        }
    }

    /**
     * Stores the already rewritten body, so modify only assigns values and does not parse the page
     * again.
     */
    private static class PageModification implements Modification<Page> {
        private final String oldFormula;
        private final String newFormula;

        private final String newBody;

        PageModification(String newBody, String newFormula, String oldFormula) {
            this.newBody = newBody;
            this.oldFormula = oldFormula;
            this.newFormula = newFormula;
        }

        @Override
        public void modify(Page page) {
            page.setBodyAsString(newBody);
            // For example, replacing A1+1 with A1+2 gives the comment "QCM(Quick edit) replaced
            // 'A1+1' with 'A1+2'.", with both formulas inserted verbatim.
            page.setVersionComment(String.format("QCM(Quick edit) replaced '%s' with '%s'.", oldFormula, newFormula));
        }
    }

    /**
     * Keeps notifications and events enabled and sets the saving user as the page's last modifier.
     */
    private SaveContext getDefaultSaveContext() {
        return DefaultSaveContext.builder()
                .suppressNotifications(false)
                .updateLastModifier(true)
                .suppressEvents(false)
                .build();
    }
}
