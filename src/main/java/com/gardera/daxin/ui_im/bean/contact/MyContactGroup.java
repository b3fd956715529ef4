/*
 * Holds the contacts listed under one index letter. The no-arg constructor starts with an empty
 * list and a null letter. The two-argument constructor keeps the given list reference, so edits
 * made through either reference are shared.
 */
package com.gardera.daxin.ui_im.bean.contact;

import java.util.ArrayList;
import java.util.List;

public final class MyContactGroup {
    private String letter;
    private List<MyContactBean> members;

    public MyContactGroup(String letter, List<MyContactBean> members) {
        this.letter = letter;
        this.members = members;
    }

    public MyContactGroup() {
        members = new ArrayList<>();
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<MyContactBean> getMembers() {
        return members;
    }

    public void setMembers(List<MyContactBean> members) {
        this.members = members;
    }
}
