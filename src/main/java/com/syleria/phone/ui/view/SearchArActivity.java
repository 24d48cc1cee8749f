/*
 * Lets the user search AR menus by title or intro description and opens a chosen menu in
 * ArDetailActivity. The full menu list comes from the ArMenuManager singleton, and the views are
 * wired only when that list is non-empty. Every text change normalizes the keyword and runs
 * filterTask at once. filterTask refills the shared match list and queues a message whose handler
 * shows or hides the result panel through showResults, which creates the adapter lazily.
 */
package com.syleria.phone.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.adapter.BaseModelAdapter;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.ArMenu;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.ArMenuManager;

import java.util.ArrayList;
import java.util.List;

public class SearchArActivity extends ActivityWrapper implements View.OnClickListener {
	private EditText searchInput;
	private View submitButton;
	private View resultView;
	private ListView resultList;
	private TextView resultTitle;
	/**
	 * All menus from ArMenuManager; they are read here but never modified.
	 */
	private List<ArMenu> allMenus;
	/**
	 * One list instance reused across searches and handed to the adapter each time.
	 */
	private List<ArMenu> matchedMenus;
	/**
	 * Titles added in the current pass; a later menu with a title already seen is skipped even
	 * when its description differs.
	 */
	private List<String> matchedTitles;
	/**
	 * Normalized input, null until the first text change, shared by the filter and the handler
	 * callback.
	 */
	private String keyword;
	private SearchArAdapter adapter;
	private Runnable filterTask;
	private Handler resultHandler;
	class SearchArAdapter extends BaseModelAdapter<ArMenu> {

		public SearchArAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and does not reuse convertView.
			convertView = getInflater().inflate(R.layout.template_search_item,
					null);
			AppUtils.setText(TextView.class.cast(convertView
					.findViewById(R.id.title)), getItem(position).getTitle());
			return convertView;
		}

	}

	/**
	 * Shows the panel with a heading that depends on whether any match exists, or hides it when
	 * mode is false.
	 */
	private void showResults(boolean mode) {
		if (mode) {
			resultView.setVisibility(View.VISIBLE);
			if (matchedMenus!=null&&!matchedMenus.isEmpty()) {
				resultTitle.setText("搜索结果");	
			}else {
				resultTitle.setText("没有搜索到相关数据");	
			}
			
			// The adapter and item-click listener are set up once, on the first call that shows
			// results.
			if (adapter == null) {
				adapter = new SearchArAdapter(getAppContext());
				resultList.setAdapter(adapter);
				resultList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ArMenu arMenu = (ArMenu) parent
										.getItemAtPosition(position);
								Intent intent = new Intent(getAppContext(),
										ArDetailActivity.class);
								// Passing the whole ArMenu object with putExtra requires ArMenu to
								// be Serializable or Parcelable.
								intent.putExtra("ArDetailActivity.EXTRA_MENU",
										arMenu);
								startActivity(intent);
							}
						});
			}
			adapter.setItems(matchedMenus);
			adapter.notifyDataSetChanged();
		} else {
			resultView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// The list comes from the ArMenuManager singleton, not from a fresh load.
		allMenus = ArMenuManager.getInstance().getAllMenus();
	}

	private void initContent() {
		// With no menus, a toast is shown and the search views are never wired.
		if (allMenus != null && !allMenus.isEmpty()) {
			initSearch();
		}else {
			AppUtils.showToast("数据源为空，请检查");
		}

	}

	private void initSearch() {
		searchInput = (EditText) findViewById(R.id.content);
		submitButton = findViewById(R.id.submit);
		resultView = findViewById(R.id.result);
		resultList = (ListView) findViewById(R.id.items);
		resultTitle = (TextView) findViewById(R.id.resulttitle);
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trims the text, then strips all spaces and single quotes, so "a 'b c" becomes
				// "abc".
				keyword = s.toString().trim().replace(" ", "").replace("'", "");
				// 在主线程上依次过滤，结果列表不会被多个线程同时改写
				filterTask.run();
				
			}
		});

		if (filterTask == null) {
			filterTask = new Runnable() {

				@Override
				public void run() {
					// For an empty keyword the previous matches stay as they are; the handler
					// still runs and hides the panel.
					if (keyword.length()>0) {
						if (matchedMenus == null) {
							matchedMenus = new ArrayList<ArMenu>();
						}else {
							matchedMenus.clear();
						}	
						
						if (matchedTitles == null) {
							matchedTitles = new ArrayList<String>();
						}else {
							matchedTitles.clear();
						}	
						for (ArMenu menu : allMenus) {
							// A menu matches if its title is not yet listed and either its intro
							// description or its title contains the keyword, ignoring case. For
							// example, keyword "seat" matches a menu titled "Interior" whose
							// description mentions "Seat heating".
							if (!matchedTitles.contains(menu.getTitle())&&((!TextUtils.isEmpty(menu.getIntroDesc())&&menu.getIntroDesc().toLowerCase().contains(keyword.toLowerCase()))||(!TextUtils.isEmpty(menu.getTitle())&&menu.getTitle().toLowerCase().contains(keyword.toLowerCase())))) {
								matchedMenus.add(menu);
								matchedTitles.add(menu.getTitle());
							}
						}
					}
					
					
					// Any pending refresh is dropped before a new one is sent, so one message at
					// most waits in the queue.
					resultHandler.removeMessages(9527);
					resultHandler.sendEmptyMessage(9527);
				}
			};

		}

		if (resultHandler == null) {
			// Created on the main thread, so the callback runs there; returning false lets
			// Handler's own handleMessage run too.
			resultHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (keyword.length()>0) {
						showResults(true);
					}else {
						showResults(false);
					}
					return false;
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ar);
		applyConfig(new ActivityConfig(

		).setTitle("搜索内容").setBackgroundRes(R.id.root).setSearchVisible(false)
				.setSettingVisible(true));

		// Runs before initContent, which depends on allMenus being loaded.
		initData();

		// init content
		initContent();

	}

}
