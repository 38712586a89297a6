/*
 * Picks which live stream to play and opens the player screen suited to the device. The UI mode
 * selects MainActivityTV on televisions and MainActivity otherwise. The stream id and source flag
 * come from the Realtime Database "data" node and are cached in the "Data" preferences. A cached
 * id schedules the launch after one second without waiting for the database, while fresh values
 * still update the fields and the cache. postTask sends Url and yt as extras and finishes the
 * splash.
 */
package com.live.mediaone;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    /**
     * The handler is created during field initialisation on the main thread, so postTask runs on
     * the UI thread.
     */
    Handler handler=new Handler();
    private static final long delayTime = 1000;
    private Context context;
    /**
     * Url and yt are the extras that postTask sends; yt holds "true" or "false" as text.
     */
    String yt="false",Url;
    DatabaseReference reff;
    ValueEventListener listener;
    boolean tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv=true;

        } else {
            tv=false;
        }

    getdata();
    context=this;


    }
    @Override
    protected void onDestroy() {
        // Cancels a pending launch and stops listening, so a destroyed splash never starts the player.
        handler.removeCallbacks(postTask);
        reff.removeEventListener(listener);
        super.onDestroy();
    }

    public void getdata(){
        // The flag is copied into finalCached so the listener does not post a second launch when
        // the cache has already scheduled one.
        boolean cached=false;
        SharedPreferences shrd=getSharedPreferences("Data", Context.MODE_PRIVATE);
        String cachedUrl = shrd.getString("Url", "");
        String cachedYt = shrd.getString("yt", "");
        // Only a non-empty cached id counts; on a first run nothing is posted until the database
        // answers.
        if (!cachedUrl.isEmpty()){
            Url=cachedUrl;
            yt=cachedYt;
            cached=true;
            handler.postDelayed(postTask, delayTime);
        }
        reff = FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID-default-rtdb.asia-southeast1.firebasedatabase.app").getReference().child("data");
      // Disk persistence is enabled on the default database instance, and the node is kept synced.
      FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        reff.keepSynced(true);
       boolean finalCached=cached;
        // The listener fires on every change. Each call rewrites Url, yt and the cache, and when
        // no cache existed it posts postTask again.
        listener = reff.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A node with no children is ignored; otherwise all three values must exist, or
                // requireNonNull throws.
                if (dataSnapshot.getChildrenCount() > 0) {
                    String dailymotionId = Objects.requireNonNull(dataSnapshot.child("dailymotion").child("videoId").getValue()).toString();
                    String preference = Objects.requireNonNull(dataSnapshot.child("dailymotion").child("preference").getValue()).toString();
                    String youtubeId = Objects.requireNonNull(dataSnapshot.child("youtube").child("videoId").getValue()).toString();
                    // A preference of "1" selects Dailymotion and any other value selects YouTube;
                    // for example, preference 1 with videoId x sets Url to x and yt to "false".
                    if (preference.equals("1")) {
                        Url=dailymotionId;
                        yt="false";
                        SharedPreferences shrd=getSharedPreferences("Data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shrd.edit();
                        editor.putString("Url",dailymotionId);
                        editor.putString("yt","false");
                        editor.apply();
                        if (!finalCached) {
                            handler.postDelayed(postTask, delayTime);
                        }
                    } else {
                        Url=youtubeId;
                        yt="true";
                        SharedPreferences shrd=getSharedPreferences("Data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shrd.edit();
                        editor.putString("Url",youtubeId);
                        editor.putString("yt","true");
                        editor.apply();
                        if (!finalCached) {
                            handler.postDelayed(postTask, delayTime);
                        }
                    }
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Url and yt are read when the task runs, so an update that arrives within the one-second
     * delay replaces the cached values used for the launch.
     */
    Runnable postTask = new Runnable() {
        @Override
        public void run() {
            if (tv){
                Intent intent=new Intent(SplashActivity.this,MainActivityTV.class);
                intent.putExtra("url",Url);
                intent.putExtra("yt",yt);
                startActivity(intent);
            }else {
                Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                intent.putExtra("url",Url);
                intent.putExtra("yt",yt);
                startActivity(intent);
            }
            // Finishing removes the splash, so Back from the player does not return to it.
            finish();
        }
    };



}
