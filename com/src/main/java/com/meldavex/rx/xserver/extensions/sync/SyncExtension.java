package com.meldavex.rx.xserver.extensions.sync;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAwakeSessionClientEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.client.IClientStateListener;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xserver.ISyncAwaker;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.sync.structures.ISyncTriggerListener;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncWaitCondition;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sync extension.
 */
public class SyncExtension extends Extension implements ISyncAwaker {

    /**
     * Send a awake event for this client.
     *
     * @param client the client to send an awake event for
     */
    public static void sendAwakeEvent(@NotNull Client client) {
        // The awake event carries the client's index and its current sequence number.
        PseudoRawAwakeSessionClientEvent event = new PseudoRawAwakeSessionClientEvent(client.getClientIndex(), client.getSequence());
        client.writeEvent(event);
    }

    /**
     * Listening object for client priorities.
     */
    private class ClientPriorityListener implements IClientStateListener {

        /**
         * getPriority returns the literal 0 for clients with no listener, so this value and that
         * literal must stay equal.
         */
        public static final int DEFAULT_CLIENT_PRIORITY = 0;

        private final int clientIndex;
        private int priority;

        private ClientPriorityListener(@NotNull Client client) {
            clientIndex = client.getClientIndex();
            priority = DEFAULT_CLIENT_PRIORITY;
            // The constructor stores itself in the outer slot, so setPriority only needs to
            // construct it. A second construction for the same index replaces the earlier entry.
            clientPriority[clientIndex] = this;
            // Registering for state changes is what lets clientDestroyed clear the slot later.
            client.registerClientStateListener(this);
        }

        @Override
        public void clientGone() {

        }

        @Override
        public void clientDestroyed() {
            // Freeing the slot lets a later client at the same index start with the default
            // priority. clientGone leaves the slot in place until this point.
            clientPriority[clientIndex] = null;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ClientPriorityListener that = (ClientPriorityListener) o;

            if (clientIndex != that.clientIndex) return false;
            if (priority != that.priority) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = clientIndex;
            result = 31 * result + priority;
            return result;
        }
    }


    /**
     * Listening object for sync counter (de)activation.
     */
    private static class AwaitListener implements ISyncTriggerListener {

        @NotNull
        private final Client client;
        @NotNull
        private final SyncWaitCondition[] conditions;
        private boolean triggered;

        private AwaitListener(@NotNull Client client, @NotNull SyncWaitCondition[] conditions) {
            this.client = client;
            this.conditions = conditions;
            triggered = false;

            // The listener joins every condition's trigger, so whichever trigger fires first marks
            // the whole await as triggered.
            for (SyncWaitCondition condition : this.conditions) {
                condition.getTrigger().addListener(this);
            }
        }

        /**
         * Destroys all wait conditions of this listener.
         */
        private void destroy() {
            for (SyncWaitCondition condition : conditions) {
                condition.destroy();
            }
        }

        @Override
        public void onTriggered() {
            // Events are not sent from inside the trigger callback. This only flags the await and
            // enables the awaker, and awakeClients does the sending later.
            triggered = true;
            client.getXserver().enableSyncAwaker();
        }

        private void sendEvents() {
            // Counter notifies must go out before the awake event. Conditions are destroyed last
            // because hasEvent and sendEvent still use them.
            sendCounterNotifyEvents();
            sendAwakeEvent(client);
            destroy();
        }

        /**
         * Send counter notifies to the client, each with the number of events still to follow.
         */
        private void sendCounterNotifyEvents() {
            // The first pass counts pending events so that each notify can state how many follow.
            // For example, three conditions with events are sent with 2, 1, 0.
            int count = 0;
            for (SyncWaitCondition condition : conditions) {
                if (condition.hasEvent()) {
                    count++;
                }
            }

            // When no condition has an event, no notifies are sent and only the awake event
            // follows.
            if (count > 0) {
                for (SyncWaitCondition condition : conditions) {
                    if (condition.hasEvent()) {
                        count--;
                        condition.sendEvent(count);
                    }
                }
            }
        }


        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AwaitListener that = (AwaitListener) o;

