/*
 * Binds a phone number to the logged-in account and sets a login password. When the server reports
 * a status other than online, it also sets a payment password. initData posts the init request,
 * and its reply supplies the allowed area codes, the phone and robot validation switches and the
 * isOnline flag. Those fields then steer the country picker, sendVerificationCode and checkInfo.
 * Sending a code may first go through a verification dialog, whose token is passed to getVerCode,
 * which starts the countdown. checkInfo checks the form in a fixed order and posts the binding,
 * and on success it may update the stored login info before closing.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.BindingPhoneApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.SendCodeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.IMCountdownView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Views are looked up in initView, and every click is routed through onClick for the seven views
 * passed to setOnClickListener there.
 */
public class ThirdBindActivity extends AppActivity {

    private AppCompatImageView iv_set_password_back;
    private CountryCodePicker ccp_password;
    private IMCountdownView set_password_ver_code_countdown;
    private ClearEditText pay_phone_et;
    private ClearEditText set_password_ver_code_et;
    private ClearEditText et_new_password;
    private ImageView iv_see_new_password;
    private RelativeLayout rl_see_new_password;
    private ClearEditText et_new_password_again;
    private ImageView iv_see_new_password_again;
    private RelativeLayout rl_see_new_password_again;
    private ClearEditText et_new_password_pay;
    private ImageView iv_see_new_password_pay;
    private RelativeLayout rl_see_new_password_pay;
    private ClearEditText et_new_password_again_pay;
    private ImageView iv_see_new_password_again_pay;
    private RelativeLayout rl_see_new_password_again_pay;
    private TextView tv_set_password_hint;
    private ShapeButton sb_confirm_set_password;
    private PhoneLoginAPi.Bean userInfo;
    private LinearLayout ll_area_pay;

