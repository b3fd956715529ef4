/*
 * Carries an IM event payload and a type code, so the matching IMEvent notification runs only when
 * this Runnable is executed, on whatever thread runs it.
 */
package com.gardera.daxin.ui_im.im;

import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.MsgConversation;

import java.util.List;

public final class IMEventDataRunnable implements Runnable{
    public final int type;
    public final Object data;

    public IMEventDataRunnable(Object data,int type){
        this.type = type ;
        this.data = data;
    }

    @Override
    public final void run() {
        // The type picks both the notifier and the cast. 0 sends an EX to the business-message
        // notifier, 1 sends an EX to the connected notifier, and any other value expects a List of
        // MsgConversation. The payload must match its type or the cast fails when run.
        switch (type){
            case 0:
                IMEvent.getInstance().notifyBusinessMessage((EX)data);
                break;
            case 1:
                IMEvent.getInstance().notifyConnectedMessage((EX)data);
                break;
            default:
                IMEvent.getInstance().notifyConversationChange((List<MsgConversation>) data);
        }

    }
}
