/*
 * Base for replay messages: every subclass resolves its resource key against this one shared
 * resource name.
 */
package com.meldavex.rx.replay.aversion3.messages;

import com.meldavex.rx.messages.RXMsg;

public abstract class ReplayMsg
        extends RXMsg
{
    @Override
    protected String getResourceName()
    {
        return "com/meldavex/rx/replay/aversion3/view/ReplayV3"; 
    }
}
