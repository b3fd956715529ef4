// Stand-in for the OpenIM Android SDK (not served): the settings of initSDK.
package io.openim.android.sdk.models;

/**
 * Where the SDK would reach its server and keep its files. The stand-in talks to the in-process
 * stub.im server, so the addresses are only kept; storageDir holds the SDK's local files.
 */
public class InitConfig {
    private String apiAddr;
    private String wsAddr;
    private String storageDir;

    public InitConfig() {
    }

    public InitConfig(String apiAddr, String wsAddr, String storageDir) {
        this.apiAddr = apiAddr;
        this.wsAddr = wsAddr;
        this.storageDir = storageDir;
    }

    public String getApiAddr() {
        return apiAddr;
    }

    public void setApiAddr(String apiAddr) {
        this.apiAddr = apiAddr;
    }

    public String getWsAddr() {
        return wsAddr;
    }

    public void setWsAddr(String wsAddr) {
        this.wsAddr = wsAddr;
    }

    public String getStorageDir() {
        return storageDir;
    }

    public void setStorageDir(String storageDir) {
        this.storageDir = storageDir;
    }
}
