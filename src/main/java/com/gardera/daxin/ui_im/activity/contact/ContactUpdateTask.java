/*
 * Defers one of two contact callbacks as a Runnable: handing a loaded contact list to
 * PhoneContactActivity$6, or an HttpData response with its contacts to PhoneContactActivity$6$1.
 */
package com.gardera.daxin.ui_im.activity.contact;

import com.gardera.daxin.http.model.HttpData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ContactUpdateTask implements Runnable {
    // 0: hands loaded contacts to PhoneContactActivity$6, 1: hands a response to PhoneContactActivity$6$1
    public final int kind;
    /**
     * Typed as Object so one field serves both callback types; kind says which cast is valid.
     */
    public final Object owner;
    public final List contacts;
    /**
     * Holds the loaded ArrayList for kind 0 or the HttpData for kind 1; run() casts it back by
     * kind.
     */
    public final Serializable payload;

    public ContactUpdateTask(PhoneContactActivity$6 callback, ArrayList loaded, List contacts) {
        this.kind = 0;
        this.owner = callback;
        this.payload = loaded;
        this.contacts = contacts;
    }

    public ContactUpdateTask(PhoneContactActivity$6$1 callback, List contacts, HttpData response) {
        this.kind = 1;
        this.owner = callback;
        this.contacts = contacts;
        this.payload = response;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PhoneContactActivity$6.applyContacts((PhoneContactActivity$6) this.owner, (ArrayList) this.payload, this.contacts);
                return;
            case 1:
            default:
                PhoneContactActivity$6$1.handleResult((PhoneContactActivity$6$1) this.owner, this.contacts, (HttpData) this.payload);
        }
    }
}
