/*
 * Settings screen that shows the video cache size and wires buttons for help, an external info
 * page, clearing the cache, going back, going home and checking for updates. The update check runs
 * on a worker thread. It fetches JSON over HTTP and parses it into VersionInfo. It then posts back
 * to the UI thread through cacheSizeView to show a confirm dialog or a toast. Any exception during
 * the check ends in a failure toast, which is also posted to the UI thread.
 */
package com.syleria.phone.ui.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.VersionInfo;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.StreamUtils;
import com.syleria.phone.utility.VideoDownloadServiceV2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.InputStream;

public class SettingActivity extends ActivityWrapper {
	/**
	 * Shows the cache size; checkUpdate also uses it as a handle for posting work to the UI
	 * thread.
	 */
	private TextView cacheSizeView;

	private void initData() {

	}

	private void initContent() {
		cacheSizeView = (TextView) findViewById(R.id.cache_size);
		// Shows whatever VideoDownloadServiceV2.readCache returns as the label text.
		cacheSizeView.setText(VideoDownloadServiceV2.readCache());

		findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a bundled HTML page from the app's assets with a fixed title.
				AppUtils.showAssetPage(getActivity(),
						"help/help1.html", "冠道APP使用说明");
			}
		});

		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getAppContext(), WebActivity.class);
				intent.putExtra("WebActivity.EXTRA_TITLE", "冠道");
				intent.putExtra("WebActivity.EXTRA_URL",
						"http://www.carbrand.example/vehicles/model");
				startActivity(intent);
			}
		});

		findViewById(R.id.cache).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCache();
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts MainActivity without finishing this screen.
				startActivity(new Intent(getActivity(), MainActivity.class));
			}
		});

		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs on a new thread because Android rejects network calls on the
				// main thread.
				new Thread() {
					public void run() {
						checkUpdate();
					};
				}.start();
			}
		});
	}

	private void clearCache() {
		VideoDownloadServiceV2.clearCache();
		// Reads the size again after clearing so the label shows the new value.
		cacheSizeView.setText(VideoDownloadServiceV2.readCache());
		AppUtils.showToast("清除成功");
	}
	
	private void checkUpdate() {
		try {
			// The current version is sent as a fixed string in the query.
			String url=String.format("http://updates.example/checkver.php?version=%s", "2.0.1");
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			InputStream inputStream = response.getEntity().getContent();
			String json = StreamUtils.readToString(inputStream);
			httpclient.getConnectionManager().shutdown();
			Gson gson = new GsonBuilder().create();
			// Malformed JSON makes Gson throw, which lands in the catch below.
			final VersionInfo info = gson.fromJson(json, new TypeToken<VersionInfo>() {}
					.getType());
			// Dialogs and toasts must be shown on the UI thread, so the result is posted there
			// through a view.
			cacheSizeView.post(new Runnable() {
				
				@Override
				public void run() {
					if (info!=null) {
						// Status "1" leads to a confirm dialog; any other status only shows the
						// server's message as a toast, and a null result shows nothing.
						if ("1".equals(info.getStatus())) {
							AppUtils.showConfirmDialog(getActivity(), "更新提示", info.getMessage(), "取消", "更新", new DialogInterface.OnClickListener() {
								
								// Opens WebActivity only when which equals 2, the URL is non-null
								// and its parsed host equals the update host exactly, so other
								// hosts and subdomains do not pass.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 只打开更新服务器上的下载地址
									if (which==2 && info.getUrl() != null && "updates.example".equals(Uri.parse(info.getUrl()).getHost())) {
										Intent intent = new Intent(getAppContext(), WebActivity.class);
										intent.putExtra("WebActivity.EXTRA_TITLE", "冠道");
										intent.putExtra("WebActivity.EXTRA_URL", info.getUrl());
										startActivity(intent);
									}
								}
							});
						}else {
							AppUtils.showToast(info.getMessage());
						}
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, whether network, stream or parse, ends in the same network-error
			// toast on the UI thread.
			cacheSizeView.post(new Runnable() {

				@Override
				public void run() {
					AppUtils.showToast("检查更新失败，请检查您的网络。");
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		applyConfig(new ActivityConfig(

		).setTitle("设置").setBackgroundRes(R.id.root).setSearchVisible(false)
				.setSettingVisible(false));

		// initData does nothing; initContent wires all views and listeners.
		initData();

		// init content
		initContent();
	}

}
