/*
 * Builds the template context for the default repository permission settings. It reads the
 * defaults' anonymous and logged-in access flags and writes them, with the current user's
 * autosave-warning state, into the context map it is given. populateContextMap is shared with the
 * per-repository subclass, which passes a real repository name and that repository's flags. The
 * warning's closed state is a per-user repository property under a fixed key, so it is read only
 * when there is an effective user.
 */
package com.atlassian.fecru.plugins.admin.repositories;

import static com.atlassian.fecru.plugins.admin.repositories.RepositoryPermissionsContextConstants.*;

import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.admin.data.DefaultRepositoryOptions;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.web.ContextProvider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultRepositoryPermissionsContextProvider implements ContextProvider
{
    private final RepositoryAdminService repositoryAdminService;
    private final EffectiveUserProvider effectiveUserProvider;
    private final UserRepositoryPropertyManager userRepositoryPropertyManager;

    @Autowired
    public DefaultRepositoryPermissionsContextProvider(
            @ComponentImport final RepositoryAdminService repositoryAdminService,
            @ComponentImport final EffectiveUserProvider effectiveUserProvider,
            @ComponentImport final UserRepositoryPropertyManager userRepositoryPropertyManager
    )
    {
        this.repositoryAdminService = repositoryAdminService;
        this.effectiveUserProvider = effectiveUserProvider;
        this.userRepositoryPropertyManager = userRepositoryPropertyManager;
    }

    /**
     * No parameters are used, so initialisation does nothing.
     */
    @Override
    public void init(final Map<String, String> params) throws PluginParseException
    {
    }

    @Override
    public Map<String, Object> getContextMap(final Map<String, Object> context)
    {
        DefaultRepositoryOptions repositoryOptions = repositoryAdminService.getDefaultOptions();

        boolean allowAnonymous = repositoryOptions.isAllowAnon();
        boolean allowLoggedIn = repositoryOptions.isAllowLoggedUsers();

        // "~defaults" is both the value exposed as the repository name and the scope under which
        // the user's warning state is loaded; useDefaults and showDefaults are false on the
        // defaults page.
        populateContextMap(context, "~defaults", allowAnonymous, allowLoggedIn, false, false);

        // The incoming map is filled in place and returned, not copied.
        return context;
    }

    /**
     * Writes all seven repository keys into the context; repoName also scopes the autosave-warning
     * property, so closing the warning is remembered per user and per repository name.
     */
    void populateContextMap(final Map<String, Object> context, String repoName, boolean allowAnonymous,
            boolean allowLoggedIn, boolean useDefaults, boolean showDefaults)
    {
        final FecruUser user = effectiveUserProvider.getEffectiveUser();
        boolean canCloseAutosaveWarningMessage = false;
        boolean wasAutosaveWarningMessageClosed = false;
        
        // With no effective user the warning cannot be closed and, since nothing is loaded, it is
        // always shown.
        if (user != null)
        {
            canCloseAutosaveWarningMessage = true;

            // Boolean.valueOf yields true only for "true" in any case; a null or absent property
            // gives false, so a user who never closed the warning sees it.
            wasAutosaveWarningMessageClosed = Boolean.valueOf(userRepositoryPropertyManager.loadProperty(user, repoName, AUTOSAVE_WARNING_MESSAGED_CLOSED_PROPERTY_NAME));
        }

        context.put(REPOSITORY_NAME, repoName);
        context.put(SHOW_DEFAULTS, showDefaults);
        context.put(CAN_CLOSE_AUTOSAVE_WARNING_MESSAGE, canCloseAutosaveWarningMessage);
        context.put(SHOW_AUTOSAVE_WARNING_MESSAGE, !wasAutosaveWarningMessageClosed);
        context.put(USE_DEFAULTS, useDefaults);
        context.put(ALLOW_ANONYMOUS, allowAnonymous);
        context.put(ALLOW_LOGGED_IN, allowLoggedIn);
    }
}
