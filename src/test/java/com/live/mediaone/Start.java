package com.live.mediaone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts the app as its host does, with Robolectric as the host: the launcher opens SplashActivity,
 * the main looper runs past the splash delay, and the screen that the splash started opens with its
 * intent. It prints which screen opened and what each of its web views loaded, before and after its
 * pages finish. Not run by a plain `mvn test`; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("tv")) {
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            System.out.println("The splash opened nothing.");
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Opened " + type.getSimpleName() + " with url=" + intent.getStringExtra("url") + " yt=" + intent.getStringExtra("yt"));
        WebView[] views = {screen.findViewById(R.id.dm_player_web_view), screen.findViewById(R.id.weview)};
        for (WebView view : views) {
            ShadowWebView web = shadowOf(view);
            String loaded = web.getLastLoadData() == null ? web.getLastLoadedUrl()
                    : new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT)).replaceAll("(?s).*<iframe\\s+src=\"([^\"]*)\".*", "a page with the iframe $1");
            System.out.println(app.getResources().getResourceEntryName(view.getId()) + " loaded " + (loaded == null ? "nothing" : loaded));
            if (loaded != null) {
                web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        for (WebView view : views) {
            System.out.println("After its page finished, " + app.getResources().getResourceEntryName(view.getId()) + " is "
                    + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", its last load: " + shadowOf(view).getLastLoadedUrl());
        }
        System.out.println("The loader is " + (screen.findViewById(R.id.load).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
