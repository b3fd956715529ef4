/*
 * Queries the resource version for the packageName it sends. Bean returns packageName, url and
 * version, all as strings, so any comparison of versions is left to the caller.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class UpdateH5Api implements IRequestApi {

    @Override
    @NonNull
    public String getApi() {
        return "getResourceVersion";
    }

    public static final class Bean implements Serializable {
        private String packageName;
        private String url;
        private String version;

        public String getPackageName() {
            return packageName;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }


    /**
     * Null unless setPackageName runs.
     */
    private String packageName;

    public UpdateH5Api setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
