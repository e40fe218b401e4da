/*
 * Splash screen that shows the app version and, after two seconds, hands over to MainActivity.
 * Launched with action "URL_ACTIVITY" and a url extra, it opens the url instead and closes itself.
 * Launched with "TEXT_ACTIVITY", it passes the "text" extra on to MainActivity as
 * "notification_text".
 */
package com.quarivio.pedalcommander;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StartupActivity extends AppCompatActivity {
    /**
     * Stays null unless launched with TEXT_ACTIVITY, and is passed to MainActivity even when null.
     */
    public String notificationText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getAction().equals("URL_ACTIVITY")) {
            String url = getIntent().getExtras().getString("url");
            // Without a url, the normal splash path continues.
            if (url != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return;
            }
        }
        else if (getIntent().getAction().equals("TEXT_ACTIVITY")) {
            notificationText = getIntent().getExtras().getString("text");
        }
        setContentView(R.layout.activity_startup);
        try {
            // If the lookup fails, the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = findViewById(R.id.textView11);
            version.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Handler handler = new Handler();
        // After 2000 ms, finish removes the splash from the back stack so going back from
        // MainActivity does not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                intent.putExtra("notification_text", notificationText);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
}
