package com.gardera.daxin.ui_im.entity;

import android.text.SpannableStringBuilder;

/**
 * 给msg添加一些扩展属性 不进行缓存
 */
public class MsgExpand {
  public boolean isChoice;//展示多选勾选
  /**
   * transient, so this parse cache is left out of Java serialization and Gson output and must be
   * rebuilt after a reload.
   */
  public transient SpannableStringBuilder sequence;//缓存文本解析的结果

  public boolean isShowTime;//主要用于记载是否展示时间 (但不对搜索记录生效)
}
