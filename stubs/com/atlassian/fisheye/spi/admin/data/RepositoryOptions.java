// Stands in for the host's options of one repository.
package com.atlassian.fisheye.spi.admin.data;

public record RepositoryOptions(boolean isUsingDefaultsPermissions, boolean isAllowAnon, boolean isAllowLoggedUsers)
{
}
