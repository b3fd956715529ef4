/*
 * Implements AndroidAOP's InvokeMethod: it casts the target to AutoGrabManager, calls its
 * setupClickListeners method, ignores values and returns null.
 */
package com.gardera.daxin.manager;

import com.flyjingfish.android_aop_annotation.utils.InvokeMethod;

public class AutoGrabManager$Invoke3c921636cfa6537c80f69ef41aa43c7a implements InvokeMethod {
    @Override
    public Object invoke(Object targetObject, Object[] values) {
        ((AutoGrabManager) targetObject).setupClickListeners$$0bc0a852851e0a75f964542b4ecac7e0$$AndroidAOP();
        return null;
    }
}
