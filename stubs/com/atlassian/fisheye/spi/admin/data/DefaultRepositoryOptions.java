// Stands in for the host's default repository options.
package com.atlassian.fisheye.spi.admin.data;

public record DefaultRepositoryOptions(boolean isAllowAnon, boolean isAllowLoggedUsers)
{
}
