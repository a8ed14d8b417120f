/*
 * Keeps the conversations of one endpoint in two maps, one keyed by local id and one keyed by
 * remote id, plus one current conversation per thread held in a ThreadLocal. All map access is
 * synchronized on the instance. shutdown() is one-shot: it snapshots every registered conversation
 * under the lock and then delivers a Disconnect to each one outside the lock. A local conversation
 * added after shutdown gets its Disconnect straight away, so late arrivals are still told to stop.
 */
package com.meldavex.rx.rmi2;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConversationRegistryImpl implements ConversationRegistry {
	private static final Logger logger = LogManager.getLogger();

	@NotNull
	private final ThreadLocal<Conversation> threadLocalConversation = new ThreadLocal<Conversation>();
	/**
	 * Filled by addLocalConversation and emptied by removeLocalConversation; ConversationWorker
	 * pairs these calls around invokeLocal.
	 */
	private final Map<Integer, Conversation> localIdToConversation = new HashMap<Integer, Conversation>();
	private final Map<Integer, Conversation> remoteIdToConversation = new HashMap<Integer, Conversation>();
	/**
	 * Set once by shutdown() and never cleared, under the instance monitor like the maps.
	 */
	private boolean shutdown;

	@Override
	public synchronized int getLocalConversationCount() {
		return localIdToConversation.size();
	}

	@Override
	public synchronized Conversation getConversationByLocalId(int localConversationId) {
		return localIdToConversation.get(localConversationId);
	}

	@Override
	public void addLocalConversation(Conversation conversation) {
		boolean dispatchDisconnect;
		synchronized (this) {
			// A duplicate local id replaces the earlier entry; the new conversation wins and only
			// a warning is logged.
			Conversation old = localIdToConversation.put(conversation.getLocalId(), conversation);
			if (old != null) {
				logger.warn("Local conversation already found in the registry: " + conversation.getLocalId());
			} else {
				logger.trace("Added local conversation to the registry: {}", conversation);
			}
			// The flag is read inside the lock, but the Disconnect is sent after the lock is
			// released, so the monitor is not held while conversation code runs.
			dispatchDisconnect = shutdown;
		}

		if (dispatchDisconnect) {
			dispatchDisconnect(conversation);
		}
	}

	@Override
	@Nullable
	public synchronized Conversation removeLocalConversation(int localConversationId) {
		Conversation conversation = localIdToConversation.remove(localConversationId);
		if (conversation == null) {
			logger.warn("Local conversation not found in the registry: {}", localConversationId);
		} else {
			logger.trace("Removed local conversation from the registry: {}", conversation);
		}
		return conversation;
	}

	@Override
	public synchronized Conversation getConversationByRemoteId(int remoteConversationId) {
		return remoteIdToConversation.get(remoteConversationId);
	}

	@Override
	public synchronized void addRemoteConversation(Conversation conversation) {
		Conversation old = remoteIdToConversation.put(conversation.getRemoteId(), conversation);
		if (old != null) {
			logger.warn("Remote conversation already found in the registry: {}", conversation.getLocalId());
		} else {
			logger.trace("Added remote conversation to the registry: {}", conversation);
		}
	}

	@Override
	@Nullable
	public synchronized Conversation removeRemoteConversation(int remoteConversationId) {
		Conversation conversation = remoteIdToConversation.remove(remoteConversationId);
		if (conversation == null) {
			// A miss on -1 is expected here, for example when ConversationWorker cleans up a
			// conversation that never had a remote id, so it is logged quietly.
			if (remoteConversationId != -1) {
				logger.warn("Remote conversation not found in the registry: {}", remoteConversationId);
			} else {
				// -1 is a magic number that indicates "no conversation". Do not alarm.
				logger.debug("Remote conversation not found in the registry: {}", remoteConversationId);
			}
		} else {
			logger.trace("Removed remote conversation from the registry: {}", conversation);
		}
		return conversation;
	}

	@Override
	public Conversation getConversationForCurrentThread() {
		return threadLocalConversation.get();
	}

	@Override
	public Conversation setConversationForCurrentThread(Conversation conversation) {
		// The previous value is returned so a caller can restore it after running work under
		// another conversation.
		Conversation old = threadLocalConversation.get();
		threadLocalConversation.set(conversation);
		return old;
	}

	public void shutdown() {
		// Keyed by local id, so a conversation found in both maps is collected once and
		// disconnected once.
		Map<Integer, Conversation> conversations = new HashMap<>();
		synchronized (this) {
			// A second call finds shutdown already true, collects nothing and sends no further
			// Disconnects.
			if (!shutdown) {
				shutdown = true;
				for (Conversation conversation : localIdToConversation.values()) {
					conversations.put(conversation.getLocalId(), conversation);
				}
				for (Conversation conversation : remoteIdToConversation.values()) {
					conversations.put(conversation.getLocalId(), conversation);
				}
			}
		}
		for (Conversation conversation : conversations.values()) {
			dispatchDisconnect(conversation);
		}
	}

	private void dispatchDisconnect(Conversation conversation) {
		// A fresh Disconnect is made for each conversation, and it is released in finally even
		// when receive throws.
		Disconnect disconnect = new Disconnect();
		try {
			conversation.receive(disconnect);
		} finally {
			disconnect.release();
		}
	}
}
