/*
 * Tracks which single client holds the server grab, how many nested grabs it has made, and the set
 * of clients in imperviousClients. The first grab notifies listeners with the holder plus those
 * clients. Further grabs by the holder only raise the count, and grabs by others are refused with
 * an error log. Each ungrab by the holder lowers the count, and listeners hear of the release when
 * it reaches zero.
 */
package com.meldavex.rx.session;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ServerGrabManager
{
	private static final Logger logger = LogManager.getLogger();

	public static final int NONE = -1;

	@NotNull
	private static final String REQUEST_BY_CLIENT = "Request by client ";
	private static final String CLIENT = "Client ";

	private final List<ServerGrabListener> listeners = new CopyOnWriteArrayList<>();
	private final Set<Integer> imperviousClients = new HashSet<>();
	/**
	 * NONE when no client holds the grab; grabCount is meaningful only while this holds a real
	 * client index.
	 */
	private int grabClient = NONE;
	private int grabCount = 0;

	public void addListener(final ServerGrabListener listener)
	{ listeners.add(listener); }

	public int getGrabClient()
	{
		return this.grabClient;
	}

	public void grab(final int clientIndex)
	{
		// Listeners are notified before the count is raised, so they see a new grab at count 0.
		// Example: client 3 grabs twice, giving count 2; ungrab(3) once leaves 1, and the second
		// ungrab frees the grab.
		if(this.grabClient == NONE) {
			this.grabClient = clientIndex;
			this.grabCount = 0;
			this.fireServerGrabbed(this.getGrabClients());
		}
		if(this.grabClient == clientIndex) {
			this.grabCount++;
			if(logger.isDebugEnabled()) {
				logger.debug(this.getGrabbedBuilder().toString());
			}
		} else {
			StringBuilder note = new StringBuilder();
			note.append("Request to grab the server by client ").append(clientIndex).append(" refused; currently grabbed");
			this.appendGrabClient(note);
			logger.error(note.toString());
		}
	}

	private StringBuilder getGrabbedBuilder() {
		StringBuilder note = new StringBuilder();
		note.append("Server   grabbed");
		this.appendGrabClient(note);
		return note;
	}

	private void appendGrabClient(StringBuilder note) {
		if(this.grabClient == NONE) {
			note.append(" by none");
		} else {
			note.append(" by client ").append(this.grabClient);
			if(this.grabCount > 0) {
				note.append(" (count ").append(this.grabCount).append(')');
			}
		}
	}

	public void ungrab(final int clientIndex)
	{
		if(this.grabClient == clientIndex) {
			this.grabCount--;
			if(logger.isDebugEnabled()) {
				logger.debug(this.getUngrabbedBuilder().toString());
			}
			// Uses <= so a count already at or below zero still frees the grab and fires
			// serverUngrabbed.
			if(this.grabCount <= 0) {
				this.grabClient = NONE;
				this.fireServerUngrabbed();
			}
		} else if(this.grabClient == NONE) {
			// Ungrabbing when nobody holds the grab is logged only at debug level; ungrabbing
			// another client's grab is logged as an error, and neither changes state.
			if(logger.isDebugEnabled()) {
				logger.debug(this.getUngrabRefusedString(clientIndex));
			}
		} else {
			logger.error(this.getUngrabRefusedString(clientIndex));
		}
	}

	private StringBuilder getUngrabbedBuilder() {
		StringBuilder note = new StringBuilder();
		note.append("Server ungrabbed");
		this.appendGrabClient(note);
		return note;
	}

	private String getUngrabRefusedString(final int clientIndex) {
		StringBuilder note = new StringBuilder();
		note.append("Request to ungrab the server by client ").append(clientIndex).append(" refused; currently grabbed");
		this.appendGrabClient(note);
		return note.toString();
	}

	public void addImperviousClient(final int clientIndex)
	{
		boolean added = this.imperviousClients.add(clientIndex);
		if(!added) {
			logger.warn("Request by client {} to make it impervious when it already is impervious", clientIndex);
		} else {
			logger.debug("Client {} made impervious to server grabs", clientIndex);
		}
	}

	public void removeImperviousClient(final int clientIndex) {
		boolean removed = this.didRemoveImpervious(clientIndex);
		if(!removed) {
			logger.warn("Request by client {} to make it not impervious when it already is not impervious", clientIndex);
		} else {
			logger.debug("Client {} made pervious to server grabs", clientIndex);
		}
	}

	private boolean didRemoveImpervious(final int clientIndex) {
		return this.imperviousClients.remove(clientIndex);
	}

	public void closeClient(final int clientIndex) {
		this.didRemoveImpervious(clientIndex);
		if(this.grabClient == clientIndex) {
			logger.debug("Client {} disconnected before ungrabbing the server.", clientIndex);
			// Forces the count to 1 so the single ungrab below releases the grab and notifies
			// listeners however many nested grabs were outstanding.
			this.grabCount = 1;
			this.ungrab(clientIndex);
		}
	}

	public void reset() {
		logger.debug("Server grab manager reset");
		// Clears state without notifying listeners, so they are not told of a release here;
		// listeners themselves are kept.
		this.imperviousClients.clear();
		this.grabClient = NONE;
		this.grabCount = 0;
	}

	public final int[] getGrabClients()
	{
		int index = 0;
		int[] clients;
		// The holder comes first unless it is already in the set, so no index appears twice; for
		// example set {5, 7} and holder 3 give [3, 5, 7], the set members in iteration order. With
		// no holder, NONE itself leads the array.
		if(this.imperviousClients.contains(this.grabClient)) {
			clients = new int[this.imperviousClients.size()];
		} else {
			clients = new int[this.imperviousClients.size() + 1];
			clients[index++] = this.grabClient;
		}

		for(int client : this.imperviousClients) {
			clients[index++] = client;
		}

		return clients;
	}

	private void fireServerGrabbed(int[] clients) {
		for(ServerGrabListener listener : this.listeners) {
			listener.serverGrabbed(clients);
		}
	}

	private void fireServerUngrabbed() {
		for(ServerGrabListener listener : this.listeners) {
			listener.serverUngrabbed();
		}
	}

	public void printState(SessionPrintStream output)
	{
		output.startLabel("server-grab-manager");
		output.printField("impervious-clients", this.imperviousClients.toString());
		output.printField("grab-client", this.grabClient);
		output.printField("grab-count", this.grabCount);
		output.endLabel();
	}
}
