// The in-memory IM server stand-in (stub.im): an error answer of the server.
package stub.im;

/**
 * An error answer of the IM server: a code and a message. The SDK stand-in turns it into
 * onError(code, message); server-side API callers get it thrown.
 */
public class ImException extends RuntimeException {
    public static final int ERR_ARGS = 1001;
    public static final int ERR_NO_PERMISSION = 1002;
    public static final int ERR_NOT_FOUND = 1004;
    public static final int ERR_FILE = 1006;
    public static final int ERR_ALREADY_FRIENDS = 1301;
    public static final int ERR_BLOCKED = 1302;
    public static final int ERR_NOT_IN_GROUP = 1303;
    public static final int ERR_MUTED = 1304;
    public static final int ERR_GROUP_DISMISSED = 1305;
    public static final int ERR_TOKEN_INVALID = 1501;
    public static final int ERR_NOT_LOGGED_IN = 1503;
    public static final int ERR_SDK_NOT_INIT = 1507;

    private final int code;

    public ImException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
