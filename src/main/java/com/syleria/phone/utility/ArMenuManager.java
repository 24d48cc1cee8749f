/*
 * Holds the AR menu catalogue and shows a group's menus as a dialog list. The single instance,
 * created lazily, parses ar_menus.json from assets once into a map from group name to its menus
 * plus one flat list of every menu. showMenus looks a group up by name, fills a list dialog
 * through the inner adapter, and a tap dismisses that dialog and opens ArDetailActivity with the
 * chosen menu.
 */
package com.syleria.phone.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.adapter.BaseModelAdapter;
import com.syleria.phone.core.App;
import com.syleria.phone.model.ArMenu;
import com.syleria.phone.model.MenuGroup;
import com.syleria.phone.ui.view.ArDetailActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AR菜单管理类
 */
public class ArMenuManager {
    // 单例对象
    private static ArMenuManager instance;

    /**
     * JSON解析
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * 数据
     */
    private Map<String, List<ArMenu>> menusByGroup;
    /**
     * Flat list of every group's menus in file order; getAllMenus hands out this same list rather
     * than a copy.
     */
    private List<ArMenu> allMenus;

    /**
     * 默认构造函数
     */
    private ArMenuManager() {
        loadMenus();
    }

    /**
     * 获取单例对象
     */
    public static ArMenuManager getInstance() {
        // Double-checked locking: the outer test skips the lock once created, the inner one keeps
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ArMenuManager.class) {
                if (instance == null) {
                    instance = new ArMenuManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载菜单
     */
    @SuppressWarnings("unchecked")
    private void loadMenus() {
        // Parsing runs only while the map is unset or empty; if the asset is absent or malformed
        // the exception is printed, so after the constructor allMenus stays empty and menusByGroup
        // stays null.
        if (menusByGroup == null || menusByGroup.isEmpty()) {
            if (allMenus == null) {
                allMenus = new ArrayList<ArMenu>();
            }
            try {
                InputStream is = App.getAppContext().getAssets().open("ar_menus.json");
                String content = StreamUtils.readStream(is);
                Type type = new TypeToken<List<MenuGroup>>() {
                }.getType();
                List<MenuGroup> groups = gson.fromJson(content, type);
                if (groups != null && !groups.isEmpty()) {
                    menusByGroup = new HashMap<String, List<ArMenu>>();
                    for (MenuGroup group : groups) {
                        // A repeated group name replaces the earlier entry in the map, while
                        // allMenus still gets both groups' menus.
                        menusByGroup.put(group.getName(), group.getMenus());
                        allMenus.addAll(group.getMenus());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对话框
     */
    private Dialog dialog;

    /**
     * 显示菜单
     *
     * @param context   上下文
     * @param groupName 分组名称
     */
    public void showMenus(final Context context, String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            AppUtils.showToast("按钮名字为空，请确认");
            return;
        }
        // The lookup is by exact group name; unknown names and empty groups get a toast and no
        // dialog.
        List<ArMenu> menus = menusByGroup.get(groupName);
        if (menus == null || menus.isEmpty()) {
            AppUtils.showToast("没有找到对于的菜单，请确认");
            return;
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (ArMenu menu : menus) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", menu.getTitle());
            item.put("desc", menu.getDesc());
            items.add(item);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.template_ar_menus, null);
        ListView listView = (ListView) contentView.findViewById(R.id.items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dialog holds the dialog last shown by showMenus, so a tap closes it before
                // leaving.
                if(dialog!=null){
                    dialog.dismiss();
                }
                // getItemAtPosition asks the adapter, which holds the ArMenu list set below, so
                // the cast yields the tapped menu.
                ArMenu menu = (ArMenu) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, ArDetailActivity.class);
                // Passing ArMenu as an extra requires it to be Serializable or Parcelable.
                intent.putExtra("ArDetailActivity.EXTRA_MENU", menu);
                context.startActivity(intent);
            }
        });
        ArMenuAdapter adapter = new ArMenuAdapter(context);
        adapter.setItems(menus);
        listView.setAdapter(adapter);
        // Stored in the field so the click listener above can find and dismiss it.
        dialog = DialogUtils.showDialog(context, contentView);
        dialog.show();
    }

    /**
     * 获取所有的菜单
     *
     * @return 菜单
     */
    public List<ArMenu> getAllMenus() {
        return allMenus;
    }

    /**
     * 菜单适配器
     */
    private class ArMenuAdapter extends BaseModelAdapter<ArMenu> {
        private ArMenuAdapter(Context context) {
            super(context);
        }

        /**
         * 获得下一列的View实例
         *
         * @param position    索引
         * @param convertView 下一列的View
         * @param parent      父组件
         * @return View
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = getInflater().inflate(R.layout.template_ar_menu_item, null);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
            TextView tvDesc = (TextView) itemView.findViewById(R.id.desc);
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.icon);

            ArMenu item = getItem(position);
            // A null item leaves the row with the layout's default texts and icon.
            if (item != null) {
                AppUtils.setText(tvTitle, item.getTitle());
                AppUtils.setText(tvDesc, item.getDesc());
                AppUtils.loadImage(getContext(), ivIcon, item.getIcon());
            }
            return itemView;
        }
    }
}
