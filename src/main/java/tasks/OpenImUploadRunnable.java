package tasks;

import com.gardera.daxin.utils.FCMBindHelper;

import java.util.concurrent.CountDownLatch;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

/**
 * Posted to the main thread to hand the FCM token to the IM client; kind tells which upload this is (6 is the
 * token upload after login).
 */
public final class OpenImUploadRunnable implements Runnable {

    public final int kind;
    private final OpenIMClient client;
    private final OnBase<String> callback;
    private final String token;
    private final CountDownLatch latch;

    public OpenImUploadRunnable(int kind, OpenIMClient client, OnBase<String> callback, String token, CountDownLatch latch) {
        this.kind = kind;
        this.client = client;
        this.callback = callback;
        this.token = token;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The latch goes on to FCMBindHelper with the rest; this runnable does not touch it.
        FCMBindHelper.updateTokenOnClient(client, callback, token, latch);
    }
}
