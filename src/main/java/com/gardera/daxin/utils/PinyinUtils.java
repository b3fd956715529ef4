/*
 * Turns names into pinyin-based sort keys for alphabetical grouping. getFirstLetter gives a
 * one-character index key, getDisplayText a one-character label, and getPinyin a full sort string;
 * compareByLetter chains the first and third into a comparator. isChinese detects Han characters
 * by asking pinyin4j for a reading, and the other methods convert them with pinyin4j's default
 * output format. The only shared state is the static output format that isChinese builds on its
 * first call.
 */
package com.gardera.daxin.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具类，用于生成拼音和按字母排序
 */
public class PinyinUtils {
    
    /**
     * Read only by isChinese. It stays null until the first isChinese call and is reused by every
     * later call.
     */
    private static HanyuPinyinOutputFormat format;
    
    /**
     * 获取字符的拼音首字母
     * @param str 输入字符串
     * @return 拼音首字母（大写）
     */
    public static String getFirstLetter(String str) {
        // Null, empty and, after trimming, whitespace-only input all map to the "#" bucket.
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        
        // Only the first non-blank character decides the key: letters first, then digits, then Han
        // characters, and anything else falls to "#".
        char firstChar = str.charAt(0);
        
        // 如果是英文字母
        if ((firstChar >= 'A' && firstChar <= 'Z')) {
            return String.valueOf(firstChar);
        }
        if ((firstChar >= 'a' && firstChar <= 'z')) {
            return String.valueOf(Character.toUpperCase(firstChar));
        }
        
        // 如果是数字，返回数字
        if (firstChar >= '0' && firstChar <= '9') {
            return String.valueOf(firstChar);
        }
        
        // 如果是中文，获取拼音首字母
        if (isChinese(firstChar)) {
            try {
                // The default pinyin4j format returns lowercase readings with a trailing tone
                // digit, one per pronunciation; only the initial letter of the first reading is
                // used.
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(firstChar);
                if (pinyinArray != null && pinyinArray.length > 0 && !TextUtils.isEmpty(pinyinArray[0])) {
                    String pinyin = pinyinArray[0];
                    return String.valueOf(Character.toUpperCase(pinyin.charAt(0)));
                }
            } catch (Exception e) {
                // A conversion error is logged and the method falls through to "#" rather than
                // throwing.
                e.printStackTrace();
            }
        }
        
        // 其他字符，返回#
        return "#";
    }
    
    /**
     * 获取显示文本（首字符）
     * @param str 输入字符串
     * @return 显示文本（首字符大写，如果是中文就显示原字）
     */
    public static String getDisplayText(String str) {
        // Same empty-input rules as getFirstLetter, but a Han character is returned as itself, so
        // a label can show the character while the index key groups it by letter.
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        
        char firstChar = str.charAt(0);
        
        // 如果是英文字母
        if ((firstChar >= 'A' && firstChar <= 'Z')) {
            return String.valueOf(firstChar);
        }
        if ((firstChar >= 'a' && firstChar <= 'z')) {
            return String.valueOf(Character.toUpperCase(firstChar));
        }
        
        // 如果是中文，返回中文字符
        if (isChinese(firstChar)) {
            return String.valueOf(firstChar);
        }
        
        // 如果是数字，返回数字
        if (firstChar >= '0' && firstChar <= '9') {
            return String.valueOf(firstChar);
        }
        
        // 其他字符，返回#
        return "#";
    }
    
    /**
     * 获取字符串的拼音（用于排序）
     * @param str 输入字符串
     * @return 拼音字符串（首字母大写）
     */
    public static String getPinyin(String str) {
        // Unlike the single-character methods this does not trim, so leading spaces and symbols
        // are kept and take part in comparisons.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        
        StringBuilder pinyin = new StringBuilder();
        
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            
            // 如果是英文字母
            if ((ch >= 'A' && ch <= 'Z')) {
                pinyin.append(ch);
                continue;
            }
            if ((ch >= 'a' && ch <= 'z')) {
                pinyin.append(Character.toUpperCase(ch));
                continue;
            }
            
            // 如果是中文，转换为拼音
            if (isChinese(ch)) {
                try {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        // 去除拼音中的音调数字
                        String p = pinyinArray[0].replaceAll("\\d", "");
                        // With the tone digit stripped, each syllable is capitalized, so
                        // consecutive Han characters read as separate capitalized words; an empty
                        // syllable adds nothing.
                        if (!TextUtils.isEmpty(p)) {
                            // 首字母大写
                            pinyin.append(p.substring(0, 1).toUpperCase())
                                  .append(p.substring(1).toLowerCase());
                        }
                    } else {
                        // 如果转换失败，保留原字符
                        pinyin.append(ch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pinyin.append(ch);
                }
            } else {
                // 其他字符直接添加
                pinyin.append(ch);
            }
        }
        
        // Example: "ab-1" gives "AB-1", since letters are uppercased and the dash and digit pass
        // through unchanged.
        return pinyin.toString();
    }
    
    /**
     * 判断字符是否是中文
     */
    public static boolean isChinese(char c) {
        if (format == null) {
            format = new HanyuPinyinOutputFormat();
            format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        }
        
        try {
            // pinyin4j returns null for characters it has no reading for, so only characters with
            // at least one reading count as Chinese here.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return pinyin != null && pinyin.length > 0;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * 判断字符是否是英文字母
     */
    public static boolean isEnglish(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
    
    /**
     * 判断字符是否是数字
     */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
    
    /**
     * 根据拼音排序比较两个字符串
     */
    public static int compareByLetter(String str1, String str2) {
        // Three tiers: first-letter key, then full pinyin key, then raw strings. "#" sorts below
        // digits and digits below uppercase letters, so symbol-led entries come first.
        String letter1 = getFirstLetter(str1);
        String letter2 = getFirstLetter(str2);
        
        int result = letter1.compareTo(letter2);
        if (result == 0) {
            // 如果首字母相同，比较拼音
            String pinyin1 = getPinyin(str1);
            String pinyin2 = getPinyin(str2);
            // Example: "apple" and "Avocado" share key "A"; "APPLE" versus "AVOCADO" then differs
            // at P versus V, giving a negative result.
            if (pinyin1.compareTo(pinyin2) == 0) {
                // 如果拼音也相同，按原字符串排序
                return str1.compareTo(str2);
            }
            return pinyin1.compareTo(pinyin2);
        }
        return result;
    }
}
