/*
 * Fires an IMEvent notification that carries no data when run: type 0 signals a new message, and
 * any other type signals token expiry.
 */
package com.gardera.daxin.ui_im.im;

/**
 * 无数据的事件
 */
public final class IMEventRunnable implements Runnable{
    public final int type;

    public IMEventRunnable(int type){
        this.type = type ;
    }

    @Override
    public final void run() {
        switch (type){
            case 0:
                IMEvent.getInstance().notifyNewMessage();
                break;
            default:
                IMEvent.getInstance().notifyTokenExpired();
        }

    }
}
