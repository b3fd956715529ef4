/*
 * Plays short sound effects identified by integer type constants, each mapped to a raw audio
 * resource. The constructor builds an idle pool and an active list per mapped type and fills each
 * pool with two players on a two-thread background executor. A play request checks the per-user
 * "app_sound_notice" preference, then on the executor takes a player from the idle pool or creates
 * one. The player moves to the active list while playing and goes back to the pool when it
 * completes, or is released if the pool is full. release() empties every pool and list and stops
 * the executor.
 */
package com.gardera.daxin.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.gardera.daxin.http.model.ModelHelpers;

public class SoundEffectManager {
    private static final String TAG = "SoundEffectManager";
    
    // 音效类型常量
    public static final int SOUND_CLICK = 1;    // 点击音效
    /**
     * Types that soundResMap never maps (1, 2 and 4) get no pool. Playing one of them makes the
     * pool lookup return null, and the exception that follows is caught and logged by playSound's
     * handler.
     */
    public static final int SOUND_BACK = 2;     // 返回音效
    public static final int SOUND_SUCCESS = 3;  // 成功音效
    public static final int SOUND_ERROR = 4;    // 错误音效
    public static final int SOUND_SEND = 5;     // 发送
    public static final int SOUND_RECEIVE = 6;  // 接收
    public static final int SOUND_DICE = 7;     // 骰子
    public static final int SOUND_WIN = 8;     // 胜利音
    public static final int SOUND_LOSE = 9;     // 失败音
    public static final int SOUND_CLOSE = 10;     // 关闭音
    public static final int SOUND_COIN = 11;     // 金币
    public static final int SOUND_GET_COUPONS = 12;     // 获得优惠券
    public static final int SOUND_HIGH_AMOUNT = 13;     // 高金额
    public static final int SOUND_LAST_DIGIT = 14;     // 末位数字
    public static final int SOUND_USE_COUPON = 15;     // 使用优惠券
    // 音频资源映射
    private Map<Integer, Integer> soundResMap;
    
    // 音频播放器池管理
    private Map<Integer, Queue<MediaPlayer>> playerPools;
    /**
     * Holds the players that are currently handed out per type. Each list is guarded by the
     * monitor of that type's idle queue, not by the list itself.
     */
    private Map<Integer, List<MediaPlayer>> activePlayers;
    /**
     * Caps how many idle players resetAndReturnToPool keeps per type. A returning player beyond
     * this is released instead of queued.
     */
    private static final int MAX_POOL_SIZE = 3; // 每种音效的最大对象池大小
    /**
     * Limits only the creation of new players. A player polled from the idle pool is added to the
     * active list even when the list is already at this size.
     */
    private static final int MAX_ACTIVE_PLAYERS = 5; // 每种音效的最大并发播放数量

  private Context context;
  private Handler mainHandler;
  private ExecutorService executorService;
  private final SPUtils spUtils;
  /**
   * The volatile field lets the unsynchronized first null check in getInstance see a fully
   * constructed instance.
   */
  private static volatile SoundEffectManager instance;

  /**
   * 获取单例实例
   */
  public static SoundEffectManager getInstance(Context context) {
    // Double-checked locking: the context argument is used only on the very first call and ignored
    // after that.
    if (instance == null) {
      synchronized (SoundEffectManager.class) {
        if (instance == null) {
          instance = new SoundEffectManager(context);
        }
      }
    }
    return instance;
  }

