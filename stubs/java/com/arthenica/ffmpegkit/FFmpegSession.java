package com.arthenica.ffmpegkit;

/**
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit, not served; the real library is native): one
 * finished FFmpeg run.
 */
public class FFmpegSession {

    private final ReturnCode returnCode;

    FFmpegSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
