package com.gardera.daxin.manager;

/**
 * 弹窗管理器
 */
public class DialogManager {
}
