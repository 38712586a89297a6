/*
 * Drives MainActivityTV for both player kinds, reusing start and idle from MainActivityTest to
 * launch it with url and yt extras and to advance the main looper. The YouTube case checks three
 * things: the base64 page it loads, the tap at the view's centre once that page finishes, and the
 * 5000 ms before the loader hides. The Dailymotion case checks the quality commands sent from the
 * button and D-pad menus, and that a started event hides the loader. press imitates a remote key
 * and pick a menu choice.
 */
package com.live.mediaone;

import static com.live.mediaone.MainActivityTest.idle;
import static com.live.mediaone.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.dailymotion.android.player.sdk.PlayerWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTVTest {
    /**
     * Sends a full key press, down then up, and returns whether the activity handled the up event;
     * the tests assert that value.
     */
    private static boolean press(MainActivityTV activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Fires the click listener of the latest popup menu for each item whose title equals the given
     * text. It does nothing when no title matches, and throws a NullPointerException when no popup
     * is recorded.
     */
    private static void pick(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
    }

    @Test
    public void youTubePlaysTheBase64PageAndTapsItsCentre() {
        // yt "true" selects the YouTube path, so the quality button and the Dailymotion player
        // stay hidden.
        MainActivityTV activity = start(MainActivityTV.class, "abc", "true");
        assertEquals(View.GONE, activity.findViewById(R.id.quality).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dm_player_web_view).getVisibility());
        WebView web = activity.findViewById(R.id.weview);
        ShadowWebView shadow = shadowOf(web);
        // The page comes as base64 data, so it is decoded before its iframe source is checked for
        // the video id abc and autoplay.
        assertEquals("base64", shadow.getLastLoadData().encoding);
        assertTrue(new String(Base64.decode(shadow.getLastLoadData().data, Base64.DEFAULT))
                .contains("src=\"https://www.youtube.com/embed/abc?rel=0&modestbranding=0&autohide=0  &mute=0&showinfo=0&controls=0&autoplay=1\""));

        List<String> touches = new ArrayList<>();
        // Records each touch dispatched to the view as action@x,y.
        web.setOnTouchListener((view, event) -> touches.add(event.getAction() + "@" + event.getX() + "," + event.getY()));
        // The host's WebView takes no frame from layout: give it a TV screen's size.
        ReflectionHelpers.setField(web, "mRight", 1921);
        // With a 1921 by 1080 frame the expected tap point is 960.0, 540.0, so an odd width is
        // halved with the remainder dropped.
        ReflectionHelpers.setField(web, "mBottom", 1080);
        // Finishing the page, here with a null url, sends the down and up touches at the centre
        // and shows the view.
        shadow.getWebViewClient().onPageFinished(web, null);
        assertEquals(List.of(MotionEvent.ACTION_DOWN + "@960.0,540.0", MotionEvent.ACTION_UP + "@960.0,540.0"), touches);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The loader stays up 4999 ms after the page finishes and hides at exactly 5000 ms.
        idle(4999);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load).getVisibility());
        idle(1);
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());

        // The centre key is handled by loading a script aimed at the large play button.
        assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(shadow.getLastLoadedUrl().contains("ytp-large-play-button"));
        // On YouTube the down key is consumed but opens no quality menu.
        assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void dailymotionStartsAt380AndTheMenuSetsTheQuality() {
        // yt "false" selects the Dailymotion player for video x1.
        MainActivityTV activity = start(MainActivityTV.class, "x1", "false");
        PlayerWebView player = activity.findViewById(R.id.dm_player_web_view);
        ShadowWebView shadow = shadowOf(player);
        assertEquals("https://www.dailymotion.com/embed/video/x1", shadow.getLastLoadedUrl());
        // The initial 380 quality command is held until the player page finishes and is sent at
        // that moment.
        shadow.getWebViewClient().onPageFinished(player, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().contains("'quality', parameters: ['380']"));

        activity.findViewById(R.id.quality).performClick();
        // The quality button offers six choices.
        assertEquals(6, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        pick("720p");
        assertTrue(shadow.getLastLoadedUrl().contains("['720']"));
        // Clears the recorded popup so that, if the down key opened no menu, pick fails instead of
        // reusing the button's menu.
        ShadowPopupMenu.setLatestPopupMenu(null);
        assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        // Auto maps to the quality value default.
        pick("Auto");
        assertTrue(shadow.getLastLoadedUrl().contains("['default']"));

        ((PlayerWebView) shadow.getJavascriptInterface("player")).triggerEvent("event=started");
        // triggerEvent posts to the main thread, so idle(0) runs the listener before the loader is
        // checked.
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
    }
}
