/*
 * Context keys shared by the repository permission providers and the templates that read their
 * maps, plus the user property name under which the closed state of the autosave warning is
 * stored.
 */
package com.atlassian.fecru.plugins.admin.repositories;

public interface RepositoryPermissionsContextConstants
{
    String REPOSITORY_NAME = "repositoryName";
    String USE_DEFAULTS = "useDefaults";
    String ALLOW_ANONYMOUS = "allowAnonymous";
    String ALLOW_LOGGED_IN = "allowLoggedIn";
    String SHOW_DEFAULTS = "showDefaults";
    String SHOW_AUTOSAVE_WARNING_MESSAGE = "showAutosaveWarningMessage";
    /**
     * Put into the context only by the per-repository provider, and only for admins.
     */
    String CONFIGURE_DEFAULTS_URL = "configureDefaultsUrl";
    String CAN_CLOSE_AUTOSAVE_WARNING_MESSAGE = "canCloseAutosaveWarningMessage";
    String AUTOSAVE_WARNING_MESSAGED_CLOSED_PROPERTY_NAME = "repositoryPermissionsAutosaveWarningMessagedClosed";
}
