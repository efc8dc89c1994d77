// Stands in for the host's help links.
package com.evbevex.crucible.util;

public class HelpUtil
{
    public static String getFishEyeHelpPath(final String key)
    {
        return "/help/" + key + ".html";
    }
}
