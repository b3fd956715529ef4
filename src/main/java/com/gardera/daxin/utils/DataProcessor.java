package com.gardera.daxin.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.GsonUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.ui_im.bean.RedPacketGrabResult;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.NotificationElem;
import io.openim.android.sdk.models.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 数据处理工具类 - 核心消息处理逻辑（有状态缓存记忆版本）
 * 功能：1.过滤消息 2.合并重复红包 3.合并转账 4.进出群提示合并 5.有状态缓存记忆（只向上覆盖）
 */
public class DataProcessor {
    /**
     * 日志标签
     */
    private static final String TAG = "DataProcessor";

    /**
     * 会话状态缓存过期时间（1小时）
     */
    private static final long CONVERSATION_CACHE_DURATION = 60 * 60 * 1000L;

    // ===================== 缓存变量 =====================
    private static final Gson gson = new Gson();
    // 缓存EX解析结果，避免重复解析（使用线程安全的HashMap）
    private static final Map<String, EX> exCache = new ConcurrentHashMap<>();
    // 缓存自定义消息数据解析结果（使用线程安全的HashMap）
    private static final Map<String, Object> customDataCache = new ConcurrentHashMap<>();

    // ===================== 常量定义 =====================
    // 类型常量
    // 红包状态类型常量
    private static final int TYPE_RED_PACKET_CREATE = 1;      // 创建红包
    private static final int TYPE_RED_PACKET_GRAB = 2;        // 抢红包
    private static final int TYPE_RED_PACKET_COMPLETE = 3;    // 红包领完
    private static final int TYPE_RED_PACKET_EXPIRED = 4;     // 红包过期

    // 转账状态类型常量
    private static final int TYPE_TRANSFER_SEND = 5;          // 转账发送
    private static final int TYPE_TRANSFER_RECEIVE = 6;       // 转账接收
    private static final int TYPE_TRANSFER_EXPIRED = 7;       // 转账过期

    // 通知消息类型常量
    private static final int CONTENT_TYPE_CUSTOM = 110;
    /**
     * Messages of content types 1512, 1513 and 2101 are dropped by both
     * processMessagesInSinglePass and filterRedPacketAndTransferMessages; 1201 and 1205 survive
     * processMessagesInSinglePass only at index 0 of the deduplicated list.
     */
    private static final int CONTENT_TYPE_NOTIFICATION_2101 = 2101;
    private static final int CONTENT_TYPE_NOTIFICATION_1512 = 1512;
    private static final int CONTENT_TYPE_NOTIFICATION_1513 = 1513;
    private static final int CONTENT_TYPE_NOTIFICATION_1201 = 1201;
    private static final int CONTENT_TYPE_NOTIFICATION_1205 = 1205;
    /**
     * A kicked notice is kept only when its parsed kick list contains the current user's ID;
     * otherwise it is removed, including when its detail cannot be parsed.
     */
    private static final int CONTENT_TYPE_NOTIFICATION_KICKED = 1508;
    private static final int CONTENT_TYPE_MEMBER_ENTER_NTF = 1510; // 成员进群
    private static final int CONTENT_TYPE_MEMBER_QUIT_NTF = 1504;   // 成员退群
    /**
     * Ex type written onto a message produced by mergeConsecutiveMemberEnterMessages; the merge
     * recognises it again, so a later run can extend an earlier merged message with new enter
     * notices.
     */
    private static final int CUSTOM_TYPE_MERGED_ENTER = 21;         // 合并进群提示类型

    // 定义类型引用常量，避免重复创建
    private static final Type RED_PACKET_MSG_BODY_TYPE = new TypeToken<RedPacketMsgBody>() {
    }.getType();
    /**
     * Each TypeToken subclass captures a bean type once, so the Gson calls below reuse the same
     * Type object instead of building one per message.
     */
    private static final Type RED_PACKET_GRAB_RESULT_TYPE = new TypeToken<RedPacketGrabResult>() {
    }.getType();
    private static final Type TRANSFER_BEAN_TYPE = new TypeToken<GetTransferApi.Bean>() {
    }.getType();
    private static final Type NOTIFICATION_MESSAGE_TYPE = new TypeToken<NotificationMessage>() {
    }.getType();

    /**
     * 缓存Filter过滤开关状态，避免频繁解析InitializeApi.Bean
     */
    private static Boolean filterEnabledCache = null;
    /**
     * Filter缓存时间戳
     */
    private static long filterCacheTime = 0;
    /**
     * Filter缓存有效期（5分钟）
     */
    private static final long FILTER_CACHE_DURATION = 5 * 60 * 1000L;

    // ===================== 核心功能：有状态缓存管理 =====================

    /**
     * 会话级别的状态缓存（带时间过期）
     */
    private static final Map<String, ConversationStatusCache> conversationStatusCaches = new ConcurrentHashMap<>();

    /**
     * 获取会话的状态缓存
     */
    @Nullable
    private static ConversationStatusCache getConversationCache(String conversationID) {
        // A null ID yields null; otherwise computeIfAbsent creates the cache atomically on first
        // use, and its lastUpdateTime stays 0 until an update method runs.
        if (conversationID == null) return null;
        return conversationStatusCaches.computeIfAbsent(conversationID, k -> new ConversationStatusCache());
    }

