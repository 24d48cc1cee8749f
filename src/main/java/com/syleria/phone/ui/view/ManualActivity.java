/*
 * Lists the manual's links, parsed with Gson from the asset manual.json into a LinkGroup. Each row
 * shows a link title. A tap logs an analytics event with that title and, when the link has a URL,
 * opens it through AppUtils.openDocument. loadManual must run before showLinks, which reads the
 * parsed group.
 */
package com.syleria.phone.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.adapter.BaseModelAdapter;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.core.App;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.LinkGroup;
import com.syleria.phone.model.LinkGroup.Link;
import com.syleria.phone.utility.AnalyticsHelper;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.StreamUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ManualActivity extends ActivityWrapper {
    private LinkGroup manual;
    
    private ListView listView;
    
    private void init() {
        initContent();
    }
    
    private void initContent() {
        loadManual();
        showLinks();
    }
    
    /**
     * If the asset can't be read or parsed, the error is only logged and manual stays null, so
     * showLinks shows the no-data toast.
     */
    private void loadManual() {
        String json;
        
        try {
            // Reads the whole asset into a string, then parses it into a LinkGroup through a
            // TypeToken.
            InputStream in = App.getAppContext().getAssets().open("manual.json");
            json = StreamUtils.readStream(in);
            manual = new GsonBuilder().create().fromJson(json, new TypeToken<LinkGroup>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showLinks() {
        // A null group or a null link list both lead to the no-data toast; an empty list shows an
        // empty list.
        if (manual != null && manual.getLinks() != null) {
            listView = (ListView) findViewById(R.id.items);
            ManualAdapter adapter = new ManualAdapter(getActivity());
            adapter.setItems(manual.getLinks());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    LinkGroup.Link item = (Link) parent.getItemAtPosition(position);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", item.getTitle());
                    AnalyticsHelper.getInstance().onEvent(getActivity(), "android_manual_read", map);
                    // Links with an empty URL are still logged, but nothing opens.
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        AppUtils.openDocument(
                                getActivity(),
                                item.getUrl(),
                                item.getTitle());
                    }
                }
            });
        } else {
            AppUtils.showToast("没有数据");
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        applyConfig(new ActivityConfig()
                .setTitle("操作要点手册")
                .setBackgroundRes(R.id.root)
                .setSearchVisible(false)
                .setSettingVisible(true));
        init();
    }
    
    
    /**
     * Builds each row from template_manual_item and shows only the link title, with a ViewHolder
     * for recycled rows.
     */
    class ManualAdapter extends BaseModelAdapter<LinkGroup.Link> {
        public ManualAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.template_manual_item, null);
                
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Link item = getItem(position);
            holder.titleView.setText(item.getTitle());
            
            return convertView;
        }
        
        class ViewHolder {
            TextView titleView;
        }
    }
}
