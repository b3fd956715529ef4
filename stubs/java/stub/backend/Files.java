// The back-end server stand-in (stub.backend): the files it hands out (GET), made on the spot.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.im.ImServer;

/**
 * GET paths: /files/&lt;name&gt; (generated pictures and sounds), /im-files/&lt;name&gt; (the files the IM
 * server keeps: what the app sends and uploads), /res/resources-&lt;version&gt;.zip
 * (the resource package of getAppResourceVersion: dice frames, grab animations, manifest.json),
 * /res/lynx/&lt;package&gt; (a Lynx bundle placeholder); any other path is a placeholder HTML page
 * (the H5 pages the app opens).
 */
final class Files {
    static final String RESOURCE_VERSION = "1";
    static final String LYNX_VERSION = "1";
    /** The IM server's stored files (messages' pictures, voices, videos, uploads), served as they are. */
    static final String IM_FILES = "im-files/";

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static volatile byte[] resourceZip;

    private Files() {
    }

    static void reset() {
        FILES.clear();
    }

    static HttpWire.Response serve(String path) {
        if (path.startsWith("/files/")) {
            byte[] body = FILES.get(path.substring("/files/".length()));
            if (body == null) {
                return HttpWire.Response.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return HttpWire.Response.of(200, contentType(path), body);
        }
        if (path.startsWith("/" + IM_FILES)) {
            File file = new File(ImServer.getStorageDir(), decode(path.substring(IM_FILES.length() + 1)));
            if (!file.isFile() || !file.getParentFile().equals(ImServer.getStorageDir())) {
                return HttpWire.Response.of(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            try {
                return HttpWire.Response.of(200, contentType(path), java.nio.file.Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return HttpWire.Response.of(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (path.equals("/res/resources-" + RESOURCE_VERSION + ".zip")) {
            return HttpWire.Response.of(200, "application/zip", resourceZip());
        }
        if (path.startsWith("/res/lynx/")) {
            String text = "// " + path.substring("/res/lynx/".length()) + " version " + LYNX_VERSION
                    + ": Lynx bundle placeholder of the back-end stand-in\n";
            return HttpWire.Response.of(200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(path) + "</title></head>"
                + "<body><h1>" + escape(path) + "</h1><p>Page of the back-end stand-in.</p></body></html>";
        return HttpWire.Response.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".wav")) {
            return "audio/wav";
        }
        if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** Keeps a generated file; returns its name under /files/. */
    static String put(Store s, String ext, byte[] body) {
        String name = s.newFileName(ext);
        FILES.put(name, body);
        return name;
    }

    /** A picture whose colour and stripes come from the text. */
    static String placeholderPicture(Store s, String text) {
        return put(s, "png", png(256, 256, text == null ? "" : text));
    }

    /** A video to watch: an MP4 file with only its file-type box (the stand-in makes no frames). */
    static String placeholderVideo(Store s) {
        return put(s, "mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
    }

    // ---------------------------------------------------------------- PNG and WAV

    /** A PNG (8-bit RGB): two colours from the text's hash in diagonal stripes. */
    static byte[] png(int width, int height, String seed) {
        int hash = seed.hashCode();
        int[] a = {(hash >> 16) & 0xFF, (hash >> 8) & 0xFF, hash & 0xFF};
        int[] b = {255 - a[0], 255 - a[1], 255 - a[2]};
        int stripe = 8 + Math.abs(hash % 24);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                int[] c = ((x + y) / stripe) % 2 == 0 ? a : b;
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteBuffer header = ByteBuffer.allocate(13);
            header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", header.array());
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed, new Deflater(Deflater.BEST_SPEED))) {
                z.write(raw.toByteArray());
            }
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A WAV (16-bit mono PCM, 16 kHz) with a tone of the given length and pitch. */
    static byte[] wav(double seconds, double frequency) {
        int rate = 16000;
        int samples = (int) (seconds * rate);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1.0, Math.min(i, samples - i) / (rate * 0.02));
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000 * fade));
        }
        return b.array();
    }

    // ---------------------------------------------------------------- resource package

    /** The zip the app unpacks into files/resources: what ResourceManager checks for. */
    static byte[] resourceZip() {
        byte[] zip = resourceZip;
        if (zip != null) {
            return zip;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String kind : new String[]{"lose", "win"}) {
            for (int i = 0; i < 30; i++) {
                entries.put(String.format("anim_dice_%s/%s_frame_%02d.png", kind, kind, i), png(32, 32, kind + i));
            }
        }
        for (String name : new String[]{"getCoupons", "highAmount", "lastDigit", "useCoupon"}) {
            entries.put("anim_grab_red_packet/" + name + ".svga",
                    ("SVGA placeholder " + name).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder mapping = new StringBuilder();
        for (String path : entries.keySet()) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            String key = file.substring(0, file.lastIndexOf('.'));
            mapping.append(mapping.length() == 0 ? "" : ",").append('"').append(key).append("\":\"").append(path).append('"');
        }
        String manifest = "{\"version\":\"" + RESOURCE_VERSION + "\",\"mapping\":{" + mapping + "},\"delete_list\":[]}";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("manifest.json"));
                z.write(manifest.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    z.putNextEntry(new ZipEntry(e.getKey()));
                    z.write(e.getValue());
                    z.closeEntry();
                }
            }
            resourceZip = out.toByteArray();
            return resourceZip;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
