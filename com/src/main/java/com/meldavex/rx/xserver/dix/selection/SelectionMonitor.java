/*
 * Records one client's subscription to ownership changes of a selection atom, with events reported
 * against one window. When the manager records a change whose type is in eventTypes,
 * selectionOwnershipNotify builds an XFixes selection-notify event and writes it to the client.
 * The event-type set is held by reference and changed in place, so equals and hashCode shift with
 * it.
 */
package com.meldavex.rx.xserver.dix.selection;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.xfixes.RawXFixesSelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SelectionEventType;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SelectionMonitor implements Serializable {
	@NotNull
	private final Atom selection;
	@NotNull
	private final Client client;
	@NotNull
	private final Window window;
	@NotNull
	private final Set<SelectionEventType> eventTypes;

	protected SelectionMonitor(
			@NotNull final Atom selection,
			@NotNull final Client client,
			@NotNull final Window window,
			@NotNull final Set<SelectionEventType> eventTypes) {
		this.selection = selection;
		this.client = client;
		this.window = window;
		this.eventTypes = eventTypes;
	}

	@NotNull
	public Atom getSelection() {
		return selection;
	}

	@NotNull
	public Set<SelectionEventType> getEventTypes() {
		return eventTypes;
	}

	/**
	 * Changes the stored set rather than the final field. If an unmodifiable set was passed at
	 * construction, clear throws UnsupportedOperationException.
	 */
	public void setEventTypes(@NotNull final Set<SelectionEventType> eventTypes) {
		this.eventTypes.clear();
		this.eventTypes.addAll(eventTypes);
	}

	@NotNull
	public Client getClient() {
		return client;
	}

	@NotNull
	public Window getWindow() {
		return window;
	}

	public void selectionOwnershipNotify(final Selection ownership, @NotNull final SelectionEventType eventType) {
		// These checks run only with assertions enabled. The first compares atoms by identity, not
		// equals.
		assert this.selection == ownership.getSelectionAtom();
		assert this.eventTypes.contains(eventType);
		final Window ownerWindow = ownership.getWindow();
		// The event takes the monitor's client and window, the event type's ordinal as subtype,
		// and the owner's XID, or 0 when ownerWindow is null. It also carries the server's current
		// time and the selection's last change time.
		RawXFixesSelectionNotifyEvent event = new RawXFixesSelectionNotifyEvent(
				client.getClientIndex(),
				false,
				client.getSequence(),
				eventType.ordinal(),
				new RawWINDOW(window.getXID().value()),
				new RawWINDOW(ownerWindow == null ? 0 : ownerWindow.getXID().value()),
				new RawATOM(selection.getKey()),
				new RawTIMESTAMP(client.getXserver().getGlobals().getCurrentTime().getTimestamp()),
				new RawTIMESTAMP(ownership.getLastTimeChanged().getTimestamp()));

		client.writeEvent(event);
	}

	/**
	 * Unlike Selection, all four fields count here, including client and window.
	 */
	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SelectionMonitor that = (SelectionMonitor) o;

		if (!selection.equals(that.selection)) return false;
		if (!client.equals(that.client)) return false;
		if (!window.equals(that.window)) return false;
		return eventTypes.equals(that.eventTypes);
	}

	@Override
	public int hashCode() {
		int result = selection.hashCode();
		result = 31 * result + client.hashCode();
		result = 31 * result + window.hashCode();
		result = 31 * result + eventTypes.hashCode();
		return result;
	}
}