    /**
     * 第一步：在过滤前收集所有消息的状态到缓存
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void collectStatusToCache(List<Message> messages, String conversationID) {
        // Nothing is recorded for a null or empty batch or a null conversation, so the cache keeps
        // what earlier calls stored.
        if (messages == null || messages.isEmpty() || conversationID == null) return;

        ConversationStatusCache cache = getConversationCache(conversationID);

        // 获取当前用户信息
        String currentUserId = "";
        // Stays an empty string when no user info is loaded; that matches no numeric ID, so
        // buildGrabInfoModel then does not substitute the you or myself texts.
        if (AppGlobalDataSingletonCache.getInstance().getUserInfo() != null) {
            currentUserId = String.valueOf(AppGlobalDataSingletonCache.getInstance().getUserInfo().getId());
        }

        // This scan sees the raw input, including the grab, finished and expired notices that
        // processDataSync later removes, which is why processDataSyncEnhanced calls it first.
        for (Message message : messages) {
            EX ex = getCachedEx(message);
            if (ex == null) continue;

            int type = ex.getType();

            // 红包状态收集
            if (type == TYPE_RED_PACKET_GRAB || type == TYPE_RED_PACKET_COMPLETE || type == TYPE_RED_PACKET_EXPIRED) {
                // Grab, finished and expired notices all carry the packet ID in the grab-result
                // body; a message whose body fails to parse is skipped.
                Integer red_packet_id = extractRedPacketIDFromCache(message);
                if (red_packet_id != null) {
                    // 创建抢红包信息和用户ID
                    List<GrabInfoModel> grabInfos = new ArrayList<>();
                    List<Long> gradUserIds = new ArrayList<>();

                    // Only grab notices add a grab text and a grabber ID; finished and expired
                    // notices pass empty lists and only raise the cached status.
                    if (type == TYPE_RED_PACKET_GRAB) {
                        GrabInfoModel grabInfo = buildGrabInfoModelFromMessage(message, currentUserId);
                        if (grabInfo != null) {
                            grabInfos.add(grabInfo);
                        }

                        // 提取自定义数据中的gradUserID
                        RedPacketGrabResult grabResult = getCachedRedPacketGrabResult(message);
                        if (grabResult != null && grabResult.getGradUserID() > 0) {
                            gradUserIds.add(grabResult.getGradUserID());
                        }
                    }

                    // Status is merged with the cache's upward-only rule, so a grab (2) arriving
                    // after a finished notice (3) leaves 3 in place.
                    cache.updateRedPacketStatus(red_packet_id, type, grabInfos, gradUserIds);
                }
            }

            // 转账状态收集
            if (type == TYPE_TRANSFER_EXPIRED) {
                // An expired notice records status 2 for its transfer, whatever status its body
                // holds.
                Long transferId = extractTransferIdFromCache(message);
                if (transferId != null) {
                    cache.updateTransferStatus(transferId, 2);
                }
            } else if (type == TYPE_TRANSFER_RECEIVE) {
                Long transferId = extractTransferIdFromCache(message);
                if (transferId != null) {
                    TransferData transferData = extractTransferDataFromCache(message);
                    // Receive notices are cached only when their body status is 1, and send
                    // notices are not cached here; updateTransferStatus keeps 2 over 1 and 1 over
                    // 0.
                    if (transferData != null && transferData.status == 1) {
                        cache.updateTransferStatus(transferId, 1);
                    }
                }
            }
        }
    }

    /**
     * 第二步：应用缓存状态到所有消息
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static StatusApplyResult applyStatusFromCache(List<Message> messages, String conversationID) {
        // Counts of create and transfer messages whose EX was rewritten; the counts stay zero on
        // empty input.
        StatusApplyResult result = new StatusApplyResult();

        if (messages == null || messages.isEmpty() || conversationID == null) {
            return result;
        }

        // Creates an empty cache for an unseen conversation, so the lookups below simply find
        // nothing.
        ConversationStatusCache cache = getConversationCache(conversationID);

        for (Message message : messages) {
            EX ex = getCachedEx(message);
            if (ex == null) continue;

            int type = ex.getType();

            // 应用红包状态
            if (type == TYPE_RED_PACKET_CREATE) {
                // Create messages carry the packet ID in a RedPacketMsgBody, while notices carry
                // it in a grab result; the two must agree as Integer keys for the cache lookup to
                // hit.
                Integer red_packet_id = extractIDFromCache(message);
                if (red_packet_id != null) {
                    RedPacketFullStatus status = cache.getRedPacketStatus(red_packet_id);
                    // A fresh RedPacketFullStatus starts at 1, so status 1 means the cache has
                    // seen nothing beyond the create, and the message is left alone.
                    if (status != null && status.getStatus() > 1) {
                        int originalStatus = ex.getStatus();
                        int cachedStatus = status.getStatus();
                        // Example: message status 2 with cached 4 gives 4; message 4 with cached 3
                        // gives 3; message 3 with cached 2 stays 3, and nothing below runs.
                        int mergedStatus = mergeRedPacketStatus(originalStatus, cachedStatus);

                        // Grab texts and grabber IDs are merged only when the status actually
                        // changes; an equal status leaves the whole message untouched.
                        if (mergedStatus != originalStatus) {
                            ex.setStatus(mergedStatus);

                            // 合并抢红包信息
                            List<GrabInfoModel> originalGrabInfos = getExistingGrabInfosFromEx(ex);
                            List<GrabInfoModel> cachedGrabInfos = status.grabInfos;

                            List<GrabInfoModel> mergedGrabInfos = originalGrabInfos != null ?
                                    new ArrayList<>(originalGrabInfos) : new ArrayList<>();

                            // 添加缓存中的抢红包信息（去重）
                            synchronized (status) {
                                // Iterates the cached list directly while holding the monitor that
                                // the synchronized addGrabInfos also locks, so a concurrent
                                // collect cannot add to it mid-loop.
                                for (GrabInfoModel cachedInfo : cachedGrabInfos) {
                                    // Entries with a grabber ID are deduplicated by that ID;
                                    // entries with ID 0 are compared by their display text
                                    // instead.
                                    if (cachedInfo.getGradUserId() != 0) {
                                        if (!mergedGrabInfos.stream().anyMatch(existing ->
                                                existing.getGradUserId() == cachedInfo.getGradUserId())) {
                                            mergedGrabInfos.add(cachedInfo);
                                        }
                                    } else {
                                        if (!mergedGrabInfos.stream().anyMatch(existing ->
                                                existing.getGrabInfo().equals(cachedInfo.getGrabInfo()))) {
                                            mergedGrabInfos.add(cachedInfo);
                                        }
                                    }
                                }
                            }

                            setGrabInfosToEx(ex, mergedGrabInfos);

                            // 合并gradUserIds到ex
                            List<Long> originalGradUserIds = ex.getGradUserIds();
                            if (originalGradUserIds == null) {
                                originalGradUserIds = new ArrayList<>();
                            }

                            // LinkedHashSet keeps the message's own IDs first, then appends new
                            // cached ones and drops repeats: [5, 9] plus cached [9, 12] gives [5,
                            // 9, 12], and gradUserID becomes 5.
                            Set<Long> mergedGradUserIds = new LinkedHashSet<>(originalGradUserIds);
                            mergedGradUserIds.addAll(status.getGradUserIds()); // 合并缓存中的gradUserIds
                            ex.setGradUserIds(new ArrayList<>(mergedGradUserIds));

                            // 更新ex.gradUserID（如果有值）
                            if (!mergedGradUserIds.isEmpty()) {
                                ex.setGradUserID(mergedGradUserIds.iterator().next());
                            }

                            // The EX object is the instance memoized in exCache, so later lookups
                            // in this run see the change; serializing it back into the message is
                            // what makes it last.
                            message.setEx(GsonUtils.toJson(ex));
                            result.redPacketUpdated++;
                        }
                    }
                }
            }

            // 应用转账状态
            if (type == TYPE_TRANSFER_SEND || type == TYPE_TRANSFER_RECEIVE) {
                Long transferId = extractTransferIdFromCache(message);
                if (transferId != null) {
                    // The cached transfer status comes from updateTransferStatus, whose merge
                    // ranks 2 over 1 over 0.
                    Integer cachedStatus = cache.getTransferStatus(transferId);
                    if (cachedStatus != null) {
                        int originalStatus = ex.getStatus();
                        // No ranking against the message's own value is done here: a differing
                        // cached status replaces it, so message 0 with cached 2 becomes 2, and
                        // message 2 with cached 1 becomes 1.
                        if (cachedStatus != originalStatus) {
                            ex.setStatus(cachedStatus);
                            message.setEx(GsonUtils.toJson(ex));
                            result.transferUpdated++;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 应用已有缓存到会话的全部消息
     */
    public static int applyCacheToAllMessages(List<Message> messages, String conversationID) {
        // Returns the number of rewritten messages, or 0 for empty input or a null conversation;
        // it reads the cache and adds no statuses to it.
        if (messages == null || messages.isEmpty() || conversationID == null) {
            return 0;
        }

        StatusApplyResult result = applyStatusFromCache(messages, conversationID);
        return result.redPacketUpdated + result.transferUpdated;
    }

    // ===================== 核心功能：过滤消息 =====================

