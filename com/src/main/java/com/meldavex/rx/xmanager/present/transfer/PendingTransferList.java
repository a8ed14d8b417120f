/*
 * Keeps a derived, ordered list of the definitions to export. It holds each entry whose state is
 * INCLUDED in any of the ten per-type source lists. When includeReferences is true, it also holds
 * the definitions those entries reference, which are marked INCLUDED_BY_REFERENCE. Adding,
 * removing or replacing source entries, a change to an entry's transfer-state property and a
 * change to includeReferences all schedule a rebuild on the foreground executor. Changes made
 * before that rebuild runs share a single rebuild. Each rebuild recomputes the whole list and
 * replaces the contents with set. Entries are grouped by DefinitionType ordinal, and within a type
 * they keep their source-list order.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.SSHConnectionSettings;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.server.FontPathElement;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contents are never edited piecemeal; each rebuild replaces them entirely.
 */
class PendingTransferList extends AbstractObservableArrayList<DefinitionTransferEntry>
{

    /**
     * Keys each source list by its DefinitionType. The key must match the getKind() of the entries
     * in that list, because isItemBefore looks the list up by an entry's kind and addReferrals
     * looks up the target type by key.
     */
    public static PendingTransferList create(TaskExecutors executors,
                                             ObservableList<DefinitionTransferEntry> sessions,
                                             ObservableList<DefinitionTransferEntry> clients,
                                             ObservableList<DefinitionTransferEntry> xdmcpConnections,
                                             ObservableList<DefinitionTransferEntry> launchGroups,
                                             ObservableList<DefinitionTransferEntry> colorSchemes,
                                             ObservableList<DefinitionTransferEntry> keyboardMaps,
                                             ObservableList<DefinitionTransferEntry> fontCollections,
                                             ObservableList<DefinitionTransferEntry> trustedHosts,
                                             ObservableList<DefinitionTransferEntry> userKeyPairs,
                                             ObservableList<DefinitionTransferEntry> socksProxies,
                                             Value<Boolean> includeReferences)
    {
        Map<DefinitionType, ObservableList<DefinitionTransferEntry>> lists = new HashMap<>();

        lists.put(DefinitionType.SessionDefinition, sessions);
        lists.put(DefinitionType.ClientDefinition, clients);
        lists.put(DefinitionType.XDMCPConnectionDefinition, xdmcpConnections);
        lists.put(DefinitionType.LaunchGroupDefinition, launchGroups);
        lists.put(DefinitionType.ColorScheme, colorSchemes);
        lists.put(DefinitionType.KeyboardMap, keyboardMaps);
        lists.put(DefinitionType.FontCollection, fontCollections);
        lists.put(DefinitionType.SshHostKey, trustedHosts);
        lists.put(DefinitionType.SshUserKey, userKeyPairs);
        lists.put(DefinitionType.SocksProxy, socksProxies);

        return new PendingTransferList(executors, lists, includeReferences);
    }

    private final TaskExecutors executors;
    private final Map<DefinitionType, ObservableList<DefinitionTransferEntry>> lists;
    // Holder to prevent gc
    private final List<ListListener<DefinitionTransferEntry>> listListeners = new ArrayList<>();
    private final Value<Boolean> includeReferences;
    /**
     * Kept in a field because it is registered only weakly, both on includeReferences and on every
     * entry's transfer-state property.
     */
    private final PropertyChangeListener propertyChangeListener = new MyPropertyChangeListener();
    /**
     * The pending Rebuild, or null when none is queued; only the foreground executor's run clears
     * it.
     */
    private ForegroundRunnable rebuild;

    /**
     * Must run where the source lists are consistent. It fills the list synchronously, so it is
     * usable as soon as it is constructed.
     */
    PendingTransferList(TaskExecutors executors, Map<DefinitionType, ObservableList<DefinitionTransferEntry>> lists, Value<Boolean> includeReferences)
    {
        this.executors = executors;
        this.lists = lists;
        this.includeReferences = includeReferences;

        for (ObservableList<DefinitionTransferEntry> list : lists.values())
        {
            MyListListener listener = new MyListListener();
            for (int i = 0; i < list.size(); i++)
            {
                // Replays the existing elements through added, so each element gets a
                // transfer-state listener at the matching index before live notifications begin.
                // This replay also queues a rebuild.
                listener.added(i, list.get(i));
            }
            // Registration is weak, so listListeners keeps the listener reachable for as long as
            // this list exists.
            WeakListListener.add(list, listener);
            listListeners.add(listener);
        }
        WeakPropertyChangeListener.add(includeReferences, propertyChangeListener);
        // Immediate rebuild; the rebuild queued by the replay above still runs later and
        // recomputes the same result.
        rebuild();
    }

