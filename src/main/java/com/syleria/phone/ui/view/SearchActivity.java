/*
 * Lets the user search the loaded knowledge-base questions by title and open the answer of a
 * chosen one in WebActivity. onCreate loads the full question list and wires the views only when
 * that list is non-empty. Each text change normalizes the keyword and runs filterTask on the spot.
 * filterTask rebuilds the matched list and posts a message to resultHandler, whose callback shows
 * or hides the result panel through showResults. keyword, matchedItems and the adapter are shared
 * by these steps; filterTask and resultHandler are created in initSearch before any text change
 * can fire.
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
import com.syleria.phone.model.KnowledgeBase;
import com.syleria.phone.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ActivityWrapper implements View.OnClickListener {
	private EditText searchInput;
	private View submitButton;
	private View resultView;
	private ListView resultList;
	private TextView resultTitle;
	/**
	 * Full question list from KnowledgeBase; it is only read here, never changed.
	 */
	private List<KnowledgeBase.Question> allItems;
	/**
	 * Reused across searches: it is cleared rather than replaced, so the adapter keeps pointing at
	 * this same instance.
	 */
	private List<KnowledgeBase.Question> matchedItems;
	/**
	 * Titles already added during the current filter pass, so questions sharing a title appear
	 * only once.
	 */
	private List<String> matchedTitles;
	/**
	 * Normalized search text, null until the first text change; both filterTask and the handler
	 * callback read it.
	 */
	private String keyword;
	private SearchAdapter adapter;
	private Runnable filterTask;
	private Handler resultHandler;
	/**
	 * Shows one row per question, holding only its title.
	 */
	class SearchAdapter extends BaseModelAdapter<KnowledgeBase.Question> {

		public SearchAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			convertView = getInflater().inflate(R.layout.template_search_item,
					null);
			AppUtils.setText(TextView.class.cast(convertView
					.findViewById(R.id.title)), getItem(position).getTitle());
			return convertView;
		}

	}

	/**
	 * True shows the panel and refreshes the list; false only hides the panel and leaves the
	 * adapter's items untouched.
	 */
	private void showResults(boolean mode) {
		if (mode) {
			resultView.setVisibility(View.VISIBLE);
			// The heading depends only on whether the last filter pass found anything, not on the
			// keyword itself.
			if (matchedItems!=null&&!matchedItems.isEmpty()) {
				resultTitle.setText("搜索结果");	
			}else {
				resultTitle.setText("没有搜索到相关数据");	
			}
			
			// The adapter and its click listener are created on the first visible result, so later
			// calls only swap items.
			if (adapter == null) {
				adapter = new SearchAdapter(getAppContext());
				resultList.setAdapter(adapter);
				resultList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Reads the question back from the adapter; its answer is sent as
								// the page path and its title as the page title.
								KnowledgeBase.Question question = (KnowledgeBase.Question) parent
										.getItemAtPosition(position);
								Intent intent = new Intent(getAppContext(),
										WebActivity.class);
								intent.putExtra("WebActivity.EXTRA_TITLE",
										question.getTitle());
								intent.putExtra("WebActivity.EXTRA_PATH",
										question.getAnswer());
								startActivity(intent);
							}
						});
			}
			// The same matchedItems instance is set each time, and notifyDataSetChanged makes the
			// list redraw with its new contents.
			adapter.setItems(matchedItems);
			adapter.notifyDataSetChanged();
		} else {
			resultView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		allItems = KnowledgeBase.load().getQuestions();
	}

	private void initContent() {
		if (allItems != null && !allItems.isEmpty()) {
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
				// Trims the text and removes every space and single quote, e.g. " oil 'filter "
				// becomes "oilfilter".
				keyword = s.toString().trim().replace(" ", "").replace("'", "");
				// 在主线程上依次过滤，结果列表不会被多个线程同时改写
				filterTask.run();
				
			}
		});

		if (filterTask == null) {
			filterTask = new Runnable() {

				@Override
				public void run() {
					// An empty keyword skips filtering and leaves the old matches in place, but
					// the handler is still notified and then hides the panel.
					if (keyword.length()>0) {
						if (matchedItems == null) {
							matchedItems = new ArrayList<KnowledgeBase.Question>();
						}else {
							matchedItems.clear();
						}	
						
						if (matchedTitles == null) {
							matchedTitles = new ArrayList<String>();
						}else {
							matchedTitles.clear();
						}	
						for (KnowledgeBase.Question question : allItems) {
							// A question matches when its title is new in this pass, non-empty and
							// contains the keyword ignoring case; keyword "OIL" matches "Engine
							// oil", and a second "Engine oil" is skipped.
							if (!matchedTitles.contains(question.getTitle())&&!TextUtils.isEmpty(question.getTitle())&&question.getTitle().toLowerCase().contains(keyword.toLowerCase())) {
								matchedItems.add(question);
								matchedTitles.add(question.getTitle());
							}
						}
					}
					
					
					// Removing any pending message before sending keeps at most one refresh
					// queued, so several quick keystrokes cause one redraw.
					resultHandler.removeMessages(9527);
					resultHandler.sendEmptyMessage(9527);
				}
			};

		}

		if (resultHandler == null) {
			// Built in onCreate on the main thread, so the callback runs on the main looper;
			// returning false lets the default Handler.handleMessage run as well.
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
		setContentView(R.layout.activity_search);
		applyConfig(new ActivityConfig(

		).setTitle("搜索内容").setBackgroundRes(R.id.root).setSearchVisible(false)
				.setSettingVisible(true));

		// initData has to run first, because initContent checks allItems.
		initData();

		// init content
		initContent();

	}

}
