/*
 * Creates XServers on a remote node by submitting one of three tasks. Each task gets the session
 * and server executors, the session's forwarder server channel factory, the remote component
 * factory, and that factory's certificate and root certificate. A new server for the session owner
 * goes through CreateNewServerForOwner, a new server for anyone else through CreateNewServer, and
 * a copy from persisted bytes always through CreateCopiedServer. Every path returns the task's
 * future directly without waiting.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

class RemoteXServerFactory extends XServerFactory {
	private final XServerComponentFactory componentFactory;
	/**
	 * This certificate and the root certificate below are passed unchanged to every task.
	 */
	private final X509Certificate componentFactoryCertificate;
	private final X509Certificate componentFactoryRootCertificate;
	private final SessionForwarderServerChannelFactory forwarderServerChannelFactory;
	/**
	 * Fixed at construction, this flag picks the owner or non-owner path for new servers but plays
	 * no part in copies.
	 */
	private final boolean isForSessionOwner;

	RemoteXServerFactory(
			XServerComponentFactory componentFactory,
			NodeLocation nodeLocation,
			X509Certificate componentFactoryCertificate,
			X509Certificate componentFactoryRootCertificate,
			SessionForwarderServerChannelFactory forwarderServerChannelFactory,
			boolean isForSessionOwner) {
		super(nodeLocation);
		this.componentFactory = componentFactory;
		this.componentFactoryCertificate = componentFactoryCertificate;
		this.componentFactoryRootCertificate = componentFactoryRootCertificate;
		this.forwarderServerChannelFactory = forwarderServerChannelFactory;
		this.isForSessionOwner = isForSessionOwner;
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
		if (isForSessionOwner) {
			// The owner task gets only the index, id, compress flag and the image quality read
			// from the session definition, not the session id, owner name or the other settings.
			return
					CreateNewServerForOwner.submit(
					sessionExecutor,
					serverExecutor,
					forwarderServerChannelFactory,
					componentFactoryCertificate,
					componentFactoryRootCertificate,
					componentFactory,
					serverIndex,
					serverId,
					compress,
					sessionDefinition.getCompressImageQuality());

		}
		else {
			// The non-owner path passes every session parameter on unchanged, including the whole
			// definition object.
			return
					CreateNewServer.submit(
							sessionExecutor,
							serverExecutor,
							forwarderServerChannelFactory,
							componentFactoryCertificate,
							componentFactoryRootCertificate,
							componentFactory,
							serverIndex,
							serverId,
							compress,
							sessionId,
							sessionOwnerName,
							sessionDefinition,
							xdmcpConfigElement,
							colorScheme,
							keyboardMap,
							originatingDefaults);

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

		// Copies take the image quality as an explicit number and the definition by name, since
		// this overload has no XSessionElement.
		return
				CreateCopiedServer.submit(
						sessionExecutor,
						serverExecutor,
						forwarderServerChannelFactory,
						componentFactoryCertificate,
						componentFactoryRootCertificate,
						componentFactory,
						serverIndex,
						serverId,
						sessionId,
						sessionOwnerName,
						sessionDefinitionName,
						compress,
						compressionImageQuality,
						bits);

	}
}
