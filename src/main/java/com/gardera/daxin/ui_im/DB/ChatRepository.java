/*
 * Keeps one user's chat history in a Room database. Every query and write goes through the two
 * DAOs taken from the database instance and is scoped by the user id held in this object. Most
 * writes run off the calling thread, mostly in small AsyncTask subclasses that each take one
 * parameter object, so the public methods return before the rows change. A few reads and one
 * update run on the calling thread. On construction, after several writes and before listing
 * grouped sessions, cleanupOldData starts a thread that drops rows older than seven days and trims
 * the user's messages and sessions to fixed caps.
 */
package com.gardera.daxin.ui_im.DB;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.RequiresApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

//仓库操作类
public class ChatRepository {

    private ChatDatabase database;
    private ChatMessageDao messageDao;
    private ChatSessionDao sessionDao;
    /**
     * The user every query and task is scoped to. AsyncTask instances copy it when they are built,
     * while the plain threads started by cleanupOldData, clearAllHistory and deleteMessageByUnique
     * read this field when they run.
     */
    private String currentUserId;

    // 常量定义
    private static final long SEVEN_DAYS_IN_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Per-user caps applied by cleanupOldData after the age cut: any rows above 100 messages or 50
     * sessions are deleted.
     */
    private static final int MAX_MESSAGES = 100;
    private static final int MAX_SESSIONS = 50;

    /**
     * Starts a new thread on each call, so callers never wait for it. It first deletes the user's
     * messages and sessions older than seven days, then trims each table to its cap. With no user
     * id, no thread is started.
     */
    private void cleanupOldData() {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        new Thread(() -> {
            try {
                // 删除7天前的数据
                long sevenDaysAgo = System.currentTimeMillis() - SEVEN_DAYS_IN_MILLIS;
                // The cutoff is now minus 604,800,000 ms (seven days), and the same cutoff is
                // applied to messages and to sessions.
                messageDao.deleteMessagesOlderThan(currentUserId, sevenDaysAgo);
                sessionDao.deleteSessionsOlderThan(currentUserId, sevenDaysAgo);

                // 如果内容超过100条，删除多余的内容
                int totalMessages = messageDao.getTotalMessageCount(currentUserId);
                // Example: 130 messages gives messagesToDelete = 30, so 30 entries from the end of
                // the ordered list are deleted.
                if (totalMessages > MAX_MESSAGES) {
                    int messagesToDelete = totalMessages - MAX_MESSAGES;
                    List<ChatMessage> oldestMessages = messageDao.getAllMessagesOrdered(currentUserId);
                    // The size check also stops the loop if the list holds fewer rows than the
                    // count said.
                    for (int i = 0; i < messagesToDelete && i < oldestMessages.size(); i++) {
                        // 从列表末尾开始删除
                        ChatMessage msg = oldestMessages.get(oldestMessages.size() - 1 - i);
                        messageDao.delete(msg);
                    }
                }

                // 如果会话超过50个，删除多余的会话
                int totalSessions = sessionDao.getTotalSessionCount(currentUserId);
                // Same scheme for sessions: with 53 sessions, the last 3 in getAllSessions order
                // are removed.
                if (totalSessions > MAX_SESSIONS) {
                    int sessionsToDelete = totalSessions - MAX_SESSIONS;
                    // 获取所有会话，从列表末尾开始删除
                    List<ChatSession> allSessions = sessionDao.getAllSessions(currentUserId);
                    for (int i = 0; i < sessionsToDelete && i < allSessions.size(); i++) {
                        ChatSession session = allSessions.get(allSessions.size() - 1- i );
                        sessionDao.deleteSession(currentUserId, session.getId());
                        // 同时删除该会话下的所有消息
                        messageDao.deleteMessagesBySession(currentUserId, session.getId());
                    }
                }
            } catch (Exception e) {
                // Errors are only printed. No caller is told, and deletions made before the
                // failure stay in place.
                e.printStackTrace();
            }
        }).start();
    }

    // 构造函数
    public ChatRepository(Context context, String initialUserId) {
        // Both DAOs come from the one database object returned by getInstance.
        database = ChatDatabase.getInstance(context);
        messageDao = database.chatMessageDao();
        sessionDao = database.chatSessionDao();
        this.currentUserId = initialUserId;

        // Cleanup starts at once for the initial user; with a null or empty initialUserId it does
        // nothing.
        cleanupOldData();
    }
    // 设置用户ID
    public void setUserId(String userId) {
        // Only replaces the id: no cleanup runs, and tasks already built keep the id they were
        // given.
        this.currentUserId = userId;
    }

