/*
 * Tracks issued authorizations and which client indexes use each one, expiring an authorization
 * once it has had no clients for the configured timeout. Each added authorization becomes an Entry
 * with its own id and a countdown that starts at once. authorizeClient matches client-sent name
 * and data against unexpired entries and attaches the client. deauthorizeClient detaches the
 * client and restarts the countdown when the last one leaves. Expired entries are dropped only
 * during these two sweeps over the list.
 */
package com.meldavex.rx.xdmcp.authorization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class UserAuthManager {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Ids start at 1 and only grow; reset clears the entries but does not restart the count.
	 */
	private int nextAuthId = 1;
	private final List<Entry> entries = new ArrayList<Entry>();
	/**
	 * Seconds; read once when each entry is created, so changing it affects only later additions,
	 * and it is 0 if never set.
	 */
	private int authTimeout;
	
	public void setAuthTimeout(int authTimeout) {
		this.authTimeout = authTimeout;
	}
	
	public void addAuthorization(Authorization authorization) {
		// Post-increment gives the current id to this entry and advances the counter for the next
		// one.
		Entry entry = new Entry(nextAuthId++, authorization, authTimeout);
		logger.debug("Adding authorization: {}", entry);
		entries.add(entry);
	}

	/**
	 * Adds the client to every matching Authorization present on the server.
	 * 
	 * @param clientIndex
	 *            the index of the client
	 * @param authNameBytes
	 *            the authorization name from the client
	 * @param authDataBytes
	 *            the authorization data from the client
	 * @return the client's authorization if a matching one exists, otherwise
	 *         null
	 */
	@Nullable
	public Authorization authorizeClient(int clientIndex, byte[] authNameBytes, byte[] authDataBytes) {
		boolean authorized = false;
		// Unknown name types give null here, and so does a MIT-MAGIC-COOKIE-1 name whose data is
		// not 16 bytes; either way the list is left untouched and null is returned.
		Authorization authorization = Authorization.create(authNameBytes, authDataBytes);
		if (authorization != null) {
			// Iterate through the list and look for a matching authorization.
			// Expired authorizations get removed
			Iterator<Entry> iter = entries.iterator();
			while (iter.hasNext()) {
				Entry entry = iter.next();
				// Expiry is tested before matching, so a matching but expired entry is removed
				// rather than granted.
				if (entry.isExpired()) {
					logger.debug("Removing expired authorization: {}", entry);
					iter.remove();
				} else if (entry.getAuthorization().equals(authorization)) {
					logger.debug("Adding client {} client to authorization: {}", clientIndex, entry);
					// Every unexpired entry with equal name and data gets the client, not just the
					// first, since addAuthorization accepts equal authorizations more than once.
					entry.addClient(clientIndex);
					authorized = true;
				}
			}
		}

		// Returns the freshly created authorization, which equals the matched entries but is not
		// the stored instance.
		return authorized ? authorization : null;
	}
	
	public void deauthorizeClient(int clientIndex, Authorization authorization) {
		Iterator<Entry> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry entry = iter.next();
			// Matching uses Authorization.equals, so any equal instance, such as the one
			// authorizeClient returned, finds the entry.
			if (entry.getAuthorization().equals(authorization)) {
				logger.debug("Removing client {} client from authorization: {}", clientIndex, entry);
				entry.removeClient(clientIndex);
			}
			// Checked after removal: dropping the last client restarts the countdown, so the entry
			// normally survives this sweep and expires only after the timeout.
			if (entry.isExpired()) {
				logger.debug("Removing expired authorization: {}", entry);
				iter.remove();
			}
		}
	}
	
	public void reset() {
		entries.clear();
	}

	/**
	 * Per-authorization record of the clients using it and the nanoTime deadline after which it is
	 * stale.
	 */
	private static class Entry {
		private final int authId;
		private final Authorization authorization;
		private final long timeoutInNanos;
		private final Set<Integer> clients = new HashSet<Integer>();
		/**
		 * Long.MAX_VALUE means no deadline; the constructor replaces it at once.
		 */
		private long nanoTimeExpiration = Long.MAX_VALUE;

		private Entry(int authId, Authorization authorization, int timeoutInSeconds) {
			this.authId = authId;
			this.authorization = authorization;
			// Example: 30 seconds converts to 30,000,000,000 ns.
			timeoutInNanos = TimeUnit.NANOSECONDS.convert(timeoutInSeconds, TimeUnit.SECONDS);

			// At least one client must manage the display within the timeout period! 
			nanoTimeExpiration = System.nanoTime() + timeoutInNanos;
			
		}

		public Authorization getAuthorization() {
			return authorization;
		}
		
		public void addClient(int clientIndex) {
			if (clients.add(clientIndex)) {
				// A size of 1 after a successful add means the set was empty before, so the first
				// client cancels the pending deadline.
				if (clients.size() == 1) {
					nanoTimeExpiration = Long.MAX_VALUE;
				}
			} else {
				// A duplicate index leaves both the set and the deadline unchanged.
				logger.warn("Client already in authorization list: " + clientIndex);
			}
		}
		
		public void removeClient(int clientIndex) {
			if (clients.remove(clientIndex)) {
				if (clients.isEmpty()) {
					// With the last client gone, a fresh deadline of now plus the timeout begins.
					nanoTimeExpiration = System.nanoTime() + timeoutInNanos;
				}
			} else {
				logger.warn("Client not found in authorization list: " + clientIndex);
			}
		}
		
		public boolean isExpired() {
			// While the deadline is Long.MAX_VALUE this stays false.
			return nanoTimeExpiration < System.nanoTime();
		}
		
		@Override
		public String toString() {
			return "Authorization[id=" + authId + "; type=" + authorization.getNameAsString() + "]";
		}
	}
}
