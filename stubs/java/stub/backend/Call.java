// The back-end server stand-in (stub.backend): one API call (decrypted body, caller) and JSON helpers.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** One call of an endpoint: the decrypted JSON body, the headers and the caller (or none). */
final class Call {
    static final Gson GSON = new Gson();

    final String path;
    final JsonObject body;
    final Map<String, String> headers;
    final Store.User user;

    Call(String path, JsonObject body, Map<String, String> headers, Store.User user) {
        this.path = path;
        this.body = body == null ? new JsonObject() : body;
        this.headers = headers;
        this.user = user;
    }

    /** The caller; code 1001 (token invalid) when the Authorization token is missing or unknown. */
    Store.User me() {
        if (user == null) {
            throw new Fail(1001, "Your session has ended, please log in again");
        }
        return user;
    }

    boolean has(String key) {
        JsonElement e = body.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The value as text, or null when absent; numbers and booleans are given as their text. */
    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The trimmed text, "" when absent. */
    String text(String key) {
        String s = str(key);
        return s == null ? "" : s.trim();
    }

    long num(String key) {
        String s = text(key);
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            throw new Fail(Fail.PARAM, "Invalid " + key);
        }
    }

    /** An amount given in pesos (as a user types it), in minor units. */
    long cents(String key) {
        String s = text(key);
        try {
            return s.isEmpty() ? 0 : Math.round(Double.parseDouble(s) * 100);
        } catch (NumberFormatException e) {
            throw new Fail(Fail.PARAM, "Invalid " + key);
        }
    }

    int integer(String key) {
        return (int) num(key);
    }

    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    out.add(item.getAsString());
                }
            }
        }
        return out;
    }

    List<Long> ids(String key) {
        List<Long> out = new ArrayList<>();
        for (String s : list(key)) {
            try {
                out.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException ignored) {
                // not a user id
            }
        }
        return out;
    }

    String header(String name) {
        String v = headers.get(name.toLowerCase(java.util.Locale.ROOT));
        return v == null ? "" : v;
    }

    int pageNum() {
        return Math.max(1, integer("pageNum"));
    }

    int pageSize() {
        int size = integer("pageSize");
        return size <= 0 ? 20 : size;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An object from key/value pairs: obj("a", 1, "b", "x"). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) value) {
                a.add(json(item));
            }
            return a;
        }
        return GSON.toJsonTree(value);
    }

    /** {records, totalCount, total, pageNum, pageSize} for one page of the items. */
    static JsonObject page(List<?> items, int pageNum, int pageSize) {
        int from = Math.min(items.size(), (pageNum - 1) * pageSize);
        int to = Math.min(items.size(), from + pageSize);
        return obj("records", new ArrayList<>(items.subList(from, to)), "totalCount", items.size(),
                "total", items.size(), "pageNum", pageNum, "pageSize", pageSize);
    }

    static JsonObject success(String message) {
        return obj("successMsg", message);
    }

    /** A failed call: the envelope carries code and errMsg (and data when given). */
    static final class Fail extends RuntimeException {
        static final int PARAM = 1002;
        static final int DENIED = 1003;
        static final int NOT_FOUND = 1004;
        static final int CONFLICT = 1006;
        static final int BALANCE = 1008;
        static final int STATE = 1009;

        final int code;
        final JsonElement data;
        /** Sent as the HTTP header "Business-Code" when set. */
        String businessCode;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }

        Fail withBusinessCode() {
            businessCode = String.valueOf(code);
            return this;
        }
    }
}
