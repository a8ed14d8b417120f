/*
 * Defines the session and client operations for one user and location. Each action takes session
 * or client ids and returns a task (XSessionTask, XClientTask, JoinXSessionTask or a
 * BackgroundTask) that the caller can follow, and observable sets expose session and client tasks.
 * It is also a PropertyChangeListener, so an implementation can be registered to react to property
 * events.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface XSessionActions extends PropertyChangeListener {
    @NotNull
    UUID getUserId();
    @NotNull
    UUID getLocationId();

    /**
     * Observable sets, so views can follow session and client tasks through change events.
     */
    ObservableSet<XSessionTask> getSessionTasks();
    ObservableSet<XClientTask> getClientTasks();
    /**
     * Returns an observable Value per session id rather than a plain UUID, so callers can follow
     * changes to the last joined server.
     */
    Value<UUID> getLastJoinedServerId(UUID sessionId);

    //-------- Session actions
    JoinXSessionTask start(UUID sessionId, UserPrompter prompter);
    XSessionTask stop(UUID sessionId);
    XSessionTask reset(UUID sessionId);
    boolean isSharableWithPeers();
    BackgroundTask<Void> shareWithPeers(UUID sessionId);
    BackgroundTask<Void> unshareWithPeers(UUID sessionId);
    /**
     * autojoin and force are passed straight to the implementation; the returned task is the join
     * task that start also returns.
     */
    JoinXSessionTask join(UUID sessionId, boolean autojoin, boolean force);
    XSessionTask leave(UUID sessionId, UUID clientId);
    XSessionTask grabFocus(UUID sessionId, UUID definitionId);
    XSessionTask startTrace(UUID sessionId, String filename);
    XSessionTask stopTrace(UUID sessionId);
    BackgroundTask<Void> logState(UUID sessionId);

    //-------- Client actions
    XClientTask startClient(UUID clientId, UserPrompter prompter);
    XSessionTask startXDMCPSession(UUID clientId, UserPrompter prompter);
    XSessionTask startXDMCPSessionWithSessionDefinition(UUID clientId, SessionDefinition sessionDefinition, UserPrompter prompter);
    XSessionTask startLaunchGroup(LaunchGroupDefinition launchGroup, UserPrompter prompter);
    XClientTask startClientWithSessionDefinition(ClientDefinition clientDefinition, SessionDefinition sessionDefinition, UserPrompter prompter);
    /**
     * Two overloads: this one takes the client by id, the next takes a client element; both take
     * an int position on the session.
     */
    XClientTask startClientOnSession(UUID sessionId, UUID clientId, int position, UserPrompter prompter);
    XClientTask startClientOnSession(XClientElement clientDef, UUID sessionId, int position, UserPrompter prompter);
    
    void setTokenDisconnect(boolean tokenDisconnect);

    @Override
    void propertyChange(PropertyChangeEvent event);
}
