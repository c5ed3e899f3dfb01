/*
 * Builds a new untitled dialog on each call, whose only content is a spinning ProgressBar on a
 * transparent background. Back presses do not cancel it, so the caller must dismiss it.
 */
package com.midetro.applist.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a request runs.
 */
public class CustomDialog
{
    public static Dialog getDialog(Context context)
    {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
