/*
 * Runs one conversation on a worker thread: it registers the conversation as local, invokes it,
 * then always removes it by both local and remote id. Exceptions are logged and swallowed.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.util.debug.ContextRunnable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ConversationWorker extends ContextRunnable {
	private static final Logger logger = LogManager.getLogger();
	private final ConversationRegistry registry;
	private final Conversation conversation;

	ConversationWorker(ConversationRegistry registry, Conversation conversation) {
		this.conversation = conversation;
		this.registry = registry;
	}

	@Override
	public void runImpl() {
		try {
			// If the registry is already shut down, this delivers a Disconnect before invokeLocal
			// runs.
			registry.addLocalConversation(conversation);
			conversation.invokeLocal();
		} catch (Throwable e) {
			logger.warn("Uncaught exception in conversation worker", e);
		} finally {
			registry.removeLocalConversation(conversation.getLocalId());
			registry.removeRemoteConversation(conversation.getRemoteId());
		}
	}
}
