package com.gardera.daxin.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.gardera.daxin.ui_im.logic.LoginLogic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own share links: "<h5 base><remcode>" invites a user to add the sharer, "<h5 base><groupCode>:<remcode>"
 * invites to a group. Links on the app's H5 host, the default domain or the ailetter:// scheme are recognised.
 */
public final class LinkUtils {

    /** The app's H5 domain when no init data names one. */
    public static final String DOMAIN = "h5.host.example";

    private LinkUtils() {
    }

    /** "type" (invite or groupInvite), "remCode" and for groups "groupCode"; empty for any other link. */
    public static Map<String, String> parseShortLink(String url) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        // Checked for empty so an init H5 URL without a host neither throws nor matches a link
        // that also has no host.
        String appHost = Uri.parse(LoginLogic.getInitH5()).getHost();
        boolean ours = "ailetter".equals(uri.getScheme()) || DOMAIN.equals(host)
                || (!TextUtils.isEmpty(appHost) && appHost.equals(host));
        List<String> segments = uri.getPathSegments();
        if (!ours || segments.isEmpty()) {
            return result;
        }
        // Only the last path segment carries the code; earlier segments are ignored.
        String code = segments.get(segments.size() - 1);
        int colon = code.indexOf(':');
        // colon > 0 needs a non-empty group code, so ":r34" is a plain invite with remCode ":r34".
        // E.g. "g12:r34" gives groupCode "g12" and remCode "r34"; "g12:" gives an empty remCode.
        if (colon > 0) {
            result.put("type", "groupInvite");
            result.put("groupCode", code.substring(0, colon));
            result.put("remCode", code.substring(colon + 1));
        } else {
            result.put("type", "invite");
            result.put("remCode", code);
        }
        return result;
    }
}
