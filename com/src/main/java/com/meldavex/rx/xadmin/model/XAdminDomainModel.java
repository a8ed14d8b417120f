/*
 * Domain model for the admin application, built on the primary domain model. It adds
 * admin-specific setting and status categories and builds the session instances, nodes, session
 * templates and my-sessions models. On connect it fetches the supported auth types from the admin
 * domain controller and copies them into an observable list on the foreground thread. It then runs
 * the superclass connect and creates a default `XAdminState` for the current user if the
 * repository holds none. Disconnect runs the superclass disconnect first, then empties the auth
 * type list.
 */
package com.meldavex.rx.xadmin.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.EmptyList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.NodeSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.identifiable.definition.XAdminStateElement;
import com.meldavex.rx.identifiable.definition.XAdminStateSettings;
import com.meldavex.rx.identifiable.status.NodeStatusBean;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.IApplicationModelControl;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;
import com.meldavex.rx.xmanager.model.serializer.XAdminStateSerializer;
import com.meldavex.rx.xmanager.model.session.MySessionsModel2;
import com.meldavex.rx.xmanager.model.session.XSessionActionsFactory;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstancesModel;
import com.meldavex.rx.xmanager.model.session.XSessionTemplatesModel;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.Set;
import java.util.UUID;

import javax.security.auth.Subject;

public class XAdminDomainModel extends PrimaryDomainModel{
    public static final Property<XAdminDomainModel, ObservableList<AuthSystemType>> SUPPORTED_AUTH_TYPES =
                    Property.get(XAdminDomainModel.class, ObservableList.class, "supportedAuthTypes");

    public static final Property<XAdminDomainModel, MySessionsModel2> MY_SESSIONS_MODEL2 =
                    Property.get(XAdminDomainModel.class, MySessionsModel2.class, "mySessionsModel2");
    public static final Property<XAdminDomainModel, XSessionInstancesModel> SESSION_INSTANCES_MODEL =
            Property.get(XAdminDomainModel.class, XSessionInstancesModel.class, "sessionInstancesModel");

    public static final Property<XAdminDomainModel, NodesModel> NODES_MODEL =
            Property.get(XAdminDomainModel.class, NodesModel.class, "nodesModel");

    private final DomainControllerForAdmin domain;
    /**
     * Filled on connect and cleared on disconnect, always inside foreground runnables.
     */
    protected final MutableList<AuthSystemType> supportedAuthTypes =
                    new MutableArrayList<AuthSystemType>("XAdminDomainModel.supportedAuthTypes");
    private final XSessionTemplatesModel sessionTemplatesModel;
    private final XSessionInstancesModel sessionInstancesModel;
    private final NodesModel nodesModel;
    private final MySessionsModel2 mySessionsModel2;

    public XAdminDomainModel(ApplicationType applicationType,
                             DomainControllerForAdmin domain,
                             Nodes nodes,
                             TaskExecutors executors, String domainURL,
                             Subject subject, UUID userId, String userName, boolean isFIPS,
                             XSessionActionsFactory sessionActions,
                             IApplicationModelControl applicationModelControl) {
        super(applicationType, domain, nodes, executors, null, domainURL, subject, userId, userName, isFIPS,
              sessionActions, applicationModelControl);
        this.domain = domain;
        // Extends the inherited categories with the admin-specific settings and status types
        // before any connect can happen.
        categories.add(XAdminStateSettings.class);
        categories.add(NodeSettings.class);
        categories.add(NodeStatusBean.class);
        categories.add(RxGroupSettings.class);
        categories.add(UserStatusSettings.class);
        // Construction order matters: `MySessionsModel2` takes both the templates model and the
        // instances model, so both are built before it.
        this.sessionInstancesModel = new XSessionInstancesModel(getExecutors(), getRepository(), this.sessionActions, this);
        this.nodesModel =new NodesModel(getRepository());
        this.sessionTemplatesModel = new XSessionTemplatesModel(getRepository(), this.sessionActions);
        this.mySessionsModel2 = new MySessionsModel2(this, this.sessionTemplatesModel, this.sessionInstancesModel, applicationType);
    }

    @Override
    protected void connectImpl() throws InterruptedException, RXException {
        final Set<AuthSystemType> domainAuthTypes;
        try {
            // Remote call made on the calling thread, before anything touches the foreground
            // executor. An `InvocationException` is rethrown as an `RXException` that carries the
            // controller.
            domainAuthTypes =
                            Enumerations.copyOf(getDomainControllerForAdmin().getSupportedAuthTypes(),
                                                AuthSystemType.class);
        } catch (InvocationException e) {
            throw RXException.create(e, getDomainControllerForAdmin());
        }

        // `invokeAndWait` blocks until the list is updated, so the auth types are in place before
        // `super.connectImpl` runs.
        getExecutors().getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            protected void run() {
                supportedAuthTypes.addAll(domainAuthTypes);
            }
        });

        super.connectImpl();
        // Runs only after `super.connectImpl` returns, and on the foreground thread, which
        // `createUserDefaults` checks for.
        this.getExecutors().getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            protected void run() {
                createUserDefaults();
            }
        });
    }

    /**
     * This method will create the State model for user if not created.
     */
    private void createUserDefaults() {
        // Guards the foreground-thread requirement that `connectImpl` meets by using
        // `invokeAndWait`.
        getExecutors().verifyForegroundThread();

        MutableMap<UUID, XAdminState> map = getRepository().getMutableMap(XAdminState.class);
        // A first login is inferred from an empty `XAdminState` map. If any state already exists
        // nothing is created, so each call adds at most one entry.
        boolean firstLogin = map.isEmpty();
        if (firstLogin) {

            XAdminStateElement xAdminStateElement = XAdminStateElement.create();
            // The ACL entry names the current user's principal, tying the new state settings to
            // this user.
            RxAclElement rxAclElement = RxAclElement.create(new RxUserPrincipal(getUserId()));
            XAdminStateSettings xAdminStateSettings = XAdminStateSettings.create(rxAclElement, xAdminStateElement);
            XAdminStateSerializer xAdminStateSerializer =
                            new XAdminStateSerializer(getExecutors(), getRepository(), getSubject());
            // The serializer turns the settings into a live `XAdminState`, which is stored under
            // its own id.
            XAdminState model = xAdminStateSerializer.deserialize(xAdminStateSettings);
            map.put(model.getId(), model);
        }
    }

    /**
     * The session list here is always the shared empty list. Session data is reached through
     * `getSessionInstancesModel` and `getMySessionsModel2`.
     */
    @Override
    public final ObservableList<XSessionInstance> getSessionList() {
        return EmptyList.getInstance();
    }

    /**
     * Clearing the list on disconnect keeps a later reconnect from duplicating entries. Without
     * it, two connects reporting two types each would leave four entries.
     */
    protected void disconnectImpl() {
        super.disconnectImpl();
        getExecutors().getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable() {
            protected void run() {
                supportedAuthTypes.clear();
            }
        });
    }

    public final DomainControllerForAdmin getDomainControllerForAdmin() {
        return domain;
    }

    public final XSessionInstancesModel getSessionInstancesModel() {
        return sessionInstancesModel;
    }

    public final MySessionsModel2 getMySessionsModel2() {
        return mySessionsModel2;
    }

    public final NodesModel getNodesModel() {
        return nodesModel;
    }

    public final ObservableList<AuthSystemType> getSupportedAuthTypes() {
        return supportedAuthTypes;
    }
}
