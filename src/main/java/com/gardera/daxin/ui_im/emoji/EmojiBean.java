package com.gardera.daxin.ui_im.emoji;

/**
 * One key of the emoji panel: a Unicode code point and an id. Id 0 marks the delete key, so
 * every real emoji has a nonzero id.
 */
public class EmojiBean {

    private int id;
    private int unicodeInt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The emoji as text, ready to show or to append to the input; empty for code point 0. */
    public String getUnicodeInt() {
        // toChars gives a surrogate pair for code points above U+FFFF, such as 0x1F600. It throws
        // IllegalArgumentException for a value outside Unicode.
        return unicodeInt == 0 ? "" : new String(Character.toChars(unicodeInt));
    }

    public void setUnicodeInt(int unicodeInt) {
        this.unicodeInt = unicodeInt;
    }
}
