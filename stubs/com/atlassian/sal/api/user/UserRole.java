// Stands in for the host's user roles.
package com.atlassian.sal.api.user;

public enum UserRole
{
    ADMIN
}
