/*
 * Shows a grid of car-knowledge questions loaded from KnowledgeBase. Each cell shows the question
 * title and a picture read from the app assets, and a tap logs an analytics event with the title
 * and opens WebActivity with the question's answer as the page path. onCreate sets the layout and
 * config first, then initData fills items before initGrid hands them to the adapter.
 */
package com.syleria.phone.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.adapter.BaseModelAdapter;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.KnowledgeBase;
import com.syleria.phone.model.KnowledgeBase.Question;
import com.syleria.phone.utility.AnalyticsHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeActivity extends ActivityWrapper implements View.OnClickListener {
    private List<Question> items;

    private GridView gridView;

    /**
     * Uses the item from the adapter at the tapped position; the analytics event carries only the
     * title.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Question item = (Question) parent.getItemAtPosition(position);
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", item.getTitle());
            AnalyticsHelper.getInstance().onEvent(getActivity(), "android_knowledge_read", map);
            Intent intent = new Intent(getAppContext(), WebActivity.class);
            intent.putExtra("WebActivity.EXTRA_TITLE", "用车知识");
            // The answer field itself is passed as the path WebActivity loads, under a fixed page
            // title.
            intent.putExtra("WebActivity.EXTRA_PATH", item.getAnswer());
            startActivity(intent);
        }
    };
    
    private void initData() {
        // Questions must be loaded before initGrid hands them to the adapter.
        items = KnowledgeBase.load().getQuestions();
    }

    private void initContent() {
        initGrid();
    }
    
    private void initGrid() {
        gridView = (GridView) findViewById(R.id.items);
        KnowledgeAdapter adapter = new KnowledgeAdapter(getActivity());
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
    }
    
    
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        applyConfig(new ActivityConfig()
                .setTitle("用车知识")
                .setBackgroundRes(R.id.root)
                .setSearchVisible(true)
                .setSettingVisible(true));
        initData();
        initContent();
    }
    
    
    /**
     * Builds each grid cell from template_knowledge_item, reusing recycled views through a
     * ViewHolder.
     */
    private class KnowledgeAdapter extends BaseModelAdapter<Question> {
        public KnowledgeAdapter(Context context) {
            super(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.template_knowledge_item, null);
                
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                
                // The holder is stored as the view tag, so recycled cells skip the findViewById
                // calls.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // A missing or unreadable asset picture is only logged, and the row shows no picture.
            try {
                Question item = getItem(position);
                holder.titleView.setText(item.getTitle());
                // picUrl is an asset path; the picture is opened and decoded again on every
                // getView call, with no caching.
                InputStream ins = getContext().getResources().getAssets().open(item.getPicUrl());
                holder.imageView.setImageBitmap(BitmapFactory.decodeStream(ins));
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
                holder.imageView.setImageDrawable(null);
            }
            
            return convertView;
        }
        
        class ViewHolder {
            ImageView imageView;
            TextView titleView;
        }
    }
}
