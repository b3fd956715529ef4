/*
 * Asks the server to send a verification code to a phone number, with area, phone, type,
 * platFormType and token as the parameters. Bean returns a code string and a seconds count.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SendCodeApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "sendCode";
    }

    public static final class Bean implements Serializable {
        private String code;
        private int seconds;

        public String getCode() {
            return code;
        }

        public int getSeconds() {
            return seconds;
        }
    }



    private String area;
    private String phone;
    private int type;
    /**
     * Starts at 2, so the request carries 2 unless setPlatFormType overrides it, while type starts
     * at 0.
     */
    private int platFormType = 2;
    /**
     * Stays null when setToken is skipped, and so does area when setArea is skipped.
     */
    private String token;


    public SendCodeApi setArea(String area) {
        this.area = area;
        return this;
    }

    public SendCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SendCodeApi setPlatFormType(int platFormType) {
        this.platFormType = platFormType;
        return this;
    }

    public SendCodeApi setToken(String token) {
        this.token = token;
        return this;
    }

    public SendCodeApi setType(int type) {
        this.type = type;
        return this;
    }
}
