/*
 * Maps connection ids to clients without keeping the clients alive. Each client is held through a
 * WeakReference tied to one ReferenceQueue, and a reverse map from reference to id lets an entry
 * be dropped once the collector clears it. Every method is synchronized and first drains the
 * queue, so stale ids are purged on the next put, get or getAll rather than by a background
 * thread.
 */
package com.meldavex.rx.rmi2;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of weak references to {@link InvocationClient} instances.
 */
public class InvocationClientRegistry
{
	private static final Logger logger = LogManager.getLogger();

	@NotNull
	public static InvocationClientRegistry getInstance() { return instance; }

	@NotNull
	private static final InvocationClientRegistry instance = new InvocationClientRegistry();


	private final ReferenceQueue<InvocationClient> referenceQueue = new ReferenceQueue<>();
	private final Map<Integer, WeakReference<InvocationClient>> idToClientMap = new HashMap<>();
	/**
	 * Keyed by the reference object itself; WeakReference keeps Object's identity equals, which is
	 * what matching a reference polled from the queue needs.
	 */
	private final Map<WeakReference<InvocationClient>, Integer> clientToIdMap = new HashMap<>();


	/* default */ InvocationClientRegistry() {}


	synchronized void put(int connectionId, InvocationClient client) {
		removeReferencesInQueue();

		WeakReference<InvocationClient> ref = new WeakReference<>(client, referenceQueue);

		// A second put with the same id replaces the earlier reference; removing the old reverse
		// entry means a later enqueue of that old reference finds no id and cannot delete the new
		// mapping.
		WeakReference<InvocationClient> prevRef = idToClientMap.put(connectionId, ref);

		if(prevRef != null) {
			logger.warn("Client already registered with connection id " + connectionId);

			// throw away existing one
			clientToIdMap.remove(prevRef);
		}
		else
			logger.debug("Added connection id {} for client: {}", connectionId, client);

		clientToIdMap.put(ref, connectionId);
	}


	/**
	 * Retrieves a client from the connection id.
	 * @return the client if it is still reachable or null otherwise
	 */
	@Nullable
	synchronized InvocationClient get(int connectionId) {
		removeReferencesInQueue();

		WeakReference<InvocationClient> ref = idToClientMap.get(connectionId);

		// A present entry can still yield null here if the client was collected but its reference
		// has not been enqueued yet.
		if(ref != null)
			return ref.get();

		return null;
	}

	public synchronized Collection<InvocationClient> getAll() {
		removeReferencesInQueue();

		ArrayList<InvocationClient> clients = new ArrayList<>();

		for(WeakReference<InvocationClient> ref : idToClientMap.values()) {
			InvocationClient client = ref.get();
			if(client != null) clients.add(client);
		}

		return clients;
	}


	@SuppressWarnings("unchecked")
	private void removeReferencesInQueue() {
		WeakReference<InvocationClient> ref;

		// Each polled reference is removed from both maps, so neither map keeps a cleared entry
		// after a drain.
		while((ref = (WeakReference<InvocationClient>)referenceQueue.poll()) != null) {

			Integer connectionId = clientToIdMap.remove(ref);

			if(connectionId != null)
				idToClientMap.remove(connectionId);
		}
	}


}
