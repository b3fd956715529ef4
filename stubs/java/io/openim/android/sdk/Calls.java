// Stand-in for the OpenIM Android SDK (not served): how the managers run a call against stub.im.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.utils.CommonUtil;

import java.util.function.Supplier;

import stub.im.ImCore;
import stub.im.ImException;

/**
 * Runs one SDK call against the in-process IM server at once and queues its answer on the main
 * thread: onSuccess with the result, or onError with the server's code and message.
 */
final class Calls {
    private Calls() {
    }

    static ImCore server() {
        return ImCore.get();
    }

    /** The logged-in user's ID; fails when nobody is logged in. */
    static String requireLogin() {
        String uid = OpenIMClient.getInstance().getLoginUserID();
        if (uid.isEmpty()) {
            throw new ImException(ImException.ERR_NOT_LOGGED_IN, "not logged in");
        }
        return uid;
    }

    static <T> void run(OnBase<T> callback, Supplier<T> call) {
        T result;
        try {
            result = call.get();
        } catch (ImException e) {
            CommonUtil.returnError(callback, e.getCode(), e.getMessage());
            return;
        }
        CommonUtil.returnSuccess(callback, result);
    }

    /** As {@link #run}, for calls that answer an empty string. */
    static void runVoid(OnBase<String> callback, Runnable call) {
        run(callback, () -> {
            call.run();
            return "";
        });
    }
}
