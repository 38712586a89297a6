/*
 * Checks MainActivity's two players and its info button, and supplies start and idle, which the
 * other test classes import. start builds the activity from an intent carrying the url and yt
 * extras and runs it through setup. idle advances the main looper's clock, running each task due
 * by then. The YouTube case follows the page from load to reveal and loader timeout, the
 * Dailymotion case feeds events through the page's "player" interface, and the info case follows
 * the started intent into ActivityInfo.
 */
package com.live.mediaone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dailymotion.android.player.sdk.PlayerWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both extras are strings, so yt is passed as the text "true" or "false".
     */
    static <T extends Activity> T start(Class<T> type, String url, String yt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url).putExtra("yt", yt);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Advances the paused main looper by the given milliseconds; zero runs only tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void youTubeLoadsTheEmbedAndShowsItWhenThePageFinishes() {
        MainActivity activity = start(MainActivity.class, "abc", "true");
        WebView web = activity.findViewById(R.id.weview);
        ShadowWebView shadow = shadowOf(web);
        // The embed url is built from the video id abc with branding and autohide flags.
        assertEquals("https://www.youtube.com/embed/abc/?modestbranding=1&autohide=1", shadow.getLastLoadedUrl());
        // A consent cookie for youtube.com is set before loading.
        assertEquals("cookies-state=accepted", CookieManager.getInstance().getCookie("youtube.com"));
        WebSettings settings = web.getSettings();
        assertTrue(settings.getUserAgentString().contains("SmartTV"));
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        // The view stays invisible until its page finishes.
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Finishing the page injects a script that refers to the channel logo and reveals the
        // view.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().contains("ytp-title-channel-logo"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The loader hides 5000 ms after the page finishes, not a millisecond earlier.
        idle(4999);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load).getVisibility());
        idle(1);
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void dailymotionEventsDriveTheLoader() {
        MainActivity activity = start(MainActivity.class, "x1", "false");
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.dm_player_web_view));
        assertEquals("https://www.dailymotion.com/embed/video/x1", shadow.getLastLoadedUrl());
        // Events reach the activity through the view registered as "player"; triggerEvent posts
        // each one to the main thread, hence idle(0) after each.
        PlayerWebView page = (PlayerWebView) shadow.getJavascriptInterface("player");
        View load = activity.findViewById(R.id.load);

        // An ad loading hides the loader, the ad ending shows it again, and the video starting
        // hides it.
        page.triggerEvent("event=ad_loaded&skippable=true&skipOffset=30&autoplay=true&position=preroll");
        idle(0);
        assertEquals(View.GONE, load.getVisibility());
        page.triggerEvent("event=ad_end&type=linear&position=preroll&reason=AD_STOPPED");
        idle(0);
        assertEquals(View.VISIBLE, load.getVisibility());
        page.triggerEvent("event=started");
        idle(0);
        assertEquals(View.GONE, load.getVisibility());
    }

    @Test
    public void infoOpensTheContactPage() {
        // Clicking info only records the started intent, so the test builds ActivityInfo from that
        // intent itself.
        start(MainActivity.class, "x1", "false").findViewById(R.id.info).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityInfo.class.getName(), intent.getComponent().getClassName());
        ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, intent).setup().get();
        WebView web = info.findViewById(R.id.webview);
        assertEquals("https://www.broadcaster.example/contact-us", shadowOf(web).getLastLoadedUrl());
        // ActivityInfo shows its loader while the contact page loads and hides it when the page
        // finishes.
        assertEquals(View.VISIBLE, info.findViewById(R.id.load).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, info.findViewById(R.id.load).getVisibility());
    }
}
