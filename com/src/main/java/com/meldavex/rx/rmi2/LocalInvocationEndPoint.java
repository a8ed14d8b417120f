package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;

/**
 * The end point for services within the same JVM: services obtained from it are the exported objects
 * themselves, called without going through a channel.
 */
public interface LocalInvocationEndPoint extends InvocationClient, InvocationServer {
	/**
	 * Connecting or listening to an address with this scheme yields the local end point.
	 */
	NioAddress LOCAL_ADDRESS = NioAddress.getInstance("local", "localhost", -1);
}
