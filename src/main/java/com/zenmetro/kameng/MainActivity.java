/*
 * Hosts four tab pages in a ViewPager that stays in step with a tab bar, and on creation asks the
 * server whether a newer app version exists. A successful version reply fills updateContent and
 * apkUrl and shows an update dialog. Confirming it runs startDownload, which saves the package to
 * external storage on a background thread. That thread reports progress, failure and completion as
 * messages to the main-thread handler, which drives a progress notification and toasts. A finished
 * file is installed only when its package name and signatures match the installed app.
 */
package com.zenmetro.kameng;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zenmetro.kameng.callback.OnLoadListener;
import com.zenmetro.kameng.dialog.ExitDialog;
import com.zenmetro.kameng.fragment.HomeFragment;
import com.zenmetro.kameng.fragment.MeFragment;
import com.zenmetro.kameng.fragment.ProductTableFragment;
import com.zenmetro.kameng.fragment.RecommendFragment;
import com.zenmetro.kameng.listener.UpdateListener;
import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.model.TabEntity;
import com.zenmetro.kameng.utils.Logger;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements UpdateListener so the update dialog's two buttons lead to onUpdateConfirm and
 * onUpdateDismiss.
 */
public class MainActivity extends BaseActivity implements UpdateListener {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Starts downloading apkUrl, which VersionCallback sets before it shows the dialog that leads
     * here.
     */
    @Override
    public void onUpdateConfirm() {
        startDownload();
    }

    /**
     * Declining only closes the dialog; no download starts.
     */
    @Override
    public void onUpdateDismiss() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Declared with JSONObject as its type argument, so OkHttpUtil passes the parsed JSON through
     * unchanged. onRawSuccess and onSuccess both run on the main thread, onRawSuccess first, and
     * only when the reply's mb code is CODE_OK.
     */
    class VersionCallback extends OkHttpUtil.Callback<JSONObject> {
        @Override
        public void onSuccess(JSONObject data) {
            Logger.d(TAG, "onSuccess====" + data.toString());
        }

        @Override
        public void onFailure(Exception e, String msg) {
            Logger.d(TAG, "onFailure====" + msg);
        }

        @Override
        public void onRawSuccess(JSONObject data) {
            Logger.d(TAG, data.toString());
            // A reply without a version object means no update is offered: no field changes and no
            // dialog appears.
            JSONObject version = data.optJSONObject("version");
            if (version == null) return;
            updateContent = version.optString("content");
            apkUrl = version.optString("url");
            // The dialog is built once and reused, so a later reply only refreshes its texts.
            if (updateDialog == null) {
                updateDialog = new ExitDialog(MainActivity.this);
                updateDialog.setListener(new OnLoadListener() {
                    @Override
                    public void onConfirm() { onUpdateConfirm(); }
                    @Override
                    public void onCancel() { onUpdateDismiss(); }
                });
            }
            updateDialog.show();
            // The dialog can't be closed by the back key or by touching outside it; only its two
            // buttons close it.
            updateDialog.setCancelable(false);
            updateDialog.setMessage(updateContent);
            updateDialog.messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            updateDialog.messageView.setPadding(0, 10, 0, 10);
            updateDialog.setTitle("更新版本");
            updateDialog.setExitText("马上升级");
            updateDialog.setCancelText("暂不升级");
        }
    }

