package com.gardera.daxin.ui_im.entity;

import java.util.List;

/**
 * Data of the custom message (EX type 21) that lists members who joined a group: one display
 * line per member, read from the custom element's JSON {"infos": [...]}.
 */
public class NewMemberInfos {

    /**
     * Left null unless the parsed JSON holds "infos"; callers must check for null.
     */
    private List<String> infos;

    public List<String> getInfos() {
        return infos;
    }
}