    /**
     * 同步处理消息：去重、过滤、合并红包和转账状态、合并进出群提示
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static ProcessResult processDataSync(List<Message> messages, AppActivity appActivity, boolean isOnline) {
        // Null input is a failure, while an empty list passes through deduplication and returns
        // success with an empty copy.
        if (messages == null) {
            return new ProcessResult(false, null, "数据为空");
        }

        try {
            // Works on a copy so the caller's list keeps its size and order; the Message objects
            // themselves are shared, and their ex, custom and notification fields are rewritten in
            // place.
            List<Message> processedMessages = new ArrayList<>(messages);
            // Runs before the scan, so the indexes recorded by processMessagesInSinglePass refer
            // to the deduplicated list.
            deduplicateByClientMsgID(processedMessages);
            if (processedMessages.isEmpty()) {
                return new ProcessResult(true, processedMessages, "去重后数据为空");
            }

            // The filter switch is read once per batch through its 5-minute cache.
            ProcessContext context = processMessagesInSinglePass(processedMessages,
                    getCachedFilterEnabled(appActivity), isOnline);

            // 过期转账与其他待删除消息一起按原始下标删除
            context.indexesToRemove.addAll(context.expiredTransferIndexes);
            // Expired transfer indexes join the general removal list and the separate list is
            // emptied, so the removal inside updateTransferMessages does nothing, and every
            // deletion happens in one descending pass below.
            context.expiredTransferIndexes.clear();

            // The update steps rewrite messages in place and do not change the list size, so the
            // indexes recorded by the scan still point at the same messages when
            // removeMarkedMessages runs.
            int redPacketUpdated = updateRedPacketMessages(processedMessages, context.redPacketGroupMap,
                    context.redPacketGrabInfosMap);
            int transferUpdated = updateTransferMessages(processedMessages, context.transferStatusMap,
                    context.expiredTransferIndexes);

            // Member-enter merging runs after the removals, so notices dropped above no longer
            // split a run of consecutive enter messages.
            removeMarkedMessages(processedMessages, context.indexesToRemove);
            mergeConsecutiveMemberEnterMessages(processedMessages);

            // The parse caches are keyed by client message ID and are emptied once the run is
            // done; the next batch parses everything again.
            clearCache();

            // The message text tells a run that rewrote nothing apart from one that did; the
            // processed list is returned in both cases.
            if (redPacketUpdated == 0 && transferUpdated == 0) {
                return new ProcessResult(true, processedMessages, "处理完成，无需更新");
            }
            return new ProcessResult(true, processedMessages,
                    String.format("处理完成: %d红包 %d转账", redPacketUpdated, transferUpdated));
        } catch (Exception e) {
            e.getMessage();
            // Any exception becomes a failed result with null data, and the parse caches are
            // emptied on this path too.
            clearCache();
            return new ProcessResult(false, null, "处理失败: " + e.getMessage());
        }
    }

    /**
     * 同步处理消息（带会话状态缓存）
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static ProcessResult processDataSyncEnhanced(List<Message> messages, AppActivity appActivity,
                                                        String conversationID, boolean isOnline) {
        if (messages == null) {
            return new ProcessResult(false, null, "数据为空");
        }

        try {
            // Online mode skips the conversation cache and the full pipeline and returns the
            // filterRedPacketAndTransferMessages result directly.
            if (isOnline) {
                List<Message> filteredMessages = filterRedPacketAndTransferMessages(messages);
                return new ProcessResult(true, filteredMessages,
                        "在线模式：过滤红包转账消息，保留 " + filteredMessages.size() + " 条");
            }

            // Drops conversations whose cache was last updated more than 3,600,000 ms ago before
            // new statuses are collected.
            cleanupExpiredConversationCaches();
            // Must run before processDataSync, which deletes the grab, finished and expired
            // notices this step reads.
            collectStatusToCache(messages, conversationID);

            ProcessResult result = processDataSync(messages, appActivity, false);
            // A failed pass is returned unchanged; statuses already collected stay in the cache.
            if (!result.isSuccess()) {
                return result;
            }

            List<Message> data = result.getData();
            // Applying after processing puts statuses gathered in this and earlier calls onto the
            // create messages in the result, including packets whose notices arrived on another
            // page.
            StatusApplyResult applyResult = applyStatusFromCache(data, conversationID);
            // applyResult is rendered through its toString as red packet and transfer counts.
            return new ProcessResult(true, data,
                    result.getMessage() + ", 缓存更新: " + applyResult + " 条");
        } catch (Exception e) {
            e.getMessage();
            return new ProcessResult(false, null, "增强处理失败: " + e.getMessage());
        }
    }

    /**
     * 一次遍历收集需要删除的消息以及红包、转账状态
     */
    private static ProcessContext processMessagesInSinglePass(List<Message> messages, boolean filterEnabled,
                                                              boolean isOnline) {
        ProcessContext context = new ProcessContext();

        String currentUserId = "";
        if (AppGlobalDataSingletonCache.getInstance().getUserInfo() != null) {
            currentUserId = String.valueOf(AppGlobalDataSingletonCache.getInstance().getUserInfo().getId());
        }

        // i indexes the deduplicated list; every index added below is deleted later in one pass,
        // and this loop does not change the list's size.
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            int contentType = message.getContentType();

            // These three notification types are removed unconditionally.
            if (contentType == CONTENT_TYPE_NOTIFICATION_1512 || contentType == CONTENT_TYPE_NOTIFICATION_1513
                    || contentType == CONTENT_TYPE_NOTIFICATION_2101) {
                context.indexesToRemove.add(i);
                continue;
            }

            // A kicked notice goes unless shouldRemoveKickedMessage finds the current user in its
            // kick list.
            if (contentType == CONTENT_TYPE_NOTIFICATION_KICKED && shouldRemoveKickedMessage(message, currentUserId)) {
                context.indexesToRemove.add(i);
                continue;
            }

            // 只保留第一条1201/1205通知
            if (contentType == CONTENT_TYPE_NOTIFICATION_1201 && i != 0) {
                // 1201 and 1205 notices are kept only at index 0: with such notices at indexes 0
                // and 3, index 3 is removed, and if the first one is at index 2 it is removed too.
                context.indexesToRemove.add(i);
                continue;
            }
            if (contentType == CONTENT_TYPE_NOTIFICATION_1205 && i != 0) {
                context.indexesToRemove.add(i);
                continue;
            }

            // With the switch on, custom messages whose EX type is below 100 are removed; that
            // covers all seven red packet and transfer types, so nothing is collected for them
            // below.
            if (filterEnabled && contentType == CONTENT_TYPE_CUSTOM) {
                EX ex = getCachedEx(message);
                if (ex != null && ex.getType() < 100) {
                    context.indexesToRemove.add(i);
                    continue;
                }
            }

            // Online mode removes red packet and transfer messages (types 1 to 7) instead of
            // folding them.
            if (isOnline && contentType == CONTENT_TYPE_CUSTOM) {
                EX ex = getCachedEx(message);
                if (ex != null && isRedPacketOrTransferType(ex.getType())) {
                    context.indexesToRemove.add(i);
                    continue;
                }
            }

            // Only offline custom messages reach the state collection that follows.
            if (isOnline || contentType != CONTENT_TYPE_CUSTOM) continue;

            EX ex = getCachedEx(message);
            if (ex == null) continue;

            int type = ex.getType();

            if (type == TYPE_RED_PACKET_GRAB || type == TYPE_RED_PACKET_COMPLETE || type == TYPE_RED_PACKET_EXPIRED) {
                Integer red_packet_id = extractRedPacketIDFromCache(message);
                if (red_packet_id != null) {
                    RedPacketGrabResult grabResult = getCachedRedPacketGrabResult(message);
                    // A missing grab result yields zeros, so the notice is still grouped but adds
                    // no grabber, sender or open time.
                    long gradUserID = grabResult != null ? grabResult.getGradUserID() : 0;
                    long robbedUserID = grabResult != null ? grabResult.getRobbedUserID() : 0;
                    long openTime = grabResult != null ? grabResult.getOpenTime() : 0;

                    // One group per packet ID collects the grab, finished and expired notices for
                    // that packet in scan order.
                    RedPacketGroupInfo groupInfo = context.redPacketGroupMap.computeIfAbsent(red_packet_id,
                            k -> new RedPacketGroupInfo());
                    groupInfo.statusInfos.add(new RedPacketStatusInfo(red_packet_id, type, i,
                            gradUserID, robbedUserID, openTime));

                    // A grab with a positive grabber ID is removed and turned into a grab text for
                    // the create message; a grab whose ID is 0 is recorded in the group but stays
                    // in the list.
                    if (type == TYPE_RED_PACKET_GRAB && gradUserID > 0) {
                        groupInfo.addGradUserId(gradUserID);
                        context.indexesToRemove.add(i);
                        GrabInfoModel grabInfo = buildGrabInfoModel(grabResult, currentUserId);
                        if (grabInfo != null) {
                            context.redPacketGrabInfosMap.computeIfAbsent(red_packet_id, k -> new ArrayList<>())
                                    .add(grabInfo);
                        }
                    } else if (type == TYPE_RED_PACKET_COMPLETE || type == TYPE_RED_PACKET_EXPIRED) {
                        // Finished and expired notices are removed; their status survives in the
                        // group and feeds determineRedPacketFinalStatus.
                        context.indexesToRemove.add(i);
                    }
                }
            }

            if (type == TYPE_TRANSFER_EXPIRED) {
                TransferData transferData = extractTransferDataFromCache(message);
                if (transferData != null) {
                    // Expired transfer messages go to their own index list and set status 2
                    // outright; 2 is the highest rank, so no later send or receive message lowers
                    // it.
                    context.expiredTransferIndexes.add(i);
                    context.transferStatusMap.put(transferData.transferId, 2);
                }
            } else if (type == TYPE_TRANSFER_SEND || type == TYPE_TRANSFER_RECEIVE) {
                TransferData transferData = extractTransferDataFromCache(message);
                if (transferData != null) {
                    // determineTransferStatus maps the body status: 2 stays 2, 1 stays 1, and any
                    // other value becomes 0.
                    int transferStatus = determineTransferStatus(type, transferData.status);
                    // 已过期的转账状态不再被覆盖
                    if (!context.transferStatusMap.containsKey(transferData.transferId)
                            || context.transferStatusMap.get(transferData.transferId) < transferStatus) {
                        // A transfer's status only rises within a batch: send at 0 then receive at
                        // 1 stores 1, and receive at 1 then send at 0 keeps 1.
                        context.transferStatusMap.put(transferData.transferId, transferStatus);
                    }
                }
            }
        }

