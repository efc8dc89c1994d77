// Stands in for the host's exception for a plug-in module that can't be set up.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException
{
}
