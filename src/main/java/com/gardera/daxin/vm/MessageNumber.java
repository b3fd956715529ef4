/*
 * Pairs an int message type with an int count. Both are fixed at construction and only read
 * afterwards.
 */
package com.gardera.daxin.vm;

public class MessageNumber{

    public MessageNumber(int messageType,int number){
        this.messageType = messageType;
        this.number = number;
    }

    private int messageType;

    private int number;

    public int getMessageType() {
        return messageType;
    }

    public int getNumber() {
        return number;
    }
}
