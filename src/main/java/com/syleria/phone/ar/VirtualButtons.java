/*
 * Scan page that creates an ArEngine with itself as listener, starts it in onResume and stops it
 * in onPause. Each pressed-button callback posts ArMenuManager.showMenus with the button name to
 * the UI thread.
 */
package com.syleria.phone.ar;

import android.app.Activity;
import android.os.Bundle;

import com.syleria.phone.utility.ArMenuManager;

import arengine.ArEngine;

/**
 * 扫描页：AR引擎识别到虚拟按钮被按下时，显示该按钮对应的菜单
 */
public class VirtualButtons extends Activity implements ArEngine.Listener {
    private ArEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new ArEngine(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.stop();
    }

    /**
     * 引擎线程回调，菜单在界面线程显示
     */
    @Override
    public void onVirtualButtonPressed(final String buttonName) {
        // buttonName is final so the Runnable can capture it, and the menus use this activity as
        // their context.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArMenuManager.getInstance().showMenus(VirtualButtons.this, buttonName);
            }
        });
    }
}
