package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 委托人（车队长）权限：orderRule 代为接单，payRule 代为收款。
 */
public class AgentRight implements Serializable {
    private int agentId;
    private String agentName;
    private boolean orderRule;
    private boolean payRule;

    public int getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public boolean isOrderRule() {
        return orderRule;
    }

    public boolean isPayRule() {
        return payRule;
    }
}
