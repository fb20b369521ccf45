/*
 * Splash screen that reads the saved login token once in onCreate. After a short delay it runs
 * itself through a Handler to open DashBoard when a token exists or Login otherwise, then
 * finishes. Before Lollipop it plays a backported circular reveal on the image right away. On
 * Lollipop and later it hides the root layout until its first layout pass, then reveals it with
 * the platform animation. onDestroy removes the pending run so a destroyed splash never navigates.
 */
package com.misalix.ezytm.money;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import io.codetail.widget.RevealFrameLayout;

public class MainActivity extends AppCompatActivity implements Runnable {

    ImageView splashImage;
    RevealFrameLayout revealLayout;
    SharedPreferences prefs;
    String userToken;
    Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("data", MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);

        // Milliseconds before run() navigates; Lollipop and later use 500 less.
        final int APP_INTRO_DELAY = 2000;

        splashImage = (ImageView) findViewById(R.id.amb);
        revealLayout = (RevealFrameLayout) findViewById(R.id.root_layout);

        mainHandler = new Handler();

        // The platform circular reveal needs API 21, so older devices use the io.codetail
        // backport.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mainHandler.postDelayed(this, APP_INTRO_DELAY);
            int cx = (splashImage.getLeft() + splashImage.getRight()) / 2;
            int cy = (splashImage.getTop() + splashImage.getBottom()) / 2;
            // The radius reaches from the centre to the farthest corner; a 200-wide image has cx
            // 100, so dx is max(100, 100) = 100.
            int dx = Math.max(cx, splashImage.getWidth() - cx);
            int dy = Math.max(cy, splashImage.getHeight() - cy);
            float finalRadius = (float) Math.hypot(dx, dy);
            Animator anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(splashImage, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(1100);
            anim.start();
        }

        // Runs again on recreation such as rotation; the destroyed splash's navigation is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The jump fires at 1500 ms, while the reveal below runs 4000 ms, so navigation can
            // come before it finishes.
            mainHandler.postDelayed(this, APP_INTRO_DELAY - 500);

            // Kept invisible so nothing flashes before the reveal starts; the listener makes it
            // visible.
            revealLayout.setVisibility(View.INVISIBLE);
            ViewTreeObserver viewTreeObserver = revealLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Width and height are only known after layout, so the reveal waits for the first
                // global layout.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            revealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            int cx = revealLayout.getWidth() / 2;
                            int cy = revealLayout.getHeight() / 2;
                            // max(width, height) always covers the corners from the centre; on
                            // 1080x1920 the corner is about 1101 away and the radius is 1920.
                            float finalRadius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());
                            Animator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, 0, finalRadius);
                            anim.setDuration(4000);
                            // make the view visible and start the animation
                            revealLayout.setVisibility(View.VISIBLE);
                            anim.start();
                        }
                        // Removing the listener keeps later layout passes from restarting the
                        // reveal.
                        revealLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(this);
    }

    /**
     * Called by the Handler after the delay. finish() drops the splash so back does not return to
     * it.
     */
    public void run() {
        Intent intent;
        if (userToken != null) {
            intent = new Intent(getApplicationContext(), DashBoard.class);
        } else {
            intent = new Intent(getApplicationContext(), Login.class);
        }
        startActivity(intent);
        finish();
    }
}
