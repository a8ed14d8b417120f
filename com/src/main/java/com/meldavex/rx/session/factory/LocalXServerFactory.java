/*
 * Adapts a LocalXServerComponentFactory to the XServerFactory contract by creating the XServer in
 * this JVM on the calling thread. The result is returned as an already completed future bound to
 * the session executor. There are two paths: a new server built from the session definition and
 * its settings, and a server restored from persisted bytes. In both, an RXException from the
 * component factory is delivered through the future rather than thrown.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

class LocalXServerFactory extends XServerFactory {
	private final LocalXServerComponentFactory factory;

	LocalXServerFactory(LocalXServerComponentFactory factory) {
		super(factory.getNodeLocation());
		this.factory = factory;
	}

	@Override
	public ObservableFuture<XRequestEndPoint> create(@NotNull NioExecutor sessionExecutor,
													 @NotNull NioExecutor serverExecutor,
													 int serverIndex,
													 @NotNull UUID serverId,
													 boolean compress,
													 @NotNull UUID sessionId,
													 @NotNull String sessionOwnerName,
													 @NotNull XSessionElement sessionDefinition,
													 @NotNull XDMCPConfigElement xdmcpConfigElement,
													 @NotNull ColorSchemeElement colorScheme,
													 @NotNull KeyboardMapElement keyboardMap,
													 @NotNull OriginatingDefaults originatingDefaults) {
		try {
			// The new server gets the server executor, while the session executor only backs the
			// returned future.
			XServer server = factory.createServerForLocalSession(
					serverExecutor,
					serverIndex,
					serverId,
					sessionId,
					sessionDefinition,
					xdmcpConfigElement,
					colorScheme,
					keyboardMap,
					originatingDefaults);
			return new CompletedExecutorTask<>(sessionExecutor, server);
		} catch (RXException e) {
			// A creation failure becomes a failed completed future, so callers see errors only
			// through the future.
			return new CompletedExecutorTask<XRequestEndPoint>(sessionExecutor, e);
		}
	}

	@Override
	public ObservableFuture<XRequestEndPoint> create(NioExecutor sessionExecutor,
													 NioExecutor serverExecutor,
													 int serverIndex,
													 UUID serverId,
													 UUID sessionId,
													 String sessionOwnerName,
													 String sessionDefinitionName,
													 boolean compress,
													 int compressionImageQuality,
													 byte[] bits) {


		try {
			// The restore path gives the component factory just the server executor, index, id and
			// the persisted bytes.
			XServer server = factory.createServerForLocalSession(
					serverExecutor,
					serverIndex,
					serverId,
					bits);
			return new CompletedExecutorTask<>(sessionExecutor, server);
		} catch (RXException e) {
			// Failure is reported the same way as on the new-server path, as a failed completed
			// future.
			return new CompletedExecutorTask<>(sessionExecutor, e);
		}
	}
}
