/*
 * Observable status of one started client, keyed by the client instance id passed to the
 * superclass. The session definition, session instance and client definition ids are fixed at
 * construction. Location, host, connection type, start time and the client connector reference
 * change through setters that fire a property change only when the value differs. Each static
 * Property constant names one field so listeners can subscribe to it.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;

import java.util.UUID;

public class ClientStarterStatus extends AbstractIdentifiableModel {
	public static final Property<ClientStarterStatus,ClientStarterLocation> LOCATION = Property.get(ClientStarterStatus.class, ClientStarterLocation.class, "location");
	public static final Property<ClientStarterStatus,String> HOST = Property.get(ClientStarterStatus.class, String.class, "host");
	public static final Property<ClientStarterStatus,ConnectionType> CONNECTION_TYPE = Property.get(ClientStarterStatus.class, ConnectionType.class, "connectionType");
	/**
	 * Declared with the raw MutableList class literal, so the String element type comes only from
	 * the constant's generic declaration.
	 */
	public static final Property<ClientStarterStatus,MutableList<String>> COMMANDS = Property.get(ClientStarterStatus.class, MutableList.class, "commands");
	public static final Property<ClientStarterStatus,Long> START_TIME = Property.get(ClientStarterStatus.class, Long.class, "startTime");
	public static final Property<ClientStarterStatus,ModelReference<ClientConnectorInstance>> CLIENT_CONNECTOR_REF = Property.get(ClientStarterStatus.class, ModelReference.class, "clientConnector");

	/**
	 * These three ids are final, so a status object stays tied to one session and client
	 * definition; another client needs a new object.
	 */
	private final UUID sessionDefinitionId;
	private final UUID sessionInstanceId;
	private final UUID clientDefinitionId;

	private ModelReference<ClientConnectorInstance> clientConnector;
	private ClientStarterLocation location;
	private String host;
	private ConnectionType connectionType;
	/**
	 * Never reassigned and returned directly by getCommands, so commands are edited through the
	 * list's own mutation methods, not by replacing the list.
	 */
	private final MutableList<String> commands = new MutableArrayList<>();
	private long startTime;

	public ClientStarterStatus(UUID sessionDefinitionId, UUID sessionInstanceId, UUID clientDefinitionId, UUID clientInstanceId) {
		super(clientInstanceId);
		this.sessionDefinitionId = sessionDefinitionId;
		this.sessionInstanceId = sessionInstanceId;
		this.clientDefinitionId = clientDefinitionId;
	}

	public final UUID getSessionDefinitionId() {
		return sessionDefinitionId;
	}

	public final UUID getSessionInstanceId() {
		return sessionInstanceId;
	}

	public final UUID getClientDefinitionId() {
		return clientDefinitionId;
	}

	public final ModelReference<ClientConnectorInstance> getClientConnector() {
		return clientConnector;
	}

	public final void setClientConnector(ModelReference<ClientConnectorInstance> clientConnector) {
		// The old reference is kept in temp so the event can report both old and new values after
		// the field is updated.
		if(!equals(this.clientConnector,clientConnector)) {
			ModelReference<ClientConnectorInstance> temp = this.clientConnector;
			this.clientConnector = clientConnector;
			firePropertyChange(CLIENT_CONNECTOR_REF, temp, this.clientConnector);
		}
	}

	public final String getHost() {
		return host;
	}

	public final ClientStarterLocation getLocation() {
		return location;
	}

	public final void setLocation(ClientStarterLocation location) {
		if(!equals(this.location,location)) {
			ClientStarterLocation temp = this.location;
			this.location = location;
			firePropertyChange(LOCATION, temp, this.location);
		}
	}

	public final void setHost(String host) {
		if(!equals(this.host,host)) {
			String temp = this.host;
			this.host = host;
			firePropertyChange(HOST, temp, this.host);
		}
	}

	public final ConnectionType getConnectionType() {
		return connectionType;
	}

	public final void setConnectionType(ConnectionType connectionType) {
		// Compared with != instead of the equals helper used for the other object fields, so two
		// distinct but equal instances still count as a change.
		if(this.connectionType != connectionType) {
			ConnectionType temp = this.connectionType;
			this.connectionType = connectionType;
			firePropertyChange(CONNECTION_TYPE, temp, this.connectionType);
		}
	}

	public final MutableList<String> getCommands() {
		return commands;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		// Zero is the field's default, so setting zero on a fresh object fires no event.
		if(this.startTime != startTime) {
			long temp = this.startTime;
			this.startTime = startTime;
			firePropertyChange(START_TIME, temp, this.startTime);
		}
	}
}
