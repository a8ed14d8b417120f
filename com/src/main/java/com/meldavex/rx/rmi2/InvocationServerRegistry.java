/*
 * A process-wide singleton that holds servers in a weak set, so being registered never keeps a
 * server alive. add and getAll both synchronize on the registry. getAll returns a snapshot list,
 * so callers can iterate it while servers are added or garbage collected.
 */
package com.meldavex.rx.rmi2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps track of weak references to {@link InvocationServer} instances.
 */
public class InvocationServerRegistry
{
	@NotNull
	public static InvocationServerRegistry getInstance() { return instance; }

	@NotNull
	private static final InvocationServerRegistry instance = new InvocationServerRegistry();


	/**
	 * WeakHashMap keys back the set, so servers that are no longer reachable elsewhere drop out
	 * without any removal call.
	 */
	private final Set<InvocationServer> servers = Collections.newSetFromMap(new WeakHashMap<InvocationServer, Boolean>());


	/* default */ InvocationServerRegistry() {}


	synchronized void add(InvocationServer server) {
		servers.add(server);
	}


	public synchronized Collection<InvocationServer> getAll() {
		return new ArrayList<>(servers);
	}
}
