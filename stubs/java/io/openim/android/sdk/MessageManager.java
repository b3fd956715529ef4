// Stand-in for the OpenIM Android SDK (not served): creating, sending and reading messages.
package io.openim.android.sdk;

import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import io.openim.android.sdk.enums.ViewType;
import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.listener._AdvanceMsgListener;
import io.openim.android.sdk.listener._MsgSendProgressListener;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.FileElem;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.PictureElem;
import io.openim.android.sdk.models.PictureInfo;
import io.openim.android.sdk.models.SoundElem;
import io.openim.android.sdk.models.TextElem;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.VideoElem;
import io.openim.android.sdk.utils.CommonUtil;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import stub.im.ImCore;
import stub.im.ImException;

/**
 * Messages of the logged-in user. The create methods build a message locally (status 1, sender
 * the logged-in user); sendMessage stores the files of media messages on the server (when they
 * have no URL yet), sends the message and then updates the given Message in place (status 2,
 * server time and IDs, file URLs) and hands it to onSuccess; on failure its status becomes 3 and it
 * stays in the local history (the sender's copy of the conversation) as failed.
 */
public class MessageManager {
    private static final Gson GSON = new Gson();

    volatile _AdvanceMsgListener listener;

    MessageManager() {
    }

    public void setAdvancedMsgListener(OnAdvanceMsgListener l) {
        listener = l == null ? null : new _AdvanceMsgListener(l);
    }

    // ---------------------------------------------------------------- create

    private static String newID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Message newMessage(int contentType) {
        Message m = new Message();
        long now = System.currentTimeMillis();
        m.setClientMsgID(newID());
        m.setCreateTime(now);
        m.setSendTime(now);
        m.setContentType(contentType);
        m.setMsgFrom(ImCore.MSG_FROM_USER);
        m.setSenderPlatformID(ImCore.PLATFORM_ANDROID);
        m.setStatus(ImCore.STATUS_SENDING);
        String me = OpenIMClient.getInstance().getLoginUserID();
        m.setSendID(me);
        if (!me.isEmpty()) {
            try {
                UserInfo self = Calls.server().getUserInfo(me);
                m.setSenderNickname(self.getNickname());
                m.setSenderFaceUrl(self.getFaceURL());
            } catch (ImException e) {
                m.setSenderNickname(me);
            }
        }
        return m;
    }

    private static long sizeOf(String path) {
        return path == null ? 0 : new File(path).length();
    }

