/*
 * Screen for setting or changing either the login password or the payment password, chosen by an
 * int extra that both initData and checkInfo read. Once both new-password fields are filled,
 * checkInfo validates them and sends ResetPasswordApi or ResetPayPasswordApi, and
 * ResetPasswordCallback or ResetPayPasswordCallback handles the reply; the payment modes can also
 * ask for an SMS code first. In first-time payment mode an init request, handled by
 * SetPasswordInitListener, fills the area list, the phone and robot check flags and the guide
 * flag. A newbie guide moves finger images through the steps kept in guideStep, and the public
 * static accessors let the package's helper classes reach the private views and state.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.ResetPasswordApi;
import com.gardera.daxin.http.api_im.ResetPayPasswordApi;
import com.gardera.daxin.http.api_im.SendCodeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AvatarGenerator;
import com.gardera.daxin.widget.IMCountdownView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetPasswordActivity extends AppActivity {

    /**
     * Extra key read back through getInt in both initData and checkInfo; when the extra is
     * missing, both fall back to FIRST_SET_LOGIN_PASSWORD.
     */
    private static final String INTENT_TYPE = "type";
    public static final int FIRST_SET_LOGIN_PASSWORD = 1; //首次设置登录密码
    public static final int EDIT_LOGIN_PASSWORD = 2; //修改登录密码
    public static final int FIRST_SET_PAY_PASSWORD = 3; //首次设置支付密码
    public static final int EDIT_PAY_PASSWORD = 4; //修改支付密码

    /**
     * Opens the screen in one of the four modes above without checking the value; an unknown value
     * gets the FIRST_SET_LOGIN_PASSWORD title in initData and sends nothing on confirm in
     * checkInfo.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(SetPasswordActivity.INTENT_TYPE, type);
        // Android requires a new task when an activity is started from a non-activity context such
        // as the application; without the flag startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private AppCompatTextView title_set_password;
    private AppCompatImageView iv_set_password_back;
    private LinearLayout ll_edit_login_again;
    private ClearEditText et_old_password;
    private LinearLayout ll_first_pay;
    private TextView auth_phone_tv;
    private TextView auth_area_tv;
    private ClearEditText set_password_ver_code_et;
    private IMCountdownView set_password_ver_code_countdown;
    private ClearEditText et_new_password;
    private RelativeLayout rl_see_new_password;
    private ImageView iv_see_new_password;
    private ClearEditText et_new_password_again;
    private RelativeLayout rl_see_new_password_again;
    private ImageView iv_see_new_password_again;
    private TextView tv_set_password_hint;
    private ShapeButton sb_confirm_set_password;
    private TextView file_phone_tv;
    private TextView file_area_tv;
    private ShapeLinearLayout ll_person_phone_show;

    /**
     * Parsed once in initData from the stored login JSON; checkInfo, sendVerificationCode and
     * getVerCode read the phone and area from it.
     */
    private PhoneLoginAPi.Bean userInfo;
    /**
     * Set to the first entry of the server's area list by SetPasswordInitListener.
     */
    private String areaCode = "";
    private List<String> areaList = new ArrayList<>();
    /**
     * Per-user preference store named after the logged-in user id; it holds the need_send_guide
     * flag and the need_send_guide_step counter that the callbacks also read.
     */
    private SPUtils spUtils;

    // 新手引导
    private RelativeLayout rl_mask;
    private ShapeButton sb_guide_skip;
    private ShapeButton sb_guide_next;
    private ImageView iv_guide_finger_1;
    private ImageView iv_guide_finger_2;
    private ImageView iv_guide_finger_3;
    private ShapeLinearLayout ll_new_password;
    private ShapeLinearLayout ll_again_password;
    private AppCompatImageView iv_finger;

    /**
     * Set from the init reply when the server's newbie-guide value is 1; ResetPayPasswordCallback
     * and SetPasswordInitListener also require the stored guide flags before they act on it.
     */
    private boolean showGuide = false;
    /**
     * The code-field watcher acts only at 1 and the focus listener only at 2, and pressing confirm
     * puts it back to 0 through hideAllGuides.
     */
    private int guideStep = 0; // 0: no guide, 1: step1, 2: step2, 3: step3
    /**
     * Both this and robotValidate come from the init reply and are read only in
     * sendVerificationCode.
     */
    private int phoneValidate = 0; // 0: not required, 1: required
    private int robotValidate = 0; // 0: not required, 1: required

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void initView() {
        title_set_password = findViewById(R.id.title_set_password);
        iv_set_password_back = findViewById(R.id.iv_set_password_back);
        ll_edit_login_again = findViewById(R.id.ll_edit_login_again);
        et_old_password = findViewById(R.id.et_old_password);
        ll_first_pay = findViewById(R.id.ll_first_pay);
        auth_phone_tv = findViewById(R.id.auth_phone_tv);
        auth_area_tv = findViewById(R.id.auth_area_tv);
        set_password_ver_code_et = findViewById(R.id.set_password_ver_code_et);

        set_password_ver_code_countdown = findViewById(R.id.set_password_ver_code_countdown);
        et_new_password = findViewById(R.id.et_new_password);
        rl_see_new_password = findViewById(R.id.rl_see_new_password);
        iv_see_new_password = findViewById(R.id.iv_see_new_password);
        et_new_password_again = findViewById(R.id.et_new_password_again);
        rl_see_new_password_again = findViewById(R.id.rl_see_new_password_again);
        iv_see_new_password_again = findViewById(R.id.iv_see_new_password_again);
        tv_set_password_hint = findViewById(R.id.tv_set_password_hint);
        sb_confirm_set_password = findViewById(R.id.sb_confirm_set_password);
        file_phone_tv = findViewById(R.id.file_phone_tv);
        file_area_tv = findViewById(R.id.file_area_tv);
        ll_person_phone_show = findViewById(R.id.ll_person_phone_show);

        rl_mask = findViewById(R.id.rl_mask);
        sb_guide_skip = findViewById(R.id.sb_guide_skip);
        sb_guide_next = findViewById(R.id.sb_guide_next);
        iv_guide_finger_1 = findViewById(R.id.iv_guide_finger_1);
        iv_guide_finger_2 = findViewById(R.id.iv_guide_finger_2);
        iv_guide_finger_3 = findViewById(R.id.iv_guide_finger_3);
        ll_new_password = findViewById(R.id.ll_new_password);
        ll_again_password = findViewById(R.id.ll_again_password);
        iv_finger = findViewById(R.id.iv_finger);

        // A single onClick handles all of these views and tells them apart by identity.
        setOnClickListener(iv_set_password_back, set_password_ver_code_countdown, rl_see_new_password,
                rl_see_new_password_again, sb_confirm_set_password, sb_guide_skip, sb_guide_next);
        // Pairs with the unregister in onDestroy; EventBus refuses to register a class that has no
        // @Subscribe method, and the empty updateMessage is that method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Both values must be ready before any reply handler runs, since checkInfo reads userInfo
        // and the callbacks and init listener read spUtils.
        userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(),PhoneLoginAPi.Bean.class);
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

        // Each mode sets the title, and where needed the button text; the two payment modes also
        // restrict both new-password fields.
        switch (getInt(SetPasswordActivity.INTENT_TYPE, SetPasswordActivity.FIRST_SET_LOGIN_PASSWORD)){
            case SetPasswordActivity.EDIT_LOGIN_PASSWORD:
                title_set_password.setText(getString(R.string.s_setting_change_login_password));
                ll_edit_login_again.setVisibility(View.GONE);
                sb_confirm_set_password.setText(getString(R.string.s_password_confirm_edit));
                break;
            case SetPasswordActivity.FIRST_SET_PAY_PASSWORD:
                title_set_password.setText(getString(R.string.s_setting_change_pay_password));
                et_new_password.setHint(getString(R.string.s_password_pay_hint));
                // Payment passwords are digits only, masked, and at most six characters;
                // setFilters replaces any filters the layout gave these fields.
                et_new_password.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_new_password_again.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_new_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password_again.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                // Hides ll_first_pay and the phone display row; for this mode doResetPayPassword
                // also sends an empty phone and code.
                ll_first_pay.setVisibility(View.GONE);
                ll_person_phone_show.setVisibility(View.GONE);
                // The phone and area are copied only when present, so otherwise the layout's own
                // text stays.
                if (userInfo != null && userInfo.getPhone() != null && !TextUtils.isEmpty(userInfo.getPhone())) {
                    auth_phone_tv.setText(userInfo.getPhone());
                }
                if (userInfo != null && userInfo.getArea() != null && !TextUtils.isEmpty(userInfo.getArea())) {
                    auth_area_tv.setText(userInfo.getArea());
                }
                ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(this))).request(new SetPasswordInitListener(this));

                break;
            case SetPasswordActivity.EDIT_PAY_PASSWORD:
                title_set_password.setText(getString(R.string.s_setting_change_pay_password));
                et_new_password.setHint(getString(R.string.s_password_pay_hint));
                et_new_password.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_new_password_again.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_new_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_new_password_again.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                // Editing the payment password shows the account phone, and checkInfo later sends
                // that phone together with the typed code.
                ll_person_phone_show.setVisibility(View.VISIBLE);
                if (userInfo != null && userInfo.getPhone() != null && !TextUtils.isEmpty(userInfo.getPhone())) {
                    file_phone_tv.setText(userInfo.getPhone());
                }
                if (userInfo != null && userInfo.getArea() != null && !TextUtils.isEmpty(userInfo.getArea())) {
                    file_area_tv.setText(userInfo.getArea());
                }
                sb_confirm_set_password.setText(getString(R.string.s_password_confirm_edit));
                break;
            case SetPasswordActivity.FIRST_SET_LOGIN_PASSWORD:
            default:
                title_set_password.setText(getString(R.string.s_setting_change_login_password));
        }

        // During guide step 1 any non-empty code moves the guide on, including the code that
        // getVerCode writes into this field itself.
        set_password_ver_code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // 引导步骤1：输入框中输入验证码后，进入引导步骤2
                if (guideStep == 1 && !TextUtils.isEmpty(s.toString())) {
                    showGuideStep2();
                }
            }
        });

        et_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is enabled only while both new-password fields are non-empty;
                // each watcher checks the other field, so clearing either one disables it.
                // getColor(int) on a Context needs API 23, hence the annotation.
                if (s.length() > 0 && !et_new_password_again.getText().toString().isEmpty()) {
                    sb_confirm_set_password.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_strokeColor_37F3D3)).intoBackground();
                    sb_confirm_set_password.setClickable(true);
                }else{
                    sb_confirm_set_password.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_D7)).intoBackground();
                    sb_confirm_set_password.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        et_new_password_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first field's watcher, so the button state is right whichever field
                // changes last.
                if (s.length() > 0 && !et_new_password.getText().toString().isEmpty()) {
                    sb_confirm_set_password.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_strokeColor_37F3D3)).intoBackground();
                    sb_confirm_set_password.setClickable(true);
                }else{
                    sb_confirm_set_password.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_D7)).intoBackground();
                    sb_confirm_set_password.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // 设置新密码第二个输入框焦点事件监听器
        et_new_password_again.setOnFocusChangeListener((v, hasFocus) -> {
            // 当第二个密码输入框获得焦点时，进入引导步骤3
            if (hasFocus && guideStep == 2) {
                // Only step 2 reacts; focusing this field at any other step leaves the guide as it
                // is.
                showGuideStep3();
            }
        });
}

    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }

    /**
     * The branches are exclusive; each eye button checks the field's current transformation, so
     * each tap flips both the masking and the icon together.
     */
    @Override
    public void onClick(View view) {
        if (view == iv_set_password_back) {
            finish();
        } else if (view == set_password_ver_code_countdown) {
            sendVerificationCode();
        } else if (view == rl_see_new_password) {
            if (et_new_password.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password.setImageDrawable(this.getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password.setImageDrawable(this.getDrawable(R.drawable.icon_eye_close));
            }
        } else if (view == rl_see_new_password_again) {
            if (et_new_password_again.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password_again.setImageDrawable(this.getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password_again.setImageDrawable(this.getDrawable(R.drawable.icon_eye_close));
            }
        } else if (view == sb_confirm_set_password) {
            // 引导步骤3：点击确认后，清除引导步骤
            if (guideStep != 0) {
                // The guide is cleared before validation, so a confirm that fails validation still
                // ends it.
                hideAllGuides();
            }
            checkInfo();
        } else if (view == sb_guide_next) {
            // 关闭引导，进入下一步
            if (spUtils != null) spUtils.put("need_send_guide_step", 1, false);
            // The guide step goes back to 1 in the per-user store, written with apply rather than
            // commit; the showGuide event is then posted on the main thread, switching to it
            // through a Handler if needed.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1)));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    EventBus.getDefault().post(new MessageEvent<>("showGuide", String.valueOf(1)));
                });
            }
            // MainActivity is started from the application context with 0, and then this screen
            // closes.
            MainActivity.start(AppApplication.getInstance(),0);
            finish();
        } else if (view == sb_guide_skip) {
            // 关闭引导
            if (spUtils != null) spUtils.put("need_send_guide", false, false);
        }
    }

    /**
     * Validates in a fixed order and stops at the first problem, writing the matching message into
     * the hint line: empty first field, then empty second field, then mismatch. For example,
     * "123456" and "123465" pass both empty checks and stop at the mismatch.
     */
    private void checkInfo(){
        String phone = userInfo.getPhone();
        String newPasswordStr = et_new_password.getText().toString();
        String newAgainStr = et_new_password_again.getText().toString();
        String verCode = set_password_ver_code_et.getText().toString();

        if (TextUtils.isEmpty(newPasswordStr)) {
            tv_set_password_hint.setText(getString(R.string.s_password_hint));
            return;
        }
        if (TextUtils.isEmpty(newAgainStr)) {
            tv_set_password_hint.setText(getString(R.string.s_password_again_hint));
            return;
        }
        if (!newPasswordStr.equals(newAgainStr)) {
            tv_set_password_hint.setText(getString(R.string.s_password_fail_hint));
            return;
        }

        // Both login modes use the same request; the payment modes pass 1 for first-time setup and
        // 2 for editing, and an unknown mode sends nothing.
        switch (getInt(SetPasswordActivity.INTENT_TYPE, SetPasswordActivity.FIRST_SET_LOGIN_PASSWORD)){
            case SetPasswordActivity.FIRST_SET_LOGIN_PASSWORD:
            case SetPasswordActivity.EDIT_LOGIN_PASSWORD:
                doResetPassword(newPasswordStr, newAgainStr);
                break;
            case SetPasswordActivity.FIRST_SET_PAY_PASSWORD:
                // First-time payment setup is refused when the stored account has no phone.
                if (TextUtils.isEmpty(phone)) {
                    tv_set_password_hint.setText(getString(R.string.s_register_real_phone));
                    return;
                }
                doResetPayPassword(1,newPasswordStr, newAgainStr,phone,verCode);
                break;
            case SetPasswordActivity.EDIT_PAY_PASSWORD:
                // Editing passes the stored phone and the typed code as they are; nothing here
                // checks that a code was entered.
                doResetPayPassword(2,newPasswordStr, newAgainStr,phone,verCode);
                break;
            default:
        }
    }

    /**
     * 重置登录密码
     */
    private void doResetPassword(String password, String agPassword) {
        ((PostRequest) EasyHttp.post(this).api(new ResetPasswordApi().setAgPassword(agPassword).setPassword(password)))
                .request(new ResetPasswordCallback(this, this));
    }

    /**
     * 重置支付密码
     */
    private void doResetPayPassword(int type, String password, String agPassword,String phone, String code) {
        // Type 1 (first-time setup) sends an empty phone and code, while type 2 keeps the values
        // passed in. The activity is both the request owner and the listener that the callback
        // forwards to.
        if(type == 1){
            phone = "";
            code = "";
        }
        String finalPhone = phone;
        String finalCode = code;
        ((PostRequest) EasyHttp.post(this).api(new ResetPayPasswordApi().setAgPassword(agPassword)
                .setPassword(password).setType(type).setPhone(finalPhone).setCode(finalCode)))
                .request(new ResetPayPasswordCallback(this, this));
    }

    /**
     * 发送手机验证码
     */
    private void sendVerificationCode() {
        // The checks run in order: a phone must exist, and then, only if the server asked for it,
        // its length must be 8 to 13 characters. For example, a 7-digit number is rejected only
        // when phoneValidate is 1.
        String phoneNumber = userInfo.getPhone();
        if (TextUtils.isEmpty(phoneNumber)) {
            toast(R.string.s_register_real_phone);
            return;
        }
        if(phoneValidate == 1 && (phoneNumber.length() < 8 || phoneNumber.length() > 13)) {
            toast(R.string.common_phone_input_error);
            return;
        }
        // With robot checking on, the code request waits for the verify dialog and carries its
        // token; otherwise it goes out at once with an empty token.
        if(robotValidate == 1){
            new VerifyDialog.Builder(getContext())
                    .setData()
                    .setListener(new VerifyDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, String token) {
                            dialog.dismiss();
                            getVerCode(token);
                        }
                    }).show();
            return;
        }
        getVerCode("");
    }

    /**
     * 请求验证码
     */
    private void getVerCode(String code) {
        // The phone and area come from the stored login info, not from any field on this screen.
        String phoneNumber = userInfo.getPhone();
        String area = userInfo.getArea();

        ((PostRequest) EasyHttp.post(this).api(new SendCodeApi().setPhone(phoneNumber).setArea(area)
                        .setType(4).setPlatFormType(5).setToken(code)))
                .request(new HttpCallbackProxy<HttpData<SendCodeApi.Bean>>(this) {

                    @Override
                    public void onHttpSuccess(@NonNull final HttpData<SendCodeApi.Bean> data) {
                        // Needs both a 200 code and a body. The countdown length comes from the
                        // server's seconds value, and the returned code is written into the field,
                        // which can also move guide step 1 on.
                        if (data.getCode() == 200 && data.getData() != null) {
                            toast(R.string.common_code_send_hint);
                            set_password_ver_code_countdown.setTotalTime(data.getData().getSeconds());
                            set_password_ver_code_countdown.start();
                            set_password_ver_code_et.setText(data.getData().getCode());
                        } else {
                            toast(data.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // Transport failures are only logged; no toast is shown and the countdown
                        // does not start.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Maps dial prefixes to region codes with libphonenumber by joining each prefix to a fixed
     * ten-digit number and parsing it with no default region. Prefixes that fail to parse, or that
     * resolve to no region or to the unknown region "ZZ", are dropped, while "+1" and "+001" go
     * straight to CA. The LinkedHashSet keeps the order of first appearance and drops duplicates:
     * ["+1", "+001", "+1"] gives "CA", and an empty list gives an empty string.
     */
    private String convertAreaCodesWithLibPhoneNumber(List<String> areaCodes) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> regionCodes = new LinkedHashSet<>();
        String phoneNumber = "1234567890";

        for (String areaCode : areaCodes) {
            try {
                if(areaCode.equals("+001") || areaCode.equals("+1")){
                    regionCodes.add("CA");
                    continue;
                }
                String number = areaCode + phoneNumber;
                // With a null default region, parse depends on the leading plus sign; a prefix
                // without one throws, and the catch below skips it.
                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(number, null);
                String regionCode = phoneUtil.getRegionCodeForNumber(phoneNumberObj);

                // 过滤无效的地区代码
                if (regionCode != null && !"ZZ".equals(regionCode)) {
                    regionCodes.add(regionCode);
                }
            } catch (NumberParseException e) {
                // 无法解析的区号直接跳过
            }
        }
        return TextUtils.join(",", regionCodes);
    }

    /**
     * 更新消息
     *
     * @param messageEvent 消息
     */
    @Subscribe
    public void updateMessage(MessageEvent messageEvent) {
    }

    /**
     * Unregisters after the base teardown so that EventBus no longer delivers events to this
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //------------------------新手引导------------------------//
    private void showGuideStep1() {
        // Step 1 hides the other two fingers and posts ActivityTaskRunnable with 7 to the
        // countdown view's queue, so it runs later on the UI thread.
        guideStep = 1;
        iv_guide_finger_2.setVisibility(View.GONE);
        iv_guide_finger_3.setVisibility(View.GONE);
        set_password_ver_code_countdown.post(new ActivityTaskRunnable(this,7));
    }

    // 定位引导步骤1中的手指喵
    public static void positionGuideStep1Finger(SetPasswordActivity ownerActivity) {
        // Places finger 1 at the countdown's bottom-right corner, moved in by 30 dp on each axis,
        // using window coordinates as FrameLayout margins; it lines up only when the finger's
        // parent starts at the window origin. For example, a countdown at x=600 with width 200,
        // where dpToPx gives 90 for 30, yields leftMargin 710. The view must already be laid out,
        // or its size and location read as zero.
        int[] location = new int[2];
        ownerActivity.set_password_ver_code_countdown.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int width = ownerActivity.set_password_ver_code_countdown.getWidth();
        int height = ownerActivity.set_password_ver_code_countdown.getHeight();
        // The cast requires the finger's parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ownerActivity.iv_guide_finger_1.getLayoutParams();
        lp.leftMargin = left + width - AvatarGenerator.dpToPx(AppApplication.getInstance(), 30);
        lp.topMargin = top + height - AvatarGenerator.dpToPx(AppApplication.getInstance(), 30);
        ownerActivity.iv_guide_finger_1.setLayoutParams(lp);
        ownerActivity.iv_guide_finger_1.setVisibility(View.VISIBLE);
        // 加载引导手势图片
        GlideApp.with(ownerActivity.getContext()).load(ownerActivity.getDrawable(R.drawable.icon_guide_click))
                .into(ownerActivity.iv_guide_finger_1);
    }

    /**
     * Step 2 hides fingers 1 and 3 and posts SetPasswordViewRunnable with 1 to the new-password
     * row. It is reached from the code-field watcher or through startGuideStep2, which
     * SetPasswordInitListener can call.
     */
    private void showGuideStep2() {
        // 隐藏引导步骤1
        guideStep = 2;
        iv_guide_finger_1.setVisibility(View.GONE);
        iv_guide_finger_3.setVisibility(View.GONE);

        // Despite its name, this is the new-password row, the same view as ll_new_password.
        View nickNameEt = findViewById(R.id.ll_new_password);
        nickNameEt.post(new SetPasswordViewRunnable(this, nickNameEt,1));
    }

    // 定位引导步骤2中的手指喵
    public static void positionGuideStep2Finger(SetPasswordActivity ownerActivity, View nickEt) {
        // Finger 2 sits half the row's width in from its parent's left edge and 25 dp above the
        // row's bottom; only the vertical position uses the window location. For example, a row at
        // top 400 with height 150, where dpToPx gives 75 for 25, yields topMargin 475.
        int[] location = new int[2];
        nickEt.getLocationInWindow(location);
        int top = location[1];
        int width = nickEt.getWidth();
        int height = nickEt.getHeight();
        int leftMargin = width / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ownerActivity.iv_guide_finger_2.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.topMargin = top + height - AvatarGenerator.dpToPx(AppApplication.getInstance(), 25);
        ownerActivity.iv_guide_finger_2.setLayoutParams(lp);
        ownerActivity.iv_guide_finger_2.setVisibility(View.VISIBLE);
        // 加载引导手势图片
        GlideApp.with(ownerActivity.getContext()).load(ownerActivity.getDrawable(R.drawable.icon_guide_click))
                .into(ownerActivity.iv_guide_finger_2);
    }

    /**
     * Step 3 hides only finger 2, then posts SetPasswordViewRunnable with 0 to the repeat-password
     * row.
     */
    private void showGuideStep3() {
        // 隐藏引导步骤2
        guideStep = 3;
        iv_guide_finger_2.setVisibility(View.GONE);

        View phoneEt = findViewById(R.id.ll_again_password);
        phoneEt.post(new SetPasswordViewRunnable(this, phoneEt,0));
    }

    // 定位引导步骤3中的手指喵
    public static void positionGuideStep3Finger(SetPasswordActivity ownerActivity, View phoneEt) {
        // Same placement rule as step 2, applied to the repeat-password row and finger 3.
        int[] location = new int[2];
        phoneEt.getLocationInWindow(location);
        int top = location[1];
        int width = phoneEt.getWidth();
        int height = phoneEt.getHeight();
        int leftMargin = width / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ownerActivity.iv_guide_finger_3.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.topMargin = top + height - AvatarGenerator.dpToPx(AppApplication.getInstance(), 25);
        ownerActivity.iv_guide_finger_3.setLayoutParams(lp);
        ownerActivity.iv_guide_finger_3.setVisibility(View.VISIBLE);
        // 加载引导手势图片
        GlideApp.with(ownerActivity.getContext()).load(ownerActivity.getDrawable(R.drawable.icon_guide_click))
                .into(ownerActivity.iv_guide_finger_3);
    }

    /**
     * Setting guideStep back to 0 stops the watcher and the focus listener from moving the guide
     * on; rl_mask and iv_finger are left unchanged.
     */
    private void hideAllGuides() {
        guideStep = 0;
        iv_guide_finger_1.setVisibility(View.GONE);
        iv_guide_finger_2.setVisibility(View.GONE);
        iv_guide_finger_3.setVisibility(View.GONE);
    }

    // 发送显示引导事件
    public static void postShowGuideEvent() {
        // Posts the same showGuide event as the guide-next button, on whatever thread calls it.
        EventBus.getDefault().post(new MessageEvent<>("showGuide",String.valueOf(1)));
    }

    /**
     * These static accessors and setters give the package's callbacks, listener and runnables
     * access to private views and state; the setters only store values and refresh nothing on
     * screen.
     */
    public static ClearEditText getVerCodeEdit(SetPasswordActivity ownerActivity) {
        return ownerActivity.set_password_ver_code_et;
    }

    public static IMCountdownView getVerCodeCountdown(SetPasswordActivity ownerActivity) {
        return ownerActivity.set_password_ver_code_countdown;
    }

    public static ClearEditText getNewPasswordEdit(SetPasswordActivity ownerActivity) {
        return ownerActivity.et_new_password;
    }

    public static ClearEditText getNewPasswordAgainEdit(SetPasswordActivity ownerActivity) {
        return ownerActivity.et_new_password_again;
    }

    public static void setRobotValidate(SetPasswordActivity ownerActivity, int robotValidate) {
        ownerActivity.robotValidate = robotValidate;
    }

    public static void setShowGuide(SetPasswordActivity ownerActivity, boolean showGuide) {
        ownerActivity.showGuide = showGuide;
    }

    public static void convertAreaCodes(SetPasswordActivity ownerActivity, List<String> areaCodes) {
        ownerActivity.convertAreaCodesWithLibPhoneNumber(areaCodes);
    }

    public static void requestVerCode(SetPasswordActivity ownerActivity, String token) {
        ownerActivity.getVerCode(token);
    }

    public static void startGuideStep2(SetPasswordActivity ownerActivity) {
        ownerActivity.showGuideStep2();
    }

    public static List<String> getAreaList(SetPasswordActivity ownerActivity) {
        return ownerActivity.areaList;
    }

    public static int getGuideStep(SetPasswordActivity ownerActivity) {
        return ownerActivity.guideStep;
    }

    public static AppCompatImageView getFingerImage(SetPasswordActivity ownerActivity) {
        return ownerActivity.iv_finger;
    }

    public static RelativeLayout getMaskLayout(SetPasswordActivity ownerActivity) {
        return ownerActivity.rl_mask;
    }

    public static ShapeButton getConfirmButton(SetPasswordActivity ownerActivity) {
        return ownerActivity.sb_confirm_set_password;
    }

    public static boolean isShowGuide(SetPasswordActivity ownerActivity) {
        return ownerActivity.showGuide;
    }

    public static SPUtils getSpUtils(SetPasswordActivity ownerActivity) {
        return ownerActivity.spUtils;
    }

    public static TextView getPasswordHintView(SetPasswordActivity ownerActivity) {
        return ownerActivity.tv_set_password_hint;
    }

    public static void setAreaCode(SetPasswordActivity ownerActivity, String areaCode) {
        ownerActivity.areaCode = areaCode;
    }

    public static void setAreaList(SetPasswordActivity ownerActivity, List<String> areaList) {
        ownerActivity.areaList = areaList;
    }

    public static void setPhoneValidate(SetPasswordActivity ownerActivity, int phoneValidate) {
        ownerActivity.phoneValidate = phoneValidate;
    }
}
