/*
 * Starts an X session from a session definition as a background worker. runImpl first checks the
 * definition, its color scheme, its keyboard map and the instance limit, and prompts for any XDMCP
 * address that is missing. It then connects to a node chosen by the persistence type and the kind
 * of domain, and asks that node for the session. A session with the requested id is new: it is
 * started and joined through a local owner server component. A session with any other id is joined
 * as a resume and recorded in resumedSessionId, which getSessionId reports. Local components and
 * remote references are shut down or released in a finally block whether the start succeeds or
 * fails.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.messages.session.ColorSchemeMissingError;
import com.meldavex.rx.messages.session.KeyboardMapMissingError;
import com.meldavex.rx.messages.session.SessionPersistenceError;
import com.meldavex.rx.messages.session.StartingSessionMsg;
import com.meldavex.rx.messages.validation.ColorSchemePermissionsError;
import com.meldavex.rx.messages.validation.KeyboardMapPermissionsError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.authentication.DomainControllerForUser;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.LocalPeerDomainForUser;
import com.meldavex.rx.service.node.LocalNode;
import com.meldavex.rx.service.node.XServerComponentFactoryForOwnerService;
import com.meldavex.rx.service.node.XServerComponentFactoryService;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.authentication.HostNodeForUser;
import com.meldavex.rx.service.node.authentication.HostNodeForUserFactory;
import com.meldavex.rx.service.node.authentication.NodeForUser;
import com.meldavex.rx.service.node.authentication.NodeForUserFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.util.DefinitionValidator;
import com.meldavex.rx.util.StringUtils;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.client.XDMCPBroadcastAddressPrompt;
import com.meldavex.rx.xmanager.model.client.XDMCPHostAddressPrompt;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.session.TraceSessionPrompt;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.security.SecurityCleaner;

import java.util.List;
import java.util.UUID;

public class StartSessionWorker extends AbstractJoinSessionWorker {

    private final DomainForUser domain;
    private final String sessionOwnerName;
    private final LocalNode localNode;
    private final NodeForUserFactory nodeFactory;
    private final XSessionElement sessionElement;
    private final XDMCPConfigElement xdmcpConfigElement;
    private final ColorSchemeElement colorSchemeElement;
    private final KeyboardMapElement keyboardMapElement;
    private final List<FontCollectionElement> fontCollectionElements;
    private final UserPrompter prompter;
    private final SystemMetrics systemMetrics;
    private final HostNodeForUserFactory hostNodeForUserFactory;
    private final boolean fips;
    private final ObservableList<XSessionInstance> sessionList;
    /**
     * Null until runImpl resumes an existing session. It is volatile so that a read from another
     * thread through getSessionId sees the value written in runImpl.
     */
    private volatile UUID resumedSessionId;

    public StartSessionWorker(
            String aServerName,
            boolean aStartSession,
            AWTBeanEditor anXDefEditor,
            DomainForUser aDomain,
            String aSessionOwnerName,
            NodeForUserFactory aFactory,
            LocalNode aLocal,
            UUID aSessionInstanceId,
            XSessionElement theXSessionefinition,
            XDMCPConfigElement theXDMCPConfiguration,
            ColorSchemeElement theColorSchemeDefinition,
            KeyboardMapElement theKeyboardMapDefinition,
            List<FontCollectionElement> theFontCollectionDefinition,
            UserPrompter aPrompter,
            SystemMetrics aSystemMetrics,
            HostNodeForUserFactory aHostNodeForUserFactory,
            boolean aFIPSEnabled,
            ObservableList<XSessionInstance> aSessionList) {

        // The definition's id is read here, before any field is set, so a null definition fails in
        // the constructor.
        super(aServerName, aStartSession, anXDefEditor, theXSessionefinition.getId(), aSessionInstanceId);

        domain = aDomain;
        sessionOwnerName = aSessionOwnerName;
        localNode = aLocal;
        nodeFactory = aFactory;
        sessionElement = theXSessionefinition;
        xdmcpConfigElement = theXDMCPConfiguration;
        colorSchemeElement = theColorSchemeDefinition;
        keyboardMapElement = theKeyboardMapDefinition;
        prompter = aPrompter;
        fontCollectionElements = theFontCollectionDefinition;
        systemMetrics = aSystemMetrics;
        hostNodeForUserFactory = aHostNodeForUserFactory;
        fips = aFIPSEnabled;
        sessionList = aSessionList;
    }

    @Override
    protected void runImpl() throws RXException, InterruptedException {

        setStatus(new StartingSessionMsg());

        // GLX sessions on a named host fall back from high-latency performance to fault tolerance
        if (sessionElement.getLocation().isEmpty() == false && sessionElement.getGLXExtension().isEnabled() == true
                && sessionElement.getSessionPersistence() == SessionPersistenceType.HIGH_LATENCY_PERFORMANCE) {
            // The change is written into the definition object itself, before validation, so the
            // validator and createSession both see FAULT_TOLERANCE.
            sessionElement.setSessionPersistence(SessionPersistenceType.FAULT_TOLERANCE);
        }

        // All of these checks run before any prompt or node connection.
        DefinitionValidator validator = DefinitionValidator.getInstance(fips, sessionElement);
        validator.validateSessionDef(xdmcpConfigElement);
        validator.validateServerInSession(xdmcpConfigElement);
        // The factory builds the error reported for a missing color scheme. getMissingError looks
        // up the definition's color scheme id in the repository and picks the missing-reference
        // error, or the permission error when the lookup is denied.
        validator.validateColorSchemeInServer(colorSchemeElement, new DefinitionValidator.MissingColorSchemeErrorFactory() {
            @Override
            public RXError build(String serverName, String colorSchemeName) throws RXException {
                return getMissingError(ColorSchemeSettings.class, sessionElement.getColorSchemeRef().getId(), new ColorSchemeMissingError(serverName,
                        colorSchemeName), new ColorSchemePermissionsError(colorSchemeName));
            }
        });

        // This follows the same scheme as the color scheme factory, applied to the definition's
        // keyboard map reference.
        validator.validateKeyboardMapInServer(keyboardMapElement, new DefinitionValidator.MissingKeyboardMapErrorFactory() {
            @Override
            public RXError build(String serverName, String keyboardMapName) throws RXException {
                return getMissingError(KeyboardMapSettings.class, sessionElement.getKeyboardMapRef().getId(), new KeyboardMapMissingError(serverName,
                        keyboardMapName), new KeyboardMapPermissionsError(keyboardMapName));
            }
        });
        // The count covers the listed instances of this same definition. For example, two listed
        // instances whose definition id matches give 2.
        validator.validateSessionInstanceLimit(getSessionInstanceCount());

        // A BROADCAST type needs a broadcast address, and every other type except NONE needs a
        // host. The prompt starts empty and appears only when the value is empty. Its answer is
        // written back into xdmcpConfigElement, so createSession receives it.
        if (xdmcpConfigElement.getXdmcpType() != XDMCPType.NONE) {
            if (xdmcpConfigElement.getXdmcpType() == XDMCPType.BROADCAST) {
                if (StringUtils.isEmpty(xdmcpConfigElement.getXdmcpBroadcastAddress()))
                    xdmcpConfigElement.setXdmcpBroadcastAddress(promptForXDMCPBroadcastAddress(""));
            } else {
                if (StringUtils.isEmpty(xdmcpConfigElement.getXdmcpHost()))
                    xdmcpConfigElement.setXdmcpHost(promptForXDMCPHostAddress(""));
            }
        }

        // These start as null so that the finally block can tell which objects were actually
        // obtained before a failure.
        NodeForUser rss = null;
        SessionForUser session = null;
        XServerComponentFactoryForOwnerService component = null;
        XServerComponentFactoryService resumed = null;
        // lastTime marks the start of each step being timed, while startTime is kept for the
        // total.
        long timeNow = Time.milliTime();
        long startTime = timeNow;
        long lastTime = timeNow;

        try {
            rss = connectToNodeHostingSession();

            timeNow = Time.milliTime();
            logger.info("Time to contact Node = {} ms", (timeNow - lastTime));
            lastTime = timeNow;

            // Create/reconnect and start the remote session
            try {
                // Passing this worker's instance id lets the node signal a resume by returning a
                // session with a different id.
                session = rss.createSession(getSessionInstanceId(), sessionElement, xdmcpConfigElement, colorSchemeElement, keyboardMapElement,
                        fontCollectionElements, systemMetrics);
                timeNow = Time.milliTime();
                logger.info("Time to create session = {} ms", (timeNow - lastTime));
                lastTime = timeNow;

                // The node hands back the user's suspended session of this definition instead of a
                // new one; it is resumed by joining it, as a join of a listed session does.
                if (!session.getId().equals(getSessionInstanceId())) {
                    // The id is recorded before the local component is started and the join is
                    // made, so getSessionId already names the resumed session if either step
                    // throws.
                    resumedSessionId = session.getId();
                    resumed = XServerComponentFactoryService.start(session, localNode);
                    UUID serverId = session.join(resumed);
                    setServerId(serverId);
                    // The owner's server takes the input again, as at the session's start.
                    session.changeControllingXServer(serverId);
                    // This return skips the trace prompt, the owner component and the timing logs,
                    // but the finally block still runs: it shuts down the resumed component and
                    // releases session and rss.
                    return;
                }

                // This prompt runs after connecting, because for a remote session it shows the host of
                // the node just reached, and only for a new session: a resumed one keeps its own trace.
                // A cancelled prompt shuts the new session down, so nothing is left of the start.
                String traceFileName = null;
                try {
                    // traceFileName stays null when the definition does not request tracing, and
                    // that null is passed on to joinStartTakeXDMCP.
                    traceFileName = sessionElement.isTraceSession() ? promptForTraceFileName(rss) : null;
                } catch (RXException e) {
                    // The new session is shut down before the prompt's error is rethrown, and the
                    // finally block then releases the remote references.
                    session.shutdown();
                    throw e;
                }

                // The owner component gets originating defaults built from the system metrics and
                // the definition, and starts against the local node.
                component = XServerComponentFactoryForOwnerService.start(session, getSessionInstanceId(), sessionOwnerName, sessionElement,
                        xdmcpConfigElement, colorSchemeElement, keyboardMapElement, OriginatingDefaults.build(systemMetrics, sessionElement), localNode);
                // The call hands over the component's prebuilt server id, node location and client
                // certificates together with the component itself. It returns the server id that
                // setServerId records.
                UUID joinedServerID = session.joinStartTakeXDMCP(traceFileName, 
                										 component.getPrebuiltServerID(),
                										 component.getNodeLocation(),
                										 component.getClientCertificate(),
                										 component.getClientRootCertificate(),
                										 component);

                timeNow = Time.milliTime();
                logger.info("Time to join/start/take/XDMCP = {} ms", (timeNow - lastTime));
                setServerId(joinedServerID);
            } catch (InvocationException exc) {
                // InvocationExceptions from creating or joining the session are converted here
                // with rss as context, while connection failures are converted inside
                // connectToNodeHostingSession.
                throw RXException.create(exc, rss);
            }

            timeNow = Time.milliTime();
            // The total is logged only on the path that creates a new session, because a resume
            // returns earlier.
            logger.info("Total time to start session = {} ms", (timeNow - startTime));
        } finally {
            // Done with local server component 
            if (component != null) {
                // The local owner component is shut down even after a successful join, since
                // nothing else holds it once runImpl ends.
                component.shutdown();
            }
            if (resumed != null) {
                resumed.shutdown();
            }
            // Always clean up remote objects
            InvocationCloser.release(session);
            InvocationCloser.release(rss);
        }
    }

    /**
     * Rudimentary tracking of my sessions
     * @return Session instance count
     */
    private int getSessionInstanceCount() {
        int sessionInstanceCnt = 0;

        // Entries are matched on the id of their status's definition, not by name, so renaming a
        // definition does not change the count.
        for (XSessionInstance sessionInstance : sessionList) {
            if (sessionInstance.getStatus().getSessionDefinition().getId().equals(sessionElement.getId()))
                sessionInstanceCnt++;
        }

        return sessionInstanceCnt;
    }

    private String promptForTraceFileName(NodeForUser rss) throws RXException {
        // A session counts as remote under the same test that connectToNodeHostingSession uses:
        // any persistence type other than NONE.
        boolean isRemoteSession = sessionElement.getSessionPersistence() != SessionPersistenceType.NONE;
        String hostName = "";

        if (isRemoteSession) {
            try {
                NodeLocation nodeLocation = rss.getLocation();
                if (nodeLocation != null) {
                    // hostName remains empty for a local session, or when the node reports no
                    // location.
                    hostName = nodeLocation.getHost();
                }
            } catch (InvocationException ex) {
                throw RXException.create(ex, rss);
            }
        }

        TraceSessionPrompt prompt = new TraceSessionPrompt("", isRemoteSession, sessionElement.getName(), hostName);
        // An RXException from promptForOk propagates to runImpl, which shuts the new session down.
        promptForOk(prompter, prompt);
        return prompt.getFilename();
    }

    /**
     * Retrieves the appropriate RSS instance to the user to be used for
     * starting the session. If the session is local, the rss will be the
     * <code>LocalNode</code> logged in as the user. Otherwise, it will be a
     * remote machine connection.
     */
    private NodeForUser connectToNodeHostingSession() throws RXException {
        try {
            NodeForUser rss;

            // With NONE, the session runs on the local node, logged in as the user. Otherwise the
            // kind of domain decides the node.
            if (sessionElement.getSessionPersistence() == SessionPersistenceType.NONE) {
                rss = localNode.loginAsUser();
            } else {
                if (domain instanceof DomainControllerForUser) {
                    DomainControllerForUser remoteServer = (DomainControllerForUser) domain;
                    // A domain controller picks the node, and nodeFactory connects to the location
                    // it returns.
                    NodeLocation sessionNodeLocation = remoteServer.getBestNodeForSession();
                    rss = nodeFactory.connect(sessionNodeLocation);
                } else if (domain instanceof LocalPeerDomainForUser) {
                    String host;
                    String user;
                    String password;

                    // If the session contains login information, use it rather than
                    // attempting to connect to a domain
                    host = sessionElement.getLocation();
                    user = sessionElement.getUserName();
                    password = sessionElement.getPassword();

                    // A local peer domain connects straight to the host named in the definition.
                    // connectToHostNode prompts when the host or user is empty.
                    rss = connectToHostNode(host, user, password, sessionElement.getName());
                } else {
                    // Any other kind of domain cannot host a persistent session, so the start
                    // fails with a SessionPersistenceError.
                    throw new RXException(new SessionPersistenceError());
                }
            }
            return rss;
        } catch (InvocationException ex) {
            // Failed remote calls made while choosing or connecting to the node are converted with
            // the domain as context.
            throw RXException.create(ex, domain);
        }
    }

    /**
     * Shows a prompt requesting the user to enter an XDMCP broadcast address.
     * 
     * @return the broadcast address from the prompt
     */
    private String promptForXDMCPBroadcastAddress(String broadcastAddress) throws RXException {
        XDMCPBroadcastAddressPrompt prompt;

        prompt = new XDMCPBroadcastAddressPrompt(broadcastAddress);
        promptForOk(prompter, prompt);
        return prompt.getBroadcastAddress();
    }
    
    /**
     * Shows a prompt requesting the user to enter an XDMCP host address.
     * 
     * @return the XDMCP host address from the prompt
     */
    private String promptForXDMCPHostAddress(String hostAddress) throws RXException {
        XDMCPHostAddressPrompt prompt;

        prompt = new XDMCPHostAddressPrompt(hostAddress);
        promptForOk(prompter, prompt);
        return prompt.getHostAddress();
    }

    /**
     * Performs the actual connection to the host node.
     */
    private HostNodeForUser connectToHostNode(String host, String user, String passwordString, String clientName) throws RXException {
        
        char[] password = null;

        PasswordPrompt prompt = new PasswordPrompt(host, user, "", true, true, clientName, "PasswordDLG_RSS_CAPTION");

        if (passwordString != null && passwordString.length() != 0) {
            // A null or empty stored password leaves password null, and the callback handler
            // receives that null.
            password = passwordString.toCharArray();
        }

        HostNodePasswordCallbackHandler callbackHandler = null;
        try {
            // A missing host or user makes the prompt supply all three values, replacing the
            // stored password as well, even when one was set.
            if (host == null || host.isEmpty() || user == null || user.isEmpty()) {
                promptForOk(prompter, prompt);
                host = prompt.getHost();
                user = prompt.getUser();

                password = SensitiveCharSequence.getChars(prompt.getPassword());
            }

            HostNodeAddress address = HostNodeAddress.getInstance(host, user);
            // The handler receives the host, user, password, prompter and client name, so the
            // connection can authenticate with them or prompt again through the prompter.
            callbackHandler = new HostNodePasswordCallbackHandler(host, user, password, prompter, clientName);

            return hostNodeForUserFactory.connect(address, callbackHandler);
        } finally {
            // The handler, the password array and the prompt are cleared on both success and
            // failure, after connect has returned or thrown.
            if (callbackHandler != null) {
                callbackHandler.clear();
            }

            SecurityCleaner.getInstance().clear(password);
            prompt.clear();
        }
    }

    private <Type extends Identifiable> RXError getMissingError(Class<Type> category, UUID id, RXError referenceError, RXError permissionError)
            throws RXException {
        IRepositorySession session = null;
        try {
            // The repository lookup decides which of the two prepared errors applies. If the
            // object can be fetched, the reference error is returned.
            session = domain.getRepositorySession(false, false, null);
            session.getObject(category, id);
            return referenceError;
        } catch (InvocationException ex) {
            throw RXException.create(ex, domain);
        } catch (NotRunningException ex) {
            // NotRunningException is caught ahead of the general RXException handler, so it is
            // rethrown as it is and never mapped to permissionError.
            throw ex;
        } catch (RXException ex) {
            // Only a PermissionDeniedError becomes permissionError; every other RXException
            // propagates.
            if (ex.getError() instanceof PermissionDeniedError)
                return permissionError;

            throw ex;
        } finally {
            // The repository session is released whether the lookup succeeds, is denied or fails.
            InvocationCloser.release(session);
        }
    }

    /**
     * The id of the session this start runs in: the new instance's, or that of the suspended session
     * the node resumed instead.
     */
    public UUID getSessionId() {
        // The result falls back to the worker's own instance id when no resume has happened,
        // including before runImpl runs.
        return resumedSessionId != null ? resumedSessionId : getSessionInstanceId();
    }

    public String getSessionName() {
        return sessionElement.getName();
    }
}
