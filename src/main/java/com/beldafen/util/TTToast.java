/*
 * Wraps Toast.makeText in a post to a main-looper Handler, so the toast is always built and shown
 * on the UI thread.
 */
package com.beldafen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread.
 */
public class TTToast {
    public static void show(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
