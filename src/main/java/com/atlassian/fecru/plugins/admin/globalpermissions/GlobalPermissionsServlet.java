/*
 * Serves the global permissions admin page on GET. A request without admin rights is sent to the
 * admin login with a return path back to this page. An admin gets an HTML page rendered from a Soy
 * template, after the page's web resources are requested and a help link is passed in as template
 * data.
 */
package com.atlassian.fecru.plugins.admin.globalpermissions;

import com.atlassian.fecru.plugins.admin.FecruAdminPlugin;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserRole;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.evbevex.crucible.util.HelpUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet runs every time a user wants to view global permission details.
 * It redirects to an admin login page in case an admin is not logged in.
 *
 */
@Named
public class GlobalPermissionsServlet extends HttpServlet
{
    private final SoyTemplateRenderer renderer;
    private final WebResourceManager webResourceManager;
    private final EffectiveUserProvider effectiveUserProvider;
    private final LoginUriProvider loginUriProvider;

    @Inject
    public GlobalPermissionsServlet(
            @ComponentImport final SoyTemplateRenderer renderer,
            @ComponentImport final WebResourceManager webResourceManager,
            @ComponentImport final EffectiveUserProvider effectiveUserProvider,
            @ComponentImport final LoginUriProvider loginUriProvider
    )
    {
        this.renderer = renderer;
        this.webResourceManager = webResourceManager;
        this.effectiveUserProvider = effectiveUserProvider;
        this.loginUriProvider = loginUriProvider;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException
    {
        // The check runs before the content type or any resource is set, so a redirected request
        // writes nothing else to the response.
        if (!effectiveUserProvider.isAdmin())
        {
            // Passing a path relative to the context lets the login page send the admin back to
            // this servlet after authenticating.
            resp.sendRedirect(loginUriProvider.getLoginUriForRole(getReturnURI(req), UserRole.ADMIN).toString());
            return;
        }

        resp.setContentType("text/html");
        // Requested before rendering so the resources for this context are available to the page
        // the template produces.
        webResourceManager.requireResourcesForContext("fecru.admin.global_permissions");

        final Map<String, Object> data = new HashMap<>();
        // The only entry in the template data; the template reads it under the key helpLink.
        data.put("helpLink", HelpUtil.getFishEyeHelpPath("fisheye.global.permissions"));

        // render the front end of the plugin
        renderer.render(resp.getWriter(), "com.atlassian.fecru.plugins.fecru-admin-plugin:backend-templates", FecruAdminPlugin.getFullTemplateName("page", "pages.global_permissions"), data);
    }

    /**
     * Strips the context path from the request URI, e.g. request URI
     * "/fecru/plugins/servlet/perms" with context path "/fecru" gives "/plugins/servlet/perms";
     * with an empty context path, substring(0) keeps the whole URI.
     */
    private URI getReturnURI(final HttpServletRequest request)
    {
        return URI.create(request.getRequestURI().substring(request.getContextPath().length()));
    }
}
