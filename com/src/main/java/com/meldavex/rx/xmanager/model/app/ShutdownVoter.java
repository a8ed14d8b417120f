package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;

/**
 * Anyone can register to vote on whether shutdown can proceed.
 */
public interface ShutdownVoter
{
    /**
     * @return false to veto shutdown
     */
    boolean shouldShutdown(UserPrompter prompter);
}
