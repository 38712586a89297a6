package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Dailymotion SDK's player view, which no registry reached here serves. It loads
 * the Dailymotion embed player page, sends it commands once the page has finished loading, and
 * hands the events that the page reports through the "player" JavaScript interface to the
 * listener on the main thread. The player page itself is Dailymotion's.
 */
public class PlayerWebView extends WebView {
    public interface EventListener {
        void onEvent(Event event);
    }

    /** An event as the page reports it, such as "event=started". */
    public static class Event {
        private final String payload;

        Event(String payload) {
            this.payload = payload;
        }

        public String getPayload() {
            return payload;
        }
    }

    private EventListener eventListener;
    private List<String> pendingCommands = new ArrayList<>();

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the player of params' "video" id; the other entries become the page's parameters. */
    public void load(Map<String, String> params) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "player");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                List<String> commands = pendingCommands;
                pendingCommands = null;
                for (String command : commands) {
                    loadUrl(command);
                }
            }
        });
        Uri.Builder url = Uri.parse("https://www.dailymotion.com/embed/video/").buildUpon().appendPath(params.get("video"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("video")) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        loadUrl(url.build().toString());
    }

    /** Sends the page the quality command, holding it until the page has finished loading. */
    public void setQuality(String quality) {
        String command = "javascript:window.postMessage({command: 'quality', parameters: ['" + quality + "']}, '*')";
        if (pendingCommands != null) {
            pendingCommands.add(command);
        } else {
            loadUrl(command);
        }
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Called by the page for each player event. */
    @JavascriptInterface
    public void triggerEvent(String payload) {
        post(() -> {
            if (eventListener != null) {
                eventListener.onEvent(new Event(payload));
            }
        });
    }
}
