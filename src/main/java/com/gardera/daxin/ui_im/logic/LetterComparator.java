/*
 * Orders index letters by plain string order with # after all others, treating null as #.
 */
package com.gardera.daxin.ui_im.logic;

import java.util.Comparator;

public class LetterComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        // 将null值替换为"#"以便正确处理
        o1 = o1 == null ? "#" : o1;
        o2 = o2 == null ? "#" : o2;

        // 如果两者都是"#"，则认为它们相等
        if ("#".equals(o1) && "#".equals(o2)) {
            return 0;
        }
        // 如果o1是"#"，则o1应该在o2之后
        if ("#".equals(o1)) {
            return 1;
        }
        // 如果o2是"#"，则o1应该在o2之前
        if ("#".equals(o2)) {
            return -1;
        }
        // 否则，使用默认的字符串比较逻辑
        return o1.compareTo(o2);
    }
}