    /**
     * Coalesces bursts of changes: while a Rebuild is queued, further calls do nothing, and that
     * single rebuild sees every change made before it runs.
     */
    private void scheduleRebuild()
    {
        if (rebuild == null)
        {
            rebuild = new Rebuild();
            executors.getForegroundExecutor().invokeLater(rebuild);
        }
    }

    private class Rebuild extends ForegroundRunnable
    {
        @Override
        protected void run() throws RXException
        {
            // Acts only if it is still the queued instance. Clearing the field before rebuilding
            // means that changes made during the rebuild queue a fresh one instead of being lost.
            if (rebuild == this)
            {
                rebuild = null;
                rebuild();
            }
        }
    }

    /**
     * Source lists are visited in HashMap order, which is unspecified, but findInsertPoint places
     * each entry by type and source order, so the result does not depend on that visiting order.
     */
    protected void rebuild()
    {
        final List<DefinitionTransferEntry> transfers = new ArrayList<>();
        for (ObservableList<DefinitionTransferEntry> list : lists.values())
        {
            for (DefinitionTransferEntry entry : list)
            {
                if (entry.getTransferState() == ObjectTransferState.INCLUDED)
                {
                    addEntry(transfers, entry);
                }
            }
        }

        set(transfers);
    }

    /**
     * isPending is checked before insertion, and the entry is inserted before its referrals are
     * followed. A reference that leads back to an entry already in the list therefore stops the
     * recursion instead of looping.
     */
    private void addEntry(List<DefinitionTransferEntry> transfers, DefinitionTransferEntry entry)
    {
        if (!isPending(transfers, entry))
        {
            int location = findInsertPoint(transfers, entry);
            transfers.add(location, entry);
            // Referenced definitions are pulled in only when includeReferences is exactly TRUE;
            // null counts as false.
            if (Boolean.TRUE.equals(includeReferences.getValue()))
            {
                addReferrals(transfers, entry);
            }
        }
    }

    /**
     * Never downgrades an explicitly INCLUDED entry. Any other state becomes
     * INCLUDED_BY_REFERENCE, and rebuild skips that state in its outer loop, so such entries
     * appear only through a referrer.
     */
    private void addEntryImplicit(List<DefinitionTransferEntry> transfers, DefinitionTransferEntry entry)
    {
        if (entry.getTransferState() != ObjectTransferState.INCLUDED)
        {
            entry.setTransferState(ObjectTransferState.INCLUDED_BY_REFERENCE);
        }
        addEntry(transfers, entry);
    }

