/*
 * Subclasses Gson's TypeToken so the full List<PhoneLoginAPi.CouponsRecord> type survives erasure
 * and Gson can parse a JSON array into that list.
 */
package com.gardera.daxin.ui_im.im;

import com.google.gson.reflect.TypeToken;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;

import java.util.List;

class IMEvent$12$2 extends TypeToken<List<PhoneLoginAPi.CouponsRecord>> {
    final BusinessListenerImpl this$1;

    public IMEvent$12$2(BusinessListenerImpl iMEvent$12) {
        this.this$1 = iMEvent$12;
    }
}
