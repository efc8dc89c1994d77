/*
 * Drives the stub host end to end: one host is started once on a free port with settings parsed
 * from SETTINGS, and each test resets those settings before changing single keys. The servlet test
 * goes over real HTTP, while the context tests call the named context providers through the host
 * and compare the whole returned map. The expected maps follow from SETTINGS, where keys left
 * unset read as false through the host's flag parsing; for example, defaults.allowLoggedUsers is
 * unset, so allowLoggedIn is false.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.fisheye.plugin.web.helpers.Helper;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PluginHostTest
{
    /**
     * port=0 lets the server pick a free port, and repository a uses the defaults and allows
     * signed-in users, while a.allowAnon and defaults.allowLoggedUsers stay unset and so read as
     * false.
     */
    private static final String SETTINGS = "port=0\ncontextPath=/ctx\nuser=alice\nadmin=true\ndefaults.allowAnon=true\n"
            + "a.usingDefaultsPermissions=true\na.allowLoggedUsers=true\n";
    /**
     * The key that the host's loadProperty builds for user alice, repository a and the
     * closed-message property: property, user, repository and name joined by dots.
     */
    private static final String CLOSED = "property.alice.a.repositoryPermissionsAutosaveWarningMessagedClosed";
    private static final String URL = "#repositorydefaults-repository-default-permissions-tab";
    private static PluginHost host;
    private static String page;

    @BeforeAll
    static void start() throws Exception
    {
        host = new PluginHost(new Properties());
        // Loaded before start, which reads port and contextPath.
        host.settings.load(new StringReader(SETTINGS));
        page = host.start().getURI() + "/plugins/servlet/admin/global-permissions";
    }

    @BeforeEach
    void settings() throws Exception
    {
        // Tests change or remove keys on the one shared host, so each test begins from SETTINGS
        // again, and clear also drops any key a test added.
        host.settings.clear();
        host.settings.load(new StringReader(SETTINGS));
    }

    @Test
    void adminSeesThePageAndOthersAreSentToTheAdminLogin() throws Exception
    {
        HttpResponse<String> response = get(page);
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("<title>Global permissions</title>"));
        assertTrue(response.body().contains("<a href=\"/help/fisheye.global.permissions.html\">Help</a>"));

        host.settings.setProperty("admin", "false");
        response = get(page + "?tab=1");
        // The default HttpClient follows no redirects, so the 302 itself is seen; the expected
        // return URL is URL-encoded and holds neither the tab query nor the context path.
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").orElseThrow()
                .endsWith("/ctx/login?role=ADMIN&returnUrl=%2Fplugins%2Fservlet%2Fadmin%2Fglobal-permissions"));
    }

    @Test
    void defaultsContext()
    {
        assertEquals(Map.of("repositoryName", "~defaults", "showDefaults", false, "useDefaults", false,
                "allowAnonymous", true, "allowLoggedIn", false, "canCloseAutosaveWarningMessage", true,
                "showAutosaveWarningMessage", true),
                host.context("defaultRepositoryPermissionsContextProvider", new HashMap<>()));
    }

    @Test
    void repositoryContextLinksTheDefaultsForAdminsOnly()
    {
        final Map<String, Object> context = host.repositoryContext(new Helper.RepositoryData("a"));
        // The helper is the page's own object passed through, so dropping it leaves only what the
        // provider added.
        context.remove("helper");
        assertEquals(Map.of("repositoryName", "a", "showDefaults", true, "useDefaults", true, "allowAnonymous", false,
                "allowLoggedIn", true, "canCloseAutosaveWarningMessage", true, "showAutosaveWarningMessage", true,
                "configureDefaultsUrl", URL), context);

        host.settings.setProperty("admin", "false");
        assertFalse(host.repositoryContext(new Helper.RepositoryData("a")).containsKey("configureDefaultsUrl"));
    }

    @Test
    void autosaveWarningIsClosedOnlyByTrueAndOnlyForSomeoneSignedIn()
    {
        // TRUE in capitals still counts as closed, while yes does not.
        host.settings.setProperty(CLOSED, "TRUE");
        assertEquals(false, host.repositoryContext(new Helper.RepositoryData("a")).get("showAutosaveWarningMessage"));

        host.settings.setProperty(CLOSED, "yes");
        assertEquals(true, host.repositoryContext(new Helper.RepositoryData("a")).get("showAutosaveWarningMessage"));

        host.settings.setProperty(CLOSED, "true");
        // Without a signed-in user, the stored true no longer hides the message.
        host.settings.remove("user");
        final Map<String, Object> context = host.repositoryContext(new Helper.RepositoryData("a"));
        assertEquals(false, context.get("canCloseAutosaveWarningMessage"));
        assertEquals(true, context.get("showAutosaveWarningMessage"));
    }

    @Test
    void helperWithoutRepositoryDataGivesOnlyTheAdminLink()
    {
        final Map<String, Object> context = host.repositoryContext(null);
        context.remove("helper");
        assertEquals(Map.of("configureDefaultsUrl", URL), context);
    }

    private static HttpResponse<String> get(final String uri) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(uri)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
