package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.MyApplication;

import ads.AdManager;

/**
 * Launcher screen. It shows the splash for a moment and then opens the home screen. Opened from a
 * notification with isAdShow set, it first tries to show an interstitial.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getIntent().getBooleanExtra("isAdShow", false) && AdManager.showInterstitial(this, true)) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    openDashboard();
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::openDashboard, 2000);
        }
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
