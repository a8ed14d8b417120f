/*
 * Presents one session's SessionStatus as an observable bean, and lets callers issue commands
 * against that session. The constructor builds the name, state, server id, viewing, controlling
 * and busy values from the status and server beans with binding expressions. It attaches a
 * listener to each value that re-fires the change under the matching Property constant. Commands
 * are forwarded to XSessionActions together with this session's id. shutdownLocalComponents waits
 * until the task set is empty, then picks stop or leave and counts down a caller-supplied latch
 * when that work is done or when there is nothing to do.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.host.Host;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

/**
 * RX Manager model of a session instance.
 */
public class XSessionInstance extends AbstractBean implements IdentifiableBean {
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, String> NAME =
            Property.get(XSessionInstance.class, String.class, "name");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, SessionState> STATE =
            Property.get(XSessionInstance.class, SessionState.class, "state");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, UUID> SERVER_ID =
            Property.get(XSessionInstance.class, UUID.class, "serverId");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, Boolean> VIEWING =
            Property.get(XSessionInstance.class, Boolean.class, "viewing");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, Boolean> CONTROLLING =
            Property.get(XSessionInstance.class, Boolean.class, "controlling");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, Boolean> SHARABLE_WITH_PEERS =
            Property.get(XSessionInstance.class, Boolean.class, "sharableWithPeers");
    /**
     * Root of the property paths used in the constructor. The status field is final, so this class
     * itself never fires a change for it.
     */
    public static final Property<XSessionInstance, SessionStatus> STATUS =
            Property.get(XSessionInstance.class, SessionStatus.class, "status");
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<XSessionInstance, Boolean> BUSY =
            Property.get(XSessionInstance.class, Boolean.class, "busy");
    /**
     * Backed by a plain field and setter rather than a bound Value, and kept up to date by a
     * listener on the name.
     */
    public static final Property<XSessionInstance, String> ABBREVIATED_DISPLAY =
            Property.get(XSessionInstance.class, String.class, "abbreviatedDisplay");

    /**
     * Source of the id, state, location, owner and client count read by the getters and by
     * shutdownLocalComponents.
     */
    private final SessionStatus status;
    /**
     * Pending work on this session; while it is non-empty the session counts as busy and shutdown
     * is deferred.
     */
    private final ObservableSet<XSessionTask> tasks;

    private final XSessionActions sessionActions;

    private final Value<String> name;
    private final Value<SessionState> state;
    private final Value<UUID> serverId;
    private final Value<Boolean> viewing;
    private final Value<Boolean> controlling;
    private final Value<Boolean> busy;
    /**
     * Starts as "" and is recomputed only when the name changes, so it stays "" until the first
     * name change arrives.
     */
    private String abbreviatedDisplay;