    private static final String TAG = "MainActivity";

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private String updateContent;
    private String apkUrl;
    /**
     * The three arrays are indexed together by tab position. initTabs walks selectedIcons.length
     * entries, so tabTitles and normalIcons need at least that many, and index i must match the
     * i-th fragment added in initTabs.
     */
    private int[] tabTitles = {R.string.home, R.string.table, R.string.recommend, R.string.me};
    private int[] normalIcons = {R.drawable.home_n, R.drawable.menu_n, R.drawable.recommend_n,
            R.drawable.me_n};
    private int[] selectedIcons = {R.drawable.home_p, R.drawable.menu_p, R.drawable.recommend_p,
            R.drawable.me_p};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Package-private and created lazily by VersionCallback; it is null until the first version
     * reply, hence the null checks before dismiss.
     */
    ExitDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initTabs and bindListeners because both use the views it looks
        // up; it also fires the asynchronous update check.
        initViews();
        initTabs();
        bindListeners();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);
        tabLayout = (CommonTabLayout) findViewById(R.id.mainTabLayout);
        checkUpdate();
    }

    private void initTabs() {
        // Each entry pairs the title, selected icon and normal icon of the same position.
        for (int i = 0; i < selectedIcons.length; i++) {
            tabEntities.add(new TabEntity(getResources()
                    .getString(tabTitles[i]), selectedIcons[i], normalIcons[i]));
        }
        // Fragment order is tab order: 0 home, 1 table, 2 recommend, 3 me, matching the resource
        // arrays above.
        fragments.add(new HomeFragment());
        fragments.add(new ProductTableFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new MeFragment());
        tabLayout.setTabData(tabEntities);
        // The adapter reads the fragments list, so it is set only after the list is filled.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    private void bindListeners() {
        // Keeps the tab bar and the pager in step both ways: swiping to a page selects its tab,
        // and tapping a tab shows its page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int state, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Serves the prebuilt fragment instances by position; its count follows the fragments list,
     * which holds four after initTabs.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void checkUpdate() {
        // Relies on a saved ContactDetail. RegisterActivity's login path saves one holding the
        // server base address before it opens this activity, and getUrl() is prefixed to the
        // version endpoint.
        final ContactDetail userInfo = UserInfoStore.getUserInfo(this);
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("number", "" + getVersionCode());
        // Example: version code 12 sends type "0", number "12" and a sign equal to md5 of "012",
        // which is the type followed by the code.
        params.put("sign", VerifyTool.md5("0" + getVersionCode()));
        Logger.d(TAG, params.toString());
        OkHttpUtil.post(this, userInfo.getUrl() +
                getResources().getString(R.string.getVersionUrl), new VersionCallback(), params);
    }

    /**
     * Reads versionCode of the installed package; any lookup failure is swallowed and 0 is
     * returned.
     */
    int getVersionCode() {
        int versionCode1 = 0;
        try {
            PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(
                    getApplication().getPackageName(), 0);
            versionCode1 = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode1;
    }

    //定义个文件下载类
    class FileDownloader {
        /**
         * Messages go to the handler given at construction, which DownloadTask passes as the
         * activity's main-thread handler.
         */
        private Handler handler = null;

        public FileDownloader(Handler handler) {
            this.handler = handler;
        }

        /**
         * Blocks while reading, so it must run off the main thread. On HTTP 200 it returns the
         * same file it was given; on any other status it sends MSG_FAILED itself and returns null.
         */
        public File download(String path, File file) throws IOException {

            //url中包含了文件的路径 dir
            Log.e(TAG, "getFile===url==" + path);
            URL url = new URL(path);
            //连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置他的请求方式,为什么要大写get这里
            conn.setRequestMethod("GET");
            //设置他的连接超时时间
            conn.setConnectTimeout(5 * 1000);
            Log.e(TAG, "conn.getResponseCode()" + conn.getResponseCode());

            //总进度长度
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Total byte count, used as the denominator of the percentage.
                int length = conn.getContentLength();
                //获取输入流
                //定义文件输出路径
                int progress = 0;
                // Both streams close automatically when the block exits, even on an exception,
                // which then propagates to DownloadTask.run.
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] bytes = new byte[1024];
                    int oldLength = 0;
                    int newLength;

                    //读取流
                    while ((newLength = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, newLength);
                        oldLength += newLength;
                        // A message goes out only when the integer percentage changes. Example: a
                        // 204800-byte file read in full 1024-byte chunks gains 0.5% per chunk, so
                        // 50 chunks reach 51200 bytes, or 25%, and messages are sent about every
                        // second chunk; the first is sent at 1%, never at 0.
                        if (progress != (int) ((double) oldLength / (double) length * 100)) {
                            Bundle data = new Bundle();
                            data.putInt("progress", (int) ((double) oldLength / (double) length * 100));
                            Message msg = new Message();
                            msg.what = MSG_PROGRESS;
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                        // progress keeps the last percentage seen whether or not a message was
                        // sent, so the next chunk compares against it.
                        progress = (int) ((double) oldLength / (double) length * 100);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                }

                // Completion is reported before DownloadTask checks the signature; the handler
                // only cancels the notification for it.
                Message msg = new Message();
                msg.what = MSG_FINISHED;
                handler.sendMessage(msg);
                Log.e(TAG, "下载完成==" + progress);

                return file;
            } else {
                Message msg = new Message();
                msg.what = MSG_FAILED;
                handler.sendMessage(msg);
                return null;

            }
        }
    }

    /**
     * 文件下载线程
     */
    public class DownloadTask implements Runnable {
        /**
         * Runnable that startDownload runs on a new Thread; filePath is the apk URL and file is
         * the destination.
         */
        private String filePath;
        private File file;

        /**
         * 下载的构造函数
         */
        public DownloadTask(String filePath, File file) {
            this.filePath = filePath;
            this.file = file;
        }

        @Override
        public void run() {
            try {
                Log.e(TAG, "开始下载----");
                // FileDownloader 只是一个下载的方法
                FileDownloader fd = new FileDownloader(handler);
                //向 fd 传送路径  和 文件  调用 download 下载方法
                File downloaded = fd.download(filePath, file);
                // A null result means a non-200 reply that download already reported, so nothing
                // more is sent.
                if (downloaded != null) {
                    // Installs only a package whose name and signatures match the running app;
                    // otherwise the failure toast is shown through MSG_FAILED.
                    if (isSignedAsThisApp(downloaded)) {
                        installApk(file);
                    } else {
                        handler.obtainMessage(MSG_FAILED).sendToTarget();
                    }
                }
            } catch (Exception e) {
                // URL, connection and stream errors all end as MSG_FAILED handled on the main
                // thread.
                handler.obtainMessage(MSG_FAILED).sendToTarget();
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the downloaded archive with the installed app. The archive must parse, carry this
     * app's package name and hold at least one signature, and its signature array must equal the
     * installed one element by element, in order. Any exception yields false.
     */
    private boolean isSignedAsThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the system installer on the file through a file URI with the package-archive MIME
     * type. The activity finishes before the installer starts, and any progress notification is
     * removed.
     */
    private void installApk(File file) {
        // 通过Intent安装APK文件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        finish();
        startActivity(intent);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Created on the main thread during construction, so it handles messages on that thread, where
     * the toasts and notifications are shown; the download thread only sends messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 如果正在下载，显示下载进度通知
                case MSG_PROGRESS: {
                    int progress = msg.getData().getInt("progress");
                    showProgressNotification(progress);

                    break;
                }

                // 如果下载失败，提示下载失败
                case MSG_FAILED: {
                    Toast.makeText(MainActivity.this, "下载失败，请稍后重试!", Toast.LENGTH_SHORT)
                            .show();
                    // notificationManager stays null until the first progress message, so it is
                    // checked before cancelling.
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    break;
                }

                case MSG_FINISHED: {
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Distinct message codes that handleMessage switches on; FileDownloader and DownloadTask send
     * them.
     */
    private final int MSG_PROGRESS = 2236963;
    private final int MSG_FAILED = 2236962;
    private final int MSG_FINISHED = 2236964;

    /**
     * 开始下载 apk 的方法
     */
    public void startDownload() {
        // The update dialog is closed before the download begins.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        //判断 SDK 是否已挂载
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            //设置文件路径 , 其中 Environment.getExternalStorageDirectory() 是得到他的路径
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + "kaMeng" + ".apk");
            //设置下载 DownloadTask 是一个下载的线程类
            DownloadTask task = new DownloadTask(apkUrl, file);
            // The download runs on its own thread because network and file I/O would block the
            // main thread; apkUrl must already have been set by VersionCallback.
            new Thread(task).start();
            Toast.makeText(this, "下载任务正在后台进行···", Toast.LENGTH_SHORT).show();

        } else {
            //如果SDk挂载异常
            Toast.makeText(this, "SDk挂载异常···", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Obtained lazily in showProgressNotification; null until the first progress update.
     */
    NotificationManager notificationManager;

    NotificationCompat.Builder notificationBuilder;

    /**
     * Called on the main thread for each new percentage. Notification id 0 is reused, so each call
     * replaces the same notification rather than adding another.
     */
    void showProgressNotification(int progress) {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder.setContentTitle("正在下载新版本");
        notificationBuilder.setOnlyAlertOnce(false);
        // Ongoing keeps the user from swiping it away; it is removed by cancelAll on failure, on
        // completion or at install.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentText("正在下载···" + progress + "%");
        // The bar is determinate with a maximum of 100, so the percentage maps straight to its
        // position.
        notificationBuilder.setProgress(100, progress, false);
        // This overrides the earlier false, so only the first post can alert and later percentages
        // update silently.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(0, notification);
    }
}
