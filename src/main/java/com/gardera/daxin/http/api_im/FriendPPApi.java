package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * Fetches the friend-promotion config again; sent when an admin message of type 81 arrives. The
 * request has no fields.
 */
public final class FriendPPApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        // A path relative to the app's server. The Bean has no fields, so any reply body parses to
        // an empty Bean.
        return "user/friendPP";
    }

    /**
     * The config as the server sends it; the app only caches it.
     */
    public static final class Bean implements Serializable {
    }
}
