/*
 * Supplies the HTTP library's default server: the host comes from AppConfig.getHostUrl() and
 * request bodies are encoded as JSON. PostDataModule.post overrides the host for each call through
 * server().
 */
package com.gardera.daxin.http.model;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestBodyStrategy;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.RequestBodyType;
import com.gardera.daxin.other.AppConfig;

/**
 *    desc   : 请求服务器配置
 */
public class RequestServer implements IRequestServer {

    @NonNull
    @Override
    public String getHost() {
        return AppConfig.getHostUrl();
    }

    /**
     * 设置全局请求body的类型
     */
    @NonNull
    @Override
    public IRequestBodyStrategy getBodyType() {
        return RequestBodyType.JSON;
    }
}
