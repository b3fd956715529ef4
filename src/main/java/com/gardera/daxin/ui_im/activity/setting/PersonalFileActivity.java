/*
 * Profile screen that edits the nickname, avatar and IM code, and in the bind-phone mode also
 * binds a phone number with an SMS code. The start type picks the mode, and initData fills the
 * fields from the stored login info. A picked avatar may first be copied from a content URI into
 * the cache; it is then cropped square, previewed and uploaded on a worker thread, and the
 * returned URL replaces imageUrl. Saving validates the inputs and sends the nickname and avatar,
 * then chains either the phone binding or the IM code reset, and the final result dialog closes
 * the screen on success.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.FileContentResolver;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.BindingPhoneApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.ResetUsernameApi;
import com.gardera.daxin.http.api_im.SendCodeApi;
import com.gardera.daxin.http.api_im.modifyInfoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.AreaCodeAdapter;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.BounceScrollView;
import com.gardera.daxin.widget.IMCountdownView;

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
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PersonalFileActivity extends AppActivity {



    private BounceScrollView bsv1;
    private LinearLayout ll_scroll_content;

    /**
     * Start type for the bind-phone mode; initData also falls back to it when no type extra is
     * present.
     */
    public static final int NEED_BIND_PHONE = 1;
    private static final String INTENT_TYPE = "type";

    private ImageView iv_person_file_back;
    private ClearEditText et_person_nickname;
    private ImageView iv_person_file_avatar;
    private ClearEditText et_user_reset_name;
    private LinearLayout ll_phone_bind;
    /**
     * PersonalFileActivity$2 reads and configures this picker directly, so it is not private.
     */
    CountryCodePicker ccp_file;
    private ClearEditText file_phone_et;
    private ClearEditText file_ver_code_et;
    private ShapeButton sb_confirm_file;
    private LinearLayout ll_person_phone_show;
    private IMCountdownView file_ver_code_countdown;
    private LinearLayout ll_person_email;
    private TextView tv_person_email;
    private AppCompatTextView tv_file_phone_code_show;
    private AppCompatTextView tv_file_phone_show;
    private TextView file_phone_tv;
    private AreaCodeAdapter mAdapter;

    /**
     * Preview source for the avatar: the content URI when the cropped file is a
     * FileContentResolver, otherwise a file URI.
     */
    private Uri mAvatarUrl;
    /**
     * Cache copy to delete once its upload completes. It is written on the upload worker thread
     * and compared in the SDK completion callback, hence volatile.
     */
    private volatile File mUploadCacheFile;

    /**
     * Avatar URL sent on save. It starts as the stored avatar, is replaced by the uploaded URL,
     * and saving is refused while it is empty.
     */
    String imageUrl;
    /**
     * Area code sent with the send-code and bind requests; it stays empty until the init response
     * supplies the first entry of the list.
     */
    String areaCode="";
    /**
     * Area codes from the init response, in server order; the first one is the default selection.
     */
    List<String> areaList=new ArrayList<>();
    private PopupWindow window;


    /**
     * Sends the IM code from its field as the new username. On success it opens the result dialog,
     * which closes the screen; any other code only shows the server message. It is the last
     * request of the save chain when the code was changed.
     */
    private void doResetName() {
        if (TextUtils.isEmpty(et_user_reset_name.getText())) {
            toast(R.string.s_user_reset_name_hint);
            return;
        }
        String imCode = et_user_reset_name.getText().toString();

        EasyHttp.post(this)
                .api(new ResetUsernameApi()
                        .setImCode(imCode)
                ).request(new HttpCallbackProxy<HttpData<ResetUsernameApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<ResetUsernameApi.Bean> data) {

                        if (data.getCode() == 200 && data.getData() != null) {
                            showResult(data.getCode(), (data.getData() != null) ? data.getData().getSuccessMsg() : "", data.getMessage());
                        } else {
                            toast(data.getMessage());
                        }

                    }
                });
    }

    /**
     * Login info parsed in initData; its IM code is compared with the field to decide whether a
     * rename request is needed.
     */
    private PhoneLoginAPi.Bean userInfo;
    public static final int EDIT_FILE = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_file;
    }

    @Override
    public void initView() {
        iv_person_file_back = findViewById(R.id.iv_person_file_back);
        et_person_nickname = findViewById(R.id.et_person_nickname);
        iv_person_file_avatar = findViewById(R.id.iv_person_file_avatar);
        et_user_reset_name = findViewById(R.id.et_user_reset_name);
        ll_phone_bind = findViewById(R.id.ll_phone_bind);
        ccp_file = findViewById(R.id.ccp_file);
        file_phone_et = findViewById(R.id.file_phone_et);
        ll_person_phone_show = findViewById(R.id.ll_person_phone_show);
        ll_person_phone_show = findViewById(R.id.ll_person_phone_show);
        tv_file_phone_code_show = findViewById(R.id.tv_file_phone_code_show);
        ll_person_email = findViewById(R.id.ll_person_email);
        file_phone_tv = findViewById(R.id.file_phone_tv);
        file_ver_code_et = findViewById(R.id.file_ver_code_et);
        file_ver_code_countdown = findViewById(R.id.file_ver_code_countdown);
        tv_person_email = findViewById(R.id.tv_person_email);
        sb_confirm_file = findViewById(R.id.sb_confirm_file);
        bsv1 = findViewById(R.id.bsv1);
        ll_scroll_content  = findViewById(R.id.ll_scroll_content);
        setOnClickListener(iv_person_file_back,iv_person_file_avatar,file_ver_code_countdown,sb_confirm_file);



        // 监听键盘显示 ---------------------------------------------------------------->
        // 获取根视图的引用
        final View rootView = findViewById(android.R.id.content);
        // Detects the soft keyboard from layout changes and pads the scroll content with a spacer
        // of the keyboard's height, so fields near the bottom can scroll above it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousKeyboardHeight = 0;
            private boolean isKeyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);

                int screenHeight = rootView.getHeight();
                // Example: a root height of 2000 and a visible bottom of 1200 give 800, which is
                // above the 300 threshold, so the keyboard counts as shown.
                int keyboardHeight = screenHeight - visibleFrame.bottom;

                if (keyboardHeight > screenHeight * 0.15) { // 键盘高度大于屏幕高度的15%，认为键盘已显示
                    // 第一次检测到键盘显示，创建底部空白View
                    if (bottomSpacer == null) {
                        bottomSpacer = new View(PersonalFileActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                keyboardHeight
                        );
                        bottomSpacer.setLayoutParams(params);
                        ll_scroll_content.addView(bottomSpacer);
                    } else {
                        // 更新底部View高度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
                        params.height = keyboardHeight;
                        bottomSpacer.setLayoutParams(params);
                    }

                    // 键盘显示后，滚动内容，保证et_user_reset_name可见
                    et_user_reset_name.post(new Runnable() {
                        @Override
                        public void run() {
                            if (et_user_reset_name.isFocused()) {
                                // 使BounceScrollView滚动到适当位置
                                int offset = Math.max(0, et_user_reset_name.getTop() - 100);
                                bsv1.smoothScrollTo(0, offset);
                            }
                        }
                    });

                } else {
                    // 键盘隐藏时，移除底部View
                    if (bottomSpacer != null) {
                        // The spacer is removed and the reference cleared, so the next keyboard
                        // opening creates a fresh one at the new height.
                        ll_scroll_content.removeView(bottomSpacer);
                        bottomSpacer = null;
                    }
                }
            }
        });
    }

