/*
 * Describes the request that sends a message to the user/sendAiMsg path, and a bean that models
 * one chat entry. The request's three fields are filled through chained setters, each returning
 * this, and getApi supplies the relative path. Unlike the response beans beside it, Bean has a
 * setter for every field, so callers can build and update entries themselves, for example by
 * turning isThinking on and off.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 发送AI消息
 */
public final class AIChatApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "user/sendAiMsg";
    }

    private String content;
    public AIChatApi setContent(String content) {
        this.content = content;
        return this;
    }

    private String fileUrl;
    public AIChatApi setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    private int type;
    public AIChatApi setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Serializable, so entries can be written with Java serialization; every field here is a
     * primitive or a String, which keeps that possible.
     */
    public final static class Bean implements Serializable {
        private String content;
        private String fileUrl;
        private boolean isMe;
        /**
         * Starts false, so a new entry is not in the thinking state until setThinking(true) is
         * called.
         */
        private boolean isThinking = false;

        private int id;
        private int status;
        private long timestamp;
        private int type;
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public boolean isMe() {
            return isMe;
        }

        public void setMe(boolean me) {
            isMe = me;
        }

        public boolean isThinking() {
            return isThinking;
        }

        public void setThinking(boolean thinking) {
            isThinking = thinking;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
