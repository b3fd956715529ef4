/*
 * Pairs two public fields; Java serialization succeeds only when both referenced objects, if
 * non-null, are serializable too.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class NotificationMsg implements Serializable {
    public NotificationContent group;
    public NotificationHead opUser;
}
