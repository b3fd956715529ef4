/*
 * Looks up users by phone number: the caller sets a list of numbers, and each reply Bean pairs one
 * phone with its user ID.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public final class PhoneContactApi implements IRequestApi {

    /**
     * Null until setPhoneArr is called; the setter keeps the given list by reference.
     */
    private List<String> phoneArr;

    @Override
    @NonNull
    public String getApi() {
        return "user/getUserByPhone";
    }

    public PhoneContactApi setPhoneArr(List<String> phoneArr) {
        this.phoneArr = phoneArr;
        return this;
    }

    public static final class Bean implements Serializable {
        private String userId;
        private String phone;

        public String getPhone() {
            return phone;
        }

        public String getUserId() {
            return userId;
        }
    }
}
