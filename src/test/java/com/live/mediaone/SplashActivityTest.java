/*
 * Runs SplashActivity against a local JSON database file, whose path each test sets through the
 * firebase.database.file system property. It checks which player screen opens after the one-second
 * delay. write wraps the given JSON under a data node, data builds that node with Dailymotion id
 * dm1, a preference and YouTube id yt1, and opened advances the looper and returns the next
 * started intent or null. cache reads the Data preferences where the splash keeps its last choice.
 */
package com.live.mediaone;

import static com.live.mediaone.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes the file before building the activity, because the listener reads it on the first
     * looper turn after being added.
     */
    private ActivityController<SplashActivity> launch(String data) throws Exception {
        write(data);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private void write(String data) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("{\"data\": " + data + "}").getBytes());
        // The property is read on every poll, so a later write redirects listeners still polling.
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static String data(String preference) {
        return "{\"dailymotion\": {\"videoId\": \"dm1\", \"preference\": \"" + preference + "\"}, \"youtube\": {\"videoId\": \"yt1\"}}";
    }

    private Intent opened(long millis) {
        idle(millis);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private SharedPreferences cache() {
        return app.getSharedPreferences("Data", Context.MODE_PRIVATE);
    }

    @Test
    public void preferenceOneOpensTheDailymotionPlayerAndCachesIt() throws Exception {
        launch(data("1"));
        // Nothing opens at 999 ms; the screen opens at exactly 1000 ms.
        assertNull(opened(999));
        Intent intent = opened(1);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dm1", intent.getStringExtra("url"));
        assertEquals("false", intent.getStringExtra("yt"));
        // The choice is cached under Url and yt in the Data preferences.
        assertEquals("dm1", cache().getString("Url", null));
        assertEquals("false", cache().getString("yt", null));
    }

    @Test
    public void anotherPreferenceOnATelevisionOpensTheTvYouTubePlayer() throws Exception {
        // On a television, a preference other than "1" picks MainActivityTV with the YouTube id.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        launch(data("2"));
        Intent intent = opened(1000);
        assertEquals(MainActivityTV.class.getName(), intent.getComponent().getClassName());
        assertEquals("yt1", intent.getStringExtra("url"));
        assertEquals("true", intent.getStringExtra("yt"));
        assertEquals("true", cache().getString("yt", null));
    }

    @Test
    public void aCacheOpensWithoutTheDatabaseAndFreshDataIsUsed() throws Exception {
        cache().edit().putString("Url", "cached").putString("yt", "true").commit();
        // The file doesn't exist, so the listener is cancelled and the splash opens from the cache
        // alone.
        System.setProperty("firebase.database.file", new File(folder.getRoot(), "missing.json").getPath());
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = opened(1000);
        assertEquals("cached", intent.getStringExtra("url"));
        assertEquals("true", intent.getStringExtra("yt"));

        // A later splash with readable data opens dm1 rather than the cached values.
        launch(data("1"));
        intent = opened(1000);
        assertEquals("dm1", intent.getStringExtra("url"));
        assertEquals("false", intent.getStringExtra("yt"));
        // No further screen opens over the next five seconds.
        assertNull(opened(5000));
    }

    @Test
    public void anEmptyDataNodeOrADestroyedSplashOpensNothing() throws Exception {
        // A data node with no children opens nothing.
        ActivityController<SplashActivity> splash = launch("{}");
        assertNull(opened(5000));
        splash.pause().stop().destroy();

        splash = launch(data("1"));
        idle(500);
        // Destroyed 500 ms in, before its delay ends, the splash opens nothing, even after the
        // file changes and the next poll reports new data.
        splash.pause().stop().destroy();
        write(data("2"));
        assertNull(opened(5000));
    }
}
