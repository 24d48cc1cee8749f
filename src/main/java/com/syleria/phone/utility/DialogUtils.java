/*
 * Builds the app's popup window and borderless transparent dialog but never shows them. Callers
 * call show themselves, as AppUtils.showDialog does.
 */
package com.syleria.phone.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.syleria.phone.R;

/**
 * 对话框工具，对话框由调用者显示
 */
public class DialogUtils {

    /**
     * 全屏、可获得焦点的弹出窗口
     */
    public static PopupWindow createPopupWindow(View view) {
        // The last argument true makes the popup focusable, so it receives key events such as
        // back.
        return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public static Dialog showDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog_no_border_transparent_background);
        // requestWindowFeature must run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog createDialog(Activity activity, View view) {
        // Both methods only build the dialog; this one just requires an Activity as the context.
        return showDialog(activity, view);
    }
}
