/*
 * Domain-connected variant of the X manager application model. It connects through
 * ConnectToDomainWorker and disconnects through DisconnectFromDomainWorker. It also supplies a
 * factory that turns an authenticated domain connection into an XManagerDomainModel: the factory
 * pulls the user principal out of the domain's Subject, logs the user id, and hands the outer
 * model itself to the new domain model. Construction can be requested from any thread through
 * createOnForegroundExecutor, which makes sure the model is built on the foreground thread. FIPS
 * crypto mode is always requested.
 */
package com.meldavex.rx.xmanager.model.app;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.ConnectToDomainWorker;
import com.meldavex.rx.xmanager.model.domain.DisconnectFromDomainWorker;
import com.meldavex.rx.xmanager.model.domain.DomainModelFactory;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public class DomainXManagerModel extends XManagerModel
{
    /**
     * Builds the model on the foreground thread. When called there, it constructs directly. When
     * called elsewhere, it blocks in invokeAndWait on a callable that re-enters this method; that
     * call takes the direct branch on the foreground thread, and its result is returned to the
     * original caller.
     */
    public static DomainXManagerModel createOnForegroundExecutor(final TaskExecutors executors, final XManagerPreferences preferences)
    {
        if(executors.isForegroundThread())
        {
            return new DomainXManagerModel(executors, preferences);
        }
        else
        {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<DomainXManagerModel>()
            {
                @Override
                protected DomainXManagerModel call()
                {
                    return createOnForegroundExecutor(executors, preferences);
                }
            });
        }
    }

    /**
     * @param executors the task executors
     * @param preferences The persisted preferences
     */
    public DomainXManagerModel(final TaskExecutors executors, final XManagerPreferences preferences)
    {
        super(ApplicationType.X_MANAGER_DOMAINS, executors, preferences);
    }

    @Override
    protected BackgroundTask<XManagerDomainModel> connectToDomainImpl(final @Nullable UserPrompter prompter)
    {
        // Connection is delegated entirely to the worker, with the connecting display turned off.
        // The prompter may be null and is passed through unchanged.
        return ConnectToDomainWorker.execute(getExecutors(), getDomainModelFactory(),
                false /*displayConnecting*/, prompter, getPreferences().getRootFrameFactory());
    }

    @Override
    protected DomainModelFactory<XManagerDomainModel> getDomainModelFactory()
    {
        // A new anonymous factory is made on each call, and its create method reads the
        // preferences and executors from the outer model at the moment it runs.
        return new DomainModelFactory<XManagerDomainModel>()
        {
            @Override
            public XManagerDomainModel create(final DomainForUser domain, final String domainURL, final Nodes nodes, final boolean isFIPS) throws InvocationException
            {
                final Subject subject = domain.getSubject();
                final RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
                final UUID userId = userPrincipal.getId();
                final String userName = userPrincipal.getUserName();
                logger.info("Authenticated as user {}", userId);
                final XSessionActionsFactory factory = new XSessionActionsFactory(ApplicationType.X_MANAGER_DOMAINS, getPreferences().getUserKeyPreferences());
                // Passing DomainXManagerModel.this gives the domain model a reference back to this
                // application model, and the title is passed as null.
                return new XManagerDomainModel(getApplicationType(), domain, nodes, getExecutors(), null/*title*/, domainURL, subject, userId, userName, getPreferences(), isFIPS, factory, DomainXManagerModel.this);
            }
        };
    }

    @Override
    protected BackgroundTask<Void> disconnectFromDomainImpl()
    {
        // Hands whatever domain model is current at call time to the disconnect worker, which runs
        // as a background task.
        return DisconnectFromDomainWorker.execute(getExecutors(), getDomainModel());
    }

    @Override
    protected LibraryFipsMode isCryptoFipsNeeded()
    {
        // Unconditional: this model always asks the crypto library for FIPS mode, independent of
        // the isFIPS flag that the factory's create method receives.
        return LibraryFipsMode.FIPS_Requested;
    }
}
