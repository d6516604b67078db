/*
 * Runs the home screen and the More screen against a local HTTP server that answers the app-list
 * API from files on disk. Before each test the server starts and the JVM's HTTP proxy settings
 * point at it, so the app's plain-HTTP requests reach it whatever host they name. After each test
 * the proxy settings are cleared and the server stops. The tests preset or inspect the cached list
 * and its timestamp through PreferencesUtils. They then open MainActivity and check the row,
 * Homefragment's lists, the cache and the intents started.
 */
package jalrebex.textonphoto;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import appserver.AppListServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import jalrebex.textonphoto.splashdata.activity.MainActivity;
import jalrebex.textonphoto.splashdata.activity.MoreActivity;
import jalrebex.textonphoto.splashdata.fragment.Homefragment;
import jalrebex.textonphoto.splashdata.tokendata.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The more-apps row on Home and the More screen, with the app-list server on this machine. */
public class AppListTest extends AppTest {

    private static final long HOUR = 3600 * 1000;
    private HttpServer server;
    private PreferencesUtils pref;
    private Activity home;

    @Before
    public void startServer() throws Exception {
        // Started on port 0; the port actually in use is read back from the server's address
        // below.
        server = AppListServer.start(0, new File("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        pref = PreferencesUtils.getInstance(app);
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void withNoCacheFiveOfTheServersSixAppsAreFetchedStoredAndShown() throws Exception {
        RecyclerView row = openHome();
        // Waits until the first row's icon has loaded, since the request and the icon download run
        // off the main thread.
        idleUntil(() -> row.getAdapter() != null && row.getChildCount() > 0
                && ((ImageView) row.getChildAt(0).findViewById(R.id.imgIcon)).getDrawable() != null);
        // The server data holds six apps, and the home row is expected to show five of them.
        assertEquals(5, row.getAdapter().getItemCount());
        assertEquals("Photo Frames", Homefragment.listName.get(0));
        assertTrue(pref.getPrefString("splash1_json").contains("Quotes Creator"));
        assertNotEquals("", pref.getPrefString("time_of_get_app_splash"));
        // The click should open the first app's store link, read from the next started intent.
        row.getChildAt(0).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=example.app1"), nextStarted().getData());
    }

    @Test
    public void aCacheUnderSixHoursOldIsShownWithNoRequest() throws Exception {
        // The cache is one minute under six hours old, so its single entry must be shown and the
        // stamp left as written.
        String stamp = cache(apps("Cached"), 6 * HOUR - 60 * 1000);
        RecyclerView row = openHome();
        // Gives a request, if one were made, time to finish before the checks that nothing
        // changed.
        Thread.sleep(500);
        idle(0);
        assertEquals(1, row.getAdapter().getItemCount());
        assertEquals("Cached", Homefragment.listName.get(0));
        assertEquals(stamp, pref.getPrefString("time_of_get_app_splash"));
    }

    @Test
    public void aCacheSixHoursOldIsFetchedAgain() throws Exception {
        // Exactly six hours old counts as stale, so the list is fetched again and the stamp is
        // rewritten.
        String stamp = cache(apps("Cached"), 6 * HOUR);
        RecyclerView row = openHome();
        idleUntil(() -> row.getAdapter() != null);
        assertEquals(5, row.getAdapter().getItemCount());
        assertNotEquals(stamp, pref.getPrefString("time_of_get_app_splash"));
    }

    @Test
    public void leavingHomeBeforeTheListArrivesStillStoresIt() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // Replaces the handler for this path with one that holds back the answer until the home
        // screen has been destroyed.
        server.createContext("/splash_3/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = Files.readAllBytes(new File("stubs/server/data/splash_3/1").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Captures uncaught exceptions from other threads, so a crash in the request's callback
        // after the screen is gone fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // Takes the home screen through setup, pause, stop and destroy before the held
            // response is released.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            left.countDown();
            idleUntil(() -> Homefragment.listName.size() == 5);
            // Extra time for a late callback to fail after the lists are filled.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash.get());
        assertTrue(pref.getPrefString("splash1_json").contains("Quotes Creator"));
    }

    @Test
    public void anAppWithoutIconLeavesTheListUnset() {
        // An entry with no icon field, cached with age 0 so the cache counts as fresh and no
        // request is made.
        cache("{\"data\":[{\"application_name\":\"A\",\"application_link\":\"https://a\"}]}", 0);
        assertNull(openHome().getAdapter());
        assertTrue(Homefragment.listName.isEmpty());
    }

    @Test
    public void moreScreenListsTheCachedAppsAndOpensThePrivacyLink() throws Exception {
        cache(apps("One", "Two"), 0);
        openHome();
        // The overflow control on Home starts MoreActivity, and the started intent is replayed to
        // build it.
        home.findViewById(R.id.overflow).performClick();
        Activity more = Robolectric.buildActivity(MoreActivity.class, nextStarted()).setup().get();
        assertEquals(2, ((RecyclerView) more.findViewById(R.id.gridApps)).getAdapter().getItemCount());
        more.findViewById(R.id.txtPrivacy).performClick();
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://privacy.example/"), privacy.getData());
    }

    private RecyclerView openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return home.findViewById(R.id.grid_More_Apps);
    }

    private String cache(String json, long age) {
        // The stamp uses the dd-MM-yyyy HH:mm:ss pattern and is dated age milliseconds in the
        // past.
        String stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - age));
        pref.setPrefString("splash1_json", json);
        pref.setPrefString("time_of_get_app_splash", stamp);
        return stamp;
    }

    /**
     * Builds a cache body with one entry per name, each with a link and an icon, plus the privacy
     * link the More screen test expects to open.
     */
    private static String apps(String... names) throws JSONException {
        JSONArray data = new JSONArray();
        for (String name : names) {
            data.put(new JSONObject().put("application_name", name)
                    .put("application_link", "https://apps.example/" + name).put("icon", name + ".png"));
        }
        return new JSONObject().put("privacy_link", "https://privacy.example/").put("data", data).toString();
    }
}
