// Stands in for the host's service that includes web resources in a page.
package com.atlassian.plugin.webresource;

public interface WebResourceManager
{
    void requireResourcesForContext(String context);
}
