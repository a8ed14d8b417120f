package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * ServerComponentFactory which creates XServers for local servers.
 * <p>
 * A local server is in the same JVM and is directly connected to the session
 * owner (i.e., the client).
 */
public interface LocalXServerComponentFactory extends LocalComponentFactory {

	/**
	 * Create a new XServer for the new session in the same JVM.
	 *
	 *
	 * @param executor the {@link NioExecutor} to use for the server.
	 * @param serverIndex 1-based server index.
	 * @param serverId the UUID to use for the server.
	 * @param sessionId the UUID of the session.
	 * @param sessionDefinition definition of the session requesting the server.
	 * @param xdmcpConfigElement session set xdmcp configuration
	 * @param colorScheme color scheme bound to window manager
	 * @param keyboardMap mapping of keys to cross platform functions
	 * @param originatingDefaults originating defaults from originating session
	 *
	 *
	 * @return an XServer.
	 *
	 * @throws RXException if an exception occurs creating the server.
	 */
	XServer createServerForLocalSession(@NotNull  NioExecutor executor,
										int serverIndex,
										@NotNull  UUID serverId,
										@NotNull   UUID sessionId,
										@NotNull   XSessionElement sessionDefinition,
										@NotNull   XDMCPConfigElement xdmcpConfigElement,
										@NotNull   ColorSchemeElement colorScheme,
										@NotNull   KeyboardMapElement keyboardMap,
										@NotNull   OriginatingDefaults originatingDefaults) throws RXException;

	/**
	 * Create a new XServer in the same JVM from persisted state.
	 *
	 * @param executor the {@link NioExecutor} to use for the server.
	 * @param serverIndex 1-based server index.
	 * @param serverId the UUID to use for the server.
	 *
	 * @param bits persisted state
	 * @return an XServer instance
	 *
	 * @throws RXException if an exception occurs creating the server.
	 */


	XServer createServerForLocalSession(NioExecutor executor,
										int serverIndex,
										UUID serverId,
										byte[] bits)
			throws RXException;
}
