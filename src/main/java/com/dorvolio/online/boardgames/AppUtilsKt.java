/*
 * Collects static helpers for views and input: sudoku grid gaps, restarting an activity, rounded
 * backgrounds, visibility, an image flip animation, and checks for e-mail, password length and
 * banned words. The $default methods take a bit mask that replaces selected arguments with
 * defaults before calling the full method. The helpers share no state.
 */
package com.dorvolio.online.boardgames;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorvolio.online.boardgames.Reversi.Flip3DAnimation;
import com.dorvolio.online3d.classic.R;

import kotlin.Unit;

public final class AppUtilsKt {
    /**
     * Extra gap of 4 below sudoku rows 2 and 5, else 0. Only the row is read; getGridGapRight reads
     * the column instead.
     */
    public static final int getGridGapBottom(int row, int col) {
        return (row == 2 || row == 5) ? 4 : 0;
    }

    public static final void restartActivity(Activity activity) {
        // Relaunches the same intent and finishes the current instance; passing 0 for both
        // animations makes the swap happen without a transition.
        activity.startActivity(activity.getIntent());
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Takes stroke width, stroke color resource, corner radius and an optional fill color
     * resource. A null fill color gives no fill. Without a context the background is still replaced,
     * with an empty drawable.
     */
    public static final void setRoundedBackground(View view, int strokeWidth, int strokeColor, int cornerRadius, Integer fillColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        Context context = view.getContext();
        if (context != null) {
            gradientDrawable.setStroke(strokeWidth, androidx.core.content.ContextCompat.getColor(context, strokeColor));
            gradientDrawable.setCornerRadius((float) cornerRadius);
            if (fillColor != null) {
                gradientDrawable.setColor(androidx.core.content.ContextCompat.getColor(view.getContext(), fillColor));
            }
        }
        view.setBackground(gradientDrawable);
    }

    /**
     * Bits of mask select defaults: 1 gives width 0, 2 a transparent stroke, 4 radius 0, 8 no fill.
     * E.g. mask 9 keeps the stroke color and radius and drops the width and the fill.
     */
    public static void setRoundedBackground$default(View view, int strokeWidth, int strokeColor, int cornerRadius, Integer fillColor, int mask, Object marker) {
        if ((mask & 1) != 0) {
            strokeWidth = 0;
        }
        if ((mask & 2) != 0) {
            strokeColor = R.color.transparent;
        }
        if ((mask & 4) != 0) {
            cornerRadius = 0;
        }
        if ((mask & 8) != 0) {
            fillColor = null;
        }
        setRoundedBackground(view, strokeWidth, strokeColor, cornerRadius, fillColor);
    }

    public static final void setVisibleOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static final void flipImage(final ImageView imageView, final int imageId, final kotlin.jvm.functions.Function0<Unit> onEnd) {
        // swap the image halfway through the flip
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The view stays mirrored with scaleX -1 for the rest of the flip until
                // onAnimationEnd sets it back to 1.
                imageView.setScaleX(-1.0f);
                imageView.setImageResource(imageId);
            }
        }, 500);
        Animation flip3DAnimation = new Flip3DAnimation(0.0f, 180.0f, ((float) imageView.getWidth()) / 2.0f, 0.0f);
        flip3DAnimation.setDuration(1000);
        // setFillAfter keeps the final animated state after the run until onAnimationEnd clears
        // the animation.
        flip3DAnimation.setFillAfter(true);
        flip3DAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                // The callback runs before scaleX is reset and the animation cleared, so it still
                // sees the view in its flipped state.
                if (onEnd != null) {
                    onEnd.invoke();
                }
                imageView.setScaleX(1.0f);
                imageView.clearAnimation();
            }
        });
        imageView.startAnimation(flip3DAnimation);
    }

    public static void flipImage$default(ImageView imageView, int imageId, kotlin.jvm.functions.Function0 onEnd, int mask, Object marker) {
        // Only bit 2 has a default, a null onEnd; the view and image id always pass through
        // unchanged.
        if ((mask & 2) != 0) {
            onEnd = null;
        }
        flipImage(imageView, imageId, onEnd);
    }

    public static final boolean isValidEmail(CharSequence email) {
        // An empty string returns true at once, so a blank address passes; any other text must
        // match the platform EMAIL_ADDRESS pattern, e.g. text without an @ returns false.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(email.toString(), "") && (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            return false;
        }
        return true;
    }

    public static final boolean containsProfanity(String text) {
        // Lowercasing first lets the case-sensitive contains calls match any casing; each term is
        // a plain substring test, so a term inside a longer word also gives true.
        String lowerCase = text.toLowerCase();
        if (kotlin.text.StringsKt.contains(lowerCase, "fuck", false) || kotlin.text.StringsKt.contains(lowerCase, "cunt", false) || kotlin.text.StringsKt.contains(lowerCase, "nigger", false) || kotlin.text.StringsKt.contains(lowerCase, "anal", false) || kotlin.text.StringsKt.contains(lowerCase, "kuk", false) || kotlin.text.StringsKt.contains(lowerCase, "pussy", false) || kotlin.text.StringsKt.contains(lowerCase, "penis", false) || kotlin.text.StringsKt.contains(lowerCase, "whore", false) || kotlin.text.StringsKt.contains(lowerCase, "hitler", false) || kotlin.text.StringsKt.contains(lowerCase, "nazi", false) || kotlin.text.StringsKt.contains(lowerCase, "porn", false) || kotlin.text.StringsKt.contains(lowerCase, "cock", false) || kotlin.text.StringsKt.contains(lowerCase, "n1gger", false) || kotlin.text.StringsKt.contains(lowerCase, "hate", false) || kotlin.text.StringsKt.contains(lowerCase, "bitch", false)) {
            return true;
        }
        return false;
    }

    public static final int getGridGapRight(int row, int col) {
        // Gives an extra gap of 4 right of columns 2 and 5, else 0; on a nine-column grid this
        // splits the columns into three blocks of three.
        return (col == 2 || col == 5) ? 4 : 0;
    }

    public static final boolean isValidPasswordLength(String password) {
        // Lengths 6 to 19 inclusive pass; e.g. 5 and 20 characters both fail.
        int length = password.length();
        if (6 <= length && 19 >= length) {
            return true;
        }
        return false;
    }
}
