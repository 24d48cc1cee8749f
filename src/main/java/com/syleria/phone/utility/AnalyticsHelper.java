/*
 * Singleton, created eagerly, that forwards analytics events to MobclickAgent and keeps no state
 * of its own. When params is null it calls the overload that takes no parameter map.
 */
package com.syleria.phone.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件，交给友盟统计
 */
public class AnalyticsHelper {
    // 单例对象
    private static AnalyticsHelper instance = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    /**
     * 记录事件，参数可以为空
     */
    public void onEvent(Context context, String eventId, Map<String, String> params) {
        if (null == params) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }
}
