/*
 * Covers the activity with a splash overlay: a full-screen plain background, a centred logo that
 * fades in over 2.5 s and, for one locale, an extra image along the bottom. All views are created
 * and attached in the constructor, so it belongs on the UI thread. Two Scheduler callbacks are set
 * up, one with 1000 that plays a sound and one with durationMs that posts a message to this
 * handler. handleMessage removes the views and then calls the optional ISlashCallback, but only on
 * the second message it receives; the first only sets readyToRemove.
 */
package com.beltetec.game.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

public class ROFLSlash extends Handler {

    private View background;
    private ImageView logo;
    private ImageView advise;

    /**
     * Makes removal wait for a second message; the first one only flips this flag.
     */
    private boolean readyToRemove = false;

    private ISlashCallback slashCallback;

    public ROFLSlash(final Activity activity, int durationMs) {
        showSlash(activity, durationMs);
    }

    public ROFLSlash(final Activity activity, int durationMs, ISlashCallback callback) {
        slashCallback = callback;
        showSlash(activity, durationMs);
    }

    private void showSlash(final Activity activity, int durationMs) {
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        backgroundParams.gravity = Gravity.CENTER;
        background = new View(activity);
        background.setBackgroundColor(Color.parseColor("#fffcf7"));
        // Added first so the logo and image added later are drawn above it.
        activity.addContentView(background, backgroundParams);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Three fifths of each screen side; the smaller is used so the square logo fits both ways,
        // e.g. 1080 x 1920 px gives 648 and 1152, so a 648 px square.
        int baseWidth = 3 * dm.widthPixels / 5;
        int baseHeight = 3 * dm.heightPixels / 5;

        logoParams.width = Math.min(baseWidth, baseHeight);
        logoParams.height = Math.min(baseWidth, baseHeight);
        logoParams.gravity = Gravity.CENTER;
        logo = new ImageView(activity);
        logo.setImageResource(R.drawable.rofl_logo);
        activity.addContentView(logo, logoParams);

        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(2500);
        logo.startAnimation(alphaAnim);

        if (isZhCn(activity)) {
            advise = new ImageView(activity);
            FrameLayout.LayoutParams adviseParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Wider than tall picks the landscape image, height a fifth of the screen and width
            // four times that; otherwise width is four fifths of the screen and height half of it,
            // e.g. 1080 px wide gives 864 x 432.
            if (baseWidth > baseHeight) {
                adviseParams.height = dm.heightPixels / 5;
                adviseParams.width = adviseParams.height * 4;
                advise.setImageResource(R.drawable.rofl_advise_h);
            } else {
                adviseParams.width = dm.widthPixels * 4 / 5;
                adviseParams.height = adviseParams.width / 2;
                advise.setImageResource(R.drawable.rofl_advise);
            }
            adviseParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(advise, adviseParams);
            // Reuses the logo's fade so both images appear together.
            advise.startAnimation(alphaAnim);
        }

        new Scheduler().schedule(1000, new ISchedulerCallback() {
            @Override
            public void onTimeout() {
                MediaPlayer mp = MediaPlayer.create(activity, R.raw.cheer);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // Releasing the player once the sound ends frees it without keeping a
                        // reference.
                        player.release();
                    }
                });
                mp.start();
            }
        });

        new Scheduler().schedule(durationMs, new ISchedulerCallback() {
            @Override
            public void onTimeout() {
                // Delivered through this handler, so the removal in handleMessage runs on the
                // handler's thread.
                sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (!readyToRemove) {
            readyToRemove = true;
            return;
        }

        // Each view is removed from its parent and the field cleared, so any later message skips
        // views already gone.
        if (background != null) {
            ((ViewGroup)background.getParent()).removeView(background);
            background = null;
        }
        if (logo != null) {
            ((ViewGroup)logo.getParent()).removeView(logo);
            logo = null;
        }
        if (advise != null) {
            ((ViewGroup)advise.getParent()).removeView(advise);
            advise = null;
        }

        if (slashCallback != null) {
            slashCallback.onSlashRemoved();
        }
    }

    private boolean isZhCn(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Requires a language ending in "zh" and a display country equal to a fixed string; other
        // locales get no bottom image.
        return locale.getLanguage().endsWith("zh") && "中国".equals(locale.getDisplayCountry());
    }
}
