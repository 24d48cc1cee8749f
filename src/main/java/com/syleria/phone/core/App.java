/*
 * Application subclass that keeps the application context in a static field and runs a small
 * in-process message bus. Activities register Handlers under a name. dispatchMessage posts a new
 * Message with the given id and Bundle to each registered Handler, and unregister removes handlers
 * again.
 */
package com.syleria.phone.core;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class App extends Application {

    /**
     * 应用程序上下文
     */
    private static Context appContext;
    /**
     * 应用程序所有注册的关心的处理器
     */
    private static Map<String, LinkedList<Handler>> handlersByName = new ConcurrentHashMap<String, LinkedList<Handler>>();

    /**
     * 获取应用程序全局唯一的上下文
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return appContext;
    }

    /**
     * 发送应用程序消息
     */
    public static synchronized void dispatchMessage(int messageId, Bundle data) {
        if (null != handlersByName) {
            for (LinkedList<Handler> linkedList : handlersByName.values()) {
                if (null != linkedList && !linkedList.isEmpty()) {

                    for (Handler h : linkedList) {
                        // Each handler gets its own pooled Message because one Message cannot be
                        // queued twice; all of them share the same Bundle. Delivery happens later,
                        // on each handler's thread.
                        Message msg = Message.obtain();
                        msg.what = messageId;
                        msg.setData(data);
                        h.sendMessageDelayed(msg, 0);
                    }
                }
            }
        }
    }

    /**
     * 应用程序注册处理器
     */
    public static synchronized void register(String name, Handler handler) {
        // The list for a name is created on first use. Duplicates are not filtered, so registering
        // one handler twice makes it receive each message twice.
        if (!handlersByName.containsKey(name)) {
            handlersByName.put(name, new LinkedList<Handler>());
        }
        handlersByName.get(name).add(handler);
    }

    /**
     * 应用程序取消注册处理器
     */
    public static synchronized void unregister(String name, Handler handler) {
        LinkedList<Handler> list = handlersByName.get(name);
        if (null != list) {
            // A null handler removes nothing, but an already-empty list is still dropped.
            if (null != handler) {
                list.remove(handler);
            }
            if (list.size() == 0) {
                handlersByName.remove(name);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

    }
}
