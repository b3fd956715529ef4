package com.gardera.daxin.utils;

import android.text.TextUtils;

import com.gardera.daxin.ui_im.entity.EX;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;

/** Reads the app's EX extension JSON from IM objects; a missing or broken ex gives null. */
public final class JsonParserUtil {

    private static final Gson GSON = new Gson();

    private JsonParserUtil() {
    }

    public static EX safeExParseFromMessage(Message message) {
        return parse(message == null ? null : message.getEx());
    }

    public static EX safeExParseFromGroupInfo(GroupInfo groupInfo) {
        return parse(groupInfo == null ? null : groupInfo.getEx());
    }

    public static EX safeExParseFromUserInfo(UserInfo userInfo) {
        return parse(userInfo == null ? null : userInfo.getEx());
    }

    private static EX parse(String json) {
        // Null and "" both count as no ex, so Gson is only ever given some text.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A JSON "null" body also comes back as null, so callers must null-check either way.
            return GSON.fromJson(json, EX.class);
        } catch (JsonParseException | IllegalStateException e) {
            // The raw text is logged so a bad ex can be traced; callers only ever see null.
            LogUtil.e(LogUtil.IM, "bad ex json: " + json);
            return null;
        }
    }
}
