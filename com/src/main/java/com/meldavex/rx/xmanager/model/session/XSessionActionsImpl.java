/*
 * Creates, runs and tracks background tasks that act on X sessions and their clients for the
 * signed-in user. Each public action looks up a definition or a SessionStatus in the repository
 * map, builds a worker, and submits it to the background executor. Session and client workers also
 * go into two observable task sets, and leave them once their state is done. Work on a running
 * session follows one pattern: connect to the node named by the status location, fetch the
 * session, make one call, and release both handles in finally. Launch groups chain starts, and a
 * client can wait for a session start to finish before it starts.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.model.set.MutableHashSet;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.ForegroundCallable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionElement;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.client.AtLeastOneSessionDefinitionRequiredError;
import com.meldavex.rx.messages.client.NoClientCommandSpecifiedError;
import com.meldavex.rx.messages.client.RSSClientRequiresSessionWithRSSError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.launchgroup.LaunchGroupIsEmptyError;
import com.meldavex.rx.messages.session.JoiningSessionMsg;
import com.meldavex.rx.messages.session.LeavingSessionMsg;
import com.meldavex.rx.messages.session.NotRunningError;
import com.meldavex.rx.messages.session.ResettingSessionMsg;
import com.meldavex.rx.messages.session.StartingSessionTraceMsg;
import com.meldavex.rx.messages.session.StoppingSessionMsg;
import com.meldavex.rx.messages.session.StoppingSessionTraceMsg;
import com.meldavex.rx.messages.session.TakingControlOfSessionMsg;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUser;
import com.meldavex.rx.service.node.Node;
import com.meldavex.rx.service.node.XServerComponentFactoryService;
import com.meldavex.rx.service.node.authentication.NodeForUser;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.authentication.SessionHostNodeForUserCache;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PreferredKeyPairManager;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.node.xsession.SessionLocation;
import com.meldavex.rx.service.security.PkiConfig;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.IHasDefaultSession;
import com.meldavex.rx.xmanager.model.RWebTokenFactory;
import com.meldavex.rx.xmanager.model.SelectSessionPrompt;
import com.meldavex.rx.xmanager.model.client.AdditionalExtensionsRequiredPrompt;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.CommandSettings;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.domain.IDomainModelSessionEventHandler;
import com.meldavex.rx.xmanager.model.domain.IDomainModelSessionInstanceSupplier;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.hostkey.RXHostKeyVerifierFactory;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.repository.IdentifiableMap;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.repository.ModelSerializers;
import com.meldavex.rx.xmanager.model.server.XExtensionSettings;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.worker.AbstractJoinSessionWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaLocalExecWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaRExecWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaRLoginWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaRshWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaSshWorker;
import com.meldavex.rx.xmanager.worker.StartClientViaTelnetWorker;
import com.meldavex.rx.xmanager.worker.StartClientWorker;
import com.meldavex.rx.xmanager.worker.StartSessionWorker;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.security.util.KeyLength;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Its propertyChange method reacts only to the token disconnect preference. Every other method
 * builds a worker on the calling thread and hands it to the executors taken from the editor.
 */
public class XSessionActionsImpl implements XSessionActions {
    @NotNull
    private final IDomainModelSessionEventHandler domainModelSessionEventHandler;

    @NotNull
    private final IDomainModelSessionInstanceSupplier sessionInstanceSupplier;

    /**
     * The shared editor: its executors, subject, repository and serializers are cached in the
     * constructor, and it is passed to every worker it builds. The share workers also wait on its
     * synchronize().
     */
    private final AWTBeanEditor editor;
    private final TaskExecutors executors;
    private final Subject subject;
    private final ModelRepository repository;
    @NotNull
    private final ModelSerializers serializers;
    private final DomainForUser domain;
    private final Nodes nodes;
    /**
     * Passed unchanged into the session start worker and into every client worker, whatever the
     * connection type.
     */
    private final boolean fips;

    /**
     * This is not final and can change between calls, through setTokenDisconnect or a preference
     * event. It is read only when an SSH client worker is built, so a change affects later SSH
     * starts, not ones already running.
     */
    private boolean tokenDisconnect;

    /**
     * These three stay null when the six-argument constructor is used. Within this file they are
     * read only in the SSH branch of the private startClientOnSession.
     */
    private final RXHostKeyVerifierFactory hostKeyVerifierFactory;
    private final PreferredKeyPairManager preferredKeyPairManager;
    private final RWebTokenFactory rwebTokenFactory;


    /**
     * Observable sets backing getSessionTasks and getClientTasks. executeSessionTask and
     * executeClientTask add a worker when it is submitted and remove it when its state is done.
     * The string argument is a name for the set.
     */
    private final MutableHashSet<XSessionTask> sessionTasks = new MutableHashSet<>("XSessionActionsImpl.sessionTasks");
    private final MutableHashSet<XClientTask> clientTasks = new MutableHashSet<>("XSessionActionsImpl.clientTasks");

    /**
     * Maps a session id to the X server id most recently reported by a start or join worker.
     * getLastJoinedServerId exposes it as a live value keyed by instance id.
     */
    private final MutableMap<UUID,UUID> lastServerIdForInstanceId = new MutableHashMap<>();

    /**
     * Delegates with null host key verifier, key pair manager and web token factory.
     */
    public XSessionActionsImpl(AWTBeanEditor editor, DomainForUser domain, Nodes nodes, boolean fips,
                               @NotNull IDomainModelSessionEventHandler domainModelSessionEventHandler,
                               @NotNull IDomainModelSessionInstanceSupplier sessionInstanceSupplier) {
        this(editor, domain, nodes, fips, null, null, null, domainModelSessionEventHandler, sessionInstanceSupplier);

    }

    /**
     * Executors, subject, repository and serializers are read from the editor once here, so later
     * changes to the editor's own fields are not seen.
     */
    public XSessionActionsImpl(AWTBeanEditor editor, DomainForUser domain, Nodes nodes, boolean fips,
                               @Nullable RXHostKeyVerifierFactory hostKeyVerifierFactory,
                               @Nullable PreferredKeyPairManager preferredKeyPairManager,
                               @Nullable RWebTokenFactory rwebTokenFactory,
                               @NotNull IDomainModelSessionEventHandler domainModelSessionEventHandler,
                               @NotNull IDomainModelSessionInstanceSupplier sessionInstanceSupplier) {
        this.domainModelSessionEventHandler = domainModelSessionEventHandler;
        this.sessionInstanceSupplier = sessionInstanceSupplier;


        this.editor = editor;
        this.executors = editor.getExecutors();
        this.subject = editor.getSubject();
        this.repository = editor.getRepository();
        this.serializers = editor.getSerializers();
        this.domain = domain;
        this.nodes = nodes;
        this.hostKeyVerifierFactory = hostKeyVerifierFactory;
        this.preferredKeyPairManager = preferredKeyPairManager;
        this.rwebTokenFactory = rwebTokenFactory;
        this.fips = fips;
    }

    @Override
    @NotNull
    public UUID getUserId() {
        // The id comes from the user principal held in the subject captured at construction.
        return SubjectForUser.getUserPrincipal(subject).getId();
    }
    
    /**
     * The user name handed to StartSessionWorker as the owner of a new session.
     */
    private String getOwnerName(){
    	return SubjectForUser.getUserPrincipal(subject).getUserName();
    }

