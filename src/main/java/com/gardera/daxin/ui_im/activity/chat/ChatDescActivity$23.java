/*
 * Receives the items picked in the media selector and dispatches each one by kind. Images go to W1
 * as their path, and videos are logged and then passed to Y1 as the whole bean. Cancelling does
 * nothing.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.ui_im.activity.MediaSelectActivity;
import com.gardera.daxin.ui_im.bean.MediaBean;
import com.gardera.daxin.utils.LogUtil;

import java.util.Iterator;
import java.util.List;

class ChatDescActivity$23 implements MediaSelectActivity.OnMediaSelectListener {
    final ChatDescActivity activity;

    public ChatDescActivity$23(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onCancel() {
     }

     @Override
     public void onSelected(List
     <MediaBean> mediaList) {
        Iterator iterator = mediaList.iterator();

        // Items are handled in list order. An item that reports neither image nor video is skipped
        // without a log.
        while(iterator.hasNext()) {
           MediaBean bean = (MediaBean)iterator.next();
           // isImage is tested first, so an item that reports both kinds is treated only as an
           // image.
           if (bean.isImage()) {
              ChatDescActivity.W1(this.activity, bean.getPath());
           } else if (bean.isVideo()) {
              LogUtil.e(LogUtil.IM, "选择了视频");
              LogUtil.e(LogUtil.IM, "path=" + bean.getPath() + "|size=" + bean.getSize() + "|time=" + bean.getDuration() + "|mimeType=" + bean.getMimeType());
              ChatDescActivity.Y1(this.activity, bean);
           }
        }

     }

     
  }
