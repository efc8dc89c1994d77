// Stands in for the host application: from one settings file it serves the host's services, creates the
// plug-in's components from their own annotations, serves the plug-in's servlets and calls its context providers.
package host;

import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.plugin.web.helpers.Helper;
import com.atlassian.fisheye.spi.admin.data.DefaultRepositoryOptions;
import com.atlassian.fisheye.spi.admin.data.RepositoryOptions;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserRole;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.template.soy.SoyFileSet;
import com.google.template.soy.jbcsrc.api.SoySauce;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginHost implements EffectiveUserProvider, UserRepositoryPropertyManager, RepositoryAdminService,
        LoginUriProvider, WebResourceManager, SoyTemplateRenderer, CurrentUserPermissionManager
{
    final Properties settings;
    private final Element descriptor;
    private final AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
    private final Map<String, SoySauce> templates = new ConcurrentHashMap<>();

    PluginHost(final Properties settings) throws Exception
    {
        this.settings = settings;
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(resource("atlassian-plugin.xml").toString()).getDocumentElement();
    }

    public static void main(final String[] args) throws Exception
    {
        final Properties settings = new Properties();
        try (Reader in = new FileReader(args[0]))
        {
            settings.load(in);
        }
        new PluginHost(settings).start().join();
    }

    Server start() throws Exception
    {
        spring.registerBean(PluginHost.class, () -> this);
        spring.scan("com.atlassian.fecru.plugins.admin");
        spring.refresh();

        final ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(settings.getProperty("contextPath"));
        for (final Element servlet : elements(descriptor, "servlet"))
        {
            final Servlet bean = (Servlet) spring.getBean(Class.forName(servlet.getAttribute("class")));
            handler.addServlet(new ServletHolder(bean),
                    "/plugins/servlet" + elements(servlet, "url-pattern").get(0).getTextContent());
        }
        final Server server = new Server(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("port"))));
        server.setHandler(handler);
        server.start();

        System.out.println("Default repository permissions: "
                + new TreeMap<>(context("defaultRepositoryPermissionsContextProvider", new HashMap<>())));
        for (final String name : settings.getProperty("repositories", "").split(","))
        {
            if (!name.isEmpty())
            {
                System.out.println("Permissions of repository " + name + ": "
                        + new TreeMap<>(repositoryContext(new Helper.RepositoryData(name))));
            }
        }
        return server;
    }

    /**
     * Does a page's part: hands the page's context to the context provider bean of the given name.
     */
    Map<String, Object> context(final String providerBean, final Map<String, Object> page)
    {
        final ContextProvider provider = spring.getBean(providerBean, ContextProvider.class);
        // init runs on every call here and always gets an empty map, whereas the plug-in framework
        // passes the param values given for the provider in the plug-in descriptor.
        provider.init(new HashMap<>());
        return provider.getContextMap(page);
    }

    /**
     * Does a repository page's part: its context holds the page's Helper under "helper".
     */
    Map<String, Object> repositoryContext(final Helper.RepositoryData data)
    {
        final Map<String, Object> page = new HashMap<>();
        page.put("helper", new Helper(new Helper.Repository(data)));
        return context("repositoryPermissionsContextProvider", page);
    }

    @Override
    public FecruUser getEffectiveUser()
    {
        final String user = settings.getProperty("user");
        return user == null ? null : new FecruUser(user);
    }

    @Override
    public boolean isAdmin()
    {
        return flag("admin");
    }

    @Override
    public String loadProperty(final FecruUser user, final String repositoryName, final String name)
    {
        return settings.getProperty("property." + user.userName() + "." + repositoryName + "." + name);
    }

    @Override
    public DefaultRepositoryOptions getDefaultOptions()
    {
        return new DefaultRepositoryOptions(flag("defaults.allowAnon"), flag("defaults.allowLoggedUsers"));
    }

    @Override
    public RepositoryOptions getRepositoryOptions(final String name)
    {
        return new RepositoryOptions(flag(name + ".usingDefaultsPermissions"), flag(name + ".allowAnon"),
                flag(name + ".allowLoggedUsers"));
    }

    @Override
    public URI getLoginUriForRole(final URI returnUri, final UserRole role)
    {
        return URI.create(settings.getProperty("contextPath") + "/login?role=" + role + "&returnUrl="
                + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }

    @Override
    public void requireResourcesForContext(final String context)
    {
        // Only prints the context, unlike the real WebResourceManager, which adds that context's
        // resources to the page being rendered.
        System.out.println("Web resources required for context " + context);
    }

    @Override
    public void render(final Appendable out, final String completeModuleKey, final String templateName,
            final Map<String, Object> data) throws IOException
    {
        templates.computeIfAbsent(completeModuleKey, this::compile).renderTemplate(templateName).setData(data).renderHtml(out);
    }

    /**
     * Compiles the soy resources of the web-resource that the complete module key names.
     */
    private SoySauce compile(final String completeModuleKey)
    {
        final String[] key = completeModuleKey.split(":");
        final SoyFileSet.Builder files = SoyFileSet.builder();
        for (final Element webResource : elements(descriptor, "web-resource"))
        {
            if (descriptor.getAttribute("key").equals(key[0]) && webResource.getAttribute("key").equals(key[1]))
            {
                for (final Element resource : elements(webResource, "resource"))
                {
                    if (resource.getAttribute("type").equals("soy"))
                    {
                        files.add(resource(resource.getAttribute("location")));
                    }
                }
            }
        }
        return files.build().compileTemplates();
    }

    private boolean flag(final String name)
    {
        return Boolean.parseBoolean(settings.getProperty(name));
    }

    private static URL resource(final String name)
    {
        return PluginHost.class.getClassLoader().getResource(name);
    }

    private static List<Element> elements(final Element parent, final String tag)
    {
        final NodeList nodes = parent.getElementsByTagName(tag);
        return IntStream.range(0, nodes.getLength()).mapToObj(i -> (Element) nodes.item(i)).toList();
    }
}