    @Override
    @NotNull
    public UUID getLocationId() {
        return nodes.getLocalNode().getLocationId();
    }

    @Override
    public ObservableSet<XSessionTask> getSessionTasks() {
        return sessionTasks;
    }

    @Override
    public ObservableSet<XClientTask> getClientTasks() {
        return clientTasks;
    }

    @Override
    public Value<UUID> getLastJoinedServerId(UUID instanceId) {
          // Expression.value over the map with a constant key gives a Value that follows later
          // puts for this id. Until a SERVER_ID change is recorded for the id, no entry exists.
          return Expression.value(lastServerIdForInstanceId,Expression.<UUID>constant(instanceId));
    }

    @Override
    public JoinXSessionTask start(UUID definitionId, UserPrompter prompter) {
        // A plain session start, with a NONE-type XDMCP element and the task shown.
        return start(definitionId,XDMCPConfigElement.createTypeNONE(), prompter, true);
    }

    /**
     * definitionId must name a SessionDefinition in the repository map, or the cast or a later
     * call fails. The definition, its color scheme and its keyboard map are serialized to
     * elements. A reference that does not resolve yields a null element. The elements, the new
     * instance id and the host node cache go into a StartSessionWorker, which is then submitted.
     * Two listeners then follow the worker: one records server ids, the other cleans up the cache.
     */
    private JoinXSessionTask start(UUID definitionId, XDMCPConfigElement xdmcpConfigElement, UserPrompter prompter, boolean showTask) {

        SessionDefinition definition = (SessionDefinition) repository.getMap().get(definitionId);
        XSessionElement sessionElement = serializers.serialize(definition, XSessionSettings.class).getElement();
        ColorScheme colorSchemeDef = definition.getColorDatabase().getReferent();
        final ColorSchemeElement colorSchemeElement;
        if(colorSchemeDef!=null) {
            colorSchemeElement = serializers.serialize(colorSchemeDef, ColorSchemeSettings.class).getElement();
        }
        else {
            colorSchemeElement = null;
        }
        KeyboardMap keyboardMapDef = definition.getKeyboardSettings().getKeyboardMap().getReferent();
        final KeyboardMapElement keyboardMapElement;
        if(keyboardMapDef!=null) {
            keyboardMapElement = serializers.serialize(keyboardMapDef, KeyboardMapSettings.class).getElement();
        }
        else {
            keyboardMapElement = null;
        }
        // Every FontCollectionDefinition in the repository is serialized and sent, not just those
        // linked from this session definition.
        List<FontCollectionElement> fontCollectionElements = new ArrayList<FontCollectionElement>();
        ObservableList<FontCollectionDefinition> fontCollectionDefList = repository.getList(FontCollectionDefinition.class);
        for(FontCollectionDefinition fontCollectionDef : fontCollectionDefList) {
            FontCollectionElement fontCollectionElement = serializers.serialize(fontCollectionDef,FontCollectionSettings.class).getElement();
            fontCollectionElements.add(fontCollectionElement);
        }

        // Every start gets a fresh instance id. The host node cache is keyed by it and created
        // before the worker exists, so a LOCAL_EXEC client can later look it up by the same id; a
        // start that resumed a session moves it to that session's id once done.
        final UUID instanceId = UUID.randomUUID();
        SessionHostNodeForUserCache hostNodeForUserCache = nodes.createSessionHostNodeForUserCache(instanceId);

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_StartSessionTask") + " - " + definition.getName();
        // hidden is !showTask. Each caller in this class passes showTask as true, so these start
        // workers are always created visible.
        final StartSessionWorker worker =
                new StartSessionWorker(workerName, !showTask, editor, domain, getOwnerName(),
                        nodes.getNodeForUserFactory(), nodes.getLocalNode(), instanceId,
                        sessionElement,xdmcpConfigElement,colorSchemeElement,keyboardMapElement,
                        fontCollectionElements,
                        prompter, SystemMetrics.create(), hostNodeForUserCache, fips, sessionInstanceSupplier.getSessionList());

        // The worker is submitted and added to sessionTasks before the two listeners below are
        // attached.
        executeSessionTask(worker);

        // The entry is keyed by the worker's session id, not by instanceId. A resumed session
        // therefore records its server id under that session's own id, which is the key
        // getLastJoinedServerId callers use.
        worker.addPropertyChangeListener(JoinXSessionTask.SERVER_ID.getName(),new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                lastServerIdForInstanceId.put(worker.getSessionId(),worker.getServerId());
            }
        });

        worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Cleanup of the host node cache depends on the outcome. If no repository entry
                // exists under the session id once the start task is done, the cache is deleted at
                // once. Otherwise it lives until that entry is removed.
                TaskState state = (TaskState)evt.getNewValue();
                // A resumed session keeps its own id, under which its status is listed.
                final UUID sessionId = worker.getSessionId();
                // Only a done state acts. Before that, the cache stays keyed by instanceId so a
                // LOCAL_EXEC client can find it.
                if (state.isDone()) {
                    nodes.moveSessionHostNodeForUserCache(instanceId, sessionId);
                    if (repository.getMap().get(sessionId) == null) {
                        nodes.deleteSessionHostNodeForUserCache(sessionId);
                    } else {
                        // The listener is bound to this one key and removes itself in removed, so
                        // the cache is deleted once, when the status entry for the session leaves
                        // the repository.
                        repository.getMap().addMapListener(sessionId, new MapListener<UUID, AbstractIdentifiableModel>() {

                            @Override
                            public void added(UUID key, AbstractIdentifiableModel value) {
                                //no concern
                            }

                            @Override
                            public void replaced(UUID key, AbstractIdentifiableModel newValue, AbstractIdentifiableModel oldValue) {
                                //no concern
                            }

                            @Override
                            public void removed(UUID key, AbstractIdentifiableModel value) {
                                repository.getMap().removeMapListener(sessionId, this);
                                nodes.deleteSessionHostNodeForUserCache(sessionId);
                            }
                        });

                        // Only sessions that reached the repository are reported. A start that
                        // ends with no entry has already had its cache deleted above.
                        domainModelSessionEventHandler.notifySessionStarted(sessionId, definition, prompter);

                    }
                }

            }
        });


        return worker;
    }

    /**
     * An empty group shows LaunchGroupIsEmptyError and returns null. Items are otherwise
     * serialized first, then the first is started and the rest are chained. For a group [clientA,
     * xdmcpB, clientC], A starts now, B starts when A is done and C when B is done. The returned
     * task is the first item's, which is null when startClient or startXDMCPSession returned null,
     * such as after a cancelled session prompt.
     */
    @Override
    public XSessionTask startLaunchGroup(@NotNull LaunchGroupDefinition launchGroupDefinition, UserPrompter prompter) {
        XSessionTask result = null;
        if (launchGroupDefinition.getLaunchItemReferenceList().isEmpty()) {
            prompter.prompt(new MessagePrompt(new LaunchGroupIsEmptyError()));
            return result;
        }
        List<DefinitionElement> launchableItems = new ArrayList<DefinitionElement>();

        // Every reference is resolved and serialized before anything starts. A non-launchable item
        // therefore throws before any task is created.
        for (ModelReference<AbstractIdentifiableModel> launchItemReference : launchGroupDefinition.getLaunchItemReferenceList()) {
            AbstractIdentifiableModel def = launchItemReference.getReferent();
            if(def instanceof ClientDefinition) {
                launchableItems.add(serializers.serialize(def, XClientSettings.class).getElement());
            }
            else if (def instanceof XDMCPDefinition)
            {
                launchableItems.add(serializers.serialize(def, XDMCPSettings.class).getElement());
            }
            else {
                // A reference that resolves to null also lands here, because null matches neither
                // instanceof test.
                throw new RuntimeException("launch group contained non-launchable item:"+def);
            }

        }
        if(!launchableItems.isEmpty()) {
            DefinitionElement element = launchableItems.remove(0);
            if(element instanceof XClientElement) {
                result = startClient(element.getId(),prompter);
                }
            else if (element instanceof XDMCPConfigElement){
                result = startXDMCPSession(element.getId(),prompter);
            }
            // launchableItems now holds items two onward, and the chain consumes that list from
            // its front.
            startDefinitionsUponPriorTaskSuccess(result, launchableItems, prompter);
        }
        return result;
    }


    /**
     * Walks the shared definitions list recursively, taking one element from its front each step,
     * so each element starts once. A null prior task means nothing can be waited on, so the next
     * item starts at once. Otherwise the next start waits for the prior task to report a done
     * state, as TaskState.isDone decides, and the name's success is not checked here.
     */
    private void startDefinitionsUponPriorTaskSuccess(XSessionTask task, final List<DefinitionElement> definitions, final UserPrompter prompter) {
        if(task == null) {
            // Nothing was started for the prior item, so the next one starts at once.
            if(!definitions.isEmpty()) {
                DefinitionElement element = definitions.remove(0);
                // Any element that is not a client element is treated as XDMCP. The elements come
                // only from the two serializations in startLaunchGroup.
                XSessionTask nextWorker = element instanceof XClientElement ? startClient(element.getId(),prompter) : startXDMCPSession(element.getId(),prompter);
                startDefinitionsUponPriorTaskSuccess(nextWorker,definitions,prompter);
            }
            return;
        }
        // With no items left, no listener is attached and the chain ends.
        if(!definitions.isEmpty()) {
            task.addPropertyChangeListener(BackgroundTask.STATE.getName(),new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    TaskState state = (TaskState)evt.getNewValue();
                    if (state.isDone()) {
                        // The head of the list is removed only now, inside the listener. Later
                        // items stay queued until their predecessor is done.
                        DefinitionElement element = definitions.remove(0);
                        XSessionTask nextWorker;
                        if(element instanceof XClientElement) {
                            nextWorker = startClient(element.getId(),prompter);
                        }
                        else if(element instanceof XDMCPConfigElement) {
                            nextWorker = startXDMCPSession(element.getId(),prompter);
                        }
                        else {
                            //Should never reach here.
                            throw new RuntimeException("unexpected type of definition element, can't start");
                        }
                        startDefinitionsUponPriorTaskSuccess(nextWorker,definitions,prompter);
                    }
                }
            });
        }
    }

    /**
     * The status lookup, cast and name build sit inside the try. If instanceId has no
     * SessionStatus, the RuntimeException that results is caught, and the method returns a worker
     * that fails with NotRunningError, labelled with the raw id and with a null definition id. A
     * found status with a null location also fails with NotRunningError, but when the task runs.
     */
    @Override
    public XSessionTask stop(UUID instanceId) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        XSessionTask worker;
        try {
            SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
            final SessionLocation location = status.getLocation();
            String workerName = resources.getString("LABEL_StopSessionTask") + " - " + status.getName();
            worker = new SessionWorker(workerName, editor, status.getSessionDefinition().getId(), status.getId()) {
                @Override
                protected void runImpl() throws InterruptedException, RXException {
                    setStatus(new StoppingSessionMsg());
                    if(location !=null) {
                        NodeForUser sessionNode = null;
                        SessionForUser session = null;
                        try {
                            // connect and getSession are remote calls. An InvocationException is
                            // wrapped with RXException.create together with whatever sessionNode
                            // is by then, which is still null if connect itself failed.
                            sessionNode = nodes.getNodeForUserFactory().connect(location.getNodeLocation());
                            session = sessionNode.getSession(location.getSessionId());
                            if(session==null) {
                                throw new RXException(new NotRunningError());
                            }
                            session.shutdown();
                        } catch (InvocationException e) {
                            throw RXException.create(e, sessionNode);
                        } finally {
                            // The session is released before the node it came from. Both releases
                            // run whether the shutdown succeeded, threw, or was never reached.
                            InvocationCloser.release(session);
                            InvocationCloser.release(sessionNode);
                        }
                    }
                    else {
                        throw new RXException(new NotRunningError());
                    }
                }
            };
        }
        catch(RuntimeException rte) {
            String workerName = resources.getString("LABEL_StopSessionTask") + " - " + instanceId.toString();
            worker = new SessionWorker(workerName, editor, null, instanceId) {
                @Override
                protected void runImpl() throws RXException, InterruptedException {
                    throw new RXException(new NotRunningError());
                }
            };
        }
        executeSessionTask(worker);
        return worker;
    }

    /**
     * Unlike stop, a missing status is not caught here. The lookup throws to the caller and no
     * task is created. The reset follows the same connect, fetch, call and release steps as stop.
     */
    @Override
    public XSessionTask reset(UUID instanceId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation location = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_ResetSessionTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        XSessionTask worker = new SessionWorker(workerName, editor, definitionId, instanceId) {
            @Override
            protected void runImpl() throws InterruptedException, RXException {
                setStatus(new ResettingSessionMsg());
                if(location !=null){
                    NodeForUser sessionNode = null;
                    SessionForUser session = null;
                    try {
                        sessionNode = nodes.getNodeForUserFactory().connect(location.getNodeLocation());
                        session = sessionNode.getSession(location.getSessionId());
                        if(session==null) {
                            throw new RXException(new NotRunningError());
                        }
                        session.reset();
                    } catch (InvocationException e) {
                        throw RXException.create(e, sessionNode);
                    } finally {
                        InvocationCloser.release(session);
                        InvocationCloser.release(sessionNode);
                    }
                }
                else{
                    throw new RXException(new NotRunningError());
                }
            }
        };
        executeSessionTask(worker);
        return worker;
    }

    @Override
    public boolean isSharableWithPeers() {
        // Sharing is offered only when the domain is a LocalPeerDomainForUser, the same type the
        // share workers cast to.
        return domain instanceof LocalPeerDomainForUser;
    }

    /**
     * The location is captured now, when the action is called. The worker is submitted straight to
     * the background executor, so it never appears in sessionTasks.
     */
    @Override
    public BackgroundTask<Void> shareWithPeers(UUID instanceId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_ShareSessionTask") + " - " + status.getName();
        BackgroundTask<Void> worker = new ShareSessionWithPeersWorker(workerName, executors, domain, editor, sessionLocation);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }


    /**
     * Static, so it sees only the domain, editor and location handed in. run checks the location
     * and then the domain type, shares the session id, and blocks until editor synchronization
     * completes so the domain map shows the change before the task is done.
     */
    private static class ShareSessionWithPeersWorker extends BackgroundRunnable {
        private final DomainForUser domainForUser;
        private final AWTBeanEditor editor;
        private final SessionLocation sessionLocation;

        private ShareSessionWithPeersWorker(String name, TaskExecutors executors, DomainForUser domainForUser, AWTBeanEditor editor, SessionLocation sessionLocation) {
            super(name, executors);
            this.domainForUser = domainForUser;
            this.sessionLocation = sessionLocation;
            this.editor = editor;
        }

        @Override
        protected void run() throws RXException, InterruptedException {

            // A status without a location means the session is not running, so this is checked
            // before the domain type.
            if(sessionLocation==null) {
                throw new RXException(new NotRunningError());
            }

            if(!(domainForUser instanceof LocalPeerDomainForUser)){
                throw new RXException(new RXInternalError());
            }

            LocalPeerDomainForUser localPeerDomainForUser =
                    (LocalPeerDomainForUser)domainForUser;
            localPeerDomainForUser.shareSession(sessionLocation.getSessionId());

            //ensure the change takes place in the domain map
            try {
                // get() blocks this background thread. A failure inside synchronize comes back as
                // an ExecutionException and is rethrown through RXException.throwRXException.
                editor.synchronize().get();
            } catch(ExecutionException e) {
                RXException.throwRXException(e);
            }
        }
    }


    @Override
    public BackgroundTask<Void> unshareWithPeers(UUID instanceId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_UnshareSessionTask") + " - " + status.getName();
        BackgroundTask<Void> worker = new UnshareSessionWithPeersWorker(workerName,executors, editor, domain, sessionLocation);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    /**
     * Same checks and synchronization wait as ShareSessionWithPeersWorker, calling unshareSession
     * instead.
     */
    private static class UnshareSessionWithPeersWorker extends BackgroundRunnable {
        private final AWTBeanEditor editor;
        private final DomainForUser domainForUser;
        private final SessionLocation sessionLocation;

        private UnshareSessionWithPeersWorker(String name, TaskExecutors executors, AWTBeanEditor editor, DomainForUser domainForUser, SessionLocation sessionLocation) {
            super(name, executors);
            this.editor = editor;
            this.domainForUser = domainForUser;
            this.sessionLocation = sessionLocation;
        }

        @Override
        protected void run() throws RXException, InterruptedException {

            if(sessionLocation==null) {
                throw new RXException(new NotRunningError());
            }

            if(!(domainForUser instanceof LocalPeerDomainForUser)){
                throw new RXException(new RXInternalError());
            }

            LocalPeerDomainForUser localPeerDomainForUser =
                    (LocalPeerDomainForUser)domainForUser;
            localPeerDomainForUser.unshareSession(sessionLocation.getSessionId());

            //ensure the change takes place in the domain map
            try {
                editor.synchronize().get();
            } catch(ExecutionException e) {
                RXException.throwRXException(e);
            }
        }
    }

    @Override
    public JoinXSessionTask join(UUID instanceId, final boolean takeControl, boolean showTask) {
        // The status must exist: its location, name and definition id are all read before the
        // worker is built.
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_JoinSessionTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        JoinXSessionTask worker =
                new JoinSessionWorker(workerName,!showTask,editor,definitionId,
                        instanceId,sessionLocation, nodes.getNodeForUserFactory(),
                        nodes.getLocalNode(), takeControl);

        executeSessionTask(worker);
        // Unlike start, the entry is keyed by getSessionInstanceId, which here is the instanceId
        // passed to join.
        worker.addPropertyChangeListener(JoinXSessionTask.SERVER_ID.getName(),new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                lastServerIdForInstanceId.put(worker.getSessionInstanceId(),worker.getServerId());
            }
        });




        return worker;
    }
    /**
     * Joins a running session from the local node. It starts a component factory service for the
     * session, joins with it, and records the returned server id. When takeControl is set, it also
     * makes that server the controlling one.
     */
    static private class JoinSessionWorker extends AbstractJoinSessionWorker {
        private final SessionLocation sessionLocation;
        private final NodeForUserFactory nodeFactory;
        private final Node localNode;
        private final boolean takeControl;


        private JoinSessionWorker(String name, boolean hidden, AWTBeanEditor editor,
                                  UUID definitionId, UUID instanceId, SessionLocation sessionLocation,
                                  NodeForUserFactory nodeFactory, Node localNode, boolean takeControl) {
            super(name,hidden,editor,definitionId,instanceId);
            this.sessionLocation = sessionLocation;
            this.nodeFactory = nodeFactory;
            this.localNode = localNode;
            this.takeControl = takeControl;
        }

        @Override
        protected void runImpl() throws InterruptedException, RXException {
            setStatus(new JoiningSessionMsg());
            if(sessionLocation==null) {
                throw new RXException(new NotRunningError());
            }
            NodeForUser sessionNode = null;
            SessionForUser session = null;
            XServerComponentFactoryService componentFactoryService = null;
            try {
                // sessionNode stays null if connect throws, and it is null that RXException.create
                // then receives.
                sessionNode = nodeFactory.connect(sessionLocation.getNodeLocation());
                session = sessionNode.getSession(sessionLocation.getSessionId());
                if(session==null) {
                    throw new RXException(new NotRunningError());
                }

                componentFactoryService =
                         XServerComponentFactoryService.start(session,localNode);

                // The id returned by join is published through setServerId, which the listener in
                // join turns into a lastServerIdForInstanceId entry.
                UUID serverId = session.join(componentFactoryService);
                setServerId(serverId);
                if(takeControl) {
                    // Taking control uses the id just returned, so it always names the server this
                    // join created.
                    session.changeControllingXServer(serverId);
                }
            } catch (InvocationException e) {
                throw RXException.create(e, sessionNode);
            }
            finally {

                // The factory service is shut down in finally, whether the join succeeded or
                // failed. It is needed only for the length of the join call.
                if (componentFactoryService != null) {
                    componentFactoryService.shutdown();
                }
                InvocationCloser.release(session);
                InvocationCloser.release(sessionNode);
            }
        }
    }

    @Override
    public XSessionTask leave(UUID instanceId, final UUID serverId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_LeaveSessionTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        XSessionTask worker = new SessionWorker(workerName, editor, definitionId, instanceId) {
            @Override
            protected boolean isEditorSynchronizeCritical() {
                return false;
            }

            @Override
            protected void runImpl() throws InterruptedException, RXException {
                setStatus(new LeavingSessionMsg());

                // Both a location and a server id are needed. A null serverId fails with
                // NotRunningError just as a stopped session does.
                if(sessionLocation !=null && serverId!=null ) {
                    NodeForUser sessionNode = null;
                    SessionForUser session = null;
                    try {
                        sessionNode = nodes.getNodeForUserFactory().connect(sessionLocation.getNodeLocation());
                        session = sessionNode.getSession(sessionLocation.getSessionId());
                        if(session==null) {
                            throw new RXException(new NotRunningError());
                        }
                        session.leave(serverId);
                    } catch (InvocationException e) {
                        throw RXException.create(e, sessionNode);
                    } finally {
                        InvocationCloser.release(session);
                        InvocationCloser.release(sessionNode);
                    }
                }
                else{
                    throw new RXException(new NotRunningError());
                }
            }
        };
        executeSessionTask(worker);
        return worker;
    }

    @Nullable
    @Override
    public XSessionTask grabFocus(UUID instanceId, final UUID serverId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_TakeControlOfSessionTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        XSessionTask worker = new SessionWorker(workerName, editor,definitionId, instanceId) {
            @Override
            protected void runImpl() throws InterruptedException, RXException {
                setStatus(new TakingControlOfSessionMsg());

                if(sessionLocation !=null && serverId!=null) {
                    NodeForUser sessionNode = null;
                    SessionForUser session = null;
                    try {
                        sessionNode = nodes.getNodeForUserFactory().connect(sessionLocation.getNodeLocation());
                        session = sessionNode.getSession(sessionLocation.getSessionId());
                        if(session==null) {
                            throw new RXException(new NotRunningError());
                        }
                        session.changeControllingXServer(serverId);
                    } catch (InvocationException e) {
                        throw RXException.create(e, sessionNode);
                    } finally {
                        InvocationCloser.release(session);
                        InvocationCloser.release(sessionNode);
                    }
                }
                else{
                    throw new RXException(new NotRunningError());
                }
            }
        };
        executeSessionTask(worker);
        return worker;
    }

    @Override
    public XSessionTask startTrace(UUID instanceId, String file) {
        // The status must exist. The file argument is passed unchanged to the remote session's
        // startTrace.
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_StartSessionTraceTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        XSessionTask worker = new StartTraceWorker(workerName,definitionId, instanceId, sessionLocation, file);
        executeSessionTask(worker);
        return worker;
    }

    /**
     * An inner class because it uses the outer instance's nodes and editor. The trace workers are
     * the only SessionWorker subclasses here that also implement XSessionTraceTask.
     */
    private class StartTraceWorker extends SessionWorker implements XSessionTraceTask {

        private final SessionLocation sessionLocation;
        private final String file;

        private StartTraceWorker(String workerName,UUID definitionId, UUID instanceId, SessionLocation sessionLocation, String file) {
            super(workerName,editor,definitionId,instanceId);
            this.sessionLocation = sessionLocation;
            this.file = file;
        }

        @Override
        protected void runImpl() throws InterruptedException, RXException {
            setStatus(new StartingSessionTraceMsg());
            if(sessionLocation ==null) {
                throw new RXException(new NotRunningError());
            }
            NodeForUser sessionNode = null;
            SessionForUser session = null;
            try {
                sessionNode = nodes.getNodeForUserFactory().connect(sessionLocation.getNodeLocation());
                session = sessionNode.getSession(sessionLocation.getSessionId());
                if(session==null) {
                    throw new RXException(new NotRunningError());
                }

                session.startTrace(file);

            } catch (InvocationException e) {
                throw RXException.create(e, sessionNode);
            } finally {
                InvocationCloser.release(session);
                InvocationCloser.release(sessionNode);
            }
        }
    }


    @Override
    public XSessionTask stopTrace(UUID instanceId) {
        SessionStatus status = (SessionStatus)repository.getMap().get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_StopSessionTraceTask") + " - " + status.getName();
        UUID definitionId = status.getSessionDefinition().getId();
        XSessionTask worker = new StopTraceWorker(workerName,definitionId, instanceId, sessionLocation);
        executeSessionTask(worker);
        return worker;
    }

    private class StopTraceWorker extends SessionWorker implements XSessionTraceTask {

        private final SessionLocation sessionLocation;

        private StopTraceWorker(String workerName, UUID definitionId, UUID instanceId, SessionLocation sessionLocation) {
            super(workerName,editor,definitionId,instanceId);
            this.sessionLocation = sessionLocation;
        }

        @Override
        protected void runImpl() throws InterruptedException, RXException {
            setStatus(new StoppingSessionTraceMsg());
            if(sessionLocation ==null) {
                throw new RXException(new NotRunningError());
            }
            NodeForUser sessionNode = null;
            SessionForUser session = null;
            try {
                sessionNode = nodes.getNodeForUserFactory().connect(sessionLocation.getNodeLocation());
                session = sessionNode.getSession(sessionLocation.getSessionId());
                if(session==null) {
                    throw new RXException(new NotRunningError());
                }

                session.stopTrace();
            } catch (InvocationException e) {
                throw RXException.create(e, sessionNode);
            } finally {
                InvocationCloser.release(session);
                InvocationCloser.release(sessionNode);
            }
        }
    }


    @Override
    public BackgroundTask<Void> logState(UUID instanceId) {
        // Uses the typed SessionStatus map, so no cast is needed. The worker is a plain
        // BackgroundRunnable, submitted directly and not tracked in sessionTasks.
        SessionStatus status = repository.getMap(SessionStatus.class).get(instanceId);
        final SessionLocation sessionLocation = status.getLocation();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_LogSessionStateTask") + " - " + status.getName();
        BackgroundTask<Void> worker = new BackgroundRunnable(workerName, executors){
            @Override
            protected void run() throws RXException, InterruptedException {
                if(sessionLocation ==null) {
                    throw new RXException(new NotRunningError());
                }
                NodeForUser sessionNode = null;
                SessionForUser session = null;
                try {
                    sessionNode = nodes.getNodeForUserFactory().connect(sessionLocation.getNodeLocation());
                    session = sessionNode.getSession(sessionLocation.getSessionId());
                    if(session==null) {
                        throw new RXException(new NotRunningError());
                    }
                    session.logState();
                } catch (InvocationException e) {
                    throw RXException.create(e, sessionNode);
                } finally {
                    InvocationCloser.release(session);
                    InvocationCloser.release(sessionNode);
                }
            }
        };
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    /**
     * Returns null in two cases: when no session definitions exist, after showing
     * AtLeastOneSessionDefinitionRequiredError, or when the selection prompt ends with anything
     * but OK. If the user ticks remember, the chosen reference becomes the default session of the
     * client or XDMCP definition passed in.
     */
    private SessionDefinition promptForSession(IHasDefaultSession definition, UserPrompter prompter){

        SessionDefinition sessionDefinition = null;

        SelectSessionPrompt prompt = new SelectSessionPrompt(repository);
        if (prompt.getSessionDefinitionRefList().size()==0) {
            prompter.prompt(new MessagePrompt(new AtLeastOneSessionDefinitionRequiredError()));
        }
        else {
            PromptResult result = prompter.prompt(prompt);
            
            if(result == PromptResult.OK) {
                if (prompt.isRememberChoice()) {
                    definition.setDefaultSession(prompt.getChosenSession());
                }

                sessionDefinition = prompt.getChosenSession().getReferent();
            }
        }
        return sessionDefinition;
    }

    @Override
    public XSessionTask startXDMCPSession(UUID xdmcpDefinitionID, UserPrompter prompter){
        // xdmcpDefinitionID must name an XDMCPDefinition. A default session that is nil,
        // unresolved or deleted leads to the selection prompt, and a null result from the prompt
        // aborts with null.
        XDMCPDefinition xdmcpDefinition = (XDMCPDefinition)repository.getMap().get(xdmcpDefinitionID);
        SessionDefinition sessionDefinition = xdmcpDefinition.getDefaultSession().getReferent();
        if (xdmcpDefinition.getDefaultSession().isNilId() || sessionDefinition == null || sessionDefinition.isDeleted()) {
            sessionDefinition = promptForSession(xdmcpDefinition, prompter);
            if (sessionDefinition == null) {
                return null;
            }
        }

        XDMCPSettings serialized = serializers.serialize(xdmcpDefinition, XDMCPSettings.class);
        // The assert is checked only when assertions are enabled. Otherwise a null result fails at
        // getElement.
        assert serialized != null;
        XDMCPConfigElement clientElement = serialized.getElement();
        return start(sessionDefinition.getId(), clientElement, prompter, true);
    }

    @Override
    public XSessionTask startXDMCPSessionWithSessionDefinition(UUID xdmcpDefinitionID, SessionDefinition sessionDefinition, UserPrompter prompter) {
        XDMCPDefinition xdmcpDefinition = (XDMCPDefinition)repository.getMap().get(xdmcpDefinitionID);

        XDMCPSettings serialized = serializers.serialize(xdmcpDefinition, XDMCPSettings.class);
        assert serialized != null;
        XDMCPConfigElement clientElement = serialized.getElement();
        return start(sessionDefinition.getId(), clientElement, prompter, true);
    }
    @Override
    public XClientTask startClient(UUID clientDefinitionId, UserPrompter prompter) {
        // Order of checks: a command must exist, then a session definition is chosen, then the
        // LOCAL_EXEC persistence rule, then the GNOME extensions prompt, and last the reuse of a
        // running session. Each failed check returns null, after a message where one applies.
        ClientDefinition clientDefinition = (ClientDefinition)repository.getMap().get(clientDefinitionId);
        SessionDefinition sessionDefinition = clientDefinition.getDefaultSession().getReferent();
        UUID sessionInstanceId = null;

        String lastCommand = "";
        // Only the last command in the list is examined, both for emptiness and for the GNOME
        // test.
        MutableList<CommandSettings> commands = clientDefinition.getCommandList().getCommands();
        if (commands.size() > 0) {
            CommandSettings commandSettings = commands.get(commands.size() - 1);
            lastCommand = commandSettings.getCommand();
        }

        if (lastCommand.length() == 0) {
            prompter.prompt(new MessagePrompt(new NoClientCommandSpecifiedError(clientDefinition.getName())));
            return null;
        }

        if (clientDefinition.getDefaultSession().isNilId() || sessionDefinition == null || sessionDefinition.isDeleted()) {
            sessionDefinition = promptForSession(clientDefinition, prompter);
            if (sessionDefinition == null)
                return null;
        }

        // A LOCAL_EXEC client needs a session whose persistence is not NONE. This is checked after
        // the session has been chosen, so a prompted choice is checked as well.
        if (clientDefinition.getConnectionType() == ConnectionType.LOCAL_EXEC) {
            if (sessionDefinition.getSessionPersistence() == SessionPersistenceType.NONE) {
                prompter.prompt(new MessagePrompt(new RSSClientRequiresSessionWithRSSError()));
                return null;
            }
        }

        // CLOSED aborts. OK swaps in a new session definition with all the extensions enabled. Any
        // other result turns off this prompt for the client.
        if (shouldPromptForExtensionsRequired(lastCommand, clientDefinition, sessionDefinition)) {
            PromptResult result = prompter.prompt(new AdditionalExtensionsRequiredPrompt());
            if (result == PromptResult.CLOSED) {
                return null;
            } else if (result == PromptResult.OK) {
                // The clone is stored in the repository and made the client's default. The next
                // start of this client then finds every tested extension enabled and does not
                // prompt.
                sessionDefinition = createCloneWithModernExtensionsEnabled(sessionDefinition);
                repository.getMutableMap(SessionDefinition.class).put(sessionDefinition.getId(), sessionDefinition);
                clientDefinition.setDefaultSession(new NamedReference<SessionDefinition>(sessionDefinition));
            } else {
                // If declined, do not prompt again for this client.
                clientDefinition.setPromptExtensionsRequired(false);
            }
        }

        if(!clientDefinition.isStartNewSession()) {
            // Collects every running status whose definition id matches the chosen session
            // definition.
            List<SessionStatus> candidates = new ArrayList<SessionStatus>();
            for (SessionStatus status : repository.getMap(SessionStatus.class).values()) {
                if (status.getSessionDefinition().getId().equals(sessionDefinition.getId())) {
                    candidates.add(status);
                }
            }
            // Sorts by start time, ascending. For start times 100, 250 and 175 the order becomes
            // 100, 175, 250, and the status started at 250 is reused. Equal times compare as 0,
            // and Collections.sort keeps their order.
            Collections.sort(candidates, new Comparator<SessionStatus>() {
                                @Override
                                public int compare(SessionStatus o1, SessionStatus o2) {
                                    if (o1.getStartTime() < o2.getStartTime()) {
                                        return -1;
                                    } else if (o1.getStartTime() > o2.getStartTime()) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
            sessionInstanceId = candidates.isEmpty() ? null : candidates.get(candidates.size() - 1).getId();
        }
        // No reuse happens when isStartNewSession is true or nothing matches, so a new session is
        // started with the client. A reused session gets the client on screen 0.
        if(sessionInstanceId == null){
            return startClientWithSessionDefinition(clientDefinition, sessionDefinition, prompter);
        }
        else {
            return startClientOnSession(clientDefinition.getId(), sessionInstanceId,0, prompter);
        }
    }

    /**
     * Determines whether we should prompt the user to enable additional extensions, based on:
     *
     * - The last client command launches gnome-session
     * - dbus launched from that gnome-session command
     * - Not all modern extensions are enabled
     * - Prompt preference set to true
     */
    private boolean shouldPromptForExtensionsRequired(String lastCommand, ClientDefinition clientDefinition, SessionDefinition sessionDefinition) {
        // The client's prompt flag is checked first, so a client that has declined once skips the
        // command and extension checks.
        return clientDefinition.isPromptExtensionsRequired() && isGnome3Launch(lastCommand) && !areAllModernExtensionsEnabled(sessionDefinition.getExtensionSettings());
    }

    private boolean isGnome3Launch(String command) {
        // A plain substring test. "dbus-run-session gnome-session" and "dbus-launch gnome-session"
        // both match, but "gnome-session" on its own does not.
        return command.contains("gnome-session") && (command.contains("dbus-run-session") || command.contains("dbus-launch"));
    }

    private boolean areAllModernExtensionsEnabled(XExtensionSettings settings) {
        // Checks fourteen extensions. GLX must also have direct rendering forced, so a setting
        // with GLX enabled but not forced still leads to the prompt.
        return settings.getGlxExtension().isEnabled() && settings.getGlxExtension().isDirectRenderingForced()
                && settings.getRenderExtension().isEnabled()
                && settings.getCompositeExtension().isEnabled()
                && settings.getRandRExtension().isEnabled()
                && settings.getDamageExtension().isEnabled()
                && settings.getXinputExtension().isEnabled()
                && settings.getXkeyboardExtension().isEnabled()
                && settings.getShapeExtension().isEnabled()
                && settings.getSyncExtension().isEnabled()
                && settings.getBigRequestsExtension().isEnabled()
                && settings.getFixesExtension().isEnabled()
                && settings.getBigFontExtension().isEnabled()
                && settings.getGenericEventExtension().isEnabled()
                && settings.getXtestExtension().isEnabled();
    }

    /**
     * Creates a clone of the specified session and enables all modern extensions
     */
    @NotNull
    private SessionDefinition createCloneWithModernExtensionsEnabled(SessionDefinition sessionDefinition) {
        // Works on the serialized settings. It gives them a new random id, sets the same fourteen
        // extensions and forced GLX direct rendering that areAllModernExtensionsEnabled tests,
        // adds a new ACL, and deserializes the result into a new SessionDefinition.
        XSessionSettings serializedClone = serializers.serialize(sessionDefinition, XSessionSettings.class);
        serializedClone.setId(UUID.randomUUID()); // New id for clone
        XSessionElement element = serializedClone.getElement();
        element.getGLXExtension().setEnabled(true);
        element.getGLXExtension().setDirectRenderingForced(true);
        element.getRenderExtension().setEnabled(true);
        element.getCompositeExtension().setEnabled(true);
        element.getRandRExtension().setEnabled(true);
        element.getDamageExtension().setEnabled(true);
        element.getXInputExtension().setEnabled(true);
        element.getXKeyboardExtension().setEnabled(true);
        element.getShapeExtension().setEnabled(true);
        element.getSyncExtension().setEnabled(true);
        element.getBigRequestsExtension().setEnabled(true);
        element.getXFixesExtension().setEnabled(true);
        element.getBigFontExtension().setEnabled(true);
        element.getXGenericEventExtension().setEnabled(true);
        element.getXTestExtension().setEnabled(true);

        // Create new ACL to set ownership
        RxUserPrincipal principal = SubjectForUser.getUserPrincipal(subject);
        RxAclElement acl;
        // Administrators get an ACL that also covers the admin group
        if (subject.getPrincipals(RxGroupPrincipal.class).contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL)) {
            acl = RxAclElement.createAdminRW(principal);
        } else {
            acl = RxAclElement.create(principal);
        }
        serializedClone.setAcl(acl);

        SessionDefinition clone = (SessionDefinition) serializers.deserialize(serializedClone);
        // Appends " 1" to the source name. "Desktop" becomes "Desktop 1", and cloning "Desktop 1"
        // gives "Desktop 1 1".
        clone.setName(sessionDefinition.getName() + " 1");
        return clone;
    }

    @Override
    public XClientTask startClientWithSessionDefinition(@NotNull ClientDefinition clientDefinition, @NotNull SessionDefinition sessionDefinition, @NotNull UserPrompter prompter) {
        // A new session is always started here, with no search for a running one. Its task goes
        // into sessionTasks, while the wrapper below goes into clientTasks.
        final XSessionTask startSessionTask = start(sessionDefinition.getId(), XDMCPConfigElement.createTypeNONE(),prompter, true);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_StartClientTask") + " - " + clientDefinition.getName();
        XClientSettings serialized = serializers.serialize(clientDefinition, XClientSettings.class);
        assert serialized != null;
        XClientElement clientElement = serialized.getElement();
        XClientTask startClientTask =
                new StartClientAfterSessionStart(workerName, editor, sessionDefinition.getId(), startSessionTask,
                        clientElement, prompter);
        executeClientTask(startClientTask);
            return startClientTask;
    }

    /**
     * A client task that waits for a session start. It mirrors the start task's progress messages,
     * waits for that task, starts the client on the foreground executor, forwards the client's
     * messages too, and finishes only when the client task does.
     */
    private class StartClientAfterSessionStart extends SessionWorker implements XClientTask {
        private final XSessionTask sessionStartTask;
        private final XClientElement clientDefinition;
        /**
         * Generated at construction, so getClientInstanceId is known before the client exists. The
         * same id is later passed to the real client start.
         */
        private final UUID clientInstanceId;
        private final UserPrompter prompter;


        private StartClientAfterSessionStart(String name, AWTBeanEditor editor, UUID sessionDefinitionId,
                                             XSessionTask sessionStartTask,XClientElement clientDefinition,
                                             UserPrompter prompter) {
            // The session instance id is read from the start task when this object is built,
            // before the start has run.
            super(name, true, editor, sessionDefinitionId, sessionStartTask.getSessionInstanceId());
            this.sessionStartTask = sessionStartTask;
            this.clientDefinition = clientDefinition;
            this.clientInstanceId = UUID.randomUUID();
            this.prompter = prompter;
        }

        @Override
        public UUID getClientDefinitionId() {
            return clientDefinition.getId();
        }

        @Override
        public UUID getClientInstanceId() {
            return clientInstanceId;
        }

        @Override
        protected void runImpl() throws RXException, InterruptedException {


            // Only additions are forwarded. Replacements and removals in the source queues do not
            // change this task's messages.
            QueueListener<RXMsg> progressListener = new QueueListener<RXMsg>(){
                @Override
                public void added(RXMsg elementAdded) {
                    addProgressMessage(elementAdded);
                }

                @Override
                public void replaced(List<RXMsg> elementsAdded, List<RXMsg> elementsRemoved) {
                    //no concern
                }

                @Override
                public void removed(RXMsg elementRemoved) {
                    //not concerned
                }
            };
            // The copy of existing messages and the subscription run in one foreground runnable,
            // so no foreground step falls between copying and listening.
            getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                @Override
                protected void run() {
                    for(RXMsg msg: sessionStartTask.getProgressMessages()) {
                        addProgressMessage(msg);
                    }
                    sessionStartTask.getProgressMessages().addQueueListener(progressListener);
                }
            });
            // Blocks this background thread until the session start task is done.
            sessionStartTask.await();
            // invokeAndWait runs the client start on the foreground executor and hands its task
            // back to this background thread.
            XClientTask clientStartTask = getForegroundExecutor().invokeAndWait(new ForegroundCallable<XClientTask>() {
                @Override
                protected XClientTask call() throws RXException {
                    // The pre-generated clientInstanceId is reused, so getClientInstanceId matches
                    // the id of the client actually started. The client always goes to screen 0,
                    // and its progress is forwarded into this task too. It goes to the session the
                    // start runs in, which is a resumed session's own id.
                    XClientTask task = startClientOnSession(clientDefinition,clientInstanceId,((StartSessionWorker)sessionStartTask).getSessionId(),0, prompter, true);
                    task.getProgressMessages().addQueueListener(progressListener);
                    return task;
                }
            });
            // Blocking here keeps this task running until the client task it launched is done.
            clientStartTask.await();
        }
    }

    @Override
    public XClientTask startClientOnSession(UUID clientDefinitionId, UUID sessionInstanceId, int screenNumber, UserPrompter prompter) {
        // clientDefinitionId must name a ClientDefinition. It is serialized and started with a
        // fresh client instance id.
        ClientDefinition clientDefinition = (ClientDefinition)repository.getMap().get(clientDefinitionId);
        XClientElement element = serializers.serialize(clientDefinition, XClientSettings.class).getElement();
        return startClientOnSession(element,sessionInstanceId, screenNumber, prompter);
    }

    @Override
    public XClientTask startClientOnSession(XClientElement clientDefinition, UUID sessionInstanceId, int screenNumber, UserPrompter prompter) {

        // A new random client instance id, with the task shown.
        return startClientOnSession(clientDefinition,UUID.randomUUID(),sessionInstanceId, screenNumber, prompter, true);

    }

    @Override
    public void setTokenDisconnect(boolean tokenDisconnect) {
        this.tokenDisconnect = tokenDisconnect;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals(BasicPreferences.TOKEN_DISCONNECT.getName())) {
            // The new value is read through toString and Boolean.valueOf, so "true" in any letter
            // case gives true and any other text gives false.
            this.tokenDisconnect = Boolean.valueOf(evt.getNewValue().toString());
        }
    }

    private XClientTask startClientOnSession(XClientElement clientDefinition, UUID clientInstanceId, UUID sessionInstanceId, int screenNumber, UserPrompter prompter, boolean showTask) {
        // sessionInstanceId must name a SessionStatus, and the client's host type reference must
        // resolve in the HostType map. The charset is "UTF-7" when the session is not in single
        // window mode, and the session's remote window manager locale when it is.
        SessionStatus status = repository.getMap(SessionStatus.class).get(sessionInstanceId);
        SessionLocation sessionLocation = status.getLocation();
        SessionDefinition sessionDefinition = status.getSessionDefinition();
        boolean userAuth = sessionDefinition.getNetworkSecuritySettings().isUserAuthEnabled();
        boolean rwm = !sessionDefinition.isSingleWindowMode();
        String charset = rwm?"UTF-7":sessionDefinition.getRemoteWindowManagerLocale();
        HostType hostTypeModel = repository.getMap(HostType.class).get(clientDefinition.getHostTypeRef().getId());
        HostTypeElement hostType = serializers.serialize(hostTypeModel, HostTypeSettings.class).getElement();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_StartClientTask") + " - " + clientDefinition.getName();
        StartClientWorker worker;
        // Every branch gets the same session, location, screen, prompter, client element, ids,
        // host type, charset and user-auth flag. SSH and LOCAL_EXEC add their own inputs, and any
        // other connection type throws IllegalArgumentException.
        switch (clientDefinition.getConnectionType()){
            case TELNET:
                worker = new StartClientViaTelnetWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId,sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(),clientDefinition,clientInstanceId, hostType, charset, userAuth, fips );
                break;
            case RLOGIN:
                worker = new StartClientViaRLoginWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId,sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(),clientDefinition,clientInstanceId, hostType, charset, userAuth, fips);
                break;
            case REXEC:
                worker = new StartClientViaRExecWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId,sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(),clientDefinition,clientInstanceId, hostType, charset, userAuth, fips);
                break;
            case RSH:
                worker = new StartClientViaRshWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId,sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(),clientDefinition,clientInstanceId, hostType, charset, userAuth, fips);
                break;
            case SSH:
                List<UserKeyPair> userKeyPairs = new ArrayList<UserKeyPair>();
                for (UserKeyPair userKeyPair : repository.getMap(UserKeyPair.class).values()) {
                    // In FIPS mode, as RXSecurity.isFipsMode reports it rather than the fips
                    // field, key pairs whose public key is not FIPS-approved are left out of the
                    // SSH key list.
                    if(RXSecurity.isFipsMode() && !KeyLength.isFIPSApproved(userKeyPair.getPublicKey())) {
                        continue;
                    }
                    userKeyPairs.add(userKeyPair);
                }
                // PKI settings come from the default domain definition. A PkiConfig is built only
                // when a public key is set, and null is passed otherwise.
                DomainDefinition domainDefinition = repository.getMap(DomainDefinition.class).get(DomainElement.DEFAULT_UUID);
                PkiConfig pkiConfig = (domainDefinition.getPkiSettings().getPublicKey() != null) ? new PkiConfig(domainDefinition.getPkiSettings().getHost(),
                        domainDefinition.getPkiSettings().getPublicKey()): null;

                worker = new StartClientViaSshWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId, sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(), clientDefinition, clientInstanceId, hostType, charset, userAuth,
                        hostKeyVerifierFactory.create(prompter), userKeyPairs, preferredKeyPairManager, domain, pkiConfig, rwebTokenFactory, clientDefinition.getSshConfig().getSocksProxyRef(),fips, tokenDisconnect, sessionDefinition.getLogSettings().isLogSshDebugOutput());
                break;
            case LOCAL_EXEC:
                SessionHostNodeForUserCache hostNodeForUserCache =
                        nodes.getSessionHostNodeForUserCache(sessionInstanceId);
                worker = new StartClientViaLocalExecWorker(workerName, !showTask, editor, sessionDefinition.getId(), sessionInstanceId,sessionLocation,screenNumber,prompter,
                        nodes.getNodeForUserFactory(), clientDefinition,clientInstanceId, hostType, charset, userAuth, hostNodeForUserCache, fips);
                break;
            default: throw new IllegalArgumentException("Unsupported connection type: " + clientDefinition.getConnectionType());
        }
        executeClientTask(worker);
        // Submits and tracks the task first, then ties its cancellation to the session's status
        // entry.
        cancelClientTaskIfSessionStateChanges(worker,status);
        return worker;
    }

    /**
     * Cancels the client task if the session's status entry leaves the repository, or if the
     * status reports any STATE change at all, not only a stop. Both listeners are detached once
     * the task reports a done state.
     */
    private void cancelClientTaskIfSessionStateChanges(XClientTask task, SessionStatus status) {
        final IdentifiableMap<SessionStatus> statusMap = repository.getMap(SessionStatus.class);
        final MapListener<UUID,SessionStatus> statusMapListener = new MapListener<UUID, SessionStatus>() {
            @Override
            public void added(UUID key, SessionStatus value) {
                //ignored
            }

            @Override
            public void replaced(UUID key, SessionStatus newValue, SessionStatus oldValue) {
                //ignored
            }

            @Override
            public void removed(UUID key, SessionStatus value) {
                    task.cancel();
            }
        };
        // Keyed to this status id, so removals of other sessions do not affect the task.
        statusMap.addMapListener(status.getId(),statusMapListener);

        final PropertyChangeListener instanceStateListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                task.cancel();
            }
        };
        status.addPropertyChangeListener(SessionStatus.STATE.getName(),instanceStateListener);

        task.addPropertyChangeListener(SessionStatus.STATE.getName(),new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                TaskState state = (TaskState)pce.getNewValue();
                if(state.isDone()){
                    // Detaching here stops the status and the map from keeping a finished task's
                    // listeners.
                    statusMap.removeMapListener(status.getId(),statusMapListener);
                    status.removePropertyChangeListener(SessionStatus.STATE.getName(),instanceStateListener);
                }
            }
        });
    }

    /**
     * Submits the worker, then adds it to sessionTasks, and drops it from the set when its state
     * is done.
     */
    private void executeSessionTask(final XSessionTask worker) {
        executors.getBackgroundExecutor().execute(worker);
        sessionTasks.add(worker);
        worker.addPropertyChangeListener(BackgroundTask.STATE.getName(),new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                TaskState state = (TaskState)event.getNewValue();
                if (state.isDone()) {
                    sessionTasks.remove(worker);
                }
            }
        });
    }




    /**
     * Same as executeSessionTask, using clientTasks. The client task is added after it has been
     * submitted.
     */
    private void executeClientTask(final XClientTask worker) {
        executors.getBackgroundExecutor().execute(worker);
        clientTasks.add(worker);
        worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                TaskState state = (TaskState)event.getNewValue();
                if (state.isDone()) {
                    clientTasks.remove(worker);
                }
            }
        });
    }
}