    private int phoneValidate = 0; //注册是否校验手机号码 0：不校验，1：校验
    private int robotValidate = 0; //注册是否安全验证 0：不校验，1：校验
    /**
     * Area code sent with both the code request and the bind request. It stays empty until the
     * init reply supplies a non-empty list, then starts as that list's first entry and afterwards
     * follows the picker selection.
     */
    private String areaCode = "";
    /**
     * Area codes from the init reply in server order, such as "+86"; a new reply replaces the list
     * rather than merging into it.
     */
    private List<String> areaList = new ArrayList<>();
    /**
     * True by default, so until a 200 init reply with data says otherwise, the payment-password
     * fields are optional in checkInfo. Their container is made visible only when this turns
     * false.
     */
    private boolean isOnline = true;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts such as the application
     * context, because Android refuses to start an activity from outside an activity context
     * without it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ThirdBindActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_third;
    }

    @Override
    public void initData() {
        userInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        // 获取国家列表
        ModelHelpers.applyInitApi(EasyHttp.post(this))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
                        // Only a 200 code carrying data changes any state; any other reply or a
                        // failure leaves every default, including the empty areaCode.
                        if (data.getCode() == 200 && data.getData() != null) {
                            // A status of exactly 1 counts as online; any other value reveals the
                            // payment-password area and makes it required.
                            isOnline = (data.getData().getStatus() == 1);
                            if (!isOnline) {
                                ll_area_pay.setVisibility(View.VISIBLE);
                            }
                            // With an empty list the picker and both validation switches keep
                            // their defaults, because phoneValidate and robotValidate are assigned
                            // only inside this branch.
                            if (!data.getData().getAreaArr().isEmpty()) {
                                areaList = data.getData().getAreaArr();
                                areaCode = areaList.get(0);
                                String str = convertAreaCodesWithLibPhoneNumber(areaList);
                                phoneValidate = data.getData().getPhoneValidate();
                                robotValidate = data.getData().getRobotValidate();
                                // If no area code could be mapped to a country, the picker keeps
                                // its own list and no change listener is installed, so areaCode
                                // stays the first server entry.
                                if (!TextUtils.isEmpty(str)) {
                                    ccp_password.setCustomMasterCountries(str);
                                    // 默认选中第一个区号对应的国家
                                    ccp_password.setCountryForPhoneCode(Integer.parseInt(areaList.get(0).replace("+", "")));
                                    ccp_password.setOnCountryChangeListener(() -> {
                                        ccp_password.getSelectedCountryNameCode();
                                        // Keeps areaCode in step with the picker. The initial
                                        // value is the server string such as "+86", while the
                                        // picker's getSelectedCountryCode yields the code without
                                        // the plus, such as "86".
                                        areaCode = ccp_password.getSelectedCountryCode();
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {

                    }
                });
    }

    /**
     * ["+86"] 转换成 "CN"
     */
    private String convertAreaCodesWithLibPhoneNumber(List<String> areaCodes) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // A LinkedHashSet drops repeats while keeping server order, so the first entry stays first
        // in the picker list; ["+86","+1","+86"] yields "CN,CA".
        Set<String> countryCodes = new LinkedHashSet<>();

        for (String areaCode : areaCodes) {
            try {
                // 北美固定返回 CA
                if (areaCode.equals("+001") || areaCode.equals("+1")) {
                    countryCodes.add("CA");
                    continue;
                }

                // 构造一个测试手机号以绕过格式校验（否则 parse 会失败）
                String fakeNumber = areaCode + "1234567890";

                // 尝试解析为有效号码
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(fakeNumber, null);

                // 获取该号码对应的国家 ISO 码（如 "US", "CN"）
                String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber);
                // libphonenumber uses "ZZ" for an unknown region. Both it and null are skipped, so
                // such a code is left out of the result without notice.
                if (countryCode != null && !"ZZ".equals(countryCode)) {
                    countryCodes.add(countryCode);
                }
            } catch (NumberParseException e) {
                // 忽略完全无法解析的区号（如 +000, +999）
            }
        }

        // Returns an empty string when nothing was mapped, which initData treats as having no
        // custom country list.
        return TextUtils.join(",", countryCodes);
    }

    @Override
    public void initView() {
        iv_set_password_back = findViewById(R.id.iv_set_password_back);
        ccp_password = findViewById(R.id.ccp_password);
        pay_phone_et = findViewById(R.id.pay_phone_et);
        set_password_ver_code_et = findViewById(R.id.set_password_ver_code_et);
        set_password_ver_code_countdown = findViewById(R.id.set_password_ver_code_countdown);
        et_new_password = findViewById(R.id.et_new_password);
        rl_see_new_password = findViewById(R.id.rl_see_new_password);
        iv_see_new_password = findViewById(R.id.iv_see_new_password);

        et_new_password_again = findViewById(R.id.et_new_password_again);
        rl_see_new_password_again = findViewById(R.id.rl_see_new_password_again);
        iv_see_new_password_again = findViewById(R.id.iv_see_new_password_again);

        et_new_password_pay = findViewById(R.id.et_new_password_pay);
        rl_see_new_password_pay = findViewById(R.id.rl_see_new_password_pay);
        iv_see_new_password_pay = findViewById(R.id.iv_see_new_password_pay);

        et_new_password_again_pay = findViewById(R.id.et_new_password_again_pay);
        rl_see_new_password_again_pay = findViewById(R.id.rl_see_new_password_again_pay);
        iv_see_new_password_again_pay = findViewById(R.id.iv_see_new_password_again_pay);

        tv_set_password_hint = findViewById(R.id.tv_set_password_hint);
        sb_confirm_set_password = findViewById(R.id.sb_confirm_set_password);
        ll_area_pay = findViewById(R.id.ll_area_pay);

        // The eye toggles are bound to the RelativeLayout wrappers, not to the ImageViews, which
        // only show the current state.
        setOnClickListener(iv_set_password_back, set_password_ver_code_countdown,
                rl_see_new_password, rl_see_new_password_again, sb_confirm_set_password,
                rl_see_new_password_pay, rl_see_new_password_again_pay);

        // Registered here and unregistered in onDestroy; registering the same object a second time
        // makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void updateMessage(MessageEvent messageEvent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onClick(View view) {
        // Each branch returns after handling its view, so one click triggers one action; any other
        // view falls through with no effect.
        if (view == iv_set_password_back) {
            finish();
            return;
        }
        if (view == set_password_ver_code_countdown) {
            sendVerificationCode();
            return;
        }
        if (view == rl_see_new_password) {
            // The transformation method itself holds the visibility state. If the field is masked,
            // it switches to HideReturnsTransformationMethod, which shows plain text, with the
            // open-eye icon; otherwise it goes back to masked with the closed-eye icon. The three
            // branches below repeat this for their own field and icon.
            if (et_new_password.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
            }
            return;
        }
        if (view == rl_see_new_password_again) {
            if (et_new_password_again.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password_again.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password_again.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
            }
            return;
        }
        if (view == rl_see_new_password_pay) {
            if (et_new_password_pay.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password_pay.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password_pay.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password_pay.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password_pay.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
            }
            return;
        }
        if (view == rl_see_new_password_again_pay) {
            if (et_new_password_again_pay.getTransformationMethod() instanceof PasswordTransformationMethod) {
                et_new_password_again_pay.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_new_password_again_pay.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
            } else {
                et_new_password_again_pay.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_new_password_again_pay.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
            }
            return;
        }
        if (view == sb_confirm_set_password) {
            checkInfo();
            return;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        // An empty phone is reported by toast here, whereas checkInfo reports the same condition
        // in the hint text.
        if (TextUtils.isEmpty(pay_phone_et.getText())) {
            toast(R.string.s_register_real_phone);
            return;
        }
        String phone = pay_phone_et.getText().toString();
        // Runs only when the server switch is 1 and accepts 8 to 13 characters inclusive. A
        // 7-digit number is rejected and a 13-digit one passes; characters are counted, not
        // digits.
        if (phoneValidate == 1 && (phone.length() < 8 || phone.length() > 13)) {
            toast(R.string.common_phone_input_error);
            return;
        }

        // With robot validation on, no code is requested until the dialog's confirm callback hands
        // back a token; without it, an empty token is sent.
        if (robotValidate == 1) {
            new VerifyDialog.Builder(getContext())
                    .setData()
                    .setListener(new VerifyDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog, String token) {
                            dialog.dismiss();
                            getVerCode(token);
                        }
                    }).show();
        }else {
            getVerCode("");
        }
    }

    /**
     * Stops at the first failing check and writes its message into tv_set_password_hint. The order
     * is phone, code, password, repeat, their equality, and then the payment pair, which is
     * checked only when offline.
     */
    private void checkInfo() {
        if (TextUtils.isEmpty(pay_phone_et.getText())) {
            tv_set_password_hint.setText(getString(R.string.s_register_real_phone));
            return;
        }
        if (TextUtils.isEmpty(set_password_ver_code_et.getText())) {
            tv_set_password_hint.setText(getString(R.string.s_password_code_fail_hint));
            return;
        }
        if (TextUtils.isEmpty(et_new_password.getText())) {
            tv_set_password_hint.setText(getString(R.string.s_password_hint));
            return;
        }
        if (TextUtils.isEmpty(et_new_password_again.getText())) {
            tv_set_password_hint.setText(getString(R.string.s_password_again_hint));
            return;
        }
        String password = et_new_password.getText().toString();
        String password_again = et_new_password_again.getText().toString();
        // Both payment strings default to "" so they can still be sent when left blank.
        String password_pay = "";
        String password_again_pay = "";
        if (!TextUtils.isEmpty(et_new_password_pay.getText())) {
            password_pay = et_new_password_pay.getText().toString();
        }
        if (!TextUtils.isEmpty(et_new_password_again_pay.getText())) {
            password_again_pay = et_new_password_again_pay.getText().toString();
        }
        String phoneNumber = pay_phone_et.getText().toString();
        String smsCode = set_password_ver_code_et.getText().toString();
        // Compared as exact strings, so a trailing space makes the two passwords differ.
        if (!password.equals(password_again)) {
            tv_set_password_hint.setText(getString(R.string.s_password_fail_hint));
            return;
        }
        // Payment fields are mandatory only when the init reply marked the status as not online.
        // When online, whatever was typed, including empty strings, is sent without these checks.
        if (!isOnline) {
            if (TextUtils.isEmpty(password_pay)) {
                tv_set_password_hint.setText(getString(R.string.s_password_hint));
                return;
            }
            if (TextUtils.isEmpty(password_again_pay)) {
                tv_set_password_hint.setText(getString(R.string.s_password_again_hint));
                return;
            }
            if (!password_pay.equals(password_again_pay)) {
                tv_set_password_hint.setText(getString(R.string.s_password_pay_fail_hint));
                return;
            }
        }
        // password_pay is reassigned above, so it is not effectively final; this copy is what lets
        // the dismiss lambda read it.
        String password_pay_request = password_pay;
        // 绑定手机号
        EasyHttp.post(this)
                .api(new BindingPhoneApi()
                        .setPhone(phoneNumber).setCode(smsCode).setArea(areaCode)
                        .setPassword(password).setAgPassword(password_again)
                        .setTransPassword(password_pay).setAgTransPassword(password_again_pay))
                .request(new HttpCallbackProxy<HttpData<BindingPhoneApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<BindingPhoneApi.Bean> result) {
                        int icon = TipsDialog.ICON_FINISH;
                        String message;
                        // A non-200 code shows the error icon with the server message, or a
                        // generic failure text if that is empty. A 200 code shows the success
                        // message from data when present, or else a generic success text.
                        if (result.getCode() != 200) {
                            icon = TipsDialog.ICON_ERROR;
                            message = TextUtils.isEmpty(result.getMessage()) ? getString(R.string.im_failed) : result.getMessage();
                        } else {
                            if (result.getData() != null && !TextUtils.isEmpty(result.getData().getSuccessMsg())) {
                                message = result.getData().getSuccessMsg();
                            } else {
                                message = getString(R.string.im_success);
                            }
                        }

                        // Shown for 2000 ms, and all follow-up work waits for the dismiss.
                        new TipsDialog.Builder(ThirdBindActivity.this)
                                .setIcon(icon)
                                .setMessage(message)
                                .setDuration(2000)
                                .addOnDismissListener(dialog -> {
                                    // Only a 200 reply closes the screen; on any other code the
                                    // filled form stays open for another attempt.
                                    if (result.getCode() == 200) {
                                        // When a payment password was submitted, the stored login
                                        // JSON is reloaded, its payment-password flag is set and
                                        // the JSON is saved back, so later reads of the stored
                                        // login info reflect it.
                                        if (!TextUtils.isEmpty(password_pay_request)) {
                                            PhoneLoginAPi.Bean loginInfo = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                                            loginInfo.setSetTransPassword(true);
                                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(loginInfo));
                                        }
                                        finish();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {

                    }
                });
    }


    /**
     * 获取验证码api
     */
    private void getVerCode(String token) {
        // Reads the phone again at send time, so edits made while the verification dialog was open
        // are the ones sent.
        String phone = pay_phone_et.getText().toString();
        EasyHttp.post(this)
                .api(new SendCodeApi()
                        .setPhone(phone).setArea(areaCode).setType(3).setPlatFormType(4).setToken(token))
                .request(new HttpCallbackProxy<HttpData<SendCodeApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<SendCodeApi.Bean> result) {
                        // On a 200 code with data, the countdown length comes from the reply's
                        // seconds and the countdown starts. Otherwise the server message is shown
                        // as a toast and the countdown is not started.
                        if (result.getCode() == 200 && result.getData() != null) {
                            toast(R.string.common_code_send_hint);
                            set_password_ver_code_countdown.setTotalTime(result.getData().getSeconds());
                            set_password_ver_code_countdown.start();
                            set_password_ver_code_et.setText(result.getData().getCode());
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
    }
}
