/*
 * Asks the getAppResourceVersion path about resource versions. The caller sets originalVersion,
 * while currVersion is fixed. Bean gives a packageName, a version, a fullUrl string and an
 * incrementUrl list.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 检查资源更新
 */
public final class GetResourceApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        // Unlike most paths in this package, this one has no user/ prefix.
        return "getAppResourceVersion";
    }

    private String originalVersion;
    public GetResourceApi setOriginalVersion(String originalVersion) {
        this.originalVersion = originalVersion;
        return this;
    }

    /**
     * Built with String.valueOf(3), so it holds the string "3". There is no setter, so every
     * request carries that value.
     */
    private String currVersion = String.valueOf(3);

    public final static class Bean implements Serializable {
        private String packageName;
        private String version;
        private String fullUrl;
        private List<String> incrementUrl;
        public String getPackageName() {
            return packageName;
        }
        public String getVersion() {
            return version;
        }
        public String getFullUrl() {
            return fullUrl;
        }
        public List<String> getIncrementUrl() {
            return incrementUrl;
        }
    }

}
