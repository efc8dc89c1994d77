// Stands in for the host's helper of a repository's page.
package com.atlassian.fisheye.plugin.web.helpers;

public record Helper(Repository getRepository)
{
    public record Repository(RepositoryData getRepositoryData)
    {
    }

    public record RepositoryData(String getName)
    {
    }
}
