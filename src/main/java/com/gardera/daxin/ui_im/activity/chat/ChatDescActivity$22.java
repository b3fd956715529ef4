/*
 * Receives the video picker's result for the chat activity. Cancelling does nothing. A selection
 * is logged, and a non-empty selection hides the view that A returns.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.ui_im.activity.setting.VideoSelectActivity;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;

class ChatDescActivity$22 implements VideoSelectActivity.OnVideoSelectListener {
    final ChatDescActivity activity;

    public ChatDescActivity$22(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onCancel() {
     }

     @Override
     public void onSelected(List
     <VideoSelectActivity.VideoBean> videos) {
        // The whole list is logged before any check, so an empty selection is logged too.
        LogUtil.e(LogUtil.IM, "选择了" + videos.toString());
        // Reads only the first video, and is skipped when the list is empty.
        if (!videos.isEmpty()) {
           LogUtil.e(LogUtil.IM, "path=" + ((VideoSelectActivity.VideoBean)videos.get(0)).getVideoPath() + "|size=" + ((VideoSelectActivity.VideoBean)videos.get(0)).getVideoSize() + "|time=" + ((VideoSelectActivity.VideoBean)videos.get(0)).getVideoDuration() + "|height=" + ((VideoSelectActivity.VideoBean)videos.get(0)).getVideoHeight() + "|width=" + ((VideoSelectActivity.VideoBean)videos.get(0)).getVideoWidth());
        }
        int size = videos.size();
        // With 2 selected videos, size is 2 and the view is set to View.GONE (8). With an empty
        // list the view keeps its current visibility.
        if (size > 0) {
           for(int index = 0; index < size; ++index) {
           }

           ChatDescActivity.A(this.activity).setVisibility(8);
        }

     }

     
  }