    private static String mimeOf(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".webp")) {
            return "image/webp";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "";
    }

    private static PictureInfo pictureInfo(String path) {
        PictureInfo info = new PictureInfo();
        info.setUuid(newID());
        info.setType(mimeOf(path));
        info.setSize(sizeOf(path));
        info.setUrl("");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, options);
            info.setWidth(Math.max(options.outWidth, 0));
            info.setHeight(Math.max(options.outHeight, 0));
        } catch (RuntimeException e) {
            info.setWidth(0);
            info.setHeight(0);
        }
        return info;
    }

    public Message createTextMessage(String text) {
        Message m = newMessage(101);
        TextElem elem = new TextElem();
        elem.setContent(text);
        m.setTextElem(elem);
        return m;
    }

    /** A picture message of the file; null when the file is no picture the SDK can read (as the SDK answers). */
    public Message createImageMessageFromFullPath(String imagePath) {
        PictureInfo info = pictureInfo(imagePath);
        if (info.getWidth() <= 0 || info.getHeight() <= 0) {
            return null;
        }
        Message m = newMessage(102);
        PictureElem elem = new PictureElem();
        elem.setSourcePath(imagePath);
        elem.setSourcePicture(info);
        elem.setBigPicture(GSON.fromJson(GSON.toJson(info), PictureInfo.class));
        elem.setSnapshotPicture(GSON.fromJson(GSON.toJson(info), PictureInfo.class));
        m.setPictureElem(elem);
        return m;
    }

    /** A voice message of the file; duration in seconds. */
    public Message createSoundMessageFromFullPath(String soundPath, long duration) {
        Message m = newMessage(103);
        SoundElem elem = new SoundElem();
        elem.setUuid(newID());
        elem.setSoundPath(soundPath);
        elem.setSourceUrl("");
        elem.setDataSize(sizeOf(soundPath));
        elem.setDuration(duration);
        m.setSoundElem(elem);
        return m;
    }

    /** A video message of the file; duration in seconds. */
    public Message createVideoMessageFromFullPath(String videoPath, String videoType, long duration, String snapshotPath) {
        Message m = newMessage(104);
        VideoElem elem = new VideoElem();
        elem.setVideoPath(videoPath);
        elem.setVideoUUID(newID());
        elem.setVideoUrl("");
        elem.setVideoType(videoType);
        elem.setVideoSize(sizeOf(videoPath));
        elem.setDuration(duration);
        elem.setSnapshotPath(snapshotPath);
        elem.setSnapshotUUID(newID());
        elem.setSnapshotUrl("");
        elem.setSnapshotSize(sizeOf(snapshotPath));
        if (snapshotPath != null && !snapshotPath.isEmpty()) {
            PictureInfo snapshot = pictureInfo(snapshotPath);
            elem.setSnapshotWidth(snapshot.getWidth());
            elem.setSnapshotHeight(snapshot.getHeight());
        }
        m.setVideoElem(elem);
        return m;
    }

    public Message createCardMessage(CardElem card) {
        Message m = newMessage(108);
        m.setCardElem(card == null ? new CardElem() : GSON.fromJson(GSON.toJson(card), CardElem.class));
        return m;
    }

    /** A new message of the logged-in user with the content (type, elements, ex) of the given one. */
    public Message createForwardMessage(Message source) {
        Message m = newMessage(source == null ? 101 : source.getContentType());
        if (source != null) {
            Message content = GSON.fromJson(GSON.toJson(source), Message.class);
            m.setTextElem(content.getTextElem());
            m.setCustomElem(content.getCustomElem());
            m.setNotificationElem(content.getNotificationElem());
            m.setPictureElem(content.getPictureElem());
            m.setSoundElem(content.getSoundElem());
            m.setVideoElem(content.getVideoElem());
            m.setFileElem(content.getFileElem());
            m.setCardElem(content.getCardElem());
            m.setEx(content.getEx());
        }
        return m;
    }

    /** A picture message of pictures already stored (their URLs set). */
    public Message createImageMessageByURL(String sourcePath, PictureInfo sourcePicture, PictureInfo bigPicture,
            PictureInfo snapshotPicture) {
        Message m = newMessage(102);
        PictureElem elem = new PictureElem();
        elem.setSourcePath(sourcePath);
        elem.setSourcePicture(sourcePicture);
        elem.setBigPicture(bigPicture);
        elem.setSnapshotPicture(snapshotPicture);
        m.setPictureElem(GSON.fromJson(GSON.toJson(elem), PictureElem.class));
        return m;
    }

    /** A video message of a video already stored (its URLs set). */
    public Message createVideoMessageByURL(VideoElem videoElem) {
        Message m = newMessage(104);
        m.setVideoElem(videoElem == null ? new VideoElem() : GSON.fromJson(GSON.toJson(videoElem), VideoElem.class));
        return m;
    }

    /** A file message of a file already stored (its URL set). */
    public Message createFileMessageByURL(FileElem fileElem) {
        Message m = newMessage(105);
        m.setFileElem(fileElem == null ? new FileElem() : GSON.fromJson(GSON.toJson(fileElem), FileElem.class));
        return m;
    }

    // ---------------------------------------------------------------- send

    /** Sends to the user recvID, or to the group groupID when that is not empty. */
    public void sendMessage(OnMsgSendCallback callback, Message message, String recvID, String groupID,
            OfflinePushInfo offlinePushInfo) {
        send(callback, message, recvID, groupID, offlinePushInfo);
    }

    /** As sendMessage (the stand-in has one file store). */
    public void sendMessageNotOss(OnMsgSendCallback callback, Message message, String recvID, String groupID,
            OfflinePushInfo offlinePushInfo) {
        send(callback, message, recvID, groupID, offlinePushInfo);
    }

    private void send(OnMsgSendCallback callback, Message message, String recvID, String groupID,
            OfflinePushInfo offlinePushInfo) {
        Message sent;
        boolean uploaded;
        try {
            String me = Calls.requireLogin();
            if (message == null) {
                throw new ImException(ImException.ERR_ARGS, "message is null");
            }
            Message draft = GSON.fromJson(GSON.toJson(message), Message.class);
            if (offlinePushInfo != null) {
                draft.setOfflinePush(offlinePushInfo);
            }
            uploaded = storeFiles(draft);
            sent = Calls.server().send(me, recvID, groupID, draft, true);
        } catch (ImException e) {
            keepFailed(message, recvID, groupID);
            CommonUtil.post(() -> {
                if (message != null) {
                    message.setStatus(ImCore.STATUS_FAILED);
                }
                if (callback != null) {
                    callback.onError(e.getCode(), e.getMessage());
                }
            });
            return;
        }
        if (uploaded) {
            // Only one progress of 100 is posted here, after every file is stored and the message
            // is sent. The SDK reports upload progress step by step while it uploads.
            new _MsgSendProgressListener(callback).postProgress(100);
        }
        CommonUtil.post(() -> {
            applySent(message, sent);
            if (callback != null) {
                callback.onSuccess(message);
            }
        });
    }

    /** A message that could not be sent stays in the local history, marked failed. */
    private static void keepFailed(Message message, String recvID, String groupID) {
        String me = OpenIMClient.getInstance().getLoginUserID();
        if (message == null || me.isEmpty()) {
            return;
        }
        try {
            Calls.server().keepFailed(me, recvID, groupID, GSON.fromJson(GSON.toJson(message), Message.class));
        } catch (ImException ignored) {
            // No conversation to keep it in (an unknown user or group).
        }
    }

    /** Stores the local files of a media message that has no URL yet; returns whether it stored any. */
    private static boolean storeFiles(Message m) {
        boolean stored = false;
        PictureElem picture = m.getPictureElem();
        if (picture != null && isEmpty(url(picture.getSourcePicture())) && !isEmpty(picture.getSourcePath())) {
            String url = Calls.server().storeFile(picture.getSourcePath(), null);
            if (picture.getSourcePicture() == null) {
                picture.setSourcePicture(pictureInfo(picture.getSourcePath()));
            }
            if (picture.getBigPicture() == null) {
                picture.setBigPicture(GSON.fromJson(GSON.toJson(picture.getSourcePicture()), PictureInfo.class));
            }
            if (picture.getSnapshotPicture() == null) {
                picture.setSnapshotPicture(GSON.fromJson(GSON.toJson(picture.getSourcePicture()), PictureInfo.class));
            }
            picture.getSourcePicture().setUrl(url);
            picture.getBigPicture().setUrl(url);
            picture.getSnapshotPicture().setUrl(url);
            stored = true;
        }
        SoundElem sound = m.getSoundElem();
        if (sound != null && isEmpty(sound.getSourceUrl()) && !isEmpty(sound.getSoundPath())) {
            sound.setSourceUrl(Calls.server().storeFile(sound.getSoundPath(), null));
            stored = true;
        }
        VideoElem video = m.getVideoElem();
        if (video != null && isEmpty(video.getVideoUrl()) && !isEmpty(video.getVideoPath())) {
            video.setVideoUrl(Calls.server().storeFile(video.getVideoPath(), null));
            stored = true;
        }
        if (video != null && isEmpty(video.getSnapshotUrl()) && !isEmpty(video.getSnapshotPath())) {
            video.setSnapshotUrl(Calls.server().storeFile(video.getSnapshotPath(), null));
            stored = true;
        }
        FileElem file = m.getFileElem();
        if (file != null && isEmpty(file.getSourceUrl()) && !isEmpty(file.getFilePath())) {
            file.setSourceUrl(Calls.server().storeFile(file.getFilePath(), file.getFileName()));
            stored = true;
        }
        return stored;
    }

    private static String url(PictureInfo info) {
        return info == null ? null : info.getUrl();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Copies what the server set on the sent message into the app's message object. */
    private static void applySent(Message target, Message sent) {
        target.setClientMsgID(sent.getClientMsgID());
        target.setServerMsgID(sent.getServerMsgID());
        target.setCreateTime(sent.getCreateTime());
        target.setSendTime(sent.getSendTime());
        target.setSessionType(sent.getSessionType());
        target.setSendID(sent.getSendID());
        target.setRecvID(sent.getRecvID());
        target.setGroupID(sent.getGroupID());
        target.setMsgFrom(sent.getMsgFrom());
        target.setSenderPlatformID(sent.getSenderPlatformID());
        target.setSenderNickname(sent.getSenderNickname());
        target.setSenderFaceUrl(sent.getSenderFaceUrl());
        target.setSeq(sent.getSeq());
        target.setRead(sent.isRead());
        target.setStatus(sent.getStatus());
        target.setOfflinePush(sent.getOfflinePush());
        target.setPictureElem(sent.getPictureElem());
        target.setSoundElem(sent.getSoundElem());
        target.setVideoElem(sent.getVideoElem());
        target.setFileElem(sent.getFileElem());
    }

    // ---------------------------------------------------------------- read and change

    /** Up to count messages before startMsg (the newest when null), oldest first. */
    public void getAdvancedHistoryMessageList(OnBase<AdvancedMessage> callback, String conversationID, Message startMsg,
            int count, ViewType viewType) {
        Calls.run(callback, () -> Calls.server().history(Calls.requireLogin(), conversationID, startMsg, count, false));
    }

    /** Up to count messages after startMsg (the oldest when null), oldest first. */
    public void getAdvancedHistoryMessageListReverse(OnBase<AdvancedMessage> callback, String conversationID,
            Message startMsg, int count, ViewType viewType) {
        Calls.run(callback, () -> Calls.server().history(Calls.requireLogin(), conversationID, startMsg, count, true));
    }

    /** Marks the conversation's incoming messages read and clears its unread count; answers "". */
    public void markMessageAsReadByConID(OnBase<String> callback, String conversationID) {
        Calls.runVoid(callback, () -> Calls.server().markConversationRead(Calls.requireLogin(), conversationID));
    }

    /**
     * Revokes a message for everyone; answers "". Errors: "only yourself message can be revoked",
     * "only group admin or owner can revoke ...".
     */
    public void revokeMessageV2(OnBase<String> callback, String conversationID, String clientMsgID) {
        Calls.runVoid(callback, () -> Calls.server().revoke(Calls.requireLogin(), conversationID, clientMsgID, true));
    }

    /** Deletes the logged-in user's copy of a message; answers "". */
    public void deleteMessageFromLocalStorage(String conversationID, String clientMsgID, OnBase<String> callback) {
        Calls.runVoid(callback, () -> Calls.server().deleteLocal(Calls.requireLogin(), conversationID, clientMsgID));
    }

    /**
     * Stores a message only in the logged-in user's single chat with the other of recvID/sendID;
     * answers the stored message as JSON.
     */
    public void insertSingleMessageToLocalStorage(OnBase<String> callback, Message message, String recvID,
            String sendID) {
        Calls.run(callback, () -> GSON.toJson(Calls.server().insertLocal(Calls.requireLogin(), message, recvID, sendID)));
    }
}
