/*
 * Holds whether the user is bound to a team, with that team's id and display name. Unbound
 * defaults are an empty id and the name 未绑定团队, meaning "not bound to a team".
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class AgentConfig implements Serializable {
    private boolean isBound=false;
    private String agentId="";
    private String agentName="未绑定团队";



    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }
}
