// Stands in for the host's soy template renderer.
package com.atlassian.soy.renderer;

import java.io.IOException;
import java.util.Map;

public interface SoyTemplateRenderer
{
    void render(Appendable out, String completeModuleKey, String templateName, Map<String, Object> data) throws IOException;
}
