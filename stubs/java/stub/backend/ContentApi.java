// The back-end server stand-in (stub.backend): resources, help, feedback, AI chat, friend promotion.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Base64;
import java.util.Locale;
import java.util.Map;

/**
 * getAppResourceVersion, getResourceVersion, user/getOnlineHelp, user/feedback, user/sendAiMsg and
 * user/friendPP (the path chosen for the app's missing FriendPPApi).
 *
 * <p>user/sendAiMsg has no model: it answers from the request. Types 0 (talk) and 3 (write a text)
 * give text; 1 (make a picture) gives a PNG and 2 (make a voice) a WAV, both made from the text and
 * served under /files/; 4 (look at a picture) reads the Base64 JPEG sent in fileUrl and tells its
 * size.
 */
final class ContentApi {
    private ContentApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("getAppResourceVersion", ContentApi::resourceVersion);
        r.put("getResourceVersion", ContentApi::lynxVersions);
        r.put("user/getOnlineHelp", ContentApi::help);
        r.put("user/feedback", ContentApi::feedback);
        r.put("user/sendAiMsg", ContentApi::ai);
        r.put("user/friendPP", (s, c) -> {
            c.me();
            return Call.obj("rewardAmount", "0", "processedAmount", "0", "targetAmount", "0", "yearAmount", "0",
                    "unprocessedAmount", "0");
        });
    }

    private static JsonElement resourceVersion(Store s, Call c) {
        String url = BackendServer.fileUrl("res/resources-" + Files.RESOURCE_VERSION + ".zip");
        return Call.obj("packageName", "resources", "version", Files.RESOURCE_VERSION, "fullUrl", url,
                "incrementUrl", java.util.List.of(url));
    }

    /** The Lynx bundles (only campaign.lynx); an empty packageName asks for all. */
    private static JsonElement lynxVersions(Store s, Call c) {
        JsonArray list = new JsonArray();
        String asked = c.text("packageName");
        for (String name : new String[]{"campaign.lynx"}) {
            if (asked.isEmpty() || asked.equals(name)) {
                list.add(Call.obj("packageName", name, "url", BackendServer.fileUrl("res/lynx/" + name),
                        "version", Files.LYNX_VERSION));
            }
        }
        return list;
    }

    private static JsonElement help(Store s, Call c) {
        c.me();
        return helpTopics();
    }

    /** The help topics of the service chat, also handed out with the user as customerHelps. */
    static JsonArray helpTopics() {
        JsonArray list = new JsonArray();
        String[][] topics = {
                {"如何充值", "Cách nạp tiền", "How to recharge", "help/recharge.html"},
                {"如何提现", "Cách rút tiền", "How to withdraw", "help/withdraw.html"},
                {"红包玩法", "Cách chơi lì xì", "How red packets work", "help/red-packets.html"},
        };
        for (String[] t : topics) {
            list.add(Call.obj("zh", t[0], "vi", t[1], "en", t[2], "url", BackendServer.fileUrl(t[3])));
        }
        return list;
    }

    private static JsonElement feedback(Store s, Call c) {
        Store.User me = c.me();
        if (c.text("content").isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please tell us what is wrong");
        }
        s.feedback.add(me.id + ": " + c.text("content"));
        return Call.success("Thank you for your feedback");
    }

    private static JsonElement ai(Store s, Call c) {
        c.me();
        String content = c.text("content");
        int type = c.integer("type");
        String answer;
        String fileUrl = "";
        switch (type) {
            case 1:
                fileUrl = BackendServer.fileUrl("files/" + Files.put(s, "png", Files.png(512, 512, content)));
                answer = "Here is a picture of \"" + content + "\".";
                break;
            case 2: {
                double seconds = Math.min(5.0, 0.5 + 0.05 * content.length());
                double pitch = 220 + Math.abs(content.hashCode() % 440);
                fileUrl = BackendServer.fileUrl("files/" + Files.put(s, "wav", Files.wav(seconds, pitch)));
                answer = content.isEmpty() ? "Here is a voice." : content;
                break;
            }
            case 3:
                answer = write(content);
                break;
            case 4:
                answer = describePicture(c.text("fileUrl"), content);
                break;
            default:
                answer = talk(content);
        }
        return Call.obj("content", answer, "fileUrl", fileUrl, "id", s.random.nextInt(Integer.MAX_VALUE), "status", 1,
                "timestamp", System.currentTimeMillis(), "type", type, "isMe", false, "isThinking", false);
    }

    private static String talk(String content) {
        if (content.isEmpty()) {
            return "Say something and I will answer.";
        }
        String words = content.trim().split("\\s+").length + " word(s)";
        return content.endsWith("?")
                ? "You asked: \"" + content + "\" (" + words + "). I am the test server's assistant and can only repeat it."
                : "You said: \"" + content + "\" (" + words + ").";
    }

    private static String write(String topic) {
        String t = topic.isEmpty() ? "nothing in particular" : topic;
        return "A few lines about " + t + ":\n"
                + "1. " + Character.toUpperCase(t.charAt(0)) + t.substring(1) + " is the topic you gave.\n"
                + "2. It has " + t.length() + " characters and " + t.trim().split("\\s+").length + " word(s).\n"
                + "3. In capitals it reads " + t.toUpperCase(Locale.ROOT) + ".";
    }

    /** The size of the JPEG (or PNG) sent as Base64, read from its header. */
    private static String describePicture(String base64, String question) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "I could not read the picture.";
        }
        int[] size = jpegSize(data);
        if (size == null && data.length > 24 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            size = new int[]{readInt(data, 16), readInt(data, 20)};
        }
        if (size == null) {
            return "I could not read the picture (" + data.length + " bytes).";
        }
        String about = question.isEmpty() ? "" : " You asked: \"" + question + "\".";
        return "The picture is " + size[0] + " x " + size[1] + " pixels (" + Math.max(1, data.length / 1024) + " KB)."
                + about;
    }

    private static int readInt(byte[] d, int at) {
        return ((d[at] & 0xFF) << 24) | ((d[at + 1] & 0xFF) << 16) | ((d[at + 2] & 0xFF) << 8) | (d[at + 3] & 0xFF);
    }

    /** Width and height from the first SOF marker, or null. */
    private static int[] jpegSize(byte[] d) {
        if (d.length < 4 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xFF) != 0xD8) {
            return null;
        }
        int i = 2;
        while (i + 9 < d.length) {
            if ((d[i] & 0xFF) != 0xFF) {
                i++;
                continue;
            }
            int marker = d[i + 1] & 0xFF;
            int length = ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((d[i + 5] & 0xFF) << 8) | (d[i + 6] & 0xFF);
                int width = ((d[i + 7] & 0xFF) << 8) | (d[i + 8] & 0xFF);
                return new int[]{width, height};
            }
            i += 2 + length;
        }
        return null;
    }
}
