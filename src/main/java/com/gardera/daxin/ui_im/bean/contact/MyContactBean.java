/*
 * Wraps an OpenIM UserInfo together with its index letter for alphabetical contact lists. The
 * UserInfo constructor derives the letter from the nickname once, and setContacts does not
 * recompute it. getInitial and setInitial use the same field as getIndexLetter and setIndexLetter.
 */
package com.gardera.daxin.ui_im.bean.contact;

import android.text.TextUtils;

import com.gardera.daxin.utils.PinyinUtils;

import io.openim.android.sdk.models.UserInfo;

public final class MyContactBean {
    private UserInfo contacts;
    private String indexLetter;
    
    /**
     * 将汉字或拼音转成对应的首字母（大写），无法取得字母时返回 "#"
     */
    private String getFirstLetter(String nickName) {
        if (TextUtils.isEmpty(nickName)) return "#";
        
        String pinyin = PinyinUtils.getFirstLetter(nickName);
        if (TextUtils.isEmpty(pinyin)) return "#";
        
        // Only the first character of the PinyinUtils result matters: a Latin letter is
        // upper-cased, so a result starting with 'z' gives "Z", and anything else gives "#".
        char firstChar = pinyin.charAt(0);
        if ((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z')) {
            return String.valueOf(firstChar).toUpperCase();
        } else {
            return "#";
        }
    }
    
    // 无参构造方法
    public MyContactBean() {
    }
    public MyContactBean(UserInfo contacts) {
        this.contacts = contacts;
        // Throws NullPointerException when contacts is null because getNickname is called on it;
        // the no-arg constructor leaves both fields null.
        this.indexLetter = getFirstLetter(contacts.getNickname()) ;
    }
    
    // Getter 和 Setter
    public String getIndexLetter() {
        return indexLetter;
    }
    
    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }
    
    public UserInfo getContacts() {
        return contacts;
    }
    
    public void setContacts(UserInfo contacts) {
        this.contacts = contacts;
    }
    
    /**
     * 获取该联系人的索引字母
     * @return 首字母的大写形式，汉字取对应拼音的首字母，否则为 "#"
     */
    public String getInitial() {
        return indexLetter;
    }

    public void setInitial(String indexLetter) {
        this.indexLetter = indexLetter;
    }
}
