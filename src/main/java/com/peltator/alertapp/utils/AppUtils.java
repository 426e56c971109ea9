/*
 * Small static helpers for starting a screen on a fresh task and for hiding the soft keyboard.
 */
package com.peltator.alertapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtils {

    /**
     * Starts the screen as a new task, clearing the back stack.
     */
    public static void CLEAR_START(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK also lets a
        // non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static class KeyBoard {

        public static void hide(Activity activity) {
            // With nothing focused there is no window token to pass, so the keyboard is left as it
            // is.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
