// Stands in for the host's service of the signed-in user's permissions.
package com.atlassian.fisheye.user.permissions;

public interface CurrentUserPermissionManager
{
}
