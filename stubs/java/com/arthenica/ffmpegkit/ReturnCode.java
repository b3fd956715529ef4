package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit, not served; the real library is native): the
 * exit code of an FFmpeg run, 0 for success.
 */
public class ReturnCode {

    static final int SUCCESS = 0;
    static final int ERROR = 1;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    /** Whether {@code returnCode} is present and reports success. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