    public XSessionInstance(SessionStatus status,
                            Bean<ServerInstance> localServer,
                            Bean<ServerInstance> controllingServer,
                            ObservableSet<XSessionTask> tasks,
                            XSessionActions sessionActions) {
        this.status = status;
        this.tasks = tasks;
        this.sessionActions = sessionActions;

        // Wrapping this instance in a bean lets the expressions below follow paths through STATUS
        // and keep tracking later changes. The chain tracks the first client connector of the
        // status and then the first protocol listener of that connector.
        Bean<XSessionInstance> session = BeanHolder.create(this);
        Bean<ClientConnectorInstance> firstClientConnector = BeanHolder.create(ClientConnectorInstance.class,
                Expression.first(session.getProperty(STATUS, SessionStatus.CLIENT_CONNECTORS)));
        Bean<ProtocolListener> firstDisplayAddress = BeanHolder.create(ProtocolListener.class,
                Expression.first(IndirectObservableList.create(firstClientConnector.getProperty(ClientConnectorInstance.PROTOCOL_LISTENERS))));

        // Combines the host's canonical name with the display number of the first protocol
        // listener. For example, "alpha" and 3 give "alpha:3".
        this.name = new Name(session.getProperty(STATUS, SessionStatus.HOST, Host.CANONICAL_NAME),
                                firstDisplayAddress.getProperty(ProtocolListener.DISPLAY_NUMBER));
        // Each such forwarding listener re-fires the value's change as a bean property change, so
        // observers of this bean need not subscribe to the underlying Value.
        this.name.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(NAME, evt.getOldValue(), evt.getNewValue());
            }
        });

        // Bound through the status path for change events only; getState reads the status
        // directly.
        this.state = session.getProperty(STATUS, SessionStatus.STATE);
        this.state.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(STATE, evt.getOldValue(), evt.getNewValue());
            }
        });

        this.serverId = localServer.getProperty(ServerInstance.ID);
        this.serverId.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(SERVER_ID, evt.getOldValue(), evt.getNewValue());
            }
        });

        // True whenever the local server bean holds a server.
        this.viewing =  Expression.isNotNull(localServer);
        this.viewing.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(VIEWING, evt.getOldValue(), evt.getNewValue());
            }
        });

        // The and with viewing keeps controlling false while no local server is attached, whatever
        // the id comparison yields.
        this.controlling = Expression.and(viewing,
                Expression.equal(localServer.getProperty(ServerInstance.ID),
                        controllingServer.getProperty(ServerInstance.ID)));
        this.controlling.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(CONTROLLING, evt.getOldValue(), evt.getNewValue());
            }
        });

        // True exactly while the task set is non-empty; shutdownLocalComponents listens to this
        // value to learn when tasks have drained.
        this.busy = Expression.not(Expression.isEmptySet(tasks));
        this.busy.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XSessionInstance.this.firePropertyChange(BUSY, evt.getOldValue(), evt.getNewValue());
            }
        });

        this.abbreviatedDisplay = "";
        // Registered after the Name is built, so its initial value is never abbreviated. It drops
        // the host prefix when it matches the node name up to a colon at the same index. For
        // example, name "alpha:3" and node "alpha:7000" both have a colon at index 5 with equal
        // prefixes, giving ":3". Node "beta:1" has its colon at index 4, so the name stays
        // "alpha:3". A name with no colon, such as "", is used unchanged.
        this.name.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String abbrDisplay = XSessionInstance.this.name.getValue();
                int abbrColonIndex = abbrDisplay.indexOf(':');
                if (abbrColonIndex >= 0) {
                    String nodeName = XSessionInstance.this.status.getLocation().getNodeLocation().getNodeName();
                    int nodeColonIndex = nodeName.indexOf(':');
                    // The index equality is checked first, so the substring of the node name only
                    // runs when it has a colon at that same index.
                    if (abbrColonIndex == nodeColonIndex &&
                            abbrDisplay.substring(0, abbrColonIndex).equals(
                                    nodeName.substring(0, abbrColonIndex))) {
                        abbrDisplay = abbrDisplay.substring(abbrColonIndex);
                    }
                }
                setAbbreviatedDisplay(abbrDisplay);
            }
        });
    }

    @Override
    public final UUID getId() {
        return status.getId();
    }

    public final UUID getDefinitionId() {
        return status.getSessionDefinition().getId();
    }

    public final String getName() {
        return name.getValue();
    }

    public final SessionState getState() {
        return status.getState();
    }

    public final UUID getServerId() {
        return serverId.getValue();
    }

    /**
     * True when the node location holding the session is the node this manager runs on.
     */
    public final boolean isLocal() {
        UUID sessionLocationId = status.getLocation().getNodeLocation().getLocationId();
        UUID localNodeLocationId = sessionActions.getLocationId();
        return sessionLocationId.equals(localNodeLocationId);
    }

    public final boolean isMine() {
        UUID localUserId = sessionActions.getUserId();
        UUID ownerId = status.getOwner().getId();
        return ownerId.equals(localUserId);
    }

    /**
     * True when the current user's id equals the UUID parsed from the admin principal's user name.
     * UUID.fromString throws IllegalArgumentException if that name is not in UUID form.
     */
    public final boolean isXmgr() {
        UUID localUserId = sessionActions.getUserId();
        return localUserId.equals(UUID.fromString(RxUserPrincipal.ADMIN_USER_PRINCIPAL.getUserName()));
    }

    public final boolean isViewing() {
        return viewing.getValue();
    }

    public final boolean isControlling() {
        return controlling.getValue();
    }

    public final boolean isSharableWithPeers() {
        return sessionActions.isSharableWithPeers();
    }

    public final boolean isBusy() {
        return busy.getValue();
    }

    public final SessionStatus getStatus() {
        return status;
    }

    @NotNull
    public final String getAbbreviatedDisplay() {
        return abbreviatedDisplay;
    }

    /**
     * Fires only when the text actually differs, and reports the previous text as the old value.
     */
    public final void setAbbreviatedDisplay(String abbreviatedDisplay) {
        if (!equals(this.abbreviatedDisplay, abbreviatedDisplay)) {
            String temp = this.abbreviatedDisplay;
            this.abbreviatedDisplay = abbreviatedDisplay;
            firePropertyChange(ABBREVIATED_DISPLAY, temp, this.abbreviatedDisplay);
        }
    }

    public XSessionTask stop() {
        return sessionActions.stop(getId());
    }

    public XSessionTask reset() {
        return sessionActions.reset(getId());
    }

    public BackgroundTask<Void> shareWithPeers() {
        return sessionActions.shareWithPeers(getId());
    }

    public BackgroundTask<Void> unshareWithPeers() {
        return sessionActions.unshareWithPeers(getId());
    }

    public JoinXSessionTask join(boolean takeControl, boolean showTask) {
        return sessionActions.join(getId(), takeControl, showTask);
    }

    /**
     * Passes the current server id so the action knows which server is leaving.
     */
    public XSessionTask leave() {
        return sessionActions.leave(getId(), serverId.getValue());
    }

    public XSessionTask grabFocus() {
        return sessionActions.grabFocus(getId(), getServerId());
    }

    public XClientTask startClient(UUID clientDefinitionId, int screenNumber, UserPrompter prompter) {
        return sessionActions.startClientOnSession(clientDefinitionId, getId(), screenNumber, prompter);
    }

    public XClientTask startClient(XClientElement clientDefinition, int screenNumber, UserPrompter prompter) {
        return sessionActions.startClientOnSession(clientDefinition, getId(), screenNumber, prompter);
    }

    public BackgroundTask<Void> logState() {
        return sessionActions.logState(getId());
    }

    public XSessionTask startTrace(String file) {
        return sessionActions.startTrace(getId(), file);
    }

    public XSessionTask stopTrace() {
        return sessionActions.stopTrace(getId());
    }

    /**
     * Each call leads to exactly one countDown on the latch, once its chosen path completes. If
     * tasks are pending, the call re-runs itself after they drain. Sessions that are viewed or
     * local are then stopped or left. Any other session only counts down.
     */
    public void shutdownLocalComponents(final CountDownLatch latch, final boolean stop) {
        if (!tasks.isEmpty()) {
            // The listener removes itself before re-entering, so a later busy change cannot start
            // a second shutdown for the same call.
            busy.addValueChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (tasks.isEmpty()) {
                        busy.removeValueChangeListener(this);
                        shutdownLocalComponents(latch, stop);
                    }
                }
            });
        } else if (isViewing() || isLocal()) {
            BackgroundTask<Void> worker;

            // The owner stops the session when forced, when it is local, or when it has no
            // clients; otherwise the owner leaves it. The admin user always stops it, and anyone
            // else leaves it. For example, an owner with stop=false, a remote session and 2
            // clients leaves.
            if (isMine()) {
                if (stop || isLocal() || getStatus().getClientCount() == 0) {
                    worker = stop();
                } else {
                    worker = leave();
                }
            } else if (isXmgr()) {
                worker = stop();
            } else {
                worker = leave();
            }

            // Watches the worker's STATE and counts down once it reaches a done state. Removing
            // the listener first ensures the latch is decremented only once per worker.
            worker.addPropertyChangeListener(BackgroundTask.STATE.getName(),
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            BackgroundTask worker = (BackgroundTask) evt.getSource();

                            if (worker.getState().isDone()) {
                                worker.removePropertyChangeListener(BackgroundTask.STATE.getName(), this);
                                latch.countDown();
                            }
                        }
                    });
        } else {
            latch.countDown();
        }
    }

    /**
     * Builds the "host:display" text and recomputes it whenever either source value changes. The
     * listener is held in a field, so this object keeps a strong reference to what it registers
     * weakly on its sources.
     */
    private static class Name extends AbstractValue<String> {
        private final Value<String> canonicalHostName;
        private final Value<Integer> displayNumber;
        private final PropertyChangeListener listener = new MyChangeListener();
        private String value;

        private Name(Value<String> canonicalHostName, Value<Integer> displayNumber) {
            this.canonicalHostName = canonicalHostName;
            this.displayNumber = displayNumber;
            // Computed before the listeners are registered, so the initial value is in place
            // before any update can run.
            updateValue();
            WeakPropertyChangeListener.add(canonicalHostName, listener);
            WeakPropertyChangeListener.add(displayNumber, listener);
        }

        @Override
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            if (!AbstractBean.equals(this.value, value)) {
                String temp = this.value;
                this.value = value;
                fireValueChange(temp, this.value);
            }
        }

        /**
         * A null host yields "" even if a display number exists. A null display yields the host
         * alone, for example "alpha" rather than "alpha:".
         */
        private void updateValue() {
            StringBuilder builder = new StringBuilder();
            String host = canonicalHostName.getValue();
            if (host != null) {
                builder.append(host);
                Integer display = displayNumber.getValue();
                if (display != null) {
                    builder.append(':');
                    builder.append(display);
                }
            }
            setValue(builder.toString());
        }

        private class MyChangeListener implements PropertyChangeListener {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateValue();
            }
        }
    }
}
