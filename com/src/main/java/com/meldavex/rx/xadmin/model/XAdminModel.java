/*
 * Top-level application model for the admin application, linked to a single `XAdminDomainModel`.
 * Construction goes through the foreground thread. Connecting runs a background worker that uses a
 * factory here to build the domain model from an authenticated domain, and disconnecting runs a
 * matching worker. Shutdown also disconnects from the foreground thread when a domain model is
 * present.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.ConnectToDomainWorker;
import com.meldavex.rx.xmanager.model.domain.DisconnectFromDomainWorker;
import com.meldavex.rx.xmanager.model.domain.DomainModelFactory;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

public class XAdminModel extends DomainLinkedAppModel<XAdminDomainModel> {
    @SkipPropertyCheck
    public static final Property<XAdminModel, XAdminPreferences> PREFERENCES =
                    Property.get(XAdminModel.class, XAdminPreferences.class, "preferences");

    @SkipPropertyCheck
    public static final Property<XAdminModel, XAdminDomainModel> DOMAIN_MODEL =
            Property.get(XAdminModel.class, XAdminDomainModel.class, "domainModel");

    /**
     * Off the foreground thread this re-invokes itself there and blocks, and the nested call then
     * takes the first branch. Either way the model is built on the foreground thread.
     */
    public static XAdminModel createOnForegroundExecutor(final TaskExecutors executors, final XAdminPreferences preferences) {
        if (executors.isForegroundThread()) {
            return new XAdminModel(executors, preferences);
        } else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<XAdminModel>() {
                protected XAdminModel call() {
                    return createOnForegroundExecutor(executors, preferences);
                }
            });
        }
    }

    public XAdminModel(TaskExecutors executors, XAdminPreferences preferences) {
        super(ApplicationType.X_ADMIN, executors, preferences);
    }

    /**
     * The superclass shutdown runs first, then the disconnect runs on the foreground thread. The
     * null check skips the disconnect when no domain model exists, for example when the app never
     * connected.
     */
    protected void shutdownImpl() {
        super.shutdownImpl();
        executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            protected void run() {
                if (getDomainModel() != null) {
                    disconnectFromDomain();
                }
            }
        });
    }

    public final XAdminPreferences getPreferences() {
        // The cast relies on the constructor handing an `XAdminPreferences` to the superclass.
        return (XAdminPreferences) super.getPreferences();
    }

    /**
     * Each call returns a new factory instance.
     */
    protected DomainModelFactory<XAdminDomainModel> getDomainModelFactory() {
        return new DomainModelFactory<XAdminDomainModel>() {
            public XAdminDomainModel create(DomainForUser domain, String domainURL, Nodes nodes, boolean isFIPS)
                    throws InvocationException {

                // User id and name come from the user principal held in the authenticated domain's
                // subject.
                Subject subject = domain.getSubject();
                RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
                UUID userId = userPrincipal.getId();
                String userName = userPrincipal.getUserName();
                XSessionActionsFactory sessionActionsFactory = new XSessionActionsFactory(ApplicationType.X_ADMIN, null);
                // Casts the domain to `DomainControllerForAdmin`, so a domain of any other type
                // throws `ClassCastException` here. This model is passed in as the application
                // model control.
                return new XAdminDomainModel(getApplicationType(), (DomainControllerForAdmin) domain, nodes,
                        getExecutors(), domainURL,
                        subject, userId, userName, isFIPS, sessionActionsFactory, XAdminModel.this);
                }
        };
    }

    @Override
    protected BackgroundTask<XAdminDomainModel> connectToDomainImpl(@Nullable UserPrompter prompter) {
        // The prompter may be null. Preferences supply the root frame factory that the worker
        // receives.
        return ConnectToDomainWorker.execute(getExecutors(), getDomainModelFactory(), true, prompter, getPreferences().getRootFrameFactory());
    }

    @Override
    protected BackgroundTask<Void> disconnectFromDomainImpl() {
        // Hands the worker whatever domain model is current at call time.
        return DisconnectFromDomainWorker.execute(getExecutors(), getDomainModel());
    }
}
