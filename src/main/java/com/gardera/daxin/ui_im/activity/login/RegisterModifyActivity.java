/*
 * Profile completion screen that collects an avatar, nickname, username and a repeated login
 * password, plus a repeated pay password when initData finds the init status is not online. For
 * the avatar, the picker calls onPhotosSelected through ListenerAdapter and the first image is
 * cropped. updateCropImage then shows it with Glide, and a worker thread copies it if needed and
 * uploads it through OpenIMClient. RegisterModifyActivity$3 stores the returned url in imageUrl.
 * Submit validates the fields and posts ChangeUserInfApi with that url, and
 * RegisterModifyActivity$1 handles the reply. Every registered click enters onClick, which
 * forwards through a cached join point to the renamed body method.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.model.FileContentResolver;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.ChangeUserInfApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.setting.ImageCropActivity;
import com.gardera.daxin.ui_im.activity.setting.ImageSelectActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnPutFileListener;
import io.openim.android.sdk.models.PutArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.List;


public final class RegisterModifyActivity extends AppActivity {


    private AppCompatImageView register_modify_headPic_iv;
    private ClearEditText register_modify_nickname_et;
    private ClearEditText register_modify_username_et;

    private ClearEditText register_modify_login_psd_et;
    private ClearEditText register_modify_login_psd_again_et;
    private ClearEditText register_modify_pay_psd_et;
    private ClearEditText register_modify_pay_psd_again_et;

    //密码眼睛
    private RelativeLayout rl_see_login_password, rl_see_login_password_again;
    private RelativeLayout rl_see_pay_password, rl_see_pay_password_again;
    private ImageView iv_see_login_password, iv_see_login_password_again;
    private ImageView iv_see_pay_password, iv_see_pay_password_again;


    private RelativeLayout rl_ad;
    private ImageView iv_ad_title;
    private LinearLayout ll_pay_area;
    private ShapeTextView tv_amount;

    //图片裁剪
    private Uri mAvatarUrl;

    /**
     * Avatar url sent on submit. It stays empty until the upload callback sets it, so submitting
     * before the upload returns sends an empty avatar.
     */
    private String imageUrl = "";

    // 上传完成后是否回收上传文件
    private volatile boolean recycleUploadFile;


    /**
     * 在线充值 代充 是否已经在线充值
     * false 走代充流程
     */
    private boolean isOnline = true;

    // 点击切面的连接点，首次点击时创建
    private volatile AndroidAopJoinPoint onClickJoinPoint;


    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterModifyActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_register_modify;
    }

    @Override
    public void initView() {
        register_modify_headPic_iv = findViewById(R.id.register_modify_headPic_iv);
        register_modify_nickname_et = findViewById(R.id.register_modify_nickname_et);
        register_modify_username_et = findViewById(R.id.register_modify_username_et);

        rl_ad = findViewById(R.id.rl_ad);
        iv_ad_title = findViewById(R.id.iv_ad_title);
        ll_pay_area = findViewById(R.id.ll_pay_area);
        tv_amount = findViewById(R.id.tv_amount);
        nsv1 = findViewById(R.id.nsv1);
        ll_scroll_content = findViewById(R.id.ll_scroll_content);

        //登录密码
        register_modify_login_psd_et = findViewById(R.id.register_modify_login_psd_et);
        register_modify_login_psd_again_et = findViewById(R.id.register_modify_login_psd_again_et);
        register_modify_pay_psd_et = findViewById(R.id.register_modify_pay_psd_et);
        register_modify_pay_psd_again_et = findViewById(R.id.register_modify_pay_psd_again_et);
        //查看密码
        rl_see_login_password = findViewById(R.id.rl_see_login_password);
        iv_see_login_password = findViewById(R.id.iv_see_login_password);
        rl_see_login_password_again = findViewById(R.id.rl_see_login_password_again);
        iv_see_login_password_again = findViewById(R.id.iv_see_login_password_again);
        rl_see_pay_password = findViewById(R.id.rl_see_pay_password);
        iv_see_pay_password = findViewById(R.id.iv_see_pay_password);
        rl_see_pay_password_again = findViewById(R.id.rl_see_pay_password_again);
        iv_see_pay_password_again = findViewById(R.id.iv_see_pay_password_again);


        // Each listed id is routed to onClick; a view whose id is not listed never reaches the
        // branches in the click body.
        setOnClickListener(R.id.register_modify_headPic_iv
                , R.id.rl_see_login_password_again
                , R.id.rl_see_pay_password_again
                , R.id.register_modify_back
                , R.id.register_modify_skip_tv
                , R.id.rl_see_pay_password
                , R.id.register_modify_submit_sb
                , R.id.rl_see_login_password);
    }


    @Override
    public void initData() {
        InitializeApi.Bean bean = LoginLogic.getInitInfoBean();
        // A missing init bean counts as online. Any status other than 1 selects the pay-password
        // flow: for example, status 0 makes isOnline false, shows the pay area and makes submit
        // compare the pay passwords.
        isOnline = bean == null || bean.getStatus() == 1;

        if (!isOnline) {
            //用户显示广告标题 以及 支付密码框
            rl_ad.setVisibility(View.VISIBLE);
            ll_pay_area.setVisibility(View.VISIBLE);

            InitManager.getAcceptLanguage(AppApplication.getInstance());

            iv_ad_title.setImageDrawable(getResources().getDrawable(R.drawable.ad_charge_title_en));

            // The stored login info is JSON; the parsed bean is used here only for the yearly
            // amount below.
            PhoneLoginAPi.Bean loginUser = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);



            if (loginUser!=null && !TextUtils.isEmpty(loginUser.getIncomeGift())){
                // The income gift is parsed as a whole number and multiplied by 365 to get a
                // yearly figure, e.g. "20" becomes 7300 before formatting; a non-numeric value
                // makes parseLong throw here.
                String sumYear = CurrencyFormatter.formatPhpAmount(Long.parseLong(loginUser.getIncomeGift())*365,false);
                tv_amount.setText(getString(R.string.s_charge_amount_year, sumYear));
            }

        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }



    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(500)
    public void onClick(View view) {
        // Builds and stores the join point at most once per activity instance; later clicks reuse
        // the stored one.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_login_RegisterModifyActivity$Invoke9e0c565442e0b634352127625f54f191",
                            RegisterModifyActivity.class, "onClick",
                            "onClick$$afaa5d75c1417118101b2cf298822045$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    // The Invoke instance given here is what finally calls
                    // onClick$$afaa5d75c1417118101b2cf298822045$$AndroidAOP with the view.
                    point.c(new RegisterModifyActivity$Invoke9e0c565442e0b634352127625f54f191());
                    onClickJoinPoint = point;
                }
            }
        }
        // Every click, the first included, is dispatched through the cached join point with the
        // view as its only argument, so the click body never runs directly from onClick.
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$afaa5d75c1417118101b2cf298822045$$AndroidAOP")
    public final void onClick$$afaa5d75c1417118101b2cf298822045$$AndroidAOP(View view) {
        int viewId = view.getId();
        // Back and skip behave the same: both open MainActivity with 1 and finish without sending
        // anything.
        if (viewId == R.id.register_modify_back) {
            MainActivity.start(this, 1);
            finish();
        } else if (viewId == R.id.register_modify_skip_tv) {
            MainActivity.start(this, 1);
            finish();
        } else if (viewId == R.id.rl_see_login_password) {
            setPasswordVisible(register_modify_login_psd_et, iv_see_login_password);
        } else if (viewId == R.id.rl_see_login_password_again) {
            setPasswordVisible(register_modify_login_psd_again_et, iv_see_login_password_again);
        } else if (viewId == R.id.rl_see_pay_password) {
            setPasswordVisible(register_modify_pay_psd_et, iv_see_pay_password);
        } else if (viewId == R.id.rl_see_pay_password_again) {
            setPasswordVisible(register_modify_pay_psd_again_et, iv_see_pay_password_again);
        } else if (viewId == R.id.register_modify_headPic_iv) {
            //跳转到选择照片界面
            ImageSelectActivity.start(this, new ListenerAdapter(this, 3));
        } else if (viewId == R.id.register_modify_submit_sb) {

            // The empty check runs on the raw text, so an all-space nickname passes it. It then
            // trims to an empty string, skips the length check below and is submitted as empty.
            if (TextUtils.isEmpty(register_modify_nickname_et.getText())) {
                toast(getString(R.string.s_register_modify_name_tip2));
                return;
            }

            String nickname = register_modify_nickname_et.getText().toString().trim();

            // More than 50 characters after trimming is rejected; for example, 51 characters shows
            // the name-length tip.
            if (!TextUtils.isEmpty(nickname) && nickname.length() > 50) {
                toast(R.string.s_register_modify_name_tip);
                return;
            }

            if (TextUtils.isEmpty(register_modify_username_et.getText())) {
                toast(getString(R.string.s_user_reset_name_hint));
                return;
            }


            // Empty fields become empty strings, so the equals checks below never see null; two
            // empty login passwords match and are accepted.
            String psd = TextUtils.isEmpty(register_modify_login_psd_et.getText()) ? "" : register_modify_login_psd_et.getText().toString();//登录密码

            String psdLoginAgain = TextUtils.isEmpty(register_modify_login_psd_again_et.getText()) ? "" : register_modify_login_psd_again_et.getText().toString();//重复登录密码

            // Pay passwords are read in both modes but compared only when isOnline is false; when
            // online, mismatching values are still sent unchecked.
            String payPsd = TextUtils.isEmpty(register_modify_pay_psd_et.getText()) ? "" : register_modify_pay_psd_et.getText().toString();//支付密码

            String payPsdAgain = TextUtils.isEmpty(register_modify_pay_psd_again_et.getText()) ? "" : register_modify_pay_psd_again_et.getText().toString();//重复支付密码


            //比较登录密码 与 重复密码
            if (!psd.equals(psdLoginAgain)) {
                toast(getString(R.string.s_password_fail_hint));
                return;
            }

            //代充
            // 比较支付密码 与 重复支付密码
            if (!isOnline && !payPsd.equals(payPsdAgain)) {
                toast(getString(R.string.s_password_pay_fail_hint));
                return;
            }


            // Both copies of each password are sent, and the username text is sent as imCode.
            ChangeUserInfApi changeUserInfApi = new ChangeUserInfApi()
                    .setAvatorimg(imageUrl)
                    .setNickName(nickname)
                    .setImCode(register_modify_username_et.getText().toString())
                    .setPassword(psd)//登录密码
                    .setAgPassword(psdLoginAgain)//重复登录密码
                    .setTransPassword(payPsd)//支付密码
                    .setAgTransPassword(payPsdAgain);//重复支付密码
            // The activity itself is passed as the listener the proxy wraps;
            // RegisterModifyActivity$1 overrides only onHttpSuccess.
            EasyHttp.post(this).api(changeUserInfApi).request(new RegisterModifyActivity$1(this, this));
        }
    }

    //获得焦点后滚动到该输入框
    private void onEditTextFocusChanged(View view, boolean hasFocus) {
        // Only gaining focus scrolls. The scroll is posted 200 ms later on a Handler bound to the
        // calling thread's looper.
        if (hasFocus) {
            new Handler().postDelayed(() -> scrollToView(view), 200);
        }
    }

    private void scrollToView(View targetView) {
        // Scrolls so the view's top sits 50 px below the top of the scroll area, e.g. a top of 800
        // scrolls to 750; getTop is measured from the view's parent.
        nsv1.smoothScrollTo(0, targetView.getTop() - 50); // 50为偏移量，优化显示
    }

    private NestedScrollView nsv1;
    private LinearLayout ll_scroll_content;
    private int lastVisibleHeight = 0;

    /**
     * Attaches the delayed scroll-on-focus behaviour to the four password fields only; the
     * nickname and username fields are not included.
     */
    private void setupEditTexts() {
        View[] editTexts = {
                register_modify_login_psd_et,
                register_modify_login_psd_again_et,
                register_modify_pay_psd_et,
                register_modify_pay_psd_again_et
        };
        for (View view : editTexts) {
            view.setOnFocusChangeListener((v, hasFocus) -> onEditTextFocusChanged(v, hasFocus));
        }
    }


    //设置眼睛控制密码明文
    private void setPasswordVisible(ClearEditText editText, ImageView eyeImg) {
        // Visibility is read from the current transformation: anything other than a
        // PasswordTransformationMethod counts as visible. A visible field is therefore masked and
        // shows the closed eye, while a masked one is revealed and shows the open eye.
        boolean isPwdVisibility = !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        if (isPwdVisibility) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImg.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeImg.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
        }
    }


    /**
     * Launches the cropper on sourceFile. A successful crop uploads the result and allows it to be
     * deleted afterwards, while a failed crop uploads the uncropped source and keeps it.
     */
    private void startCropActivity(File sourceFile) {
        // 裁剪头像
        ImageCropActivity.start(this, sourceFile, 1, 1, new ImageCropActivity.OnCropListener() {
            @RequiresApi
            @Override
            public void onImageCropSuccess(Uri uri, String path) {
                File outputFile;
                // From API 29 the cropped result is wrapped as a FileContentResolver built from
                // its content uri and path. Earlier versions turn the file uri into a File,
                // falling back to the raw uri string as a path when it is not a valid URI.
                if (Build.VERSION.SDK_INT >= 29) {
                    outputFile = new FileContentResolver(RegisterModifyActivity.this, uri, path);
                } else {
                    try {
                        outputFile = new File(new URI(uri.toString()));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        outputFile = new File(uri.toString());
                    }
                }
                updateCropImage(outputFile, true);
            }

            @RequiresApi
            @Override
            public void onImageCropError(String path) {
                // recycle is false, so the user's original image is not deleted after the upload
                // completes.
                updateCropImage(sourceFile, false);
            }
        });
    }

    /**
     * 处理裁剪后的图片
     *
     * @param cropFile 裁剪后的文件
     * @param recycle  是否需要回收原图
     */
    @RequiresApi
    private void updateCropImage(File cropFile, boolean recycle) {
        // 刷新头像
        if (cropFile instanceof FileContentResolver) {
            // 如果这是一个内容 Uri
            mAvatarUrl = ((FileContentResolver) cropFile).getContentUri();
        } else {
            // Plain files are shown through a file uri; content-backed files use their content uri
            // from the branch above.
            mAvatarUrl = Uri.fromFile(cropFile);
        }

        // The preview is loaded center-cropped into a circle right away, before the upload has
        // even started.
        GlideApp.with(this)
                .load(mAvatarUrl)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(register_modify_headPic_iv);


        // Copying and uploading run on a new thread so the stream copy does not block the UI
        // thread.
        new Thread(() -> prepareAndUpdateCropImage(cropFile, recycle)).start();


    }


    /**
     * Any exception from preparing or starting the upload is caught and logged on the UI thread,
     * and imageUrl is left unchanged.
     */
    private void prepareAndUpdateCropImage(File cropFile, boolean recycle) {
        try {
            // 准备要上传的文件
            File outputFile = prepareFileForUpload(cropFile);
            // A null or missing prepared file is logged as a preparation failure and nothing is
            // uploaded.
            if (outputFile != null && outputFile.exists()) {
                // 回收选中的照片（上传完成后执行）
                recycleUploadFile = recycle;
                // 上传到服务器
                uploadFileToServer(outputFile);

            } else {
                runOnUiThread(() -> {
                    logFilePrepareFailure();
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                ModelHelpers.logExceptionMessage(e, new StringBuilder("上传失败 error = "), LogUtil.IM);
            });
        }
    }

    /**
     * The completion listener only recycles the uploaded file; the uploaded address comes through
     * RegisterModifyActivity$3, which calls setImageUrl.
     */
    private void uploadFileToServer(File outputFile) {
        PutArgs args = new PutArgs(outputFile.getPath());
        // The completion listener deletes the uploaded file only when recycling was requested and
        // its path lies in the external cache dir, such as an upload_<millis>.jpg copy; files
        // elsewhere are kept.
        OnPutFileListener listener = new OnPutFileListener() {
            @Override
            public void complete(long size, String url, long type) {
                // 判断文件是否在应用缓存目录里面
                if (recycleUploadFile && outputFile.getPath().contains(getExternalCacheDir().getPath())) {
                    // 这说明路径在应用缓冲目录里面
                    outputFile.delete();
                }
            }
        };
        OpenIMClient.getInstance().uploadFile(new RegisterModifyActivity$3(this), listener, args);
    }

    /**
     * Plain File objects are returned unchanged. Only a FileContentResolver is copied from its
     * content uri into the external cache as upload_<millis>.jpg, and that new file is returned.
     */
    @RequiresApi
    private File prepareFileForUpload(File cropFile) throws IOException {
        // 获取 file 的内容 Uri（自定义 FileContentResolver）。
        if (!(cropFile instanceof FileContentResolver)) {
            return cropFile;
        }
        Uri sourceUri = ((FileContentResolver) cropFile).getContentUri();

        // 构建新的文件路径
        File outputDir = getExternalCacheDir();
        String outputFileName = "upload_" + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(outputDir, outputFileName);

        // 写入数据
        try (InputStream inputStream = getContentResolver().openInputStream(sourceUri);
             OutputStream outputStream = Files.newOutputStream(outputFile.toPath())) {

            // A null stream from the resolver becomes an IOException, which callers turn into a
            // log entry or a crop-failure toast.
            if (inputStream == null) {
                throw new IOException("无法打开文件流");
            }

            // Copies in 4096-byte chunks until read returns -1; try-with-resources closes both
            // streams even when the copy throws.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        // 返回准备好的文件
        return outputFile;

    }

    private void showCropFailToast() {
        toast(R.string.im_crop_photo_fail);
    }

    /**
     * Only the first path is used; an empty list makes get(0) throw.
     */
    private void cropFirstSelectedImage(List<String> selectedImages) {
        // 将第一个选中的图片设置为头像
        cropImageFile(new File(selectedImages.get(0)));
    }

    // 选图回调入口，供 ListenerAdapter 调用
    public static void onPhotosSelected(RegisterModifyActivity activity, List list) {
        activity.cropFirstSelectedImage(list);
    }

    // 上传回调中写入头像地址
    public static void setImageUrl(RegisterModifyActivity activity, String imageUrl) {
        activity.imageUrl = imageUrl;
    }

    private void cropImageFile(File sourceFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sourceFile.getPath().startsWith("content://")) {
            // 将内容 Uri 转换为实际文件路径
            new Thread(() -> {
                startCropActivityForFile(sourceFile);
            }).start();
        } else {
            startCropActivity(sourceFile);
        }
    }

    /**
     * Runs off the UI thread; both the crop launch and the failure toast are posted back to the UI
     * thread.
     */
    private void startCropActivityForFile(File sourceFile) {
        try {
            File outputFile = prepareFileForUpload(sourceFile);
            runOnUiThread(() -> {
                startCropActivity(outputFile);
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                showCropFailToast();
            });
        }
    }

    /**
     * Logs a failed file preparation; the user gets no message.
     */
    private static void logFilePrepareFailure() {
        String msg = "文件准备失败";
        LogUtil.e(LogUtil.IM,msg);
    }


}
