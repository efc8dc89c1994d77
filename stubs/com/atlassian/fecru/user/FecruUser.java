// Stands in for the host's user.
package com.atlassian.fecru.user;

public record FecruUser(String userName)
{
}
