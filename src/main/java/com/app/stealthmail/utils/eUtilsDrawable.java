/*
 * Loads drawables by resource id. On platform versions before M, the next/done selector resource
 * is replaced with a state list built in code, which shows the next icon when activated and the
 * done icon otherwise.
 */
package com.app.stealthmail.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.app.stealthmail.R;

public class eUtilsDrawable {

    private static int[] STATE_ACTIVATED;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the pre-M path reads this, so it stays null on M and later.
            STATE_ACTIVATED = null;
        } else {
            STATE_ACTIVATED = new int[]{ android.R.attr.state_activated };
        }
    }

    public static Drawable GetDrawable(Context oContext, int uDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getDrawable(oContext, uDrawable);
        } else {
            if (uDrawable == R.drawable.selector_next_done) {
                return GetNextDoneCompat(oContext);
            } else {
                return ContextCompat.getDrawable(oContext, uDrawable);
            }
        }
    }

    private static Drawable GetNextDoneCompat(Context oContext) {
        final StateListDrawable oStateDrawable = new StateListDrawable();

        oStateDrawable.addState(STATE_ACTIVATED, ContextCompat.getDrawable(oContext, R.drawable.ic_next));
        // The wildcard state goes last because a state list picks the first matching entry; added
        // first, it would hide the activated icon.
        oStateDrawable.addState(StateSet.WILD_CARD, ContextCompat.getDrawable(oContext, R.drawable.ic_done));

        return oStateDrawable;

    }

    private eUtilsDrawable() {}

}