        return context;
    }

    /**
     * 在线模式：去重并过滤掉红包、转账相关消息
     */
    private static List<Message> filterRedPacketAndTransferMessages(List<Message> messages) {
        // Builds a new list that keeps the first message for each non-empty client ID, the same
        // rule deduplicateByClientMsgID applies in place.
        List<Message> filteredMessages = new ArrayList<>();
        Set<String> seenClientMsgIDs = new HashSet<>();

        for (Message message : messages) {
            String clientMsgID = message.getClientMsgID();
            if (clientMsgID != null && !clientMsgID.isEmpty()) {
                if (seenClientMsgIDs.contains(clientMsgID)) continue;
                seenClientMsgIDs.add(clientMsgID);
            }

            int contentType = message.getContentType();
            // Drops the same three notification types as the offline scan, but leaves kicked
            // notices, 1201 and 1205 notices and member-enter runs untouched.
            if (contentType == CONTENT_TYPE_NOTIFICATION_1512 || contentType == CONTENT_TYPE_NOTIFICATION_1513
                    || contentType == CONTENT_TYPE_NOTIFICATION_2101) {
                continue;
            }

            if (contentType == CONTENT_TYPE_CUSTOM) {
                EX ex = getCachedEx(message);
                // Custom messages with EX type 1 to 7 are dropped; a message whose EX cannot be
                // parsed is kept.
                if (ex != null && isRedPacketOrTransferType(ex.getType())) continue;
            }

            filteredMessages.add(message);
        }

        // clearCache is not called on this path, so EX objects parsed here stay memoized until the
        // next clear.
        return filteredMessages;
    }

    /**
     * 从缓存的抢红包结果中提取红包ID
     */
    private static Integer extractRedPacketIDFromCache(Message message) {
        // Reads the memoized grab result for the message; it is null when the custom data is
        // absent or fails to parse.
        RedPacketGrabResult res = getCachedRedPacketGrabResult(message);
        if (res == null) {
            return null;
        }

        // The long ID is narrowed to int, keeping its low 32 bits, to match the Integer keys used
        // by extractIDFromCache and the status caches.
        return (int) res.getRedPacketID();
    }

    // ===================== 工具方法：缓存管理 =====================

    /**
     * 清理所有缓存（保留会话状态缓存）
     */
    private static void clearCache() {
        // Empties only the per-message parse caches; conversation caches and the filter flag are
        // kept.
        exCache.clear();
        customDataCache.clear();
    }

    /**
     * 清理所有缓存（包括会话状态缓存）
     */
    public static void clearAllCacheEnhanced() {
        // Also forgets every conversation's statuses and forces the next filter read to refresh.
        clearCache();
        clearAllConversationCaches();
        filterEnabledCache = null;
        filterCacheTime = 0;
    }

    /**
     * 清理所有缓存
     */
    public static void clearAllCache() {
        // Same as clearAllCacheEnhanced, except that the conversation status caches are kept.
        clearCache();
        filterEnabledCache = null;
        filterCacheTime = 0;
    }

    /**
     * 清理特定会话的状态缓存（还原）
     */
    public static void clearConversationCache(String conversationID) {
        if (conversationID != null) {
            // The cache is removed from the map before it is cleared, so no new lookup returns it,
            // and clearing also empties it for any caller already holding the instance.
            ConversationStatusCache cache = conversationStatusCaches.remove(conversationID);
            if (cache != null) {
                cache.clear();
            }
        }
    }

    /**
     * 清理所有会话的状态缓存
     */
    public static void clearAllConversationCaches() {
        // Each cache is emptied before the map is cleared, for the same reason as in
        // clearConversationCache.
        for (ConversationStatusCache cache : conversationStatusCaches.values()) {
            cache.clear();
        }
        conversationStatusCaches.clear();
    }

    /**
     * 清理过期的会话缓存
     */
    private static void cleanupExpiredConversationCaches() {
        long now = System.currentTimeMillis();
        List<String> expiredIds = new ArrayList<>();

        // Expired keys are gathered in a first loop and removed in a second; a cache created by
        // getConversationCache but never updated has lastUpdateTime 0, so the next cleanup drops
        // it.
        for (Map.Entry<String, ConversationStatusCache> entry : conversationStatusCaches.entrySet()) {
            // Example: with now at 7,200,000 and lastUpdateTime at 3,000,000, the gap of 4,200,000
            // exceeds 3,600,000, so that conversation is dropped.
            if (now - entry.getValue().lastUpdateTime > CONVERSATION_CACHE_DURATION) {
                expiredIds.add(entry.getKey());
            }
        }

        for (String id : expiredIds) {
            conversationStatusCaches.remove(id);
        }
    }

    /**
     * 提前缓存Filter开关状态
     *
     * @param appActivity AppActivity实例
     */
    public static void preloadFilterCache(AppActivity appActivity) {
        // Sets the filter flag now, so processDataSync calls in the next 5 minutes read it without
        // recomputing; a null activity does nothing.
        if (appActivity != null) {
            updateFilterCacheAsync(appActivity);
        }
    }

    // ===================== 异步处理接口 =====================

    /**
     * 回调接口 - 用于异步处理结果
     */
    public interface ProcessCallback {
        /**
         * processDataIncremental can call onComplete twice, first with a partial list; the
         * processing methods here deliver callbacks on the main thread.
         */
        void onComplete(List<Message> processedMessages);

        void onError(String errorMessage);
    }

    /**
     * 在后台线程处理消息，结果回调到主线程
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void processDataAsync(List<Message> messages, ProcessCallback callback, AppActivity appActivity,
                                        boolean isOnline) {
        // A null callback is rejected on the caller's thread before any work starts.
        if (callback == null) {
            throw new IllegalArgumentException("回调不能为空");
        }

        // Each call starts its own thread; the static parse caches are shared, so one run's
        // clearCache also empties them for another run still in progress.
        new Thread(() -> {
            try {
                ProcessResult result = processDataSync(messages, appActivity, isOnline);
                // A new Handler on the main looper delivers the result, so the callback runs on
                // the main thread rather than on the worker.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (result.isSuccess()) {
                        callback.onComplete(result.getData());
                    } else {
                        callback.onError(result.getMessage());
                    }
                });
            } catch (Exception e) {
                // Reached only when something throws outside processDataSync's own handler;
                // failures inside it arrive as an unsuccessful result instead.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("异步处理失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * 在后台线程处理消息（带会话状态缓存），结果回调到主线程
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void processDataAsyncEnhanced(List<Message> messages, ProcessCallback callback,
                                                AppActivity appActivity, String conversationID, boolean isOnline) {
        if (callback == null) {
            throw new IllegalArgumentException("回调不能为空");
        }

        new Thread(() -> {
            try {
                // Same threading as processDataAsync, with the conversation cache collected and
                // applied around the pass.
                ProcessResult result = processDataSyncEnhanced(messages, appActivity, conversationID, isOnline);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (result.isSuccess()) {
                        callback.onComplete(result.getData());
                    } else {
                        callback.onError(result.getMessage());
                    }
                });
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("增强异步处理失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * 增量处理：先回调首批去重后的消息，再处理剩余消息并回调完整结果
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void processDataIncremental(List<Message> messages, ProcessCallback callback,
                                              AppActivity appActivity, int batchSize, boolean isOnline) {
        if (callback == null) {
            throw new IllegalArgumentException("回调不能为空");
        }

        new Thread(() -> {
            try {
                // Null or empty input completes with an empty list and no error.
                if (messages == null || messages.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(new ArrayList<>()));
                    return;
                }

                // Online mode delivers one filtered list and skips the batching.
                if (isOnline) {
                    List<Message> filteredMessages = filterRedPacketAndTransferMessages(messages);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(filteredMessages));
                    return;
                }

                // Example: 50 messages with batchSize 20 deliver the first 20 deduplicated, then
                // those 20 plus the processed remaining 30; a batchSize at least the list size
                // gives one callback, and a negative one makes subList throw and ends in onError.
                int firstBatchSize = Math.min(batchSize, messages.size());
                List<Message> firstBatch = new ArrayList<>(messages.subList(0, firstBatchSize));
                // The first batch is only deduplicated, not filtered or folded, before it is
                // delivered.
                deduplicateByClientMsgID(firstBatch);
                new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(firstBatch));

                if (messages.size() > firstBatchSize) {
                    // The rest is processed on its own: duplicates across the boundary are not
                    // removed, and its notices fold only into create messages that are also in the
                    // rest.
                    ProcessResult result = processDataSync(
                            new ArrayList<>(messages.subList(firstBatchSize, messages.size())), appActivity, false);
                    // If processing the rest fails, neither a second onComplete nor onError is
                    // sent.
                    if (result.isSuccess()) {
                        // The full list is the first batch as delivered, followed by the processed
                        // rest.
                        List<Message> fullList = new ArrayList<>(firstBatch);
                        fullList.addAll(result.getData());
                        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(fullList));
                    }
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("增量处理失败: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * 处理结果包装类
     */
    public static class ProcessResult {
        /**
         * data is null for failed results, and message carries a status text in both cases.
         */
        private boolean success;
        private List<Message> data;
        private String message;

        public ProcessResult(boolean success, List<Message> data, String message) {
            this.success = success;
            this.data = data;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public List<Message> getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }
    }

    // ===================== 内部辅助类定义 =====================

    /**
     * 抢红包信息
     */
    public static class GrabInfoModel {
        /**
         * Full display sentence built by buildGrabInfoModel.
         */
        private String grabInfo;       // 抢红包信息详细
        private String redKey;         // 发红包人的显示名称
        private String redKey2;        // 红包文案
        /**
         * 0 means no grabber ID; deduplication then compares the grabInfo text instead.
         */
        private long gradUserId;       // 抢红包用户ID

        // 无参构造函数，供Gson使用
        public GrabInfoModel() {
        }

        // 完整的getter/setter方法
        public String getGrabInfo() {
            return grabInfo;
        }

        public String getRedKey() {
            return redKey;
        }

        public String getRedKey2() {
            return redKey2;
        }

        public long getGradUserId() {
            return gradUserId;
        }

        public void setGrabInfo(String grabInfo) {
            this.grabInfo = grabInfo;
        }

        public void setRedKey(String redKey) {
            this.redKey = redKey;
        }

        public void setRedKey2(String redKey2) {
            this.redKey2 = redKey2;
        }

        public void setGradUserId(long gradUserId) {
            this.gradUserId = gradUserId;
        }

        // 全参构造函数
        public GrabInfoModel(String grabInfo, String redKey, String redKey2) {
            // Leaves gradUserId at 0; buildGrabInfoModel sets it afterwards.
            this.grabInfo = grabInfo;
            this.redKey = redKey;
            this.redKey2 = redKey2;
        }
    }

    /**
     * 会话状态缓存类
     */
    public static class ConversationStatusCache {
        // 红包状态缓存：redPacketId -> 完整状态
        private final Map<Integer, RedPacketFullStatus> redPacketStatusMap = new ConcurrentHashMap<>();

        // 转账状态缓存：transferId -> 状态
        private final Map<Long, Integer> transferStatusMap = new ConcurrentHashMap<>();

        // 缓存最后更新时间
        private long lastUpdateTime;

        // 清理过期的缓存
        public void clearExpiredCache() {
            // Empties both maps when the last update is more than an hour old but keeps the
            // instance and its timestamp; cleanupExpiredConversationCaches removes whole entries
            // instead.
            long now = System.currentTimeMillis();
            // 如果超过1小时没有更新，清理所有缓存
            if (now - lastUpdateTime > CONVERSATION_CACHE_DURATION) {
                redPacketStatusMap.clear();
                transferStatusMap.clear();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        public void updateRedPacketStatus(int redPacketId, int newStatus,
                                          List<GrabInfoModel> grabInfos,
                                          List<Long> gradUserIds) {
            // computeIfAbsent creates a status starting at 1 for a packet not seen before.
            RedPacketFullStatus status = redPacketStatusMap.computeIfAbsent(redPacketId,
                    k -> new RedPacketFullStatus());

            // 合并状态
            status.mergeStatus(newStatus);

            // 合并抢红包信息
            status.addGrabInfos(grabInfos);
            status.addGradUserIds(gradUserIds);  // 合并gradUserIds

            // Each red packet or transfer update refreshes the timestamp used for the hourly
            // expiry.
            lastUpdateTime = System.currentTimeMillis();
        }

        public void updateTransferStatus(long transferId, int newStatus) {
            // An absent key stores newStatus as given; otherwise the lambda ranks 2 over 1 over 0,
            // so old 1 with new 0 gives 1, and old 0 with new 2 gives 2.
            transferStatusMap.merge(transferId, newStatus, (oldStatus, status) -> {
                // 状态合并规则：2最高，1次之，0最低
                if (oldStatus == 2 || status == 2) {
                    return 2; // 已处理状态，不能再改
                }
                if (oldStatus == 1 || status == 1) {
                    return 1; // 已接收状态，不能改为待接收
                }
                return 0; // 保持待接收
            });

            lastUpdateTime = System.currentTimeMillis();
        }

        public RedPacketFullStatus getRedPacketStatus(int redPacketId) {
            return redPacketStatusMap.get(redPacketId);
        }

        public Integer getTransferStatus(long transferId) {
            return transferStatusMap.get(transferId);
        }
        /**
         * 清理缓存
         */
        public void clear() {
            // Also resets the timestamp, so an emptied cache counts as expired at the next
            // cleanup.
            redPacketStatusMap.clear();
            transferStatusMap.clear();
            lastUpdateTime = 0;
        }
    }

    /**
     * 红包完整状态类（同步锁保护）
     */
    public static class RedPacketFullStatus {
        // 状态：1=待抢, 2=已抢, 3=抢完, 4=过期
        private int status = 1;

        // 抢红包信息列表
        private final List<GrabInfoModel> grabInfos = new ArrayList<>();

        // 抢红包用户ID列表
        private final List<Long> gradUserIds = new ArrayList<>();

        // 缓存更新时间
        private long lastUpdateTime;

        public int getStatus() {
            return status;
        }

        /**
         * 合并状态 - 核心业务逻辑
         */
        public synchronized void mergeStatus(int newStatus) {
            // 状态合并规则：
            // 1. 如果新状态是待抢(1)，不更新
            // 2. 如果当前是待抢(1)，接受新状态
            // 3. 如果新状态是领完(3)，或当前是领完(3)，则是领完(3)
            // 4. 如果新状态是过期(4)，或当前是过期(4)，则是过期(4)
            // 5. 如果新状态是已抢(2)，或当前是已抢(2)，则是已抢(2)

            if (newStatus == 1) {
                return; // 新状态是待抢，不更新
            }

            if (this.status == 1) {
                this.status = newStatus; // 当前是待抢，直接更新
                return;
            }

            // 确定优先级：领完(3) > 过期(4) > 已抢(2) > 待抢(1)
            if (newStatus == 3 || this.status == 3) {
                // Example: current 2 with new 4 gives 4; current 4 with new 3 gives 3; current 3
                // with new 4 stays 3.
                this.status = 3;
            } else if (newStatus == 4 || this.status == 4) {
                this.status = 4;
            } else if (newStatus == 2 || this.status == 2) {
                this.status = 2;
            }

            // The timestamp is updated only on this path; both early returns leave it unchanged.
            lastUpdateTime = System.currentTimeMillis();
        }

        /**
         * 添加抢红包信息（去重）
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        public synchronized void addGrabInfos(List<GrabInfoModel> newGrabInfos) {
            // A null list adds nothing and leaves the timestamp unchanged.
            if (newGrabInfos == null) {
                return;
            }

            for (GrabInfoModel newInfo : newGrabInfos) {
                // 去重检查
                boolean exists;
                // Same deduplication rule as the apply paths: by grabber ID when it is non-zero,
                // by display text otherwise.
                if (newInfo.getGradUserId() != 0) {
                    exists = grabInfos.stream()
                            .anyMatch(existInfo -> existInfo.getGradUserId() == newInfo.getGradUserId());
                } else {
                    exists = grabInfos.stream()
                            .anyMatch(existInfo -> existInfo.getGrabInfo().equals(newInfo.getGrabInfo()));
                }

                if (!exists) {
                    grabInfos.add(newInfo);
                }
            }

            lastUpdateTime = System.currentTimeMillis();
        }

        /**
         * 添加gradUserIds（去重）
         */
        public synchronized void addGradUserIds(List<Long> newGradUserIds) {
            if (newGradUserIds == null) {
                return;
            }

            for (Long userId : newGradUserIds) {
                // New IDs are appended in first-seen order, and repeats are skipped.
                if (!gradUserIds.contains(userId)) {
                    gradUserIds.add(userId);
                }
            }

            lastUpdateTime = System.currentTimeMillis();
        }

        public List<GrabInfoModel> getGrabInfos() {
            // Returns copies, so callers cannot change the guarded lists through them.
            return new ArrayList<>(grabInfos);
        }

        public List<Long> getGradUserIds() {
            return new ArrayList<>(gradUserIds);
        }
    }

    // ===================== 其他类定义 =====================

    public static class ProcessContext {
        /**
         * Indexes into the deduplicated list, removed in one descending pass after the updates.
         */
        List<Integer> indexesToRemove = new ArrayList<>();
        /**
         * Packet ID mapped to the grab, finished and expired notices seen for it in the batch.
         */
        Map<Integer, RedPacketGroupInfo> redPacketGroupMap = new HashMap<>();
        /**
         * Transfer ID mapped to the highest status seen in the batch.
         */
        Map<Long, Integer> transferStatusMap = new HashMap<>();
        /**
         * Filled by the scan, then moved into indexesToRemove by processDataSync.
         */
        List<Integer> expiredTransferIndexes = new ArrayList<>();
        /**
         * Grab texts per packet ID, taken only from grab notices with a positive grabber ID.
         */
        Map<Integer, List<GrabInfoModel>> redPacketGrabInfosMap = new HashMap<>();
    }

    /**
     * Per-packet accumulator built during the scan; gradUserIds keeps insertion order, so the
     * first grabber stays first.
     */
    public static class RedPacketGroupInfo {
        List<RedPacketStatusInfo> statusInfos = new ArrayList<>();
        Set<Long> gradUserIds = new LinkedHashSet<>();

        public void addGradUserId(long userId) {
            // IDs of 0 or below are ignored.
            if (userId > 0) {
                gradUserIds.add(userId);
            }
        }

        public boolean hasStatus(int status) {
            // True when any recorded notice has the given type value.
            for (RedPacketStatusInfo info : statusInfos) {
                if (info.status == status) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One notice's data as recorded by the scan; zeros stand for values missing from the grab
     * result.
     */
    public static class RedPacketStatusInfo {
        int redPacketID;
        int status;
        int index;
        long gradUserID;
        long robbedUserID;
        long openTime;

        public RedPacketStatusInfo(int redPacketID, int status, int index,
                                   long gradUserID, long robbedUserID, long openTime) {
            this.redPacketID = redPacketID;
            this.status = status;
            this.index = index;
            this.gradUserID = gradUserID;
            this.robbedUserID = robbedUserID;
            this.openTime = openTime;
        }
    }

    /**
     * Transfer ID and the status field taken from the transfer body.
     */
    public static class TransferData {
        long transferId;
        long status;

        public TransferData(long transferId, long status) {
            this.transferId = transferId;
            this.status = status;
        }
    }

    /**
     * Counters filled by applyStatusFromCache; toString feeds the enhanced result message.
     */
    public static class StatusApplyResult {
        int redPacketUpdated;
        int transferUpdated;

        @Override
        public String toString() {
            return redPacketUpdated + "红包 " + transferUpdated + "转账";
        }
    }

    // ===================== 业务实用方法 =====================

    /**
     * 获取红包续缓存状态（业务层使用）
     */
    public static RedPacketFullStatus getRedPacketCachedStatus(String conversationID, int redPacketId) {
        // Returns null when the conversation has no cache or the packet has no entry; otherwise it
        // returns the cached instance itself.
        ConversationStatusCache cache = conversationStatusCaches.get(conversationID);
        return cache != null ? cache.getRedPacketStatus(redPacketId) : null;
    }

    /**
     * 将会话缓存中的红包状态应用到单条创建红包消息，返回是否有更新
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean applyCachedStatusToRedPacket(Message message, String conversationID) {
        // Only custom create messages qualify; anything else returns false without touching the
        // message.
        if (message.getContentType() != CONTENT_TYPE_CUSTOM) return false;

        EX ex = getCachedEx(message);
        if (ex == null || ex.getType() != TYPE_RED_PACKET_CREATE) return false;

        Integer red_packet_id = extractIDFromCache(message);
        if (red_packet_id == null) return false;

        RedPacketFullStatus status = getRedPacketCachedStatus(conversationID, red_packet_id);
        if (status == null) return false;

        boolean updated = false;

        // Status uses the same ranking as the batch paths.
        int mergedStatus = mergeRedPacketStatus(ex.getStatus(), status.getStatus());
        if (mergedStatus != ex.getStatus()) {
            ex.setStatus(mergedStatus);
            updated = true;
        }

        // 合并gradUserIds
        List<Long> originalGradUserIds = ex.getGradUserIds();
        // Unlike applyStatusFromCache, grabber IDs and grab texts are merged here even when the
        // status does not change.
        Set<Long> mergedGradUserIds = new LinkedHashSet<>(
                originalGradUserIds == null ? new ArrayList<>() : originalGradUserIds);
        boolean gradUserIdsAdded = false;
        for (Long userId : status.gradUserIds) {
            // Only positive cached IDs count, and add returns false for IDs already present, so
            // the flag is set only when the list really grows.
            if (userId > 0 && mergedGradUserIds.add(userId)) {
                gradUserIdsAdded = true;
            }
        }
        if (gradUserIdsAdded) {
            ex.setGradUserIds(new ArrayList<>(mergedGradUserIds));
            if (!mergedGradUserIds.isEmpty()) {
                ex.setGradUserID(mergedGradUserIds.iterator().next());
            }
            updated = true;
        }

        // 合并抢红包信息（去重）
        List<GrabInfoModel> grabInfos = ex.getGrabInfos();
        if (grabInfos == null) {
            grabInfos = new ArrayList<>();
        }
        // IDs already on the message; cached entries with these IDs are skipped.
        Set<Long> existingUserIds = grabInfos.stream()
                .map(GrabInfoModel::getGradUserId)
                .filter(userId -> userId != 0)
                .collect(Collectors.toSet());
        boolean grabInfosAdded = false;
        // Entries with a grabber ID are matched against the IDs gathered above; entries with ID 0
        // are matched by display text.
        for (GrabInfoModel cachedInfo : new ArrayList<>(status.grabInfos)) {
            if (cachedInfo.getGradUserId() != 0 && !existingUserIds.contains(cachedInfo.getGradUserId())) {
                grabInfos.add(cachedInfo);
                grabInfosAdded = true;
            } else if (cachedInfo.getGradUserId() == 0 && grabInfos.stream()
                    .noneMatch(existing -> existing.getGrabInfo().equals(cachedInfo.getGrabInfo()))) {
                grabInfos.add(cachedInfo);
                grabInfosAdded = true;
            }
        }
        if (grabInfosAdded) {
            ex.setGrabInfos(grabInfos);
            updated = true;
        }

        // The EX is serialized back only when something changed, and the return value reports
        // that.
        if (updated) {
            message.setEx(GsonUtils.toJson(ex));
        }
        return updated;
    }

    /**
     * 合并连续的成员进出群消息
     */
    public static void mergeConsecutiveMemberEnterMessages(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // After a run is collapsed, the message that followed it sits at currentIndex + 1, so the
        // single increment at the bottom starts the next run.
        int currentIndex = 0;
        while (currentIndex < messages.size()) {
            Message currentMsg = messages.get(currentIndex);
            // Only member-enter notices and custom messages already of type 21 start or extend a
            // run.
            boolean isCurrentEnter = currentMsg.getContentType() == CONTENT_TYPE_MEMBER_ENTER_NTF;
            boolean isCurrentMerged = false;
            List<String> currentMergedInfos = null;

            // 检查Custom消息
            if (currentMsg.getContentType() == CONTENT_TYPE_CUSTOM) {
                EX ex = getCachedEx(currentMsg);
                if (ex != null && ex.getType() == CUSTOM_TYPE_MERGED_ENTER) {
                    isCurrentMerged = true;
                    CustomElem customElem = currentMsg.getCustomElem();
                    if (customElem != null && customElem.getData() != null) {
                        try {
                            Type mapType = new TypeToken<Map<String, List<String>>>() {
                            }.getType();
                            // Merged messages store their texts as JSON {"infos": [...]} in the
                            // custom data; unparseable data leaves the list null.
                            Map<String, List<String>> dataMap = gson.fromJson(customElem.getData(), mapType);
                            if (dataMap != null && dataMap.containsKey("infos")) {
                                currentMergedInfos = dataMap.get("infos");
                            }
                        } catch (Exception e) {
                            // 数据无法解析时不带入已合并信息
                        }
                    }
                }
            }

            // 不是成员进退群提示，跳过
            if (!isCurrentEnter && !isCurrentMerged) {
                // Any other message is stepped over unchanged.
                currentIndex++;
                continue;
            }

            // 收集需要合并的信息
            Set<String> mergeInfos = new LinkedHashSet<>();
            // A merged message contributes its stored texts and a plain enter notice its generated
            // sentence; the set drops repeated texts and keeps first-seen order.
            if (currentMergedInfos != null) {
                mergeInfos.addAll(currentMergedInfos);
            } else if (isCurrentEnter) {
                String currentInfo = extractMemberEnterText(currentMsg);
                if (!TextUtils.isEmpty(currentInfo)) {
                    mergeInfos.add(currentInfo);
                }
            }

            // 查找连续的成员进群消息
            int nextIndex = currentIndex + 1;
            // The run grows while the next message is an enter notice or a merged message;
            // anything else ends it.
            while (nextIndex < messages.size()) {
                Message nextMsg = messages.get(nextIndex);
                boolean isNextEnter = nextMsg.getContentType() == CONTENT_TYPE_MEMBER_ENTER_NTF;
                boolean isNextMerged = false;
                List<String> nextMergedInfos = null;

                if (nextMsg.getContentType() == CONTENT_TYPE_CUSTOM) {
                    EX ex = getCachedEx(nextMsg);
                    if (ex != null && ex.getType() == CUSTOM_TYPE_MERGED_ENTER) {
                        isNextMerged = true;
                        CustomElem customElem = nextMsg.getCustomElem();
                        if (customElem != null && customElem.getData() != null) {
                            try {
                                Type mapType = new TypeToken<Map<String, List<String>>>() {
                                }.getType();
                                Map<String, List<String>> dataMap = gson.fromJson(customElem.getData(), mapType);
                                if (dataMap != null && dataMap.containsKey("infos")) {
                                    nextMergedInfos = dataMap.get("infos");
                                }
                            } catch (Exception e) {
                                // 数据无法解析时不带入已合并信息
                            }
                        }
                    }
                }

                if (!isNextEnter && !isNextMerged) {
                    break;
                }

                if (isNextEnter) {
                    String nextInfo = extractMemberEnterText(nextMsg);
                    if (!TextUtils.isEmpty(nextInfo)) {
                        mergeInfos.add(nextInfo);
                    }
                } else if (isNextMerged && nextMergedInfos != null) {
                    mergeInfos.addAll(nextMergedInfos);
                }

                nextIndex++;
            }

            // mergeCount is the run length, for example 3 for a merged message followed by two
            // enter notices.
            int mergeCount = nextIndex - currentIndex;
            // Runs of two or more are collapsed; a lone merged message is rewritten only when its
            // texts hold more than one distinct entry, and a lone enter notice is left alone.
            // Example: enter A, enter B, text, enter C becomes merged [A, B], text, enter C.
            if (mergeCount > 1 || (mergeCount == 1 && isCurrentMerged && mergeInfos.size() > 1)) {
                List<String> mergedInfoList = new ArrayList<>(mergeInfos);
                Message firstMsg = messages.get(currentIndex);
                Map<String, List<String>> dataMap = new HashMap<>();
                dataMap.put("infos", mergedInfoList);
                String jsonData = gson.toJson(dataMap);

                // The run's first message becomes a custom message with the merged texts and ex
                // type 21, and its notification element is cleared so only the custom form
                // remains.
                firstMsg.setContentType(CONTENT_TYPE_CUSTOM);
                CustomElem newCustomElem = new CustomElem();
                newCustomElem.setData(jsonData);
                firstMsg.setCustomElem(newCustomElem);

                String newExJson = "{\"type\":" + CUSTOM_TYPE_MERGED_ENTER + "}";
                firstMsg.setEx(newExJson);
                firstMsg.setNotificationElem(null);

                // Later members of the run are removed from the end backwards, so the smaller
                // indexes stay valid.
                for (int i = nextIndex - 1; i > currentIndex; i--) {
                    messages.remove(i);
                }
            }

            // 被合并的消息已移除，下一条紧跟在当前消息之后
            currentIndex++;
        }
    }

    // ===================== 其他辅助方法 =====================

    private static void updateFilterCacheAsync(AppActivity appActivity) {
        // The activity is only checked for null; the flag is true when the init info exists and
        // its status is 1.
        if (appActivity == null) {
            return;
        }

        InitializeApi.Bean initInfo = LoginLogic.getInitInfoBean();
        boolean enabled = initInfo != null && initInfo.getStatus() == 1;

        filterEnabledCache = enabled;
        filterCacheTime = System.currentTimeMillis();
    }

    private static boolean getCachedFilterEnabled(AppActivity appActivity) {
        long currentTime = System.currentTimeMillis();

        // A value younger than 300,000 ms is reused; for example, one set at t and read at t +
        // 299,999 ms is returned unchanged.
        if (filterEnabledCache != null &&
                (currentTime - filterCacheTime) < FILTER_CACHE_DURATION) {
            return filterEnabledCache;
        }

        // With a null activity this refresh does nothing, leaving the old value, stale or null,
        // and null reads as false below.
        updateFilterCacheAsync(appActivity);
        // The refresh is made in place, so its value serves this call too.
        return Boolean.TRUE.equals(filterEnabledCache);
    }

    /**
     * Memoizes parsed EX objects by client message ID; only non-null results are stored, so a
     * message whose EX cannot be parsed is parsed again on every call.
     */
    private static EX getCachedEx(Message message) {
        if (message == null) return null;

        String key = message.getClientMsgID();
        if (exCache.containsKey(key)) {
            return exCache.get(key);
        }

        try {
            // JsonParserUtil is tried first; the fallback parses a String ex with Gson, or uses an
            // ex that already holds an EX.
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            if (ex == null && message.getEx() != null) {
                Object exObj = message.getEx();
                if (exObj instanceof String) {
                    ex = gson.fromJson((String) exObj, EX.class);
                } else if (exObj instanceof EX) {
                    ex = (EX) exObj;
                }
            }

            if (ex != null) {
                exCache.put(key, ex);
            }
            return ex;
        } catch (Exception e) {
            e.getMessage();
            // Any parse exception yields null, and nothing is memoized.
            return null;
        }
    }

    private static boolean isRedPacketOrTransferType(int type) {
        // Covers the seven TYPE_ constants, 1 to 7, declared above.
        return (type >= 1 && type <= 7);
    }

    /**
     * 根据抢红包结果生成展示文案，当前用户显示为"你"/"自己"
     */
    private static GrabInfoModel buildGrabInfoModel(RedPacketGrabResult grabResult, String currentUserId) {
        // Builds the grabber, grabbed, sender, send sentence from string resources, comparing both
        // IDs as strings against the current user's ID.
        if (grabResult == null) {
            return null;
        }

        long gradUserID = grabResult.getGradUserID();
        long robbedUserID = grabResult.getRobbedUserID();
        String gradNickname = grabResult.getGradNickname();
        String robbedNickName = grabResult.getRobbedNickName();

        StringBuilder builder = new StringBuilder();
        String redWarsText = AppApplication.getInstance().getString(R.string.s_cd_redWars);
        String youText = AppApplication.getInstance().getString(R.string.s_cd_redWars_you);
        String grabbedText = AppApplication.getInstance().getString(R.string.s_cd_redWars_grabbed);
        String myselfText = AppApplication.getInstance().getString(R.string.s_cd_redWars_myself);
        String sendText = AppApplication.getInstance().getString(R.string.s_cd_redWars_send);

        boolean isGrabber = String.valueOf(gradUserID).equals(currentUserId);
        boolean isSender = String.valueOf(robbedUserID).equals(currentUserId);

        // Example with current user 42: grabber 42 and sender 42 gives you, grabbed, myself, send,
        // and redKey becomes the myself text; grabber 42 and sender 7 keeps the sender's nickname;
        // grabber 7 and sender 42 puts the grabber's nickname first and sets redKey to the you
        // text.
        if (isGrabber && isSender) {
            builder.append(youText).append(" ").append(grabbedText).append(" ")
                    .append(myselfText).append(" ").append(sendText);
            robbedNickName = myselfText;
        } else if (isGrabber) {
            builder.append(youText).append(" ").append(grabbedText).append(" ")
                    .append(robbedNickName).append(" ").append(sendText);
        } else if (isSender) {
            builder.append(gradNickname).append(" ").append(grabbedText).append(" ")
                    .append(youText).append(" ").append(sendText);
            robbedNickName = youText;
        } else {
            builder.append(gradNickname).append(" ").append(grabbedText).append(" ")
                    .append(robbedNickName).append(" ").append(sendText);
        }

        // redKey is the sender name shown, redKey2 the red-wars resource text, and the grabber ID
        // is set for deduplication.
        GrabInfoModel grabInfo = new GrabInfoModel(builder.toString(), robbedNickName, redWarsText);
        grabInfo.setGradUserId(gradUserID);
        return grabInfo;
    }

    private static GrabInfoModel buildGrabInfoModelFromMessage(Message message, String currentUserId) {
        // Returns null when the message has no parseable grab result.
        RedPacketGrabResult res = getCachedRedPacketGrabResult(message);
        return buildGrabInfoModel(res, currentUserId);
    }

    private static List<GrabInfoModel> getExistingGrabInfosFromEx(EX currentEx) {
        try {
            // An exception from the EX accessor becomes null, which callers treat as no existing
            // grab texts.
            return currentEx.getGrabInfos();
        } catch (Exception e) {
            return null;
        }
    }

    private static void setGrabInfosToEx(EX ex, List<GrabInfoModel> grabInfos) {
        try {
            // A setter that throws is ignored, and the caller still serializes the EX afterwards.
            ex.setGrabInfos(grabInfos);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private static RedPacketGrabResult getCachedRedPacketGrabResult(Message message) {
        // A missing custom element returns null before the cache is checked; parses are memoized
        // under the client ID with a _grab suffix.
        if (message == null || message.getCustomElem() == null) return null;

        String key = message.getClientMsgID() + "_grab";
        if (customDataCache.containsKey(key)) {
            return (RedPacketGrabResult) customDataCache.get(key);
        }

        try {
            RedPacketGrabResult result = gson.fromJson(
                    (String) message.getCustomElem().getData(),
                    RED_PACKET_GRAB_RESULT_TYPE
            );
            customDataCache.put(key, result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the enter or quit sentence from the notification detail, using the default resource
     * text when the detail or the nickname is missing.
     */
    private static String extractMemberEnterText(Message message) {
        int contentType = message.getContentType();

        try {
            NotificationElem notificationElem = message.getNotificationElem();
            if (notificationElem != null && notificationElem.getDetail() != null) {
                NotificationMessage nm = gson.fromJson(
                        notificationElem.getDetail(),
                        NOTIFICATION_MESSAGE_TYPE
                );
                if (nm != null) {
                    if (contentType == CONTENT_TYPE_MEMBER_ENTER_NTF) {
                        if (nm.getEntrantUser() != null && !TextUtils.isEmpty(nm.getEntrantUser().getNickname())) {
                            return nm.getEntrantUser().getNickname() + " " + AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF);
                        } else {
                            return AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
                        }
                    } else if (contentType == CONTENT_TYPE_MEMBER_QUIT_NTF) {
                        if (nm.getQuitUser() != null && !TextUtils.isEmpty(nm.getQuitUser().getNickname())) {
                            return nm.getQuitUser().getNickname() + " " + AppApplication.getInstance().getString(R.string.s_chat_content_QUIT_NTF);
                        } else {
                            return AppApplication.getInstance().getString(R.string.s_chat_content_SOMEONE_QUIT_NTF) + " "
                                    + AppApplication.getInstance().getString(R.string.s_chat_content_QUIT_NTF);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Fallback after a failed or empty parse: enter notices get the default enter text, and
        // any other type gets the quit texts.
        if (contentType == CONTENT_TYPE_MEMBER_ENTER_NTF) {
            return AppApplication.getInstance().getString(R.string.s_chat_content_type_MEMBER_ENTER_NTF_default);
        } else {
            return AppApplication.getInstance().getString(R.string.s_chat_content_SOMEONE_QUIT_NTF) + " "
                    + AppApplication.getInstance().getString(R.string.s_chat_content_QUIT_NTF);
        }
    }

    /**
     * Ranking shared by the apply paths: 1 never replaces anything, and otherwise 3 beats 4 beats
     * 2. Examples: (1, 3) gives 3, (2, 1) gives 2, (4, 3) gives 3, (2, 4) gives 4; when neither
     * side is 1 to 4, the cached value is returned.
     */
    public static int mergeRedPacketStatus(int originalStatus, int cachedStatus) {
        if (cachedStatus == 1) return originalStatus;
        if (originalStatus == 1) return cachedStatus;
        if (cachedStatus == 3 || originalStatus == 3) return 3;
        if (cachedStatus == 4 || originalStatus == 4) return 4;
        if (cachedStatus == 2 || originalStatus == 2) return 2;
        return cachedStatus;
    }

    /**
     * Keeps the first message for each non-empty client ID and removes later repeats in place;
     * null or empty IDs are not treated as duplicates. Example: IDs a, b, a, null, null leave a,
     * b, null, null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void deduplicateByClientMsgID(List<Message> messages) {
        if (messages == null || messages.isEmpty()) return;

        Set<String> seenClientMsgIDs = new HashSet<>();
        List<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            String clientMsgID = message.getClientMsgID();

            if (clientMsgID != null && !clientMsgID.isEmpty()) {
                if (seenClientMsgIDs.contains(clientMsgID)) {
                    indexesToRemove.add(i);
                } else {
                    seenClientMsgIDs.add(clientMsgID);
                }
            }
        }

        removeMarkedMessages(messages, indexesToRemove);
    }

    /**
     * Sorts the index list in place in descending order, so each removal leaves the smaller
     * indexes pointing at the same messages; out-of-range indexes are skipped, and the caller's
     * index list is reordered as a side effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static void removeMarkedMessages(List<Message> messages, List<Integer> indexesToRemove) {
        if (indexesToRemove.isEmpty()) return;

        indexesToRemove.sort((a, b) -> b - a);

        for (Integer index : indexesToRemove) {
            int idx = index;
            if (idx >= 0 && idx < messages.size()) {
                messages.remove(idx);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static int updateTransferMessages(List<Message> messages, Map<Long, Integer> transferStatusMap,
                                              List<Integer> expiredTransferIndexes) {
        // In processDataSync this list has already been emptied, so nothing is removed here.
        removeMarkedMessages(messages, expiredTransferIndexes);

        if (transferStatusMap.isEmpty()) return 0;

        int updatedCount = 0;
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            EX ex = getCachedEx(message);

            if (ex == null) continue;

            int type = ex.getType();
            // Send and receive messages of a transfer seen in the batch take that transfer's batch
            // status.
            if (type == TYPE_TRANSFER_SEND || type == TYPE_TRANSFER_RECEIVE) {
                Long transferId = extractTransferIdFromCache(message);
                if (transferId != null && transferStatusMap.containsKey(transferId)) {
                    int newStatus = transferStatusMap.get(transferId);
                    int oldStatus = ex.getStatus();

                    // A message whose EX already holds 2 is left alone; other values are
                    // overwritten even when equal, and each overwrite is counted as an update.
                    if (oldStatus == 2) continue;

                    ex.setStatus(newStatus);
                    message.setEx(GsonUtils.toJson(ex));
                    updatedCount++;
                }
            }
        }

        return updatedCount;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static int updateRedPacketMessages(List<Message> messages,
                                               Map<Integer, RedPacketGroupInfo> redPacketGroupMap,
                                               Map<Integer, List<GrabInfoModel>> redPacketGrabInfosMap) {
        // Nothing is folded when the batch held no grab, finished or expired notices.
        if (redPacketGroupMap.isEmpty()) return 0;

        // Maps packet ID to create-message index; if a packet's create message appears twice, the
        // later index wins.
        Map<Integer, Integer> redPacketIndexMap = new HashMap<>();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            EX ex = getCachedEx(message);

            if (ex == null || ex.getType() != TYPE_RED_PACKET_CREATE) continue;

            Integer red_packet_id = extractIDFromCache(message);
            if (red_packet_id != null) {
                redPacketIndexMap.put(red_packet_id, i);
            }
        }

        int updatedCount = 0;
        for (Map.Entry<Integer, RedPacketGroupInfo> entry : redPacketGroupMap.entrySet()) {
            int red_packet_id = entry.getKey();
            RedPacketGroupInfo groupInfo = entry.getValue();

            int finalStatus = determineRedPacketFinalStatus(groupInfo);

            Integer createIndex = redPacketIndexMap.get(red_packet_id);
            // Groups whose create message is not in this batch are skipped here; the enhanced path
            // still carries their state through the conversation cache.
            if (createIndex != null) {
                Message message = messages.get(createIndex);
                EX ex = getCachedEx(message);

                if (ex != null) {
                    List<Long> originalGradUserIds = ex.getGradUserIds();
                    if (originalGradUserIds == null) {
                        originalGradUserIds = new ArrayList<>();
                    }

                    Set<Long> mergedGradUserIds = new LinkedHashSet<>(originalGradUserIds);
                    // Grabber IDs merge in the same first-seen order as in applyStatusFromCache.
                    mergedGradUserIds.addAll(groupInfo.gradUserIds);
                    ex.setGradUserIds(new ArrayList<>(mergedGradUserIds));

                    if (!mergedGradUserIds.isEmpty()) {
                        ex.setGradUserID(mergedGradUserIds.iterator().next());
                    }

                    List<GrabInfoModel> originalGrabInfos = getExistingGrabInfosFromEx(ex);
                    List<GrabInfoModel> newGrabInfos = originalGrabInfos != null ?
                            new ArrayList<>(originalGrabInfos) : new ArrayList<>();

                    List<GrabInfoModel> grabInfosToAdd = redPacketGrabInfosMap.get(red_packet_id);
                    if (grabInfosToAdd != null) {
                        for (GrabInfoModel grabInfo : grabInfosToAdd) {
                            if (grabInfo.getGradUserId() != 0) {
                                if (!newGrabInfos.stream().anyMatch(existing ->
                                        existing.getGradUserId() == grabInfo.getGradUserId())) {
                                    newGrabInfos.add(grabInfo);
                                }
                            } else {
                                if (!newGrabInfos.stream().anyMatch(existing ->
                                        existing.getGrabInfo().equals(grabInfo.getGrabInfo()))) {
                                    newGrabInfos.add(grabInfo);
                                }
                            }
                        }
                    }

                    setGrabInfosToEx(ex, newGrabInfos);

                    int originalStatus = ex.getStatus();
                    // The batch's final status is merged with the message's own, so a create
                    // already marked 3 is not lowered by grab notices (2).
                    int mergedStatus = mergeRedPacketStatus(originalStatus, finalStatus);
                    ex.setStatus(mergedStatus);

                    // robbedUserID的提取，从缓存的抢红包结果中提取
                    for (RedPacketStatusInfo statusInfo : groupInfo.statusInfos) {
                        // The first positive sender ID in scan order fills robbedUserID, and only
                        // when the EX has none yet.
                        if (statusInfo.robbedUserID > 0 && ex.getRobbedUserID() == 0) {
                            ex.setRobbedUserID(statusInfo.robbedUserID);
                            break;
                        }
                    }

                    // openTime的提取，从缓存的抢红包结果中提取并更新CustomElem
                    long latestOpenTime = 0;
                    // The largest openTime among the notices wins; for example, 0, 1700 and 1650
                    // give 1700.
                    for (RedPacketStatusInfo statusInfo : groupInfo.statusInfos) {
                        if (statusInfo.openTime > latestOpenTime) {
                            latestOpenTime = statusInfo.openTime;
                        }
                    }

                    // 如果获取到了openTime，需要更新CustomElem
                    if (latestOpenTime > 0) {
                        CustomElem customElem = message.getCustomElem();
                        if (customElem != null && !TextUtils.isEmpty(customElem.getData())) {
                            try {
                                // 解析原始数据
                                JsonObject dataObj = gson.fromJson(customElem.getData(), JsonObject.class);
                                // addProperty replaces any existing openTime in the custom JSON
                                // and keeps the other fields; a parse failure skips this step, but
                                // the EX is still written.
                                if (dataObj != null) {
                                    // 更新openTime字段
                                    dataObj.addProperty("openTime", latestOpenTime);

                                    // 重新设置CustomElem的data
                                    String updatedData = dataObj.toString();
                                    customElem.setData(updatedData);
                                    message.setCustomElem(customElem);
                                }
                            } catch (Exception e) {
                                // 即使更新失败，也继续处理ex的更新
                            }
                        }
                    }

                    String updatedExJson = GsonUtils.toJson(ex);
                    message.setEx(updatedExJson);
                    // Each create message found for a group is counted, whether or not any field
                    // changed.
                    updatedCount++;
                }
            }
        }

        return updatedCount;
    }

    private static int determineRedPacketFinalStatus(RedPacketGroupInfo groupInfo) {
        // The highest-ranked notice decides, with finished beating expired and expired beating
        // grab; for example, notices of types 2, 4 and 2 give 4.
        if (groupInfo.hasStatus(TYPE_RED_PACKET_COMPLETE)) return 3;
        if (groupInfo.hasStatus(TYPE_RED_PACKET_EXPIRED)) return 4;
        if (groupInfo.hasStatus(TYPE_RED_PACKET_GRAB)) return 2;
        return 1;
    }

    private static int determineTransferStatus(int type, long transferStatus) {
        // Only the body status decides: 2 gives 2, 1 gives 1, and any other value gives 0.
        boolean isDone = transferStatus == 2;
        if (isDone) return 2;

        boolean isReceived = transferStatus == 1;
        if (isReceived) return 1;

        return 0;
    }

    private static NotificationMessage getCachedNotificationMessage(String detailJson) {
        if (detailJson == null) return null;

        // Notification parses are memoized under a key built from the detail string's hashCode.
        String key = "notification_" + detailJson.hashCode();
        if (customDataCache.containsKey(key)) {
            return (NotificationMessage) customDataCache.get(key);
        }

        try {
            NotificationMessage nm = gson.fromJson(detailJson, NOTIFICATION_MESSAGE_TYPE);
            customDataCache.put(key, nm);
            return nm;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false, which keeps the notice, only when a kicked user's ID equals the current
     * user's ID; a missing detail, a missing list or a parse failure returns true.
     */
    private static boolean shouldRemoveKickedMessage(Message message, String currentUserId) {
        try {
            NotificationElem notificationElem = message.getNotificationElem();
            if (notificationElem != null && notificationElem.getDetail() != null) {
                NotificationMessage nm = getCachedNotificationMessage(notificationElem.getDetail());
                if (nm != null && nm.getKickedUserList() != null) {
                    for (UserInfo userInfo : nm.getKickedUserList()) {
                        if (userInfo.getUserID().equals(currentUserId)) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    private static TransferData extractTransferDataFromCache(Message message) {
        // A missing custom element returns null; parses are memoized under the client ID with a
        // _transfer suffix.
        if (message == null || message.getCustomElem() == null) return null;

        String key = message.getClientMsgID() + "_transfer";
        if (customDataCache.containsKey(key)) {
            return (TransferData) customDataCache.get(key);
        }

        try {
            GetTransferApi.Bean bean = gson.fromJson(
                    (String) message.getCustomElem().getData(),
                    TRANSFER_BEAN_TYPE
            );
            if (bean != null) {
                // The transfer ID string is parsed as a long; a non-numeric ID ends in the catch
                // and yields null.
                TransferData result = new TransferData(
                        Long.parseLong(bean.getTransferId()),
                        bean.getStatus()
                );
                customDataCache.put(key, result);
                return result;
            }
        } catch (Exception e) {
            // 忽略
        }
        return null;
    }

    private static Long extractTransferIdFromCache(Message message) {
        TransferData data = extractTransferDataFromCache(message);
        return data != null ? data.transferId : null;
    }

    public static Integer extractIDFromCache(Message message) {
        // Reads the packet ID of a create message from its RedPacketMsgBody, memoized under the
        // client ID with an _id suffix.
        if (message == null || message.getCustomElem() == null) return null;

        String key = message.getClientMsgID() + "_id";
        if (customDataCache.containsKey(key)) {
            return (Integer) customDataCache.get(key);
        }

        try {
            RedPacketMsgBody result = gson.fromJson(
                    (String) message.getCustomElem().getData(),
                    RED_PACKET_MSG_BODY_TYPE
            );
            Integer id = result != null ? result.getId() : null;
            customDataCache.put(key, id);
            return id;
        } catch (Exception e) {
            return null;
        }
    }

}