  private SoundEffectManager(Context context) {
    // Keeps the application context so the singleton holds no reference to an Activity.
    this.context = context.getApplicationContext();
    this.mainHandler = new Handler(Looper.getMainLooper());
    // All preloading and playback runs on these two worker threads, so player creation never
    // blocks the caller.
    this.executorService = Executors.newFixedThreadPool(2);
    spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

    // 初始化音频资源映射
    soundResMap = new HashMap<>();
    soundResMap.put(SOUND_SEND, R.raw.notice_grab_red);
    soundResMap.put(SOUND_RECEIVE, R.raw.notification_sound);
    soundResMap.put(SOUND_SUCCESS, R.raw.notice_message);
    soundResMap.put(SOUND_DICE, R.raw.touzhi);
    soundResMap.put(SOUND_WIN, R.raw.win);
    soundResMap.put(SOUND_LOSE, R.raw.lose);
    soundResMap.put(SOUND_CLOSE, R.raw.close);
    soundResMap.put(SOUND_COIN, R.raw.flycoin);
    soundResMap.put(SOUND_GET_COUPONS, R.raw.get_coupons);
    soundResMap.put(SOUND_HIGH_AMOUNT, R.raw.high_amount);
    soundResMap.put(SOUND_LAST_DIGIT, R.raw.last_digit);
    soundResMap.put(SOUND_USE_COUPON, R.raw.use_coupon);

    // 初始化播放器池
    playerPools = new HashMap<>();
    activePlayers = new HashMap<>();
    
    // 为每种音效创建播放器池
    for (int soundType : soundResMap.keySet()) {
      // Both containers must exist before preloadMediaPlayers runs, because its tasks offer into
      // the pool asynchronously.
      playerPools.put(soundType, new LinkedList<>());
      activePlayers.put(soundType, new ArrayList<>());
      
      // 预加载播放器对象
      preloadMediaPlayers(soundType, 2);
    }
  }

