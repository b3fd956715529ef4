// Stand-in for the OpenIM Android SDK (not served): the arguments of uploadFile.
package io.openim.android.sdk.models;

/**
 * The file to upload; the name defaults to the file name of the path.
 */
public class PutArgs {
    private String filePath;
    private String name;

    public PutArgs() {
    }

    public PutArgs(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
