/*
 * Base activity that builds a shared title bar and navigation controls from an ActivityConfig and
 * links the activity to App's message bus. A subclass sets its layout and then calls applyConfig.
 * That call stores the config and binds the title, the setting and search buttons, and the back,
 * home and nav buttons; the back, home and nav buttons are skipped when the layout lacks them. The
 * nav button opens a popup menu, and each entry in it starts another screen and finishes this one.
 * While resumed, the activity registers a Handler with App under its class name, so
 * App.dispatchMessage reaches onAppMessage; onPause removes it again.
 */
package com.syleria.phone.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.ui.view.KnowledgeActivity;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.ManualActivity;
import com.syleria.phone.ui.view.SearchActivity;
import com.syleria.phone.ui.view.SettingActivity;
import com.syleria.phone.ui.view.ShopActivity;
import com.syleria.phone.ui.view.WebActivity;
import com.syleria.phone.utility.AnalyticsHelper;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.BitmapUtils;
import com.syleria.phone.utility.DialogUtils;
import com.syleria.phone.utility.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 继承ActivityWrapper后，布局文件中需要声明固定的几个视图：
 * <p/>
 * 1.标题文本，ID R.id.titletext
 * 2.设置按钮，ID R.id.setting
 * 3.搜索按钮，ID R.id.search
 */
public class ActivityWrapper extends Activity {

    /**
     * Set only by applyConfig. initTitleBar and showNavMenu both read it, so they depend on
     * applyConfig having run first.
     */
    private ActivityConfig config;
    /**
     * Filled by initTitleBar from R.id.titletext; setTitleText later writes through it.
     */
    private TextView titleView;
    /**
     * Created on the first onResume and then reused, so the same instance is registered on every
     * resume and removed on every pause.
     */
    private Handler handler = null;
    /**
     * Keeps the most recent nav popup so that a tap on its background can dismiss it; null until
     * the menu is first shown.
     */
    private PopupWindow popupWindow;

