package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.xserver.dix.structures.XID;

/**
 * Interface for a bean that can be uniquely identified using an xid.
 * 
 */
public interface XIDBean
    extends ObservableBean
{
    /** @return the XID of this node. */
    XID getXID();
}
