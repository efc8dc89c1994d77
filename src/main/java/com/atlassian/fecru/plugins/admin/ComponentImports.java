/*
 * Declares a Spring component whose constructor takes a CurrentUserPermissionManager marked with
 * @ComponentImport and ignores it, so the scanner imports that service for the plugin.
 */
package com.atlassian.fecru.plugins.admin;

import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComponentImports
{
    @Autowired
    public ComponentImports(@ComponentImport CurrentUserPermissionManager currentUserPermissionManager)
    {
    }
}