    /**
     * 初始化标题文本
     */
    private void initTitleBar() {
        // 标题文本
        titleView = (TextView) findViewById(R.id.titletext);
        // When the title text view is missing, the whole title bar is treated as absent, so search
        // and setting visibility are left untouched too.
        if (null != titleView) {
            View titleLogoView = findViewById(R.id.titlelogo);
            // A non-empty title shows the text and hides the logo; a null or "" title shows the
            // logo instead.
            if (!TextUtils.isEmpty(config.getTitle())) {
                titleView.setText(config.getTitle());
                titleView.setVisibility(View.VISIBLE);
                titleLogoView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.GONE);
                titleLogoView.setVisibility(View.VISIBLE);
            }
            // 搜索入口
            findViewById(R.id.search).setVisibility(config.isSearchVisible() ? View.VISIBLE : View.GONE);
            // 设置入口
            findViewById(R.id.setting).setVisibility(config.isSettingVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化搜索和设置按钮
     */
    private void initHeaderActions() {
        // 设置按钮
        View settingBtn = findViewById(R.id.setting);
        // Click effects and listeners are attached only when the setting button exists; the search
        // button is looked up and bound inside this same branch.
        if (null != settingBtn) {
            ViewUtils.setClickEffect(settingBtn);
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWrapper.this.openSetting();
                }
            });

            // 搜索按钮
            View searchBtn = findViewById(R.id.search);
            ViewUtils.setClickEffect(searchBtn);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWrapper.this.openSearch();
                }
            });
        }
    }

    /**
     * 初始化返回和导航按钮事件
     */
    private void initNavButtons() {
        // 返回按钮
        View backBtn = findViewById(R.id.back);
        // Closes only this activity, so the previous one on the back stack comes back.
        if (null != backBtn) {
            ViewUtils.setClickEffect(backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWrapper.this.finish();
                }
            });
        }

        // 回到首页
        View homeBtn = findViewById(R.id.home);
        if (null != homeBtn) {
            ViewUtils.setClickEffect(homeBtn);
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is used because inside the anonymous listener a plain this would
                    // be the listener. This activity is not finished, so it stays under
                    // MainActivity.
                    ActivityWrapper.this.startActivity(new Intent(getActivity(), MainActivity.class));
                }
            });
        }

        // 导航菜单
        View navBtn = findViewById(R.id.nav);
        if (null != navBtn) {
            ViewUtils.setClickEffect(navBtn);
            navBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWrapper.this.showNavMenu();
                }
            });
        }
    }

    /**
     * 显示菜单导航
     */
    private void showNavMenu() {
        // Inflated without a parent because the view becomes the popup's content, not part of this
        // activity's hierarchy.
        View layout = LayoutInflater.from(this.getActivity()).inflate(R.layout.include_nav, null);
        // 说明书
        layout.findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry starts its target screen first and then finishes this activity,
                // so the new screen replaces this one instead of stacking on it.
                openManual();
                finish();
            }
        });
        // 车辆技术参数
        layout.findViewById(R.id.cardate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCarData();
                finish();
            }
        });
        // 故障知识库
        layout.findViewById(R.id.knowledge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKnowledge();
                finish();
            }
        });
        // 商城
        layout.findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
                finish();
            }
        });
        ImageView bg = (ImageView) layout.findViewById(R.id.background);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background image, outside the menu items, closes the popup.
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
        // A positive id turns on a snapshot background. The view with that id is rendered to a
        // bitmap and cropped from the top-left to the display width and to the display height
        // minus 125 dp, so the menu sits over a picture of the current screen. The default of 0
        // leaves the image unset.
        if (config.getBackgroundRes() > 0) {
            Display display = getWindowManager().getDefaultDisplay();
            bg.setImageBitmap(BitmapUtils.cropBitmap(BitmapUtils.fromView(findViewById(config.getBackgroundRes())), 0, 0, display.getWidth(), display.getHeight() - AppUtils.dip2px(getAppContext(), 125.0F), true));
        }
        popupWindow = DialogUtils.createPopupWindow(layout);
        // Shown against the bottom edge of the window, raised by 50 dp, using the root of the
        // activity's layout as the parent view.
        popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM, 0, AppUtils.dip2px(getAppContext(), 50.0F));
    }


    /**
     * 获取内容视图
     */
    private View getContentView() {
        // android.R.id.content is the frame holding the layout set by setContentView; its first
        // child is that layout's root.
        ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        if (null != contentParent && contentParent.getChildCount() > 0) {
            return contentParent.getChildAt(0);
        }
        // Returned when no layout has been set yet.
        return null;
    }

    /**
     * 获取当前Activity
     */
    public Activity getActivity() {
        // Lets anonymous listeners reach this activity without the ActivityWrapper.this qualifier.
        return this;
    }

    /**
     * 当前Activity应用消息
     */
    protected void onAppMessage(int messageId, Bundle data) {

    }

    /**
     * 应用配置
     */
    protected void applyConfig(ActivityConfig config) {
        // The config must be stored before the init calls because initTitleBar reads it. All three
        // use findViewById, so call this only after setContentView.
        this.config = config;
        initTitleBar();
        initHeaderActions();
        initNavButtons();
    }

    /**
     * 设置页面标题
     */
    protected void setTitleText(String title) {
        // Same rule as initTitleBar: an empty title falls back to the logo.
        View titleLogoView = findViewById(R.id.titlelogo);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleLogoView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            titleLogoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取应用上下文
     */
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    /**
     * 打开商城
     */
    protected void openShop() {
        // The analytics event is logged before the screen starts; openSetting and openSearch start
        // their screens without logging.
        AnalyticsHelper.getInstance().onEvent(this.getActivity(), "android_shop_open", null);
        this.startActivity(new Intent(getAppContext(), ShopActivity.class));
    }

    /**
     * 打开故障库
     */
    protected void openKnowledge() {
        AnalyticsHelper.getInstance().onEvent(this.getActivity(), "android_knowledge_open", null);
        this.startActivity(new Intent(getAppContext(), KnowledgeActivity.class));
    }

    /**
     * 打开车辆技术参数
     */
    protected void openCarData() {
        AnalyticsHelper.getInstance().onEvent(this.getActivity(), "android_cardate_open", null);
        // The extras use literal string keys, so the receiving activity must read these exact
        // keys; the path is a relative page name.
        Intent i = new Intent(getAppContext(), WebActivity.class);
        i.putExtra("WebActivity.EXTRA_TITLE", "车辆技术参数");
        i.putExtra("WebActivity.EXTRA_PATH", "cardata/model_overview.html");
        this.startActivity(i);
    }

    /**
     * 打开说明书
     */
    protected void openManual() {
        AnalyticsHelper.getInstance().onEvent(this.getActivity(), "android_manual_open", null);
        this.startActivity(new Intent(getAppContext(), ManualActivity.class));
    }

    /**
     * 打开设置
     */
    protected void openSetting() {
        this.startActivity(new Intent(getAppContext(), SettingActivity.class));
    }

    /**
     * 打开搜索
     */
    protected void openSearch() {
        this.startActivity(new Intent(getAppContext(), SearchActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Removes the handler registered in onResume under the same class name; App drops the name
        // once its list is empty.
        App.unregister(getClass().getName(), handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A Handler built without a Looper binds to the calling thread, here the main thread, so
        // messages are handled there.
        if (null == handler) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Hands the message id and Bundle to onAppMessage, the subclass hook, which is
                    // empty by default. Returning false also lets Handler's own handleMessage run,
                    // and that does nothing here.
                    onAppMessage(msg.what, msg.getData());
                    return false;
                }
            });
        }
        // Runs on every resume, paired with the unregister in onPause. Two live instances of one
        // class share the same name, and both receive messages.
        App.register(getClass().getName(), handler);
    }

}
