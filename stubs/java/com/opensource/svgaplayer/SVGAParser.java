package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): reads an .svga movie and
 * reports the result on the main thread. No renderer is rebuilt: the movie is checked to be SVGA
 * data (a zip archive, the 1.x format, or zlib-deflated data, the 2.x format) and not decoded
 * further.
 */
public class SVGAParser {

    private static final String TAG = "SVGAParser";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /** Decode result, delivered on the main thread. */
    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * Decodes the movie read from {@code inputStream} (decodeFromInputStream). The stream is read
     * on the calling thread; the result is posted to the main thread. {@code cacheKey} names the
     * movie for a cache, which the stand-in does not keep.
     */
    public void c(InputStream inputStream, String cacheKey, ParseCompletion callback,
            boolean closeInputStream) {
        boolean valid;
        try {
            // Unlike SVGAPlayer, which decodes on its own worker thread, this reads the whole
            // stream on the caller's thread.
            valid = isSvgaData(readAll(inputStream));
        } catch (IOException ex) {
            Log.w(TAG, "cannot read " + cacheKey, ex);
            valid = false;
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // nothing more to do with this stream
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (valid) {
            SVGAVideoEntity entity = new SVGAVideoEntity();
            mainHandler.post(() -> callback.onComplete(entity));
        } else {
            mainHandler.post(callback::onError);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static boolean isSvgaData(byte[] data) {
        if (data.length < 4) {
            return false;
        }
        if (data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            return true;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            byte[] sink = new byte[8192];
            while (!inflater.finished()) {
                if (inflater.inflate(sink) == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return false;
                }
            }
            return inflater.getTotalOut() > 0;
        } catch (DataFormatException ex) {
            return false;
        } finally {
            inflater.end();
        }
    }
}
