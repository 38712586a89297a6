/*
 * Shows a web page in a WebView with JavaScript enabled and keeps the Lottie loading animation on
 * screen until the page finishes; MainActivity opens it from its info button.
 */
package com.live.mediaone;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

public class ActivityInfo extends AppCompatActivity {
    LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        WebView webView = findViewById(R.id.webview);
        lottieAnimationView =findViewById(R.id.load);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("https://www.broadcaster.example/contact-us");
        // The client is attached after loadUrl has been called; loading runs asynchronously, so
        // onPageFinished still fires and hides the animation on each finished page.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                lottieAnimationView.setVisibility(View.GONE);
            }
        });
        }
}
