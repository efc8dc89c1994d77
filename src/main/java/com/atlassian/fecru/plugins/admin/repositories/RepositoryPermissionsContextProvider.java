/*
 * Extends the defaults provider for a single repository's permissions page. It finds the
 * repository through the Helper in the incoming context, loads that repository's options and fills
 * the context through the shared populateContextMap with showDefaults set to true. Admins also get
 * an in-page anchor to the repository defaults tab.
 */
package com.atlassian.fecru.plugins.admin.repositories;

import static com.atlassian.fecru.plugins.admin.repositories.RepositoryPermissionsContextConstants.CONFIGURE_DEFAULTS_URL;

import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.plugin.web.helpers.Helper;
import com.atlassian.fisheye.spi.admin.data.RepositoryOptions;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RepositoryPermissionsContextProvider extends DefaultRepositoryPermissionsContextProvider
{
    /**
     * Kept here because the superclass holds its own copies in private fields.
     */
    private final RepositoryAdminService repositoryAdminService;
    private final EffectiveUserProvider effectiveUserProvider;

    @Autowired
    public RepositoryPermissionsContextProvider(
            @ComponentImport final RepositoryAdminService repositoryAdminService,
            @ComponentImport final EffectiveUserProvider effectiveUserProvider,
            @ComponentImport final UserRepositoryPropertyManager userRepositoryPropertyManager
    )
    {
        super(repositoryAdminService, effectiveUserProvider, userRepositoryPropertyManager);

        this.repositoryAdminService = repositoryAdminService;
        this.effectiveUserProvider = effectiveUserProvider;
    }

    @Override
    public Map<String, Object> getContextMap(final Map<String, Object> context)
    {
        // we only need to create this link if we are an admin
        if (effectiveUserProvider.isAdmin())
        {
            // A fragment link, so it switches to the defaults tab on the same page instead of
            // loading another page.
            context.put(CONFIGURE_DEFAULTS_URL, "#repositorydefaults-repository-default-permissions-tab");
        }

        // The context must carry a Helper under the key "helper"; the cast and the calls below
        // depend on it.
        Helper helper = (Helper) context.get("helper");

        // With no repository or no repository data, none of the repository keys are written and
        // only the admin link, if any, is added.
        if (helper.getRepository() != null && helper.getRepository().getRepositoryData() != null)
        {
            String repositoryName = helper.getRepository().getRepositoryData().getName();
            RepositoryOptions repositoryOptions = repositoryAdminService.getRepositoryOptions(repositoryName);

            boolean useDefaults = repositoryOptions.isUsingDefaultsPermissions();
            boolean allowAnonymous = repositoryOptions.isAllowAnon();
            boolean allowLoggedIn = repositoryOptions.isAllowLoggedUsers();

            // The repository's own name scopes the warning property, so a user who closes the
            // warning for one repository still sees it for others and for the defaults.
            populateContextMap(context, repositoryName, allowAnonymous, allowLoggedIn, useDefaults, true);
        }

        return context;
    }

}