            if (triggered != that.triggered) return false;
            if (!client.equals(that.client)) return false;
            if (!Arrays.equals(conditions, that.conditions)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = client.hashCode();
            result = 31 * result + Arrays.hashCode(conditions);
            result = 31 * result + (triggered ? 1 : 0);
            return result;
        }

    }


    @NotNull
    private final List<SystemCounter> systemCounters;
    @NotNull
    private final List<AwaitListener> listeners;
    @NotNull
    private final ClientPriorityListener[] clientPriority;

    public SyncExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.Sync.getOpCode(), extMap, true);
        systemCounters = new ArrayList<SystemCounter>();
        listeners = new ArrayList<AwaitListener>();
        // Sized so that every client index from 0 to MAX_CLIENT_INDEX is a valid slot.
        clientPriority = new ClientPriorityListener[Resource.MAX_CLIENT_INDEX + 1];
    }

    /**
     * Awake functionality: get all clients whose await has become true, and send event.
     */
    @Override
    public void awakeClients() {
        // Only onTriggered enables the awaker, so at least one listener is expected to be
        // triggered by the time this runs. The server is taken from such a listener.
        XServer server = null;
        Iterator<AwaitListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            AwaitListener listener = iter.next();
            if (listener.triggered) {
                server = listener.client.getXserver();
                listener.sendEvents();
                // Removing through the iterator keeps the loop valid while the list shrinks.
                // Untriggered awaits stay for a later round.
                iter.remove();
            }
        }
        assert (server != null);
        // Disabled only after every triggered await has been served.
        server.disableSyncAwaker();
    }


    public void addAwait(Client client, SyncWaitCondition[] conditions) {
        // The constructor registers the listener on each condition's trigger. It stays in the list
        // until it is triggered and awakened.
        AwaitListener listener = new AwaitListener(client, conditions);
        listeners.add(listener);
    }

    /**
     * Retrieves the known priority of a client.
     *
     * @param client the client to get the priority of
     * @return the sync priority of the client, or DEFAULT_CLIENT_PRIORITY if no priority has been set for this client.
     */
    public int getPriority(@NotNull Client client) {
        ClientPriorityListener listener = clientPriority[client.getClientIndex()];
        return listener == null ? 0 : listener.priority;
    }

    /**
     * Retrieves the list of current system counters.
     *
     * @return an unmodifiable list containing all the system counters currently in use.
     */
    @NotNull
    public List<SystemCounter> getSystemCounters() {
        // This is a read-only view, so later adds and removes show through it.
        return Collections.unmodifiableList(systemCounters);
    }

    /**
     * Adds a known system counter to the established list.
     *
     * @param systemCounter the system counter to add.
     */
    public void addSystemCounter(SystemCounter systemCounter) {
        // Duplicates are rejected only when assertions are enabled.
        assert !systemCounters.contains(systemCounter);
        systemCounters.add(systemCounter);
    }

    /**
     * Removes a system counter from the established list.
     *
     * @param systemCounter the system counter to remove.
     */
    public void removeSystemCounter(SystemCounter systemCounter) {
        // Removing a counter that is not in the list changes nothing.
        systemCounters.remove(systemCounter);
    }

    /**
     * Registers a priority listener with a client for storage of that client's sync priority.
     *
     * @param client   the client for which a priority is to be established / updated.
     * @param priority the priority for this client.
     */
    public void setPriority(@NotNull Client client, int priority) {
        ClientPriorityListener listener = clientPriority[client.getClientIndex()];
        if (listener == null) {
            // A new listener puts itself into clientPriority and registers with the client.
            listener = new ClientPriorityListener(client);
        }
        listener.priority = priority;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SyncExtension that = (SyncExtension) o;

        if (!listeners.equals(that.listeners)) return false;
        if (!systemCounters.equals(that.systemCounters)) return false;
        if (!Arrays.equals(clientPriority, that.clientPriority)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + systemCounters.hashCode();
        result = 31 * result + listeners.hashCode();
        result = 31 * result + Arrays.hashCode(clientPriority);
        return result;
    }

}
