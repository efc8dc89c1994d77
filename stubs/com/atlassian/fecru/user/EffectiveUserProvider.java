// Stands in for the host's service that tells who is signed in.
package com.atlassian.fecru.user;

public interface EffectiveUserProvider
{
    FecruUser getEffectiveUser();

    boolean isAdmin();
}
