/*
 * Builds and starts the two card transitions of a carousel: animateIn plays a flip plus horizontal
 * scale from the configured tilted, narrowed pose back to the flat, full-width pose, and
 * animateOut plays the same motion in reverse. Each call reads its pose values fresh from
 * resources through CarouselConfig.load, combines the flip and the scale in one AnimationSet, and
 * starts it on the second child of the given ViewGroup, so that group needs at least two children.
 * The listener hears the flip's events in animateIn but the whole set's events in animateOut.
 */
package app.fragment;

import agi.app.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import app.widget.carousel.CarouselFlipAnimation;

public class CarouselAnimator {

    private static final int ANIMATION_DURATION_MILLIS = 500;

    public final Context context;

    public CarouselAnimator(final Context context) {
        this.context = context;
    }

    public void animateIn(final ViewGroup view, final Animation.AnimationListener listener) {

        final CarouselConfig config = CarouselConfig.load(context);

        // Only the x axis changes, from config.xScale to 1; y stays at 1. This constructor scales
        // about the view's top-left corner.
        final ScaleAnimation scaleAnim = new ScaleAnimation(config.xScale,1.0f,1, 1);
        scaleAnim.setDuration(ANIMATION_DURATION_MILLIS);
        scaleAnim.setFillEnabled(true);

        // animateOut passes the same four values with each from/to pair swapped, so the two
        // transitions mirror each other.
        final CarouselFlipAnimation flipAnim = new CarouselFlipAnimation(config.degrees, 0.0f, config.translate, 0.0f);

        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(flipAnim);
        set.addAnimation(scaleAnim);

        flipAnim.setDuration(ANIMATION_DURATION_MILLIS);
        flipAnim.setFillBefore(true);
        flipAnim.setFillAfter(true);
        // The listener is set on the flip, not on the set. Both run for 500 ms, so the flip's end
        // is also the end of the whole transition.
        flipAnim.setAnimationListener(listener);


        // There is no null check here, unlike animateOut, so a null view throws.
        view.getChildAt(1).startAnimation(set);
    }

    public void animateOut(final ViewGroup view, final Animation.AnimationListener listener) {

        final CarouselConfig config = CarouselConfig.load(context);

        // Evaluates to 1000 ms, twice ANIMATION_DURATION_MILLIS, so animateOut lasts twice as long
        // as animateIn.
        final float halfDur = (float)ANIMATION_DURATION_MILLIS * 2.0f;

        final ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, config.xScale, 1, 1);
        scaleAnim.setDuration((int)halfDur);

        final CarouselFlipAnimation flipAnim = new CarouselFlipAnimation(0.0f, config.degrees, 0.0f, config.translate);
        flipAnim.setDuration((int)halfDur);

        final AnimationSet set = new AnimationSet(true);
        // Fill-after on the set keeps the card in its tilted, narrowed end pose once the
        // transition finishes.
        set.setFillAfter(true);
        set.setAnimationListener(listener);
        set.addAnimation(flipAnim);
        set.addAnimation(scaleAnim);

        // With a null view nothing starts, and the listener is never called.
        if (view != null) {
            view.getChildAt(1).startAnimation(set);
        }
    }

    /**
     * Plain holder for the carousel pose values. A new instance is built from resources on every
     * load call.
     */
    public static class CarouselConfig {
        public float degrees;
        public float translate;
        public float xScale;
        public float density;

        public static CarouselConfig load(final Context context) {

            final Resources resources = context.getResources();
            final CarouselConfig result = new CarouselConfig();

            result.density = resources.getDisplayMetrics().density;
            result.degrees = (float)resources.getInteger(R.integer.carousel_card_degrees);
            // getDimension already returns pixels, and the result is scaled by density again, plus
            // 0.5 with no rounding. For example, a dimension of 20 with density 2.0 gives 40.5.
            result.translate = (resources.getDimension(R.dimen.carousel_card_translate) * result.density) + 0.5f;

            TypedValue value = new TypedValue();
            // resolveRefs is true, so a reference is followed to its final value. getFloat reads
            // the raw value as a plain float, which only holds when the resource is stored as a
            // float type.
            resources.getValue(R.dimen.carousel_card_xscale, value, true);

            result.xScale = value.getFloat();
            return result;
        }
    }
}
