/*
 * Abstract base for X manager application models tied to an XManagerDomainModel, adding typed
 * access to XManagerPreferences and a shutdown step that disconnects from the domain. Shutdown
 * runs the inherited shutdown first. It then asks the foreground thread to start a disconnect only
 * if a domain model exists, and finally waits for that task on the calling thread. Root-closing
 * notifications are forwarded to the domain model from the foreground thread.
 */
package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class XManagerModel extends DomainLinkedAppModel<XManagerDomainModel>
{
    /**
     * Property descriptors naming the preferences and domain model values for the bean binding
     * framework.
     */
    @SkipPropertyCheck public static final Property<XManagerModel, XManagerPreferences> PREFERENCES = Property.get(XManagerModel.class, XManagerPreferences.class, "preferences");
    @SkipPropertyCheck public static final Property<XManagerModel, XManagerDomainModel> DOMAIN_MODEL = Property.get(XManagerModel.class, XManagerDomainModel.class, "domainModel");

    protected XManagerModel(final ApplicationType applicationType, final TaskExecutors executors, final XManagerPreferences preferences)
    {
        super(applicationType, executors, preferences);
    }

    @Override
    protected void shutdownImpl()
    {
        super.shutdownImpl();

        // The domain model is checked and the disconnect started inside the foreground callable,
        // because the model must be interacted with on the foreground thread. A null result means
        // there was nothing to disconnect.
        final BackgroundTask<Void> disconnectTask = executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<BackgroundTask<Void>>()
        {
            @Override
            protected BackgroundTask<Void> call()
            {
                return getDomainModel() == null ? null : disconnectFromDomain();
            }
        });

        //Ensure the disconnect task completes, log a warning if it fails
        if (disconnectTask != null)
        {
            try
            {
                disconnectTask.await();
                logger.trace("Disconnected from the primary domain");
            }
            catch(RXException e)
            {
                logger.warn("Disconnect from domain failed", e);
            }
        }
    }

    @Override
    public final XManagerPreferences getPreferences()
    {
        // The cast holds as long as the superclass returns the preferences object that this
        // class's only constructor passed up to it.
        return (XManagerPreferences) super.getPreferences();
    }

    /**
     * Notify the domain model that a server presentation root is closing.
     * @param rootId The session id for the root
     * @param prompter The prompter to use during the call
     * @return The task, or null when there is no domain model
     */
    @Nullable
    public BackgroundTask<Void> serverPresentationRootClosing(final UUID rootId, final UserPrompter prompter)
    {
        executors.verifyForegroundThread();

        final XManagerDomainModel domain = getDomainModel();
        if(domain != null)
        {
            return domain.serverPresentationRootClosing(rootId, prompter);
        }
        return null;
    }
}
