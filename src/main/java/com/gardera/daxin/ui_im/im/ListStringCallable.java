/*
 * Wraps IMEvent.saveSystemNotices with a name and a list so it can run as a Callable. Its Boolean
 * result is returned to whoever submits it.
 */
package com.gardera.daxin.ui_im.im;

import java.util.List;
import java.util.concurrent.Callable;

public final class ListStringCallable implements Callable<Boolean> {
    public final List list;
    public final String name;

    public ListStringCallable(List list, String name) {
        this.list = list;
        this.name = name;
    }

    @Override
    public final Boolean call() {
        List list = this.list;
        return IMEvent.saveSystemNotices(this.name, list);
    }
}
