/*
 * Shows one AR menu entry passed in as a serialized extra: an intro background image, intro text
 * split into paragraphs with inline icons, and buttons for a web detail page, online video,
 * download, offline play and delete. configureButtons takes the html and video URLs from the
 * menu's two type/url pairs. refreshDownloadButtons then decides between the download button and
 * the offline play/delete buttons by asking VideoDownloadServiceV2 for a cached file named from
 * the title. A download runs in that service and reports back through onAppMessage, which drives a
 * full-screen progress dialog and refreshes the buttons when it reaches 100. initData must run
 * before initContent, and views must be looked up before any visibility is set.
 */
package com.syleria.phone.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syleria.phone.R;
import com.syleria.phone.core.ActivityWrapper;
import com.syleria.phone.model.ActivityConfig;
import com.syleria.phone.model.ArMenu;
import com.syleria.phone.utility.AppUtils;
import com.syleria.phone.utility.VideoDownloadServiceV2;
import com.syleria.phone.utility.ViewUtils;

public class ArDetailActivity extends ActivityWrapper implements View.OnClickListener {
    /**
     * Set only by initData; if it stays null, initContent returns before any view is looked up or
     * gets a listener.
     */
    private ArMenu menu;

    private ImageView introBgView;
    private LinearLayout contentsLayout;
    private TextView detailButton;
    private View playButton;
    private TextView downloadButton;
    private TextView playOfflineButton;
    private TextView deleteButton;

    /**
     * URL of whichever of the two menu slots has type "html", with slot 1 checked first; stays
     * null when neither does, which keeps the detail button hidden.
     */
    private String htmlUrl;
    /**
     * Video URL picked the same way as htmlUrl; when it is empty, all of the download, offline
     * play and delete buttons stay hidden.
     */
    private String videoUrl;

    /**
     * A new dialog is built by each showDownloadDialog call; updateProgress and cancelDownload
     * dismiss whichever one was shown last.
     */
    private Dialog downloadDialog;
    private TextView progressTitleView;
    private ProgressBar progressBar;

    /**
     * Path of the cached video as returned by findDownloadedPath, reread on every
     * refreshDownloadButtons; empty means not downloaded, and playOnline and startDownload branch
     * on it.
     */
    private String localPath;
    /**
     * Kept so cancelDownload can stop the same service that startDownload started.
     */
    private Intent downloadIntent;
    
    /**
     * 更新进度
     */
    private void updateProgress(int progress) {
        // At 100 the dialog closes and the buttons are refreshed, which rereads localPath so
        // offline play and delete replace the download button.
        if (progress == 100) {
            AppUtils.showToast("下载完成");
            downloadDialog.dismiss();
            // 更新界面
            refreshDownloadButtons();
        }
        // Example: progress 42 sets the title to "正在下载（42%）..." and the bar to 42.
        progressTitleView.setText("正在下载（" + progress + "%）...");
        progressBar.setProgress(progress);
    }
    
    private void initData() {
        Intent intent = getIntent();
        // menu stays null when the extra is missing, and initContent then stops after a
        // toast.
        if (intent.hasExtra("ArDetailActivity.EXTRA_MENU")) {
            menu = (ArMenu) intent.getSerializableExtra("ArDetailActivity.EXTRA_MENU");
        }
    }
    
    private void initContent() {
        // Without a menu there is nothing to show, so views, listeners and buttons are all left
        // untouched.
        if (menu == null) {
            AppUtils.showToast("加载菜单失败");
            return;
        }
        // Views must be looked up before configureButtons and refreshDownloadButtons, which set their
        // visibility.
        initViews();
        // 按钮状态
        configureButtons();
        // Runs after configureButtons because refreshDownloadButtons reads videoUrl and may hide
        // the download button that configureButtons just showed.
        showIntro();
        refreshDownloadButtons();
    }
    
    private void initViews() {
        // Besides the views, the title bar is set from the menu and the intro background is loaded
        // from the menu's image reference.
        setTitleText(menu.getTitle());
        downloadButton = (TextView) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        playOfflineButton = (TextView) findViewById(R.id.play_offline);
        playOfflineButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        introBgView = (ImageView) findViewById(R.id.intro_bg);
        AppUtils.loadImage(getAppContext(), introBgView, menu.getIntroBg());
        contentsLayout = (LinearLayout) findViewById(R.id.contents);
        detailButton = (TextView) findViewById(R.id.detail);
        detailButton.setOnClickListener(this);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        // Only the detail, download and play buttons get the shared style; offline play and delete
        // keep their layout look.
        ViewUtils.setButtonStyles(detailButton, downloadButton, playButton);
    }
    
