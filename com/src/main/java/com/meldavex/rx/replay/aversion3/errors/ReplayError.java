/*
 * Base class for Replay error types; every subclass looks up its messages in the ReplayV3 resource
 * file under the view package.
 */
package com.meldavex.rx.replay.aversion3.errors;

import com.meldavex.rx.messages.RXError;

public abstract class ReplayError extends RXError
{
    public static final String REPLAY_RESOURCE_FILE = "com/meldavex/rx/replay/aversion3/view/ReplayV3";

    @Override
    protected String getResourceName()
    {
        return REPLAY_RESOURCE_FILE;
    }
}
