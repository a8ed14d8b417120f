/*
 * Tracks the current owner record for each selection atom and the clients monitoring each atom.
 * setSelection and both delete paths go through recordOwnership, which replaces the atom's record
 * and notifies every monitor whose event set contains the given type. Removing a client or window
 * clears its monitors first. It then replaces each selection it owned with an unowned record that
 * keeps the old timestamp. Public methods synchronize on the manager, which guards both maps.
 */
package com.meldavex.rx.xserver.dix.selection;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SelectionEventType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectionManager implements Serializable {
	private interface ISelectionMatcher {
		boolean isMatch(final Selection selection);

		SelectionEventType getEventType();
	}

	private interface IMonitorMatcher {
		boolean isMatch(SelectionMonitor monitor);
	}

	/**
	 * TreeMap keyed by Atom, so Atom ordering sets the iteration order. After a deletion the atom
	 * keeps an entry holding an unowned record.
	 */
	@NotNull
	private final Map<Atom, Selection> currentSelections = new TreeMap<>();
	/**
	 * Per-atom monitor lists. A list can become empty, but it is removed only by reset.
	 */
	@NotNull
	private final Map<Atom, List<SelectionMonitor>> currentMonitors = new HashMap<>();

	@Override
	public synchronized boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SelectionManager that = (SelectionManager) o;

		if (!currentSelections.equals(that.currentSelections)) return false;
		return currentMonitors.equals(that.currentMonitors);
	}

	@Override
	public synchronized int hashCode() {
		int result = currentSelections.hashCode();
		result = 31 * result + currentMonitors.hashCode();
		return result;
	}

	public synchronized void deleteClientFromAnySelections(final Client client) {
		// Monitors are removed first, so the departing client is not sent events about its own
		// selections being cleared.
		deleteMonitors(new IMonitorMatcher() {
			@Override
			public boolean isMatch(final SelectionMonitor monitor) {
				return monitor.getClient() == client;
			}
		});
		deleteSelections(new ISelectionMatcher() {
			@Override
			public boolean isMatch(final Selection selection) {
				return selection.getClient() == client;
			}

			@Override
			public SelectionEventType getEventType() {
				return SelectionEventType.SelectionClientCloseNotify;
			}
		});
	}

	public synchronized void deleteWindowFromAnySelections(final Window window) {
		deleteMonitors(new IMonitorMatcher() {
			@Override
			public boolean isMatch(final SelectionMonitor monitor) {
				return monitor.getWindow() == window;
			}
		});
		deleteSelections(new ISelectionMatcher() {
			@Override
			public boolean isMatch(final Selection selection) {
				return selection.getWindow() == window;
			}

			@Override
			public SelectionEventType getEventType() {
				return SelectionEventType.SelectionWindowDestroyNotify;
			}
		});
	}

	private void deleteMonitors(final IMonitorMatcher matcher) {
		for (List<SelectionMonitor> monitorsForAtom : currentMonitors.values()) {
			final Iterator<SelectionMonitor> iter = monitorsForAtom.iterator();
			while (iter.hasNext()) {
				final SelectionMonitor monitor = iter.next();
				if (matcher.isMatch(monitor)) {
					iter.remove();
				}
			}
		}
	}

	private void deleteSelections(final ISelectionMatcher matcher) {
		// Atoms are collected before removal, because changing currentSelections while iterating
		// its values would break the iteration.
		final List<Atom> matchedAtoms = new ArrayList<>();
		for (final Selection selection : currentSelections.values()) {
			if (matcher.isMatch(selection)) {
				matchedAtoms.add(selection.getSelectionAtom());
			}
		}
		for (final Atom key : matchedAtoms) {
			final Selection oldSelection = currentSelections.remove(key);
			// The owner is replaced by an unowned record with the same change time, and monitors
			// receive the matcher's event type.
			recordOwnership(new Selection(key, oldSelection.getLastTimeChanged(), null, null), matcher.getEventType());
		}
	}

	/**
	 * Callers hold the manager's lock. The method always overwrites the atom's entry, then
	 * notifies matching monitors in list order.
	 */
	private void recordOwnership(
			final Selection selection,
			final SelectionEventType eventType) {
		final Atom key = selection.getSelectionAtom();
		currentSelections.put(key, selection);
		final List<SelectionMonitor> monitorsForAtom = currentMonitors.get(key);
		if (monitorsForAtom != null) {
			for (SelectionMonitor monitor : monitorsForAtom) {
				if (monitor.getEventTypes().contains(eventType)) {
					monitor.selectionOwnershipNotify(selection, eventType);
				}
			}
		}
	}

	/**
	 * Returns null for an atom never set. After an owner's deletion it returns an unowned record
	 * instead.
	 */
	public synchronized Selection findSelection(final Atom selection) {
		return currentSelections.get(selection);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
	}

	public synchronized void reset() {
		currentSelections.clear();
		currentMonitors.clear();
	}

	/**
	 * Selection throws IllegalArgumentException when a window comes without a client. A null
	 * window records an unowned selection and still sends SetSelectionOwnerNotify.
	 */
	@NotNull
	public synchronized Selection setSelection(
			final Atom selectionAtom,
			final TimeStamp time,
			final Window ownerWindow,
			final Client client) {
		final Selection selection = new Selection(
				selectionAtom,
				time,
				ownerWindow,
				client);
		recordOwnership(selection, SelectionEventType.SetSelectionOwnerNotify);

		return selection;
	}

	/*
	 * set the events that this client wants to hear about
	 */
	public synchronized void setMonitor(
			final Atom selectionAtom,
			final Client client,
			final Window eventWindow,
			final Set<SelectionEventType> events) {
		List<SelectionMonitor> monitorsForAtom = currentMonitors.get(selectionAtom);
		// An empty event set means unsubscribe. It removes at most one monitor whose client and
		// window match by identity.
		if (events.isEmpty()) {
			if (monitorsForAtom != null) {
				final Iterator<SelectionMonitor> iter = monitorsForAtom.iterator();
				while (iter.hasNext()) {
					final SelectionMonitor monitor = iter.next();
					if (monitor.getClient() == client &&
							monitor.getWindow() == eventWindow) {
						iter.remove();
						break;
					}
				}
			}
		} else {
			// Otherwise the list is created on demand. An existing monitor for the same client and
			// window gets its event set replaced in place instead of a duplicate being added.
			if (monitorsForAtom == null) {
				monitorsForAtom = new ArrayList<>();
				currentMonitors.put(selectionAtom, monitorsForAtom);
			}
			boolean matched = false;
			for (SelectionMonitor monitor : monitorsForAtom) {
				if (monitor.getClient() == client && monitor.getWindow() == eventWindow) {
					monitor.setEventTypes(events);
					matched = true;
					break;
				}
			}
			if (!matched) {
				// The caller's set object is stored directly. Later updates for this client and
				// window clear and refill that same object.
				monitorsForAtom.add(new SelectionMonitor(selectionAtom, client, eventWindow, events));
			}
		}
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}
}
