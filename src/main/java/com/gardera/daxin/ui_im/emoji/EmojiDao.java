package com.gardera.daxin.ui_im.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The emojis the chat panel offers: the Unicode faces (U+1F600 to U+1F64F) and hand gestures
 * (U+1F446 to U+1F450), numbered from 1 in that order.
 */
public final class EmojiDao {

    /**
     * Both bounds are inclusive: 0x1F64F - 0x1F600 + 1 = 80 faces get ids 1 to 80, then 11
     * gestures get 81 to 91. Reordering or adding a range renumbers every later id.
     */
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F},
            {0x1F446, 0x1F450},
    };

    /**
     * Volatile so that a thread passing the unlocked null check never sees a half-built instance.
     */
    private static volatile EmojiDao sInstance;

    private EmojiDao() {
    }

    public static EmojiDao getInstance() {
        if (sInstance == null) {
            synchronized (EmojiDao.class) {
                if (sInstance == null) {
                    sInstance = new EmojiDao();
                }
            }
        }
        return sInstance;
    }

    /** A new list on each call; the caller may add to it (the panel inserts delete keys). */
    public List<EmojiBean> getEmojiBeanGood() {
        List<EmojiBean> list = new ArrayList<>();
        int id = 1;
        for (int[] range : RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                EmojiBean bean = new EmojiBean();
                bean.setId(id++);
                bean.setUnicodeInt(codePoint);
                list.add(bean);
            }
        }
        return list;
    }
}
