/*
 * Shows a banner ad view at the bottom centre of the activity, sliding it in from below and
 * sliding it out again. initAds runs the base setup and then builds both animations; showAds
 * attaches the view and plays the slide-in, and hideAds plays the slide-out. The end of the
 * slide-out, reported through the animation listener, hides the view and detaches it, so the next
 * showAds adds it again. The view comes from mBannerView; while it is null, showAds reruns initAds
 * with the stored settings instead of showing. loadAds and destroyAds do nothing in this class.
 */
package com.beltetec.game.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class AdsBanner extends AdsBase implements android.view.animation.Animation.AnimationListener
{

    public View mBannerView = null;
    private TranslateAnimation mSlideInAnimation;
    private TranslateAnimation mSlideOutAnimation;

    @Override
    public void initAds(Activity activity, AdsHelper.AdsHelperListener listener, String appid, String adid) {
        super.initAds(activity, listener, appid, adid);

        // Starts one full own height below its resting place (Y delta 1.0 relative to self) and
        // ends at 0, so the banner rises into view over 500 ms; fillAfter keeps it at the final
        // position.
        mSlideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        mSlideInAnimation.setDuration(500);
        mSlideInAnimation.setFillAfter(true);
        // Moves from the resting place to one own height lower over 300 ms; this class is its
        // listener, so onAnimationEnd detaches the view once it is off-screen.
        mSlideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        mSlideOutAnimation.setAnimationListener(this);
        mSlideOutAnimation.setDuration(300);
        mSlideOutAnimation.setFillAfter(true);
    }

    @Override
    protected void loadAds() {
    }

    @Override
    protected void showAds() {
        // Without a view there is nothing to attach, so setup is rerun with the values saved by
        // the base class and this call shows nothing.
        if (mBannerView == null) {
            initAds(mActivity, mListener, mAppid, mAdid);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // A view that is still attached only gets new layout params; adding it a second time would
        // fail because a view can have just one parent.
        if (mBannerView.getParent() != null) {
            mBannerView.setLayoutParams(params);
            mBannerView.setVisibility(View.VISIBLE);
        } else {
            mActivity.addContentView(mBannerView, params);
        }
        mBannerView.setVisibility(View.VISIBLE);
        mBannerView.startAnimation(mSlideInAnimation);
    }

    @Override
    protected void hideAds() {
        // Only a visible, attached banner is animated out, so hiding twice or hiding before
        // showing does nothing.
        if (mBannerView != null && mBannerView.isShown()) {
            mBannerView.startAnimation(mSlideOutAnimation);
        }
    }

    @Override
    protected boolean isShown() {
        // View.isShown is true only while the view and all its ancestors are visible and it is
        // attached to a window.
        return mBannerView == null ? false : mBannerView.isShown();
    }

    @Override
    protected void destroyAds() {}

    @Override
    public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mBannerView != null) {
            // Runs only for the slide-out, the one animation with this listener; detaching lets
            // showAds take the addContentView path next time.
            mBannerView.setVisibility(View.INVISIBLE);
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
    }
}