    /**
     * Appends one template_ar_content_item per line of the intro text to contentsLayout, and does
     * nothing when the text is empty.
     */
    private void showIntro() {
        if (!TextUtils.isEmpty(menu.getIntroDesc())) {
            String text = menu.getIntroDesc();
            // The -1 limit keeps trailing empty strings, so "a\n\nb" gives three items and "a\n"
            // gives two, the last one blank.
            String[] paragraphArray = text.split("\\n", -1);
            View itemView;
            SpannableString ss;
            int start;
            int end;
            Bitmap bmp;
            for (String paragraph : paragraphArray) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.template_ar_content_item, null);
                // A carriage return left inside a paragraph becomes a line break within the same
                // item, not a new item.
                paragraph = paragraph.replace("\r", "\n");
                // Only the first occurrence of a marker is drawn as an icon, and [icon-1] wins
                // when a paragraph holds both. Example: in "Tap [icon-1] now", start is 4 and end
                // is 12, so those eight characters show the icon.
                if (paragraph.contains("[icon-1]")) {
                    ss = new SpannableString(paragraph);
                    start = paragraph.indexOf("[icon-1]");
                    end = start + "[icon-1]".length();
                    bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ar_detail_icon_1);
                    ss.setSpan(new ImageSpan(this, bmp, ImageSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) itemView.findViewById(R.id.content)).setText(ss);
                } else if (paragraph.contains("[icon-2]")) {
                    ss = new SpannableString(paragraph);
                    start = paragraph.indexOf("[icon-2]");
                    end = start + "[icon-2]".length();
                    bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ar_detail_icon_2);
                    ss.setSpan(new ImageSpan(this, bmp, ImageSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) itemView.findViewById(R.id.content)).setText(ss);
                } else {
                    ((TextView) itemView.findViewById(R.id.content)).setText(paragraph.replace("\r", "\n"));
                }
                contentsLayout.addView(itemView);
            }
        }
    }
    
    /**
     * Sets one of three button states: no video hides all three; a video without a cached file
     * shows only download; a cached file shows offline play and delete.
     */
    private void refreshDownloadButtons() {
        if (TextUtils.isEmpty(videoUrl)) {
            downloadButton.setVisibility(View.GONE);
            playOfflineButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            // Also updates localPath, which playOnline and startDownload read later.
            localPath = findDownloadedPath();
            if (TextUtils.isEmpty(localPath)) {
                downloadButton.setVisibility(View.VISIBLE);
                playOfflineButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                playOfflineButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 按钮状态
     */
    private void configureButtons() {
        // All three start hidden so that only buttons backed by a found URL appear.
        detailButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // If slot 1 is "html" and slot 2 is "video", htmlUrl is url1 and videoUrl is url2; if both
        // slots are "html", url1 wins.
        if ("html".equals(menu.getType1())) {
            htmlUrl = menu.getUrl1();
        } else if ("html".equals(menu.getType2())) {
            htmlUrl = menu.getUrl2();
        }
        if (!TextUtils.isEmpty(htmlUrl)) {
            detailButton.setVisibility(View.VISIBLE);
        }
        if ("video".equals(menu.getType1())) {
            videoUrl = menu.getUrl1();
        } else if ("video".equals(menu.getType2())) {
            videoUrl = menu.getUrl2();
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            playButton.setVisibility(View.VISIBLE);
            // Download is shown here unconditionally, but the later refreshDownloadButtons call
            // hides it again if the file is already cached.
            downloadButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void openWebDetail() {
        // The detail page opens in WebActivity, with the menu title and htmlUrl as its extras.
        Intent intent = new Intent(getAppContext(), WebActivity.class);
        intent.putExtra("WebActivity.EXTRA_TITLE", menu.getTitle());
        intent.putExtra("WebActivity.EXTRA_PATH", htmlUrl);
        startActivity(intent);
    }
    
    /**
     * A cached copy is always played first; otherwise the stream plays at once on Wi-Fi, and on
     * any other network only after the confirmation dialog.
     */
    private void playOnline() {
        if (!TextUtils.isEmpty(localPath)) {
            playLocal();
        } else if (AppUtils.isWifi(getAppContext())) {
            playRemote();
        } else {
            AppUtils.showDialog(this,
                    "网络提醒",
                    "您正在使用2G/3G/4G网络，继续使用可能产生流量费用（运营商收取），是否继续", 
                    "取消",
                    "继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a callback with which equal to 2 starts playback; any other
                            // button leaves things as they are.
                            if (which == 2) {
                                playRemote();
                            }
                        }
                    });
        }
    }
    
    /**
     * playLocal and playRemote both open VideoActivity with the same extra key; only the value
     * differs, a local file path versus the remote URL.
     */
    private void playLocal() {
        Intent intent = new Intent(getAppContext(), VideoActivity.class);
        intent.putExtra("VideoActivity.EXTRA_PATH", localPath);
        startActivity(intent);
    }
    
    private void playRemote() {
        Intent intent = new Intent(getAppContext(), VideoActivity.class);
        intent.putExtra("VideoActivity.EXTRA_PATH", videoUrl);
        startActivity(intent);
    }
    
    private void onDownloadClicked() {
        // The same Wi-Fi gate as playOnline: on Wi-Fi the download starts at once, otherwise only
        // after confirmation.
        if (AppUtils.isWifi(getAppContext())) {
            startDownload();
        } else {
            AppUtils.showDialog(this,
                    "网络提醒",
                    "您正在使用2G/3G/4G网络，继续使用可能产生流量费用（运营商收取），是否继续", 
                    "取消",
                    "继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 2) {
                                startDownload();
                            }
                        }
                    });
        }
    }
    
    /**
     * 开始下载
     */
    private void startDownload() {
        // Does nothing when a cached file is already known.
        if (TextUtils.isEmpty(localPath)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network it shows a toast and returns before the service is
                // started.
                if (connectivityManager.getActiveNetworkInfo() == null) {
                    AppUtils.showToast("请确认网络连接正常后在下载。");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadIntent = new Intent(getAppContext(), VideoDownloadServiceV2.class);
            downloadIntent.putExtra("VideoDownloadServiceV2.SERVICE_EXTRA_DOWNLOAD_URL", videoUrl);
            // The name comes from buildFileName, the same name that findDownloadedPath and
            // deleteCachedFile use, so the finished file is found again.
            downloadIntent.putExtra("VideoDownloadServiceV2.SERVICE_EXTRA_DOWNLOAD_NAME", buildFileName());
            startService(downloadIntent);
            // The progress dialog is created only after the service is started, and later progress
            // messages update it.
            showDownloadDialog();
            AppUtils.showToast("开始下载...");
        }
    }
    
    private void deleteDownload() {
        // When deletion fails nothing is shown and the buttons keep their state.
        if (deleteCachedFile()) {
            AppUtils.showToast("删除成功");
            refreshDownloadButtons();
        }
    }
    
    private String buildFileName() {
        // The name depends only on the title, so two menus with the same title share one cache
        // file.
        return String.format("AVANCIER_%s", menu.getTitle());
    }
    
    /**
     * 查询缓存文件
     */
    private String findDownloadedPath() {
        return VideoDownloadServiceV2.findCachedFile(buildFileName());
    }
    
    // 删除缓存文件，成功时返回 true
    private boolean deleteCachedFile() {
        return VideoDownloadServiceV2.deleteCacheFile(buildFileName());
    }
    
    /**
     * 显示下载进度对话框
     */
    private void showDownloadDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Passing null as the parent means the inflated layout is not attached; it becomes the
        // dialog's content below.
        View view = inflater.inflate(R.layout.template_download_box, null, false);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        downloadDialog = new Dialog(this.getActivity(), R.style.dialog_no_border_transparent_background);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(view);
        // Back and outside taps cannot close it; it closes only through the cancel view, at 100%,
        // or on a download error message.
        downloadDialog.setCancelable(false);
        
        LinearLayout layoutView = (LinearLayout) view.findViewById(R.id.root);
        layoutView.setGravity(Gravity.CENTER);
        progressTitleView = (TextView) view.findViewById(R.id.title);
        // Starts at 1% until the first progress message arrives.
        progressTitleView.setText("正在下载（1%）...");
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setProgress(1);

        Display d = this.getWindowManager().getDefaultDisplay(); // 取屏幕分辨率
        // Width and height are set to the display size, so the borderless, transparent dialog
        // covers the whole screen.
        downloadDialog.getWindow().getAttributes().width = d.getWidth();
        downloadDialog.getWindow().getAttributes().height = d.getHeight();
        
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
        
        downloadDialog.show();
    }
    
    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Called both by the dialog's cancel view and by the error message in onAppMessage.
        downloadDialog.dismiss();
        stopService(downloadIntent);
    }

    
    @Override
    protected void onAppMessage(int messageId, Bundle data) {
        // Message 2 carries the progress value under the bundle key and is ignored without it;
        // message 3 shows an error toast and cancels the download.
        switch (messageId) {
        case 2:
            if (data != null && data.containsKey("NotifyBundle_DownloadFinished_PROGRESS")) {
                updateProgress(data.getInt("NotifyBundle_DownloadFinished_PROGRESS"));
            }
            break;
        case 3:
            AppUtils.showToast("下载出错，请检查您的网络。");
            cancelDownload();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Every button in initViews uses this activity as its listener, so one switch on the view
        // id dispatches all of them.
        switch (v.getId()) {
        case R.id.play:
            playOnline();
            break;
        case R.id.download:
            onDownloadClicked();
            break;
        case R.id.delete:
            deleteDownload();
            break;
        case R.id.play_offline:
            playLocal();
            break;
        case R.id.detail:
            openWebDetail();
            break;
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before applyConfig and the init methods, which look up views in
        // it.
        setContentView(R.layout.activity_ar_detail);
        applyConfig(new ActivityConfig()
                .setTitle("仪表组")
                .setBackgroundRes(R.id.root)
                .setSearchVisible(false)
                .setSettingVisible(true));
        initData();
        initContent();
    }
}
