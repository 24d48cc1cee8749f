/*
 * Home screen that wires five buttons to a single click listener and dispatches by view id: scan
 * opens VirtualButtons, and the others call openShop, openKnowledge, openCarData and openManual.
 * The search action opens SearchArActivity. initContent sets up the buttons and then configures
 * MobclickAgent analytics.
 */
package com.syleria.phone.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syleria.phone.R;
import com.syleria.phone.ar.VirtualButtons;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActivityWrapper implements View.OnClickListener {
    private View scanButton;



    private void initContent() {
        initButtons();
        initAnalytics();
    }
    
    private void initAnalytics() {
        // Sets the normal analytics scenario, enables reporting of uncaught exceptions and turns
        // on per-activity duration tracking.
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.openActivityDurationTrack(true);
    }
    
    private void initButtons() {
        scanButton = findViewById(R.id.scan);
        scanButton.setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.knowledge).setOnClickListener(this);
        findViewById(R.id.cardate).setOnClickListener(this);
        findViewById(R.id.manual).setOnClickListener(this);
    }
    
    
    private void openScan() {
        Intent intent = new Intent(getAppContext(), VirtualButtons.class);
        startActivity(intent);
    }
    
    @Override
    protected void openSearch() {
        startActivity(new Intent(getAppContext(), SearchArActivity.class));
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.scan:
            openScan();
            break;
        case R.id.shop:
            openShop();
            break;
        case R.id.knowledge:
            openKnowledge();
            break;
        case R.id.cardate:
            openCarData();
            break;
        case R.id.manual:
            openManual();
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Search and settings are shown; unlike the other screens, no title or background is set.
        applyConfig(new ActivityConfig().setSearchVisible(true).setSettingVisible(true));
        initContent();
    }
}
