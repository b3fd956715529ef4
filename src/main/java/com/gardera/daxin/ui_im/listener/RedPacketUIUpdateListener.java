package com.gardera.daxin.ui_im.listener;

/**
 * 红包UI更新监听器
 * 当红包状态改变时通知界面更新显示
 */
public interface RedPacketUIUpdateListener {
    
    /**
     * 红包消息状态已更新，需要刷新UI
     * 
     * @param redPacketId 被更新的红包ID
     */
    void onRedPacketMessageUpdated(String redPacketId);
    
    /**
     * 红包列表需要刷新
     */
    void onRedPacketListNeedRefresh();
    
    /**
     * 红包状态变化
     * 
     * @param redPacketId 红包ID
     */
    void onRedPacketStatusChanged(String redPacketId, int status);
}
