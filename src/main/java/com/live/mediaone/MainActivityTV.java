/*
 * Plays the live video on television devices, driven by the same "url" and "yt" extras as the
 * phone screen. "true" loads a generated HTML page that embeds a YouTube iframe with autoplay and
 * no controls, then sends a synthetic centre tap to start it. "false" loads the id into the
 * Dailymotion player and sets dailymotionMode to 1. dispatchKeyEvent maps remote keys: centre
 * clicks the YouTube play button, and down opens the quality menu only in Dailymotion mode.
 * Quality picks go to the Dailymotion player with the letter p stripped.
 */
package com.live.mediaone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dailymotion.android.player.sdk.PlayerWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainActivityTV extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {
    PlayerWebView playerWebView;
    WebView webView;
    LottieAnimationView load;
    ImageButton quality;
    String youtubePage;
    /**
     * Set to 1 only by the "false" branch of onCreate; it stays 0 for YouTube or an unrecognised
     * extra, and dispatchKeyEvent reads it to allow the quality menu.
     */
    int dailymotionMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tv);
        quality = findViewById(R.id.quality);
        // The Dailymotion view is looked up here as well because youtube hides it.
        playerWebView = findViewById(R.id.dm_player_web_view);
        load = findViewById(R.id.load);
        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        String yt = getIntent().getStringExtra("yt");
        // Unlike the phone screen, a value other than "true" or "false" loads neither player.
        if (yt.equals("true")) {
            youtube(url);
        } else if (yt.equals("false")) {
            dailymotionMode = 1;
            dailymotion(url);
        }
    }

    public void dailymotion(String videoId) {
        // The YouTube WebView is hidden so only the Dailymotion player is visible.
        webView = findViewById(R.id.weview);
        webView.setVisibility(View.GONE);
        playerWebView = findViewById(R.id.dm_player_web_view);

        Map<String, String> customParams = new HashMap<>();
        customParams.put("video", videoId);
        playerWebView.load(customParams);
        // A starting quality is requested right after load; the menu can change it later.
        playerWebView.setQuality("380");

        // Clicking the quality button shows the same menu that dropdown builds for the D-pad.
        quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), quality);
                popupMenu.getMenuInflater().inflate(R.menu.drop_down_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Titles become quality values by removing every "p": "720p" gives "720",
                        // and "Auto", which has no p, is mapped to "default".
                        String str = String.valueOf(menuItem.getTitle()).replace("p", "");
                        if (str.equals("Auto")) {
                            str = "default";
                        }
                        playerWebView.setQuality(str);
                        return true;
                    }

                });
                popupMenu.show();
            }
        });
        // Same overlay rules as the phone player: exact payload matches hide it when the preroll
        // loads or playback starts, and show it when the preroll stops.
        playerWebView.setEventListener((event) -> {
            if (Objects.equals(event.getPayload(), "event=ad_loaded&skippable=true&skipOffset=30&autoplay=true&position=preroll")) {
                load.setVisibility(View.GONE);
            }
            if (Objects.equals(event.getPayload(), "event=ad_end&type=linear&position=preroll&reason=AD_STOPPED")) {
                load.setVisibility(View.VISIBLE);

            }

            if (Objects.equals(event.getPayload(), "event=started")) {

                load.setVisibility(View.GONE);

            }

        });

    }

    public void youtube(String videoId) {
        youtubePage = "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "\n" +
                "<head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "\n" +
                "\n" +
                "<div>\n" +
                "\n" +
                "  <iframe\n" +
                "          src=\"https://www.youtube.com/embed/" + videoId + "?rel=0&modestbranding=0&autohide=0  &mute=0&showinfo=0&controls=0&autoplay=1\"\n" +
                "          frameborder=\"0\" allowfullscreen\n" +
                "          style=\"overflow:hidden;overflow-x:hidden;overflow-y:hidden;height:100%;width:100%;position:absolute;top:0px;left:0px;right:0px;bottom:0px\"\n" +
                "          height=\"100%\" width=\"100%\"></iframe>\n" +
                "\n" +
                "</div>\n" +
                "\n" +
                "</body>\n" +
                "\n" +
                "</html>";

        // The quality button and the Dailymotion view are hidden because quality changes only
        // reach the Dailymotion player.
        load.setVisibility(View.VISIBLE);
        quality.setVisibility(View.GONE);
        playerWebView.setVisibility(View.GONE);
        webView = findViewById(R.id.weview);
        webView.setBackgroundColor(Color.parseColor("#02315d"));

        // The cookies are cleared, set and persisted the same way as on the phone screen, before
        // the page is loaded.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("youtube.com", "cookies-state=accepted");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        final String mimeType = "text/html";
        final String encoding = "base64";
        // The HTML is Base64-encoded without padding, and the "base64" encoding argument tells
        // loadData to decode it, so the markup is never read as URL-encoded text.
        String html = Base64.encodeToString(youtubePage.getBytes(), Base64.NO_PADDING);
        webView.loadData(html, mimeType, encoding);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) QtWebEngine/5.2.1 Chr0me/38.0.2125.122 Safari/537.36 LG Browser/8.00.00(LGE; 60UH6550-UB; 03.00.15; 1; DTV_W16N); webOS.TV-2016; LG NetCast.TV-2013 Compatible (LGE, 60UH6550-UB, wireless)");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // After the page loads, play() taps the centre, the view is shown, and the overlay
            // hides five seconds later.
            public void onPageFinished(WebView view, String url) {
                play();
                webView.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
    }

    // Simulates a tap in the middle of the player to start playback
    public void play() {
        // The centre is computed with integer division before the conversion to float, so a
        // 1920x1080 view gives (960, 540) and a width of 1921 also gives 960. The view needs its
        // size when this runs; at size 0 the tap lands at the origin.
        float centerX = webView.getWidth() / 2;
        float centerY = webView.getHeight() / 2;

        // Both events share the same down time, and the up event's time is 200 ms later, so the
        // pair forms one short tap at a single point.
        final MotionEvent press = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, centerX, centerY, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
        final MotionEvent release = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 200, MotionEvent.ACTION_UP, centerX, centerY, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
        // Down is dispatched before up, in the order the view needs to see a complete tap.
        webView.dispatchTouchEvent(press);
        webView.dispatchTouchEvent(release);
    }

    /**
     * Builds the quality menu anchored to the quality button and shows it; dispatchKeyEvent calls
     * it on D-pad down in Dailymotion mode.
     */
    public void dropdown() {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), quality);
        popupMenu.getMenuInflater().inflate(R.menu.drop_down_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                String str = String.valueOf(menuItem.getTitle()).replace("p", "");
                if (str.equals("Auto")) {
                    str = "default";
                }
                playerWebView.setQuality(str);
                return true;
            }

        });
        popupMenu.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of DPAD_CENTER is handled here: it injects a click on the first large
        // play button in webView's page and consumes the event in either mode. The key-down still
        // goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-large-play-button ytp-button')[0].click(); })()");
            return true;
        }
        // The key-up of DPAD_DOWN is always consumed, so it never reaches the default focus
        // handling, and it opens the menu only when dailymotionMode is 1.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
            if (dailymotionMode == 1) {
                dropdown();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Returns false without acting; the popup menus use their own listeners.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
