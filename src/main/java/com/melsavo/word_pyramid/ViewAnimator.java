/*
 * Starts XML view animations after a delay, used for board fields, and applies immersive
 * fullscreen again to the window of the activity it was made with.
 */
package com.melsavo.word_pyramid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

// animacje pól planszy i tryb pełnoekranowy
public class ViewAnimator {

    /**
     * restoreFullscreen casts this to Activity, so it throws ClassCastException if any other
     * Context was passed.
     */
    private final Context context;

    public ViewAnimator(Context context) {
        this.context = context;
    }

    // pokazuje ukryte (alpha 0) pole z opóźnieniem
    public void appear(View view, int delay) {
        // Alpha is set to 1 first, so the view stays visible after the fade_in animation ends.
        view.setAlpha(1f);
        start(view, R.anim.fade_in, delay);
    }

    public void bounce(View view, int delay) {
        Animation animation = start(view, R.anim.bounce, delay);
        // With amplitude 0.2 the swing has shrunk to about e^-3 ≈ 5% by t = 0.6, so the bounce
        // settles well before the animation ends.
        animation.setInterpolator(new BounceInterpolator(0.2, 20));
    }

    private Animation start(View view, int anim, int delay) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        // The delay is in milliseconds before the animation begins.
        animation.setStartOffset(delay);
        view.startAnimation(animation);
        return animation;
    }

    public void restoreFullscreen() {
        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
