package com.arthenica.ffmpegkit;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit, not served; the real library is native FFmpeg):
 * runs an FFmpeg command line as far as the JVM can. The JVM has no audio/video decoders or
 * encoders, so after the command's files are checked every transcode ends as FFmpeg ends a failed
 * run: a non-zero return code, no output file, and the reason in the log.
 */
public final class FFmpegKit {

    private static final String TAG = "ffmpeg-kit";

    private FFmpegKit() {
    }

    /** Runs {@code command} (arguments separated by spaces, quotes group) and waits for the end. */
    public static FFmpegSession execute(String command) {
        String[] arguments = parseArguments(command);
        String failure = run(arguments);
        if (failure == null) {
            // Never taken: run returns a reason on every path. FFmpegKit, unlike this stub,
            // returns code 0 when a transcode completes.
            return new FFmpegSession(new ReturnCode(ReturnCode.SUCCESS));
        }
        Log.w(TAG, failure);
        return new FFmpegSession(new ReturnCode(ReturnCode.ERROR));
    }

    /** Returns null on success, else the reason of the failure. */
    private static String run(String[] arguments) {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < arguments.length - 1; i++) {
            if ("-i".equals(arguments[i])) {
                inputs.add(arguments[++i]);
            }
        }
        if (inputs.isEmpty()) {
            return "No input file given (-i)";
        }
        String output = arguments[arguments.length - 1];
        if (output.startsWith("-") || inputs.contains(output)) {
            return "At least one output file must be specified";
        }
        for (String input : inputs) {
            if (!new File(input).isFile()) {
                return input + ": No such file or directory";
            }
        }
        File outputDir = new File(output).getAbsoluteFile().getParentFile();
        if (outputDir == null || !outputDir.isDirectory()) {
            return output + ": No such file or directory";
        }
        return "Cannot transcode " + String.join(", ", inputs) + " to " + output
                + ": no decoders or encoders on the JVM";
    }

    /** Splits a command line on spaces; single or double quotes keep spaces inside an argument. */
    private static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char ch = command.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else {
                    current.append(ch);
                }
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                inArgument = true;
            } else if (ch == ' ') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(ch);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