  /**
   * 从对象池获取或创建MediaPlayer
   */
  private MediaPlayer getMediaPlayerFromPool(int soundType) {
    Queue<MediaPlayer> pool = playerPools.get(soundType);
    List<MediaPlayer> active = activePlayers.get(soundType);
    
    // One lock per type covers both the idle queue and the active list, so moving a player between
    // them is atomic.
    synchronized (pool) {
      // 首先尝试从池中获取
      MediaPlayer player = pool.poll();
      // A polled player is probed first. One that throws on getDuration is released and a fresh
      // player is created below instead.
      if (player != null) {
        // 检查播放器状态
        if (isPlayerValid(player)) {
          active.add(player);
          return player;
        } else {
          // 播放器已损坏，释放它
          player.release();
        }
      }
      
      // 池中没有可用的且未达到最大活跃数时，尝试创建新的
      if (active.size() < MAX_ACTIVE_PLAYERS) {
        Integer resId = soundResMap.get(soundType);
        // A missing or zero resource id yields null, and playSound logs that as a failed
        // acquisition.
        if (resId != null && resId != 0) {
          player = createMediaPlayer(resId);
          if (player != null) {
            active.add(player);
            return player;
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * 检查MediaPlayer是否有效
   */
  private boolean isPlayerValid(MediaPlayer player) {
    // Any exception from getDuration marks the player as unusable, for example one in an error or
    // released state.
    try {
      // 尝试获取播放器状态，如果抛出异常则认为播放器无效
      player.getDuration();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * 创建MediaPlayer实例
   */
  private MediaPlayer createMediaPlayer(int resId) {
    try {
      // MediaPlayer.create returns an already prepared player, or null on failure, so start() can
      // be called directly.
      MediaPlayer player = MediaPlayer.create(context, resId);
      if (player == null) {
        return null;
      }
      
      // 设置音频属性
      AudioAttributes attributes = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build();
      // Usage and content type mark the output as a notification-style sonification rather than
      // media playback.
      player.setAudioAttributes(attributes);
      
      return player;
    } catch (Exception e) {
      ModelHelpers.logExceptionMessage(e, new StringBuilder("创建MediaPlayer失败: "), TAG);
      return null;
    }
  }
  
  /**
   * 预加载音频播放器
   */
  private void preloadMediaPlayers(int soundType, int count) {
    // Each iteration is a separate executor task, so count players are created concurrently and
    // appended to the pool in whatever order they finish.
    for (int i = 0; i < count; i++) {
      executorService.submit(new Runnable() {
        @Override
        public void run() {
          try {
            Integer resId = soundResMap.get(soundType);
            if (resId != null && resId != 0) {
              MediaPlayer player = createMediaPlayer(resId);
              if (player != null) {
                Queue<MediaPlayer> pool = playerPools.get(soundType);
                synchronized (pool) {
                  pool.offer(player);
                }
                LogUtil.e(TAG, "预加载MediaPlayer完成: soundType=" + soundType);
              }
            }
          } catch (Exception e) {
            ModelHelpers.logExceptionMessage(e, new StringBuilder("预加载MediaPlayer失败: "), TAG);
          }
        }
      });
    }
  }
  
  /**
   * 重置MediaPlayer并返回到对象池
   */
  private void resetAndReturnToPool(MediaPlayer player, int soundType) {
    // Rewinding to 0 lets the pooled player be started again from the beginning without a new
    // prepare.
    try {
      // 重置播放位置
      player.seekTo(0);
      
      Queue<MediaPlayer> pool = playerPools.get(soundType);
      List<MediaPlayer> active = activePlayers.get(soundType);
      
      // Example: with three players already idle, a fourth finishing player is released rather
      // than queued.
      synchronized (pool) {
        active.remove(player);
        
        // 检查对象池大小
        if (pool.size() < MAX_POOL_SIZE) {
          pool.offer(player);
        } else {
          // 池已满，释放播放器
          player.release();
        }
      }
      LogUtil.e(TAG, "MediaPlayer放回对象池: soundType=" + soundType);
    } catch (Exception e) {
      LogUtil.e(TAG, "重置MediaPlayer失败: " + e.getMessage());
      player.release();
    }
  }
  
  /**
   * 调整音量，确保不超过阈值
   */
  private float adjustVolume(float volume) {
    // 确保音量在0.0-1.0范围内
    float adjustedVolume = Math.max(0.0f, Math.min(1.0f, volume));
    
    // 如果音量超过0.8，则限制为0.8
    if (adjustedVolume > 0.8f) {
      // Example: the no-volume overload passes 1.0f, which is clamped to 0.8f here; -0.5f becomes
      // 0.0f.
      return 0.8f;
    }
    
    return adjustedVolume;
  }

  /**
   * 播放音效 - 使用默认音量0.8
   */
  public void playSound(int soundType) {
    // The preference file is named "sp_userid_" plus the current user id, and the flag defaults to
    // true when it has never been set.
    boolean sound = AppApplication.getInstance().getSharedPreferences("sp_userid_" + LoginLogic.getUserID(), Context.MODE_PRIVATE).getBoolean("app_sound_notice", true);
    if (!sound) {
      return;
    }
    // The called overload reads the same preference again before playing.
    playSound(soundType, 1f); // 默认音量0.8
  }

  /**
   * 播放音效
   */
  public void playSound(int soundType, float volume) {
    boolean sound = AppApplication.getInstance().getSharedPreferences("sp_userid_" + LoginLogic.getUserID(), Context.MODE_PRIVATE).getBoolean("app_sound_notice", true);
    if (!sound) {
      return;
    }
    // 使用对象池播放
    executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs off the caller's thread, so the method returns before playback starts and reports
          // failures only to the log.
          MediaPlayer player = getMediaPlayerFromPool(soundType);
          if (player == null) {
            LogUtil.e(TAG, "获取MediaPlayer失败: " + soundType);
            return;
          }
          
          // 设置音量（使用调整后的音量）
          float adjustedVolume = adjustVolume(volume);
          // The same value is used for both channels, so the effect is never panned.
          player.setVolume(adjustedVolume, adjustedVolume);

          // Listeners are reassigned on every play because pooled players are reused across
          // requests.
          player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              resetAndReturnToPool(mp, soundType);
            }
          });
          
          // 添加错误监听器
          player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // The failed player is released and a single replacement is preloaded into the pool.
            // Returning true stops the completion callback from firing for this error.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
              LogUtil.e(TAG, "音效播放错误: soundType=" + soundType + 
                            ", what=" + what + ", extra=" + extra);
              mp.release();
              // 重新创建MediaPlayer
              preloadMediaPlayers(soundType, 1);
              return true;
            }
          });

          
          // 开始播放
          player.start();
          // Logged only after start() returns without throwing.
          LogUtil.e(TAG, "开始播放音效: " + soundType);
          
        } catch (Exception e) {
          ModelHelpers.logExceptionMessage(e, new StringBuilder("播放音效失败: "), TAG);
        }
      }
    });
  }

  /**
   * 带会话详情播放音效
   */
  public void playSound(int soundType, float volume, String sourceId, int sessionType) {
    boolean sound = AppApplication.getInstance().getSharedPreferences("sp_userid_" + LoginLogic.getUserID(), Context.MODE_PRIVATE).getBoolean("app_sound_notice", true);
    if (!sound) {
      return;
    }
    // 检查会话是否被屏蔽
    if (!TextUtils.isEmpty(sourceId)) {
      // The lookup is asynchronous, so the sound plays later from the callback. When sourceId is
      // empty, nothing plays at all.
      OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
        @Override
        public void onSuccess(ConversationInfo data) {
          if (data != null) {
            EX ex = null;
            if (!TextUtils.isEmpty(data.getEx())) {
              ex = GsonUtils.fromJson(data.getEx(), EX.class);
            }
            // 只有在非屏蔽状态下才播放音效
            if (data.getRecvMsgOpt() != 2 && (ex == null || ex.isOpenSound() == 0)) {
              // Plays only if receive option is not 2 and either the conversation has no extra
              // JSON or its isOpenSound value is 0.
              playSound(soundType, volume);
            }
          }
        }
      }, sourceId, sessionType);
    }
  }

  /**
   * 预加载音效（在后台线程）
   */
  public void preloadSound(int soundType) {
    // Unlike the pool preloading, this creates a player for the resource and releases it at once,
    // so it adds nothing to any pool.
    executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          Integer resId = soundResMap.get(soundType);
          if (resId != null) {
            // 创建一个临时的MediaPlayer来预加载
            MediaPlayer tempPlayer = MediaPlayer.create(context, resId);
            if (tempPlayer != null) {
              tempPlayer.release(); // 立即释放
              LogUtil.e(TAG, "预加载音效完成: " + soundType);
            }
          }
        } catch (Exception e) {
          ModelHelpers.logExceptionMessage(e, new StringBuilder("预加载音效失败: "), TAG);
        }
      }
    });
  }

  /**
   * 释放资源
   */
  public void release() {
    // 释放所有对象池中的MediaPlayer
    for (Queue<MediaPlayer> pool : playerPools.values()) {
      // Drains each idle queue under its own lock so concurrent pool operations cannot interleave
      // with the teardown.
      synchronized (pool) {
        while (!pool.isEmpty()) {
          MediaPlayer player = pool.poll();
          if (player != null) {
            player.release();
          }
        }
      }
    }
    
    // 释放所有活跃的MediaPlayer
    for (List<MediaPlayer> active : activePlayers.values()) {
      // Locks the list itself, which is a different monitor from the per-type queue lock used by
      // acquire and return.
      synchronized (active) {
        for (MediaPlayer player : active) {
          if (player != null) {
            player.release();
          }
        }
        active.clear();
      }
    }
    
    // 清空映射表
    playerPools.clear();
    // After clearing, a later pool lookup for any type returns null.
    activePlayers.clear();
    // shutdown lets already queued tasks finish but rejects new submissions, so later play calls
    // fail with a rejected-execution exception.
    executorService.shutdown();
    LogUtil.e(TAG, "SoundEffectManager资源已释放");
  }
}
