/*
 * Immutable record of one selection, holding its atom, the time it last changed, and an optional
 * owner window and client. A selection counts as owned exactly when its client is non-null. The
 * constructor sets the client to null whenever there is no window, so an unowned record has
 * neither. Equality and hashing use only the atom and the timestamp.
 */
package com.meldavex.rx.xserver.dix.selection;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class Selection implements Serializable {
	@Nullable
	public static Client owningClient(@Nullable final Window owningWindow, Client requestClient) {
		return (owningWindow == null) ? null : requestClient;
	}

	@Nullable
	public static Window owningWindow(@Nullable final Selection selection) {
		return (selection == null) ? null : selection.getWindow();
	}


	@NotNull
	private final Atom selectionAtom;
	@NotNull
	private final TimeStamp lastTimeChanged;
	@OmitFromEqualsAndHashCode
	private final Window window; // owner window
	@OmitFromEqualsAndHashCode
	private final Client client;

	public Selection(@NotNull final Atom selectionAtom,
	                 @NotNull final TimeStamp time,
	                 final Window window,
	                 final Client client) {
		super();
		// Without this check a window could be stored with no client, and isOwned would report
		// false. The reverse case, a client without a window, is accepted, but the client is then
		// dropped.
		if (window != null && client == null) {
			throw new IllegalArgumentException("The client parameter is required when an owner window is specified");
		}
		this.selectionAtom = selectionAtom;
		this.lastTimeChanged = time;
		this.window = window;
		this.client = owningClient(window, client);
	}

	public Client getClient() {
		return client;
	}

	@NotNull
	public TimeStamp getLastTimeChanged() {
		return lastTimeChanged;
	}

	@NotNull
	public Atom getSelectionAtom() {
		return selectionAtom;
	}

	public Window getWindow() {
		return window;
	}

	public boolean isOwned() {
		return client != null;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
	}

	/**
	 * Window and client are left out, so two records with the same atom and time compare equal
	 * whatever their owners are.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Selection selection = (Selection)o;

		if (!lastTimeChanged.equals(selection.lastTimeChanged)) return false;
		return selectionAtom.equals(selection.selectionAtom);
	}

	@Override
	public int hashCode() {
		int result = selectionAtom.hashCode();
		result = 31 * result + lastTimeChanged.hashCode();
		return result;
	}
}