    /**
     * Follows one level of references per definition type. addEntryImplicit recurses through
     * addEntry, so references of references are followed too. Types not listed here contribute no
     * referrals.
     */
    private void addReferrals(List<DefinitionTransferEntry> transfers, DefinitionTransferEntry entry)
    {
        AbstractIdentifiableModel identifiable = entry.getDefinition();
        if (identifiable == null)
        {
            // Entries reaching this point are expected to carry their definition; null is treated
            // as an internal error.
            throw new RuntimeException("Error in transfer algorithm");
        }
        // A session pulls in its color scheme, its keyboard map and the font collection of each
        // font path element. Each reference matches at most one entry, which is why the loops
        // break on the first id match.
        if (identifiable instanceof SessionDefinition)
        {
            SessionDefinition sessionDef = (SessionDefinition) identifiable;
            ObservableList<DefinitionTransferEntry> list = lists.get(DefinitionType.ColorScheme);
            for (DefinitionTransferEntry subject : list)
            {
                if (subject.getId().equals(sessionDef.getColorDatabase().getId()))
                {
                    addEntryImplicit(transfers, subject);
                    break;
                }
            }
            ObservableList<DefinitionTransferEntry> keyboardList = lists.get(DefinitionType.KeyboardMap);
            for (DefinitionTransferEntry subject : keyboardList)
            {
                if (subject.getId().equals(sessionDef.getKeyboardSettings().getKeyboardMap().getId()))
                {
                    addEntryImplicit(transfers, subject);
                    break;
                }
            }
            list = lists.get(DefinitionType.FontCollection);
            MutableList<FontPathElement> serverFonts = sessionDef.getFontPathElements();
            for (FontPathElement fpe : serverFonts)
            {
                for (DefinitionTransferEntry subject : list)
                {
                    if (subject.getId().equals(fpe.getFontCollectionRef().getId()))
                    {
                        addEntryImplicit(transfers, subject);
                        break;
                    }
                }
            }
        }
        else if (identifiable instanceof LaunchGroupDefinition)
        {
            // A launch group's item references are matched only against client definitions, so an
            // item of another type adds nothing.
            LaunchGroupDefinition launchGroupDef = (LaunchGroupDefinition) identifiable;
            ObservableList<DefinitionTransferEntry> list = lists.get(DefinitionType.ClientDefinition);
            MutableList<ModelReference<AbstractIdentifiableModel>> launchItemReferenceList = launchGroupDef.getLaunchItemReferenceList();
            for (ModelReference<AbstractIdentifiableModel> launchItemReference : launchItemReferenceList)
            {
                for (DefinitionTransferEntry subject : list)
                {
                    if (subject.getId().equals(launchItemReference.getId()))
                    {
                        addEntryImplicit(transfers, subject);
                        break;
                    }
                }
            }
        }
        else if (identifiable instanceof ClientDefinition)
        {
            // A client pulls in its default session, and for SSH connections also its SOCKS proxy
            // when one is set. The cast relies on an SSH connection type always carrying
            // SSHConnectionSettings.
            ClientDefinition clientDef = (ClientDefinition) identifiable;
            includeSessionReferencedByItem(transfers, clientDef.getDefaultSession());
            if (clientDef.getConnectionType().equals(ConnectionType.SSH))
            {
                SSHConnectionSettings sshSettings = (SSHConnectionSettings) clientDef.getConnectionSettings();
                if (sshSettings.getSocksProxyRef() != null)
                {
                    includeSocksProxyReferencedByClient(transfers, sshSettings.getSocksProxyRef());
                }
            }
        }
        else if (identifiable instanceof XDMCPDefinition)
        {
            // An XDMCP connection pulls in only its default session.
            XDMCPDefinition xdmcpDef = (XDMCPDefinition) identifiable;
            includeSessionReferencedByItem(transfers, xdmcpDef.getDefaultSession());
        }
    }

    /**
     * Adds the session entry whose id matches the reference; nothing is added when no session
     * entry matches.
     */
    private void includeSessionReferencedByItem(List<DefinitionTransferEntry> transfers, ModelReference<SessionDefinition> defaultSession)
    {
        ObservableList<DefinitionTransferEntry> list = lists.get(DefinitionType.SessionDefinition);
        for (DefinitionTransferEntry subject : list)
        {
            if (subject.getId().equals(defaultSession.getId()))
            {
                addEntryImplicit(transfers, subject);
                break;
            }
        }
    }

    /**
     * Same lookup as for sessions, but against the SOCKS proxy list.
     */
    private void includeSocksProxyReferencedByClient(List<DefinitionTransferEntry> transfers, ModelReference<SocksProxyDefinition> socksProxyRef)
    {
        ObservableList<DefinitionTransferEntry> list = lists.get(DefinitionType.SocksProxy);
        for (DefinitionTransferEntry subject : list)
        {
            if (subject.getId().equals(socksProxyRef.getId()))
            {
                addEntryImplicit(transfers, subject);
                break;
            }
        }
    }

