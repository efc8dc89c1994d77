// Stands in for the host's service of repository options.
package com.atlassian.fisheye.spi.admin.services;

import com.atlassian.fisheye.spi.admin.data.DefaultRepositoryOptions;
import com.atlassian.fisheye.spi.admin.data.RepositoryOptions;

public interface RepositoryAdminService
{
    DefaultRepositoryOptions getDefaultOptions();

    RepositoryOptions getRepositoryOptions(String name);
}
