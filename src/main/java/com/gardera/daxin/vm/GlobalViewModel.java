/*
 * Shared message channel: sendMessage wraps the routing strings and payload in a GlobalMessage and
 * publishes it on one LiveData that observers subscribe to.
 */
package com.gardera.daxin.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GlobalViewModel extends ViewModel {

    // 全局通知消息的封装，用于携带额外信息
    private final MutableLiveData<GlobalMessage<?>> messageLiveData = new MutableLiveData<>();

    // 对外暴露的 LiveData，允许不同级别或 Activity 订阅
    public MutableLiveData<GlobalMessage<?>> getMessageLiveData() {
        return messageLiveData;
    }

    // 发送带数据的通知消息
    public <T> void sendMessage(String sender, String receiver, String type, T data) {
        GlobalMessage message = new GlobalMessage<>(sender, receiver, type, data);
        // setValue must be called on the main thread. Each send replaces the previous value, so
        // only the latest message is held.
        messageLiveData.setValue(message);
    }
}