    /**
     * Compares by identity, not equals, so it matches the exact entry objects held by the source
     * lists.
     */
    private boolean isPending(List<DefinitionTransferEntry> transfers, DefinitionTransferEntry entry)
    {
        boolean found = false;
        for (DefinitionTransferEntry o : transfers)
        {
            if (o == entry)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Finds the slot that keeps types grouped by ordinal and entries in source order. For example,
     * take a list [A1, A2, C1], where A and C are kinds with ordinals 0 and 2, and insert A3,
     * which comes after A1 but before A2 in its source list. Then start is 0 and end is 2. At pos
     * 0, isItemBefore(A3, A1) is false; at pos 1, isItemBefore(A3, A2) is true, so the result is
     * 1.
     */
    private int findInsertPoint(List<DefinitionTransferEntry> transfers, DefinitionTransferEntry entry)
    {
        int start = findFirstOfType(transfers, entry.getKind());
        int end = findFirstTypeAfter(transfers, entry.getKind());
        // Neither this kind nor a later kind is present yet, so the entry is appended.
        if (start == -1 && end == -1)
        {
            return transfers.size();
        }
        else if (start == -1)
        {
            return end;
        }
        else if (end == -1)
        {
            end = transfers.size();
        }
        for (int pos = start; pos < end; pos++)
        {
            if (isItemBefore(entry, transfers.get(pos)))
            {
                return pos;
            }
        }
        return end;
    }

    /**
     * Returns -1 when no entry of this kind is present.
     */
    private int findFirstOfType(List<DefinitionTransferEntry> transfers, DefinitionType type)
    {
        for (int i = 0; i < transfers.size(); i++)
        {
            if (transfers.get(i).getKind() == type)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Because the list is kept grouped by ordinal, the first entry with a larger ordinal marks the
     * end of this kind's group.
     */
    private int findFirstTypeAfter(List<DefinitionTransferEntry> transfers, DefinitionType type)
    {
        int typePosition = getTypePosition(type);
        for (int i = 0; i < transfers.size(); i++)
        {
            if (typePosition < getTypePosition(transfers.get(i).getKind()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the source list of item's kind and reports whether item appears before otherItem. It
     * returns false when otherItem comes first, when neither is found, or when no list exists for
     * the kind.
     */
    private boolean isItemBefore(DefinitionTransferEntry item, DefinitionTransferEntry otherItem)
    {
        ObservableList<DefinitionTransferEntry> order = lists.get(item.getKind());
        if (order != null)
        {
            for (Object entry : order)
            {
                if (entry == item)
                {
                    return true;
                }
                if (entry == otherItem)
                {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The DefinitionType declaration order therefore fixes the order of the groups in the output.
     */
    private int getTypePosition(DefinitionType type)
    {
        return type.ordinal();
    }

    /**
     * Keeps one weak transfer-state listener per source element, at the same index as that
     * element. This lets removals, moves and replacements unregister the right listener.
     */
    private class MyListListener implements ListListener<DefinitionTransferEntry>
    {

        private final MutableList<WeakPropertyChangeListener> listeners = new MutableArrayList<>();

        @Override
        public void added(int index, DefinitionTransferEntry elementAdded)
        {
            WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(elementAdded, DefinitionTransferEntry.TRANSFER_STATE.getName(), propertyChangeListener);
            listeners.add(index, listener);
            scheduleRebuild();
        }

        @Override
        public void replaced(int index, DefinitionTransferEntry elementAdded, DefinitionTransferEntry elementRemoved)
        {
            WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(elementAdded, DefinitionTransferEntry.TRANSFER_STATE.getName(), propertyChangeListener);
            // set returns the listener that was at this index, which belonged to the removed
            // element, so that is the one unregistered.
            listener = listeners.set(index, listener);
            listener.unregister();
            scheduleRebuild();
        }

        @Override
        public void replaced(List<DefinitionTransferEntry> elementsAdded, List<DefinitionTransferEntry> elementsRemoved)
        {
            // A bulk replacement drops every old listener and registers one for each new element
            // in order, rebuilding the index alignment from scratch.
            for (WeakPropertyChangeListener listener : listeners)
            {
                listener.unregister();
            }
            listeners.clear();
            for (DefinitionTransferEntry elementAdded : elementsAdded)
            {
                WeakPropertyChangeListener listener = WeakPropertyChangeListener.add(elementAdded, DefinitionTransferEntry.TRANSFER_STATE.getName(), propertyChangeListener);
                listeners.add(listener);
            }
            scheduleRebuild();
        }

        @Override
        public void moved(int oldIndex, int newIndex)
        {
            // Only keeps the listener indices aligned with the source list; no rebuild is queued
            // here.
            listeners.move(oldIndex, newIndex);
        }

        @Override
        public void removed(int index, DefinitionTransferEntry elementRemoved)
        {
            // The removed index's listener is the removed element's, which keeps the remaining
            // listeners aligned.
            WeakPropertyChangeListener listener = listeners.remove(index);
            listener.unregister();
            scheduleRebuild();
        }

    }

    /**
     * One instance serves both the includeReferences flag and every entry's transfer-state
     * property.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The transfer list is based on the transfer state of the source
            scheduleRebuild();
        }
    }

}
