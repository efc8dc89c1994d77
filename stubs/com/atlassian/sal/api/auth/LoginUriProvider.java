// Stands in for the host's service of login addresses.
package com.atlassian.sal.api.auth;

import com.atlassian.sal.api.user.UserRole;

import java.net.URI;

public interface LoginUriProvider
{
    URI getLoginUriForRole(URI returnUri, UserRole role);
}
