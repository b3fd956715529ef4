/*
 * Looks up a user by imCode, which is the only request field, and reads the matched user's profile
 * into Bean. Int fields such as canWeChat, lookOnline and lookPhone are kept exactly as the server
 * sends them; nothing here interprets their values.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class SearchByImCodeApi implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "user/searchByImCode";
    }

    private String imCode;

    public static final class Bean implements Serializable {
        /**
         * Bean has only getters, so its fields are filled from the response rather than by app
         * code. Being Serializable, it can be put into an Intent extra or a Bundle.
         */
        private String avatorimg;
        private int canWeChat;
        private int id;
        private String imCode;
        private int lookOnline;
        private int lookPhone;
        private String nickname;
        private String phone;
        private String remcode;

        public String getAvatorimg() {
            return avatorimg;
        }

        public int getCanWeChat() {
            return canWeChat;
        }

        public int getId() {
            return id;
        }

        public String getImCode() {
            return imCode;
        }

        public int getLookOnline() {
            return lookOnline;
        }

        public int getLookPhone() {
            return lookPhone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getRemcode() {
            return remcode;
        }
    }


    public SearchByImCodeApi setImCode(String imCode) {
        this.imCode = imCode;
        return this;
    }
}