    // 获取用户ID
    public String getUserId() {
        return currentUserId;
    }

    // 添加消息
    public void addMessage(String sessionId, String role, String content,
                           int messageType, String casFileUrl, String fileUrl, long timestamp) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // The task inserts the message, then reloads the session to refresh its count and preview,
        // and for the first message its title and type. The cleanup started next runs on its own
        // thread alongside this task and does not wait for it.
        new AddMessageAsync(messageDao, sessionDao).execute(
                new MessageParams(currentUserId, sessionId, role, content,
                        messageType, casFileUrl, fileUrl, timestamp)
        );
        // 添加消息后清理
        cleanupOldData();
    }

    // 创建新会话
    public String createNewSession(String title, int sessionType) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return "";
        }

        // The constructor assigns the UUID id, so the id can be returned right away while the
        // insert still runs in the background.
        ChatSession session = new ChatSession(currentUserId, title, sessionType);
        new InsertSessionAsync(sessionDao).execute(session);
        return session.getId();
    }

    // 创建新会话并添加第一条消息
    public String createNewSessionWithMessage(String content, int messageType, String casFileUrl, String fileUrl) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return "";
        }

        // The id is generated here and set on the session built with the no-arg constructor, so
        // one value links the session, the first message and the return value.
        String sessionId = UUID.randomUUID().toString();
        // Text longer than 20 characters becomes its first 20 plus "...": a 25-character text
        // turns into 20 characters and the ellipsis, while 20 or fewer are kept as they are.
        String title = content.length() > 20 ? content.substring(0, 20) + "..." : content;

        // 创建会话
        ChatSession session = new ChatSession();
        session.setUserId(currentUserId);
        session.setId(sessionId);
        session.setTitle(title);
        session.setCreateTime(System.currentTimeMillis());
        session.setUpdateTime(System.currentTimeMillis());
        // The count is set to 1 here rather than recounted, because the message goes through
        // InsertMessageAsync, which never touches the session.
        session.setMessageCount(1);
        // The message type is reused as the session type.
        session.setSessionType(messageType);
        // The preview follows the same rule with a 50-character limit.
        session.setLastMessagePreview(content.length() > 50 ? content.substring(0, 50) + "..." : content);

        new InsertSessionAsync(sessionDao).execute(session);

        // 添加第一条消息
        if (!content.isEmpty()) {
            // Role is fixed as "user", and the time is read again, so it can differ slightly from
            // the session's createTime.
            ChatMessage message = new ChatMessage(
                    currentUserId, sessionId, "user", content,
                    messageType, casFileUrl, fileUrl, System.currentTimeMillis()
            );
            new InsertMessageAsync(messageDao).execute(message);
        }

        // 创建新会话后清理
        cleanupOldData();

        return sessionId;
    }

    // 获取所有会话（分组）
    @RequiresApi
    public List<DateGroup> getAllSessionsGroupedByDate() {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return new ArrayList<>();
        }

        // 获取会话前清理数据
        cleanupOldData();

        // The query and the grouping run on the calling thread. The cleanup started above runs in
        // parallel and is not awaited.
        List<ChatSession> sessions = sessionDao.getAllSessions(currentUserId);
        return groupSessionsByDate(sessions);
    }

    // 获取消息列表
    public List<ChatMessage> getMessagesBySession(String sessionId) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return new ArrayList<>();
        }
        return messageDao.getMessagesBySession(currentUserId, sessionId);
    }

    // 删除会话
    public void deleteSession(String sessionId) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // Inside the task, the session's messages are deleted before the session row; cleanup then
        // starts on its own thread.
        new DeleteSessionAsync(sessionDao, messageDao, currentUserId).execute(sessionId);
        // 删除后清理
        cleanupOldData();
    }

    // 清空所有聊天记录
    public void clearAllHistory() {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // Message rows are deleted one DAO call per row, then all of the user's sessions go in a
        // single call. The method returns before any of this finishes.
        new Thread(() -> {
            // Message rows and sessions of this user are both removed here.
            for (ChatMessage msg : messageDao.getAllMessagesOrdered(currentUserId)) {
                messageDao.delete(msg);
            }
            sessionDao.deleteAllUserSessions(currentUserId);
        }).start();
    }

    // 删除指定日期的所有会话
    public void deleteSessionsByDate(String dateKey) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // This removes the session rows and the messages of those sessions.
        new DeleteByDateAsync(sessionDao, messageDao, currentUserId, dateKey).execute();
        // 删除后清理
        cleanupOldData();
    }

    // 按日期分组会话（日期新的在前）
    @RequiresApi
    private List<DateGroup> groupSessionsByDate(List<ChatSession> sessions) {
        // Keyed by yyyy-MM-dd, so sessions from the same calendar day, in the formatter's default
        // time zone, share one group.
        Map<String, DateGroup> groupMap = new HashMap<>();
        // The label shows only month and day; the separate key keeps the year so that days from
        // different years stay in separate groups.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        SimpleDateFormat sdfKey = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        for (ChatSession session : sessions) {
            Date date = new Date(session.getCreateTime());
            String dateKey = sdfKey.format(date);
            String dateStr = sdfDate.format(date);

            // The first session seen for a day creates that day's group, and later sessions for
            // the same day are added to it.
            DateGroup group = groupMap.get(dateKey);
            if (group == null) {
                group = new DateGroup(dateStr, dateKey);
                groupMap.put(dateKey, group);
            }
            group.addSession(session);
        }

        // HashMap iteration order is arbitrary, so the groups are sorted afterwards.
        List<DateGroup> groups = new ArrayList<>(groupMap.values());
        // Zero-padded yyyy-MM-dd keys sort as strings in date order, so comparing g2 to g1 puts
        // the latest day first.
        groups.sort((g1, g2) -> g2.getDateKey().compareTo(g1.getDateKey()));
        return groups;
    }

    // 删除单条消息
    public void deleteMessage(long messageId) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // The task deletes the row, recounts the session and rebuilds its preview from the
        // remaining messages; no cleanup follows.
        new DeleteMessageAsync(messageDao, sessionDao, currentUserId).execute(messageId);
    }

    // 更新消息收藏状态
    public void updateMessageFavorite(long messageId, boolean isFavorite) {
        // keepFavorite stays false here, so isFavorite is written. Null content and fileUrl and
        // type -1 leave those fields as stored.
        new UpdateMessageContentAsync(messageDao, sessionDao).execute(
                new UpdateMessageParams(currentUserId, messageId, null, null, -1, isFavorite)
        );
    }

    // 更新消息类型
    public void updateMessageType(long messageId, int messageType) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // The stored favorite flag is kept as it is. The same applies to the content and fileUrl
        // updaters below.
        new UpdateMessageContentAsync(messageDao, sessionDao).execute(
                keepingFavorite(new UpdateMessageParams(currentUserId, messageId, null, null, messageType, false))
        );
    }

    // 更新消息内容
    public void updateMessageContent(long messageId, String newContent) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }
        // Unlike the other updaters, this one calls the DAO directly on the calling thread instead
        // of going through UpdateMessageContentAsync.
        messageDao.updateMessageContent(currentUserId, messageId, newContent);
    }

    // 更新消息内容和文件URL
    public void updateMessageContentAndFileUrl(long messageId, String content, String fileUrl) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // The task writes only non-null fields, so a null content keeps the stored text while
        // fileUrl is still replaced.
        new UpdateMessageContentAsync(messageDao, sessionDao).execute(
                keepingFavorite(new UpdateMessageParams(currentUserId, messageId, content, fileUrl, -1, false))
        );
    }

    // 更新消息文件URL
    public void updateMessageFileUrl(long messageId, String fileUrl) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        new UpdateMessageContentAsync(messageDao, sessionDao).execute(
                keepingFavorite(new UpdateMessageParams(currentUserId, messageId, null, fileUrl, -1, false))
        );
    }

    /**
     * Sets the flag on the given object and returns it, so it can wrap a constructor call inline.
     * The isFavorite value passed in is then ignored by UpdateMessageContentAsync.
     */
    private static UpdateMessageParams keepingFavorite(UpdateMessageParams params) {
        params.keepFavorite = true;
        return params;
    }

    // 更新消息并刷新会话预览
    public void updateMessageWithSessionRefresh(long messageId, String newContent, String fileUrl) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // Besides updating content and fileUrl, this task rewrites the session preview when the
        // message is the last one in its session.
        new UpdateMessageWithSessionAsync(currentUserId, messageDao, sessionDao)
                .execute(new UpdateMessageParams(currentUserId, messageId, newContent, fileUrl, -1, false));
    }

    // 根据消息类型获取消息
    public List<ChatMessage> getMessagesByType(int messageType) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return new ArrayList<>();
        }
        return messageDao.getMessagesByType(currentUserId, messageType);
    }

    // 更新消息
    public void updateMessage(ChatMessage message) {
        // Writes the whole given object through the DAO in the background, with no user id check
        // and no session refresh.
        new UpdateMessageAsync(messageDao, sessionDao).execute(message);
    }

    // 根据消息唯一信息删除消息
    public void deleteMessageByUnique(String sessionId, String role, String content, long createTime) {
        if (currentUserId == null || currentUserId.isEmpty()) {
            return;
        }

        // The lookup runs on a new thread. A match is removed through deleteMessage, which starts
        // DeleteMessageAsync, so the session's count and preview are refreshed as well.
        new Thread(() -> {
            // 查找要删除的消息ID
            Long messageId = messageDao.getMessageIdByUnique(
                    currentUserId, sessionId, role, content, createTime
            );

            // A null Long means no row matched all four values, and nothing is deleted.
            if (messageId != null) {
                deleteMessage(messageId);
            }
        }).start();
    }

    // 根据ID获取消息
    public ChatMessage getMessageById(long messageId) {
        // Runs on the calling thread and, unlike the other reads, is not scoped to the current
        // user.
        return messageDao.getMessageById(messageId);
    }

    // 异步任务类
    public static class MessageParams {
        String userId;
        String sessionId;
        String role;
        String content;
        int messageType;
        String fileUrl;
        String base64Url;
        long timestamp;

        /**
         * Arguments keep their positions throughout: addMessage's casFileUrl lands in fileUrl and
         * its fileUrl in base64Url, and AddMessageAsync hands both to ChatMessage in that same
         * order.
         */
        public MessageParams(String userId, String sessionId, String role, String content,
                             int messageType, String fileUrl, String base64Url, long timestamp) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.role = role;
            this.content = content;
            this.messageType = messageType;
            this.fileUrl = fileUrl;
            this.base64Url = base64Url;
            this.timestamp = timestamp;
        }
    }

    /**
     * Marker values: a null content or fileUrl and a messageType of -1 mean leave that field
     * unchanged. A true keepFavorite means isFavorite is ignored.
     */
    public static class UpdateMessageParams {
        String userId;
        long messageId;
        String content;
        String fileUrl;
        int messageType;
        boolean isFavorite;
        /**
         * Not set by the constructor, so it is false unless keepingFavorite sets it.
         */
        boolean keepFavorite;

        public UpdateMessageParams(String userId, long messageId, String content,
                                   String fileUrl, int messageType, boolean isFavorite) {
            this.userId = userId;
            this.messageId = messageId;
            this.content = content;
            this.fileUrl = fileUrl;
            this.messageType = messageType;
            this.isFavorite = isFavorite;
        }
    }

    public static class AddMessageAsync extends AsyncTask<MessageParams, Void, Void> {
        private ChatMessageDao messageDao;
        private ChatSessionDao sessionDao;

        public AddMessageAsync(ChatMessageDao messageDao, ChatSessionDao sessionDao) {
            this.messageDao = messageDao;
            this.sessionDao = sessionDao;
        }

        @Override
        public Void doInBackground(MessageParams... params) {
            // Only the first argument passed to execute is used; this holds for every task in this
            // class.
            MessageParams param = params[0];

            // 添加消息
            ChatMessage message = new ChatMessage(
                    param.userId, param.sessionId, param.role, param.content,
                    param.messageType, param.fileUrl, param.base64Url, param.timestamp
            );
            // The insert comes first, so the counts read below already include the new message.
            messageDao.insert(message);

            // 更新会话预览
            ChatSession session = sessionDao.getSessionById(param.userId, param.sessionId);
            // If the session is missing, the session update is skipped but the message stays
            // inserted.
            if (session != null) {
                session.setUpdateTime(System.currentTimeMillis());
                // The count is read back from the table rather than incremented.
                session.setMessageCount(messageDao.getMessageCount(param.userId, param.sessionId));

                // 只用户消息作为预览
                if (param.role.equals("user")) {
                    // A count of 1 means this is the session's first message, so the session is
                    // also named after it: the first 20 characters plus "...", or "New Chat" when
                    // the content is null.
                    if (messageDao.getMessageCount(param.userId, param.sessionId) == 1) {
                        String title = param.content!=null&&param.content.length() > 20 ?
                                param.content.substring(0, 20) + "..." : param.content;
                        session.setTitle(title != null ? title : "New Chat");
                    }

                    // A 60-character message shows its first 50 characters plus "..."; non-user
                    // messages leave the preview unchanged.
                    String preview = param.content!=null&&param.content.length() > 50 ?
                            param.content.substring(0, 50) + "..." : param.content;
                    session.setLastMessagePreview(preview != null ? preview : "");
                }

                // 更新会话类型
                if (messageDao.getMessageCount(param.userId, param.sessionId) == 1) {
                    // Set from the first message of any role; later messages leave the session
                    // type as it is.
                    session.setSessionType(param.messageType);
                }

                sessionDao.update(session);
            }
            return null;
        }
    }

    public static class InsertSessionAsync extends AsyncTask<ChatSession, Void, Void> {
        private ChatSessionDao dao;

        public InsertSessionAsync(ChatSessionDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(ChatSession... sessions) {
            // Inserts the session row alone; no messages are written.
            dao.insert(sessions[0]);
            return null;
        }
    }

    public static class InsertMessageAsync extends AsyncTask<ChatMessage, Void, Void> {
        private ChatMessageDao dao;

        public InsertMessageAsync(ChatMessageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(ChatMessage... messages) {
            dao.insert(messages[0]);
            return null;
        }
    }

    public static class DeleteSessionAsync extends AsyncTask<String, Void, Void> {
        private ChatSessionDao sessionDao;
        private ChatMessageDao messageDao;
        private String userId;

        public DeleteSessionAsync(ChatSessionDao sessionDao, ChatMessageDao messageDao, String userId) {
            this.sessionDao = sessionDao;
            this.messageDao = messageDao;
            this.userId = userId;
        }

        @Override
        public Void doInBackground(String... sessionIds) {
            String sessionId = sessionIds[0];
            // Messages go first, then the session row, both matched by user and session id.
            messageDao.deleteMessagesBySession(userId, sessionId);
            sessionDao.deleteSession(userId, sessionId);
            return null;
        }
    }

    /**
     * Deletes every session of the user whose createTime formats to dateKey, and also those
     * sessions' messages when a message DAO was given.
     */
    public static class DeleteByDateAsync extends AsyncTask<Void, Void, Void> {
        private ChatSessionDao dao;
        private ChatMessageDao messageDao;
        private String userId;
        private String dateKey;

        public DeleteByDateAsync(ChatSessionDao dao, String userId, String dateKey) {
            // With no message DAO, only the session rows are removed.
            this(dao, null, userId, dateKey);
        }

        public DeleteByDateAsync(ChatSessionDao dao, ChatMessageDao messageDao, String userId, String dateKey) {
            this.dao = dao;
            this.messageDao = messageDao;
            this.userId = userId;
            this.dateKey = dateKey;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // 获取所有会话并筛选
            List<ChatSession> allSessions = dao.getAllSessions(userId);
            // Must match the pattern and locale of sdfKey in groupSessionsByDate, so that keys
            // taken from a DateGroup compare equal.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

            for (ChatSession session : allSessions) {
                String sessionDate = sdf.format(new Date(session.getCreateTime()));
                if (sessionDate.equals(dateKey)) {
                    if (messageDao != null) {
                        messageDao.deleteMessagesBySession(userId, session.getId());
                    }
                    dao.deleteSession(userId, session.getId());
                }
            }
            return null;
        }
    }

    public static class DeleteMessageAsync extends AsyncTask<Long, Void, Void> {
        private final ChatMessageDao messageDao;
        private final ChatSessionDao sessionDao;
        private final String userId;

        public DeleteMessageAsync(ChatMessageDao messageDao, ChatSessionDao sessionDao, String userId) {
            this.messageDao = messageDao;
            this.sessionDao = sessionDao;
            this.userId = userId;
        }

        @Override
        public Void doInBackground(Long... messageIds) {
            long messageId = messageIds[0];

            // 1. 先获取消息对象（在删除前）
            ChatMessage messageToDelete = messageDao.getMessageById(messageId);
            // If no row has this id, the task ends without changing anything.
            if (messageToDelete == null) return null;

            // 2. 保存会话ID并删除消息
            String sessionId = messageToDelete.getSessionId();
            messageDao.delete(messageToDelete);

            // 3. 更新会话信息
            int newMessageCount = messageDao.getMessageCount(userId, sessionId);
            ChatSession session = sessionDao.getSessionById(userId, sessionId);

            if (session != null) {
                session.setMessageCount(newMessageCount);

                // 更新会话预览（取最后一条消息）
                if (newMessageCount > 0) {
                    List<ChatMessage> remaining = messageDao.getMessagesBySession(userId, sessionId);
                    if (!remaining.isEmpty()) {
                        // The last element of the DAO's list supplies the preview, cut to 50
                        // characters plus "..." when longer.
                        ChatMessage lastMsg = remaining.get(remaining.size() - 1);
                        String preview = lastMsg.getContent();
                        if (preview != null && preview.length() > 50) {
                            preview = preview.substring(0, 50) + "...";
                        }
                        session.setLastMessagePreview(preview != null ? preview : "");
                    } else {
                        session.setLastMessagePreview("");
                    }
                } else {
                    session.setLastMessagePreview("");
                }

                sessionDao.update(session);
            }
            return null;
        }
    }

    public static class UpdateMessageContentAsync extends AsyncTask<UpdateMessageParams, Void, Void> {
        private ChatMessageDao messageDao;
        private ChatSessionDao sessionDao;

        public UpdateMessageContentAsync(ChatMessageDao messageDao, ChatSessionDao sessionDao) {
            this.messageDao = messageDao;
            this.sessionDao = sessionDao;
        }

        @Override
        public Void doInBackground(UpdateMessageParams... params) {
            UpdateMessageParams param = params[0];

            // 获取原消息
            ChatMessage message = messageDao.getMessageById(param.messageId);
            // If no row has this id, nothing is written.
            if (message == null) return null;

            // 更新字段
            if (param.content != null) {
                message.setContent(param.content);
            }

            if (param.fileUrl != null) {
                message.setFileUrl(param.fileUrl);
            }

            // -1 marks the type as unchanged, so any other value replaces the stored type.
            if (param.messageType != -1) {
                message.setMessageType(param.messageType);
            }

            // A false isFavorite with keepFavorite false clears the stored flag.
            if (!param.keepFavorite) {
                message.setFavorite(param.isFavorite);
            }

            // 保存更新
            messageDao.updateMessage(message);

            return null;
        }
    }

    public static class UpdateMessageWithSessionAsync extends AsyncTask<UpdateMessageParams, Void, Void> {
        private ChatMessageDao messageDao;
        private ChatSessionDao sessionDao;
        private String userId;

        public UpdateMessageWithSessionAsync(String userId, ChatMessageDao messageDao, ChatSessionDao sessionDao) {
            this.userId = userId;
            this.messageDao = messageDao;
            this.sessionDao = sessionDao;
        }

        @Override
        public Void doInBackground(UpdateMessageParams... params) {
            UpdateMessageParams param = params[0];

            // 获取原消息
            ChatMessage message = messageDao.getMessageById(param.messageId);
            if (message == null) return null;

            // The session id comes from the stored row, because the params carry only the message
            // id.
            String sessionId = message.getSessionId();

            // 更新消息
            if (param.content != null) {
                message.setContent(param.content);
            }

            if (param.fileUrl != null) {
                message.setFileUrl(param.fileUrl);
            }

            messageDao.updateMessage(message);

            // 更新会话预览（只在该消息是会话最后一条时更新）
            ChatSession session = sessionDao.getSessionById(userId, sessionId);
            if (session != null) {
                List<ChatMessage> messages = messageDao.getMessagesBySession(userId, sessionId);

                // The preview is refreshed only when this message is the last one in the DAO's
                // list for the session; editing an earlier message leaves the session untouched.
                if (!messages.isEmpty() && messages.get(messages.size() - 1).getId() == param.messageId) {
                    String preview = param.content!=null&&param.content.length() > 50 ?
                            param.content.substring(0, 50) + "..." : param.content;
                    session.setLastMessagePreview(preview != null ? preview : "");
                    session.setUpdateTime(System.currentTimeMillis());

                    sessionDao.update(session);
                }
            }

            return null;
        }
    }

    public static class UpdateMessageAsync extends AsyncTask<ChatMessage, Void, Void> {
        private ChatMessageDao messageDao;
        private ChatSessionDao sessionDao;

        public UpdateMessageAsync(ChatMessageDao messageDao, ChatSessionDao sessionDao) {
            this.messageDao = messageDao;
            this.sessionDao = sessionDao;
        }

        @Override
        public Void doInBackground(ChatMessage... messages) {
            messageDao.updateMessage(messages[0]);
            return null;
        }
    }
}
