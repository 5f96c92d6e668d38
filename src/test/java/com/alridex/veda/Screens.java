package com.alridex.veda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helpers: wait on the main looper for network answers, and read what a screen shows. */
public class Screens {
    public static final String NETWORK_ERROR = "Unable to connect to the server. Please check your internet connection and try again.";

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views (buttons too) under view, one a line. */
    public static String text(View view) {
        StringBuilder shown = new StringBuilder();
        if (view instanceof TextView && view.isShown()) shown.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return shown.toString();
    }
}
