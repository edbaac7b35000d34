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
     * Returns 4 (INVISIBLE) for codes 2 and 5, else 0 (VISIBLE). Only the first argument is read;
     * codeToVisibilityAlt reads the second instead.
     */
    public static final int codeToVisibility(int i, int i2) {
        return (i == 2 || i == 5) ? 4 : 0;
    }

    public static final void restartActivity(Activity activity) {
        activity.startActivity(activity.getIntent());
        activity.finish();
        // Called after startActivity and finish so the restart shows no transition animation.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Takes stroke width i, stroke color resource i2, corner radius i3 and an optional fill color
     * resource num. A null num gives no fill. Without a context the background is still replaced,
     * with an empty drawable.
     */
    public static final void setRoundedBackground(View view, int i, int i2, int i3, Integer num) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        Context context = view.getContext();
        if (context != null) {
            gradientDrawable.setStroke(i, androidx.core.content.ContextCompat.getColor(context, i2));
            gradientDrawable.setCornerRadius((float) i3);
            if (num != null) {
                int intValue = num.intValue();
                gradientDrawable.setColor(androidx.core.content.ContextCompat.getColor(view.getContext(), intValue));
            }
        }
        view.setBackground(gradientDrawable);
    }

    /**
     * Bits of i4 select defaults: 1 gives width 0, 2 a transparent stroke, 4 radius 0, 8 no fill.
     * E.g. i4 = 9 keeps i2 and i3 and drops the width and the fill.
     */
    public static void setRoundedBackground$default(View view, int i, int i2, int i3, Integer num, int i4, Object obj) {
        int i5;
        int i6;
        int i7;
        if ((i4 & 1) != 0) {
            i5 = 0;
        } else {
            i5 = i;
        }
        if ((i4 & 2) != 0) {
            i6 = R.color.transparent;
        } else {
            i6 = i2;
        }
        if ((i4 & 4) != 0) {
            i7 = 0;
        } else {
            i7 = i3;
        }
        if ((i4 & 8) != 0) {
            num = null;
        }
        setRoundedBackground(view, i5, i6, i7, num);
    }

    public static final void setVisibleOrGone(View view, boolean z) {
        view.setVisibility(z ? 0 : 8);
    }

    /**
     * Runs a 1000 ms flip from 0 to 180 degrees. At 500 ms the new image is set and mirrored with
     * scaleX -1. The pivot uses the width at call time, so a view not yet measured pivots at x 0.
     */
    public static final void flipImage(final ImageView imageView, final int imageId, final kotlin.jvm.functions.Function0<Unit> onEnd) {
        // swap the image halfway through the flip
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                imageView.setScaleX(-1.0f);
                imageView.setImageResource(imageId);
            }
        }, 500);
        Animation flip3DAnimation = new Flip3DAnimation(0.0f, 180.0f, ((float) imageView.getWidth()) / 2.0f, 0.0f);
        flip3DAnimation.setDuration(1000);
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
                // onEnd runs before scaleX is restored and before the animation held by fillAfter
                // is cleared.
                if (onEnd != null) {
                    onEnd.invoke();
                }
                imageView.setScaleX(1.0f);
                imageView.clearAnimation();
            }
        });
        imageView.startAnimation(flip3DAnimation);
    }

    public static void flipImage$default(ImageView imageView, int i, kotlin.jvm.functions.Function0 onEnd, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            onEnd = null;
        }
        flipImage(imageView, i, onEnd);
    }

    public static final boolean isValidEmail(CharSequence email) {
        // Returns false only when the first check fails and the text is empty or does not match
        // Patterns.EMAIL_ADDRESS.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) email.toString(), (Object) "") && (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            return false;
        }
        return true;
    }

    public static final boolean containsProfanity(String str) {
        // Lowercased with the default locale, and every listed entry is lowercase.
        String lowerCase = str.toLowerCase();
        if (kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "fuck", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "cunt", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "nigger", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "anal", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "kuk", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "pussy", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "penis", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "whore", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "hitler", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "nazi", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "porn", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "cock", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "n1gger", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "hate", false) || kotlin.text.StringsKt.contains((CharSequence) lowerCase, (CharSequence) "bitch", false)) {
            return true;
        }
        return false;
    }

    public static final int codeToVisibilityAlt(int i, int i2) {
        return (i2 == 2 || i2 == 5) ? 4 : 0;
    }

    public static final boolean isValidPasswordLength(String password) {
        int length = password.length();
        // Accepts lengths 6 through 19 inclusive, so 5 and 20 fail.
        if (6 <= length && 19 >= length) {
            return true;
        }
        return false;
    }
}
