package com.meldavex.rx.xadmin.model;

/**
 * The various states a storm node can be in.
 */
public enum NodeState
{
    ONLINE,

    /**
     * Every new NodeInstance starts in this state.
     */
    OFFLINE,

    IDLE,
}
