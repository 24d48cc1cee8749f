/*
 * Stateless static helpers for screens. Toasts and folder sizes use App.getAppContext() rather
 * than a passed context. The message box inflates its layout, wraps it with
 * DialogUtils.createDialog and maps its two buttons to which values. The page openers only build
 * explicit intents with literal string extra keys.
 */
package com.syleria.phone.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syleria.phone.R;
import com.syleria.phone.core.App;
import com.syleria.phone.ui.view.PdfReaderActivity;
import com.syleria.phone.ui.view.WebActivity;

import java.io.File;
import java.io.InputStream;

/**
 * 应用通用工具
 */
public class AppUtils {

    /**
     * 显示短提示，返回提示文本
     */
    public static String showToast(String text) {
        // The application context lets this run without an activity, and returning the text lets a
        // caller toast and use a message in one expression.
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
        return text;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating. For example,
        // 3dip at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where a plain cast would give 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * 文本为空时显示默认值
     */
    public static void setTextOrDefault(TextView view, String text, String defaultText) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows defaultText.
        view.setText(TextUtils.isEmpty(text) ? defaultText : text);
    }

    /**
     * 加载assets目录下的图片，读取失败时只记录日志
     */
    public static void loadImage(Context context, ImageView view, String path) {
        try {
            InputStream ins = context.getAssets().open(path);
            // decodeStream returns null for data it cannot decode instead of throwing, while a
            // missing asset throws from open and skips the rest of the block.
            view.setImageBitmap(BitmapFactory.decodeStream(ins));
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前网络是否为WIFI
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as not Wi-Fi, and mobile or any other network type also
        // gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String cancelText,
                                         String okText, DialogInterface.OnClickListener listener) {
        // Every argument passes straight through: cancelText lands on button1 (which 1) and okText
        // on button2 (which 2).
        showDialog(activity, title, message, cancelText, okText, listener);
    }

    /**
     * 消息框：按钮1回调which为1，按钮2回调which为2，点击后关闭
     */
    public static void showDialog(Activity activity, String title, String message, String cancelText,
                                  String okText, final DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.template_msg_box, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        TextView button1 = (TextView) view.findViewById(R.id.button1);
        TextView button2 = (TextView) view.findViewById(R.id.button2);
        button1.setText(cancelText);
        button2.setText(okText);
        // createDialog only builds the Dialog, and show() at the end displays it once both click
        // listeners are in place.
        final Dialog dialog = DialogUtils.createDialog(activity, view);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The box is dismissed before the callback runs. which is 1 for button1 and 2 for
                // any other clicked view, which here can only be button2. These are not the
                // negative DialogInterface.BUTTON_ constants.
                listener.onClick(dialog, v.getId() == R.id.button1 ? 1 : 2);
            }
        };
        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 打开PDF文档
     */
    public static void openDocument(Activity activity, String path, String title) {
        Intent intent = new Intent(activity, PdfReaderActivity.class);
        // The reader receives the path under this literal key.
        intent.putExtra("PdfReaderActivity.IEXTRA_PATH", path);
        activity.startActivity(intent);
    }

    /**
     * 打开assets目录下的网页
     */
    public static void showAssetPage(Activity activity, String path, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        // Path and title go under literal keys, and KnowledgeTest reads the title back under the
        // same key.
        intent.putExtra("WebActivity.EXTRA_PATH", path);
        intent.putExtra("WebActivity.EXTRA_TITLE", title);
        activity.startActivity(intent);
    }

    /**
     * 目录下文件的总大小，格式化为文本
     */
    public static String formatFolderSize(File dir) {
        long size = 0;
        // listFiles returns null when dir is not a readable directory, which gives size 0. Only
        // direct children are counted, and subfolders are not entered.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        // Formatted with the application context, so units follow the app's locale.
        return Formatter.formatFileSize(App.getAppContext(), size);
    }
}
