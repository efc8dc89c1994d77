// Stands in for the host's store of per user and repository properties.
package com.atlassian.fecru.properties;

import com.atlassian.fecru.user.FecruUser;

public interface UserRepositoryPropertyManager
{
    String loadProperty(FecruUser user, String repositoryName, String name);
}
