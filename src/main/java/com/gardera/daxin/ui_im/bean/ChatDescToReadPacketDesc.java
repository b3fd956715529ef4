/*
 * Serializable bag of public fields: packet status, ID, group type and amount text.
 */
package com.gardera.daxin.ui_im.bean;

import java.io.Serializable;

public class ChatDescToReadPacketDesc implements Serializable {
    public int status;
    public int packetID;
    public int groupType;
    public String amount;
}
