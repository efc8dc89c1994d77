package com.atlassian.fecru.plugins.admin;

/**
 * The plug-in's soy templates all lie under one namespace root.
 */
public class FecruAdminPlugin
{
    private static final String TEMPLATE_NAMESPACE_ROOT = "fecru.admin";

    public static String getFullTemplateName(final String templateName, final String namespace)
    {
        return TEMPLATE_NAMESPACE_ROOT + "." + namespace + "." + templateName;
    }
}
