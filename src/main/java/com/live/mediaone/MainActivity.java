/*
 * Plays one live video on phones, chosen by two intent extras from the splash screen: "url"
 * carries a video id and "yt" picks the player. The exact text "true" embeds the id from YouTube
 * in a plain WebView; any other value loads it into the Dailymotion player view. Both paths share
 * the Lottie loading overlay, which each player hides once it reports or is assumed to reach
 * playback. The info button opens ActivityInfo.
 */
package com.live.mediaone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dailymotion.android.player.sdk.PlayerWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener {

    PlayerWebView playerWebView;
    WebView webView;
    LottieAnimationView load;
    ImageView info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        load = findViewById(R.id.load);
        info = findViewById(R.id.info);
        String yt = getIntent().getStringExtra("yt");
        // Only the exact string "true" selects YouTube; "false" or any other text falls through to
        // Dailymotion.
        if (yt.equals("true")){
            youtube(url);
        }
        else {
            dailymotion(url);
        }
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,ActivityInfo.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Passes the id to the Dailymotion player through its parameter map, then drives the loading
     * overlay from player events. The overlay is hidden when the preroll ad loads, shown again
     * when that ad stops, and hidden for good when the main video reports started.
     */
    public void dailymotion(String videoId) {
        playerWebView = findViewById(R.id.dm_player_web_view);
        Map<String, String> customParams = new HashMap<>();
        customParams.put("video", videoId);
        playerWebView.load(customParams);
        playerWebView.setEventListener((event) -> {
            // Payloads are compared as whole strings, so an ad with other skip settings, position
            // or end reason leaves the overlay as it is.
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
        load.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.weview);
        webView.setBackgroundColor(Color.parseColor("#02315d"));
        String url = "https://www.youtube.com/embed/" + videoId + "/"+"?modestbranding=1&autohide=1";
        // Session cookies are cleared and a consent cookie is set for youtube.com, then written
        // out with flush on Lollipop and later or synced through CookieSyncManager on older
        // versions, before the page load starts.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("youtube.com", "cookies-state=accepted");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        webView.loadUrl(url);
        // A fixed user-agent string replaces the default one, and JavaScript must stay enabled for
        // the javascript: URLs injected in onPageFinished to run.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) QtWebEngine/5.2.1 Chr0me/38.0.2125.122 Safari/537.36 LG Browser/8.00.00(LGE; 60UH6550-UB; 03.00.15; 1; DTV_W16N); webOS.TV-2016; LG NetCast.TV-2013 Compatible (LGE, 60UH6550-UB, wireless)");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Each javascript: URL runs on the loaded page: the first clicks the large play
                // button, the others hide the title, share and channel-logo elements. Each acts
                // only on the first element with that class list.
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-large-play-button ytp-button')[0].click(); })()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-chrome-top ytp-show-cards-title')[0].style.display = 'none'})()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-share-button ytp-share-button-visible ytp-show-share-title')[0].style.display = 'none'})()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-title-link yt-uix-sessionlink')[0].style.display = 'none'})()");
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-title-channel-logo')[0].style.display = 'none'})()");
                webView.setVisibility(View.VISIBLE);
                // The overlay is removed five seconds after the page finishes, so the injected
                // click has that long to start playback behind it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Does nothing and returns false, leaving the item unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

}
