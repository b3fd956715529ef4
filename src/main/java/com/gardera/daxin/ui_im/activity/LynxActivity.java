/*
 * Hosts a Lynx page whose bundle name, title and initial JSON data arrive as intent extras set by
 * start(). initView reads the extras, builds a LynxView into lynx_container, then checkAndLoadPage
 * either loads the bundle at once if UpdateManager already has it, or restores the default
 * campaign.lynx bundle from assets, or shows a loading dialog for any other missing bundle. The
 * update check's callback is handled on the UI thread: an update rebuilds the view and reloads it,
 * and a bundle that is still missing closes the page. onDestroy releases the current LynxView.
 */
package com.gardera.daxin.ui_im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.hjq.bar.TitleBar;
import com.zenlafen.tasm.LynxLoadMeta;
import com.zenlafen.tasm.LynxView;
import com.zenlafen.tasm.LynxViewBuilder;
import com.zenlafen.tasm.TemplateData;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.manager.UpdateManager;
import com.gardera.daxin.other.DemoTemplateProvider;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * Lynx页面
 */
public class LynxActivity extends AppActivity{
    /**
     * Extra keys shared by start() and initView; the url extra carries the bundle name that is
     * passed to UpdateManager and used as the template url.
     */
    private static final String INTENT_KEY_IN_URL = "url";
    private static final String INTENT_KEY_IN_TITLE = "title";
    private static final String INTENT_KEY_PARAM = "param";

    /**
     * Bundle name used both for the UpdateManager lookups and as the LynxLoadMeta url; it is
     * campaign.lynx when the extra is empty.
     */
    private String packageName;
    private String pageTitle;
    private String pageParam;
    private com.hjq.bar.TitleBar title_bar;
    private LynxView lynxView;
    private UpdateManager updateManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lynx;
    }

    @Override
    public void initData() {
        // 显示激励收益提示
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_lynx_reward");
    }


    @Override
    public void initView() {
        title_bar = findViewById(R.id.title_bar);

        // 获取参数
        this.packageName = getIntent().getStringExtra(INTENT_KEY_IN_URL);
        this.pageTitle = getIntent().getStringExtra(INTENT_KEY_IN_TITLE);
        this.pageParam = getIntent().getStringExtra(INTENT_KEY_PARAM);

        // An empty or missing url extra falls back to the default bundle, the only one
        // checkAndLoadPage can restore from assets.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "campaign.lynx";
        }

        // 设置标题
        if (!TextUtils.isEmpty(pageTitle)) {
            // The title bar only becomes visible when a title is passed; with no title it keeps
            // the visibility set in the layout.
            title_bar.setVisibility(View.VISIBLE);
            title_bar.e(pageTitle);
        }

        // 初始化更新管理器
        updateManager = new UpdateManager(this);

        // 创建Lynx视图
        createLynxView();

        // Must run after createLynxView, because loadLynxPage returns early while lynxView is
        // still null.
        checkAndLoadPage();
    }

    private void checkAndLoadPage() {

        if (updateManager.isBundleExist(packageName)) {
            // Bundle存在，直接加载
            loadLynxPage();
        }else{
            // Only the default bundle can be restored locally; any other missing bundle waits on
            // the update check behind a loading dialog.
            if ("campaign.lynx".equals(packageName)) {
                // 默认页面，从Assets复制
                updateManager.copyDefaultBundleFromAssets();
                loadLynxPage();
            }else{

                // 显示加载动画
                showLoadingDialog();

            }
        }

        // 检查并更新Bundle
        updateManager.checkUpdateOnPageOpen(packageName, new UpdateManager.UpdateCallback() {
            @Override
            public void onResult(boolean hasUpdate, int newVersion) {
                // The dialog and view changes are posted with runOnUiThread because the callback
                // is not assumed to arrive on the main thread.
                runOnUiThread(() -> {

                        // Runs for every result, whichever branch above showed or skipped the
                        // loading dialog.
                        hideLoadingDialog();

                    if (hasUpdate) {
                        ModelHelpers.logValue(newVersion, "Bundle更新完成，刷新页面，版本：", "LynxActivity");
                        refreshLynxPage();
                    } else {
                        // 如果Bundle不存在，关闭页面
                        if (!updateManager.isBundleExist(packageName)) {
                            // No update and no local bundle means nothing can be shown, so the
                            // page closes instead of staying blank.
                            showErrorAndFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 创建Lynx视图
     */
    private void createLynxView() {
        LynxViewBuilder builder = new LynxViewBuilder();
        builder.setTemplateProvider(new DemoTemplateProvider(this));
        builder.setPresetMeasuredSpec(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        lynxView = builder.build(this);
        
        // 将LynxView添加到容器中
        FrameLayout container = findViewById(R.id.lynx_container);
        // Clears the earlier LynxView so that a refresh replaces the old view instead of stacking
        // a second one in the container.
        container.removeAllViews();
        container.addView(lynxView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * 加载Lynx页面
     */
    private void loadLynxPage() {
        if (lynxView == null) {
            return;
        }
        
        try {
            LogUtil.i("LynxActivity", "加载页面 pageParam:" + pageParam);
            // 创建LynxLoadMeta
            TemplateData initialData = TemplateData.fromString(pageParam);
            LynxLoadMeta.Builder metaBuilder = new LynxLoadMeta.Builder();
            metaBuilder.setUrl(packageName);
            metaBuilder.setInitialData(initialData);
            lynxView.loadTemplate(metaBuilder.build());
        } catch (Exception e) {
            // 如果加载失败，使用空数据重试
            LogUtil.e("LynxActivity", "加载页面失败", e);
            try {
                TemplateData initialData = TemplateData.fromString("{}");
                LynxLoadMeta.Builder metaBuilder = new LynxLoadMeta.Builder();
                metaBuilder.setUrl(packageName);
                metaBuilder.setInitialData(initialData);
                lynxView.loadTemplate(metaBuilder.build());
            } catch (Exception ex) {
                // If even the empty-data load fails, the page closes.
                showErrorAndFinish();
            }
        }
    }

    /**
     * 刷新Lynx页面
     */
    private void refreshLynxPage() {
        if (lynxView != null) {
            // The old view is destroyed before a new one is built, so the reload starts from a
            // fresh LynxView that reads the updated bundle.
            lynxView.destroy();
            createLynxView();
            loadLynxPage();
        }
    }


    /**
     * 关闭页面（若尚未关闭）
     */
    private void showErrorAndFinish() {
        // Skips finish when the activity is already closing, for example when the update callback
        // arrives after the user has left the page.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lynxView != null) {
            lynxView.destroy();
        }
    }

    /**
     * Launches the page: url names the Lynx bundle, a non-empty pageTitle shows the title bar, and
     * pageParam is JSON passed as the initial template data.
     */
    public static void start(Context context, String url, String pageTitle, String pageParam) {
        Intent intent = new Intent(context, LynxActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        intent.putExtra(INTENT_KEY_IN_TITLE, pageTitle);
        intent.putExtra(INTENT_KEY_PARAM, pageParam);
        
        // A non-Activity context such as the Application has no task to start into, so Android
        // needs FLAG_ACTIVITY_NEW_TASK to start the activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }
}
