package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;

/**
 * An interface defining controls that are used internally to initiate actions on the app model
 */
public interface IApplicationModelControl
{
    /**
     * Call {@link ApplicationModel#shutdown(com.meldavex.rx.bind.presentation.prompt.UserPrompter)} on the foreground thread. This
     * is just a convenience to allow a non-foreground thread to do this. You must interact with the Model on the foreground
     * thread.
     */
    BackgroundTask<Void> shutdown(UserPrompter prompter);
}