// 存储底部空白View的引用
    private View bottomSpacer;

    @Override
    public void initData() {
        // Every field shown below comes from the stored login JSON, so this method expects it to
        // parse to a non-null bean.
        userInfo= GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        // Without the type extra, the screen defaults to the bind-phone mode.
        int type = getInt(INTENT_TYPE, 1);
        if(type==NEED_BIND_PHONE){
            ll_phone_bind.setVisibility(View.VISIBLE);
            ll_person_phone_show.setVisibility(View.GONE);
            //绑定手机接口：1.初始化接口，获取areaCode
            //这里获取到areaCode
            ModelHelpers.applyInitApi(EasyHttp.post(this)).request(new PersonalFileActivity$2(this));
        }else if(type== EDIT_FILE){
            ll_phone_bind.setVisibility(View.GONE);
            ll_person_phone_show.setVisibility(View.VISIBLE);
            file_phone_tv.setText(userInfo.getPhone());
        }
        // An empty stored avatar shows the upload placeholder and a failed load shows the default
        // avatar; both are center-cropped, then cut into a circle.
        GlideApp.with(getContext())
                .load((userInfo.getAvatorimg()!=null&&!TextUtils.isEmpty(userInfo.getAvatorimg()))?userInfo.getAvatorimg():R.drawable.update_image)
                .error(R.drawable.icon_default_avatar).transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new CircleCrop())).into(iv_person_file_avatar);
        // The stored avatar counts as already uploaded, so saving works without picking a new
        // image.
        imageUrl =userInfo.getAvatorimg();
        et_person_nickname.setText(userInfo.getNickname().trim());
        tv_file_phone_code_show.setText(userInfo.getArea());
        et_user_reset_name.setText(userInfo.getImCode());
        if(!TextUtils.isEmpty(userInfo.getEmail()))
        {
            ll_person_email.setVisibility(View.VISIBLE);tv_person_email.setText(userInfo.getEmail());
        }else{
            ll_person_email.setVisibility(View.GONE);
        }

    }

    /**
     * {@link View.OnClickListener}
     */
    @Override
    public void onClick(View view) {

        if (view == iv_person_file_back) {
            finish();
        } else if (view == iv_person_file_avatar) {

            // Only the first selected path is used, and the crop flow starts from it.
            ImageSelectActivity.start(this, data -> cropImageFile(new File(data.get(0))));

        } else if (view == file_ver_code_countdown) {
            // The init API is fetched again on each tap to read whether phone-length checking and
            // the slider check are switched on.
            ModelHelpers.applyInitApi(EasyHttp.post(this)).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                @Override
                public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {

                    if (result.getCode() ==200&&result.getData() != null) {
                        String phone = file_phone_et.getText().toString();
                        if(TextUtils.isEmpty(phone)){
                            toast(R.string.s_register_real_phone);
                            return;
                        }
                        if(result.getData().getPhoneValidate()==1){
                            // With phone validation on, only 8 to 13 characters pass; for example,
                            // a 7-digit number is rejected before any request.
                            if(phone.length()<8||phone.length()>13){
                                toast(R.string.common_phone_input_error);
                                return;
                            }

                        }

                        // With robot validation on, the slider dialog must yield a token first;
                        // otherwise the code is requested with an empty token.
                        if(result.getData().getRobotValidate()==1){
                        //弹出滑动验证
                            new VerifyDialog.Builder(getContext())
                                    .setData()
                                    .setListener(new VerifyDialog.OnListener() {
                                        @Override
                                        public void onConfirm(BaseDialog dialog, String token) {
                                            dialog.dismiss();
                                            getVerCode(token);
                                        }
                                    })
                                    .show();
                        }else{
                            getVerCode("");
                        }
                    }

                }

                @Override
                public void onHttpFail(Throwable throwable) {
                    LogUtil.e(LogUtil.HTTP, "初始化数据失败|");
                    throwable.printStackTrace();

                }
            });
        }
        else if (view == sb_confirm_file) {
            checkInfo();
        }

    }


    /**
     * Requests an SMS code for the typed phone in the current areaCode. On success it starts the
     * resend countdown with the server's seconds and puts the returned code straight into the code
     * field.
     */
    private void getVerCode(String token) {
        String phone= file_phone_et.getText().toString();
        EasyHttp.post(this).api(new SendCodeApi().setArea(areaCode).setPhone(phone).setType(3).setPlatFormType(4).setToken(token))
                .request(new HttpCallbackProxy<HttpData<SendCodeApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<SendCodeApi.Bean>result) {
                        if (result.getCode() ==200&&result.getData() != null) {
                            toast(R.string.common_code_send_hint);
                            file_ver_code_countdown.setTotalTime(result.getData().getSeconds());
                            file_ver_code_countdown.start();
                            // 填入接口返回的验证码
                            file_ver_code_et.setText(result.getData().getCode());
                        }else {
                            toast(result.getMessage());
                        }
                    }
                });
    }


    /**
     * Binds the phone after the profile save. If the binding returns 200 and the IM code field
     * holds a new value, the rename runs next and shows the final dialog; otherwise this result,
     * including a failure, is shown.
     */
    private void bindPhone(String phone, String code) {
        EasyHttp.post(this).api(new BindingPhoneApi().setPhone(phone).setCode(code).setArea(areaCode)).request(new HttpCallbackProxy<HttpData<BindingPhoneApi.Bean>>(this) {
            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }
            @Override
            public void onHttpSuccess(@NonNull HttpData<BindingPhoneApi.Bean> data) {
                if(data.getCode()==200&&!TextUtils.isEmpty(et_user_reset_name.getText())&&!et_user_reset_name.getText().toString().equals(userInfo.getImCode())){
                    doResetName();
                }else{
                    showResult(data.getCode(), (data.getData() != null) ? data.getData().getSuccessMsg() : "", data.getMessage());
                }
            }
        });
    }

    /**
     * Checks run in this order: nickname present, avatar URL present, then in bind mode phone and
     * code present, then nickname at most 50 characters. Only then is the profile request sent,
     * and its success leads into the rename or the binding.
     */
    private void checkInfo() {
        String phone = "";
        String vercode = "";
    if(TextUtils.isEmpty(et_person_nickname.getText())){
        toast(getString(R.string.s_register_modify_name_tip2));
        return;
    }
    if(TextUtils.isEmpty(imageUrl)){
        toast(getString(R.string.s_user_reset_name_hint3));
        return;
    }
    if(getInt(INTENT_TYPE)==NEED_BIND_PHONE){
        if (TextUtils.isEmpty(file_phone_et.getText())) {
            toast(getString(R.string.s_register_real_phone));
            return;
        }

        if (TextUtils.isEmpty(file_ver_code_et.getText())) {
            toast(getString(R.string.s_user_reset_name_hint4));
            return;
        }
        phone= file_phone_et.getText().toString();
        vercode= file_ver_code_et.getText().toString();

    }
        String nickname = et_person_nickname.getText().toString();
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.length() > 50) {
                toast(R.string.s_register_modify_name_tip);
                return;
            }
        }
        // Copies are made because the anonymous callback can only capture effectively final
        // locals, and phone and vercode were reassigned.
        String finalPhone = phone;
        String finalVercode = vercode;
        EasyHttp.post(this).api(new modifyInfoApi().setAvatorimg(imageUrl).setNickName(nickname)).request(new HttpCallbackProxy<HttpData<modifyInfoApi.Bean>>(this) {
            @Override
            public void onHttpSuccess(@NonNull HttpData<modifyInfoApi.Bean> data) {
                if(data.getCode()==200&&data.getData() != null) {
                    // In edit mode, the rename runs only when the IM code field is non-empty and
                    // differs from the stored code; otherwise this save's result is shown.
                    if (getInt(INTENT_TYPE ) == EDIT_FILE) {
                        if(!TextUtils.isEmpty(et_user_reset_name.getText())&&!et_user_reset_name.getText().toString().equals(userInfo.getImCode())){
                            doResetName();
                        }else{
                            showResult(data.getCode(), (data.getData() != null) ? data.getData().getSuccessMsg() : "", data.getMessage());
                        }

                    }
                    // In bind mode, the phone binding is chained after the save, and its callback
                    // decides on the rename and the final dialog.
                    if(getInt(INTENT_TYPE)==NEED_BIND_PHONE){
                        bindPhone(finalPhone, finalVercode);
                    }

                } else{
                    toast(data.getMessage());
                }
            }
        });

    }

    /**
     * Picks the icon and text from the code. A 200 shows successMsg or the generic success string,
     * and any other code shows message or the generic failure string. The dialog lasts 2000 ms and
     * finishes the activity on dismiss only for 200.
     */
    private void showResult(int code, String successMsg, String message) {
        int icon = (code == 200) ?
                TipsDialog.ICON_FINISH : TipsDialog.ICON_ERROR;
        if (code != 200) {
            message = TextUtils.isEmpty(message) ? getString(R.string.im_failed) : message;
        } else {
            message = TextUtils.isEmpty(successMsg) ? getString(R.string.im_success) : successMsg;
        }
        new TipsDialog.Builder(this)
                .setIcon(icon)
                .setMessage(message)
                .setDuration(2000)
                .addOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(BaseDialog dialog) { // 成功后关闭页面
                        if (code == 200) {
                            finish();
                        }
                    }
                })
                .show();
    }



    @Override
    public void onRightClick(TitleBar titleBar) {

    }



    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Launches the screen in NEED_BIND_PHONE or EDIT_FILE mode; initData and checkInfo read the
     * type back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PersonalFileActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        context.startActivity(intent);
    }
    /**
     * Turns area codes such as "+86" into a comma-joined list of region codes for the picker. Each
     * code gets ten digits appended and is parsed with no default region, so it must start with
     * "+". Entries that fail to parse, or that map to libphonenumber's unknown region "ZZ", are
     * skipped, and "+1" and "+001" are forced to CA. The LinkedHashSet keeps first-seen order and
     * drops repeats, so ["+1", "+001", "+86"] gives "CA,CN".
     */
    String convertAreaCodesWithLibPhoneNumber(List<String> areaCodes) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> countryCodes = new LinkedHashSet<>();

        for (String areaCode : areaCodes) {
            try {
                if (areaCode.equals("+001") || areaCode.equals("+1")) {
                    countryCodes.add("CA");
                    continue;
                }

                String dummyNumber = areaCode + "1234567890";
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(dummyNumber, null);

                String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber);

                if (countryCode != null && !"ZZ".equals(countryCode)) {
                    countryCodes.add(countryCode);
                }
            } catch (NumberParseException ignored) {}
        }

        return TextUtils.join(",", countryCodes);
    }
    private void cropImageFile(File sourceFile ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                sourceFile.getPath().startsWith("content://") ) {

            new Thread(() -> {
                // 在子线程中处理Android 10+上的特殊URI
                try {
                    File finalFile = prepareFileForUpload(sourceFile);
                    runOnUiThread(() -> {
                                startCropActivity(finalFile);
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(this::showCropFailure);
                }
            }).start();
        } else {
            // 原有处理逻辑
            startCropActivity(sourceFile);
        }
    }




    private void showCropFailure() {
        toast(R.string.im_crop_photo_fail);
    }

    /** Lets ActivityTaskRunnable run the crop-failure toast. */
    public static void invokeShowCropFailure(PersonalFileActivity activity) {
        activity.showCropFailure();
    }

    /**
     * Logs the failure message with a fixed prefix under the IM tag; uploadCroppedFile calls it on
     * the UI thread.
     */
    public static void invokeLogUploadFailure(Exception e) {
        ModelHelpers.logExceptionMessage(e, new StringBuilder("上传失败 error = "), LogUtil.IM);
    }

    // 准备上传文件
    private File prepareFileForUpload(File sourceFile) throws IOException {
        if (!(sourceFile instanceof FileContentResolver)) {
            return sourceFile;
        }

        FileContentResolver resolver = (FileContentResolver) sourceFile;
        Uri contentUri = resolver.getContentUri();
        File cacheDir = getExternalCacheDir();
        String fileName = "upload_" + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(cacheDir, fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try (InputStream inputStream = getContentResolver().openInputStream(contentUri);
                 OutputStream outputStream = Files.newOutputStream(outputFile.toPath())) {

                if (inputStream == null) {
                    throw new IOException("无法打开文件流");
                }

                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            }
        }
        return outputFile;
    }

    /**
     * Opens the cropper with a 1:1 aspect. On success, the result becomes a FileContentResolver on
     * Android 10+, or a File built from the URI below that, falling back to the raw URI string if
     * the URI is invalid. On error, the uncropped source is uploaded with success set to false.
     */
    private void startCropActivity(File sourceFile) {


        ImageCropActivity.start(this, sourceFile, 1, 1,
                new ImageCropActivity.OnCropListener() {
                    @Override
                    public void onImageCropSuccess(Uri uri, String path) {
                        // 裁剪成功处理
                        File croppedFile;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Android 10+ 创建 FileContentResolver
                            croppedFile = new FileContentResolver(
                                    PersonalFileActivity.this,
                                    uri,
                                    path
                            );
                        } else {
                            try {
                                croppedFile = new File(new URI(uri.toString()));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                croppedFile = new File(uri.toString());
                            }
                        }
                        // 更新UI
                        updateCropImage(croppedFile, true);
                    }

                    @Override
                    public void onImageCropError(String message) {
                        updateCropImage(sourceFile, false);
                    }

                });
    }

    /**
     * Shows the chosen image at once as a circular preview, then uploads on a new thread because
     * preparation may copy a stream.
     */
    private void updateCropImage(File file, boolean success) {
        // 根据 file 类型获取正确的 URI
        if (file instanceof FileContentResolver) {
            Uri contentUri = ((FileContentResolver) file).getContentUri();
            mAvatarUrl = contentUri;
        } else {
            mAvatarUrl = Uri.fromFile(file);
        }
        GlideApp.with(this)

                .load(mAvatarUrl)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(iv_person_file_avatar);
       Runnable runnable = () -> uploadCroppedFile(file, success);
       new Thread(runnable).start();

    }

    // 在子线程中准备并上传文件，裁剪成功时删除缓存副本
    private void uploadCroppedFile(File file, boolean success) {
        try {
            File uploadFile = prepareFileForUpload(file);
            if (uploadFile != null && uploadFile.exists()) {
                // Only a successfully cropped file that sits in the external cache is marked for
                // deletion; an uncropped source is never deleted.
                if (success && uploadFile.getPath().contains(getExternalCacheDir().getPath())) {
                    mUploadCacheFile = uploadFile;
                }
                uploadFileToServer(uploadFile);
            } else {
                runOnUiThread(() -> LogUtil.e(LogUtil.IM, "文件准备失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> invokeLogUploadFailure(e));
        }
    }

    // 上传文件到服务器
    private void uploadFileToServer(File file) {


        PutArgs putArgs = new PutArgs(file.getPath());
        // The SDK reports the URL through PersonalFileActivity$9, which sets imageUrl. The
        // completion listener deletes the file only if it is the same object as the marked cache
        // copy.
        OpenIMClient.getInstance().uploadFile(new PersonalFileActivity$9(this), new OnPutFileListener() {
            @Override
            public void complete(long size, String url, long speed) {
                if (file == mUploadCacheFile) {
                    file.delete();
                }
            }
        }, putArgs);
    }
}
