/*
 * Groups client-related data taken from a shared ModelRepository at construction: client
 * definitions by id and as a list, host types and references to them, and references to session
 * and SOCKS proxy definitions. It also builds a ClientDefinitionFactory wired to a
 * ClientDefinitionSerializer that uses the repository's references, the element factories and the
 * given Subject. Only the RWeb proxy list is held here and replaced through a setter that fires a
 * property change. Every other collection field is final and can change only through the
 * collection objects the repository handed out.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.identifiable.definition.ElementFactories;
import com.meldavex.rx.xmanager.model.factory.ClientDefinitionFactory;
import com.meldavex.rx.xmanager.model.host.HostType;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.rweb.RWebProxyServer;
import com.meldavex.rx.xmanager.model.serializer.ClientDefinitionSerializer;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

public class ClientsModel extends AbstractBean {
	/**
	 * These keys let listeners and bindings name each member; this class fires only
	 * RWEB_PROXY_LIST, because the other fields are never reassigned after construction.
	 */
	public static final Property<ClientsModel,ClientDefinitionFactory> CLIENT_DEFINITION_FACTORY = Property.get(ClientsModel.class, ClientDefinitionFactory.class, "clientDefinitionFactory");
	public static final Property<ClientsModel,MutableMap<UUID,ClientDefinition>> CLIENT_DEFINITIONS = Property.get(ClientsModel.class, MutableMap.class, "clientDefinitions");
	public static final Property<ClientsModel,MutableList<ClientDefinition>> CLIENT_DEFINITION_LIST = Property.get(ClientsModel.class, MutableList.class, "clientDefinitionList");
	public static final Property<ClientsModel,ObservableList<HostType>> HOST_TYPE_LIST = Property.get(ClientsModel.class, ObservableList.class, "hostTypeList");
	public static final Property<ClientsModel,ObservableList<ModelReference<HostType>>> HOST_TYPE_REF_LIST = Property.get(ClientsModel.class, ObservableList.class, "hostTypeRefList");
	public static final Property<ClientsModel,ObservableList<ModelReference<SessionDefinition>>> SESSION_DEFINITION_REF_LIST = Property.get(ClientsModel.class, ObservableList.class, "sessionDefinitionRefList");
	public static final Property<ClientsModel,List<RWebProxyServer>> RWEB_PROXY_LIST = Property.get(ClientsModel.class, List.class, "rwebProxyList");
	public static final Property<ClientsModel,ObservableList<ModelReference<SocksProxyDefinition>>> SOCKS_PROXY_REF_LIST = Property.get(ClientsModel.class, ObservableList.class, "socksProxyRefList");

	private final ClientDefinitionFactory clientDefinitionFactory;
	private final MutableMap<UUID,ClientDefinition> clientDefinitions;
	private final MutableList<ClientDefinition> clientDefinitionList;
	private final ObservableList<HostType> hostTypeList;
	private final ObservableList<ModelReference<HostType>> hostTypeRefList;
	private final ObservableList<ModelReference<SessionDefinition>> sessionDefinitionRefList;
	/**
	 * Not set by the constructor, so it stays null until setRwebProxyList is called.
	 */
	private List<RWebProxyServer> rwebProxyList;
	private final ObservableList<ModelReference<SocksProxyDefinition>> socksProxyRefList;

	public ClientsModel(Subject subject, ModelRepository repository, ElementFactories elementFactories) {
		// The serializer is built first because the factory takes it as an argument; the same
		// Subject goes to both.
		ClientDefinitionSerializer serializer = new ClientDefinitionSerializer(repository.getReferences(),elementFactories,subject);
		this.clientDefinitionFactory = new ClientDefinitionFactory(subject, serializer, elementFactories);
		// The keyed map and the ordered list are obtained from the repository separately; this
		// class does nothing to keep them in step.
		this.clientDefinitions = repository.getMutableMap(ClientDefinition.class);
		this.clientDefinitionList = repository.getMutableList(ClientDefinition.class);
		this.hostTypeList = repository.getList(HostType.class);
		this.hostTypeRefList = repository.getRefList(HostType.class);
		this.sessionDefinitionRefList = repository.getRefList(SessionDefinition.class);
		this.socksProxyRefList = repository.getRefList(SocksProxyDefinition.class);
	}

	/**
	 * Reads the element factories through the client definition factory instead of holding its own
	 * reference.
	 */
	@Deprecated
	public final ElementFactories getElementFactories() {
		return clientDefinitionFactory.getFactories();
	}

	public final ClientDefinitionFactory getClientDefinitionFactory() {
		return clientDefinitionFactory;
	}

	/**
	 * Looks the id up in the repository-backed map; the result for an unknown id is whatever
	 * MutableMap.get gives.
	 */
	public final ClientDefinition getClientDefinition(UUID id) {
		return clientDefinitions.get(id);
	}

	public final MutableMap<UUID,ClientDefinition> getClientDefinitions() {
		return clientDefinitions;
	}

	public final MutableList<ClientDefinition> getClientDefinitionList() {
		return clientDefinitionList;
	}

	public final ObservableList<HostType> getHostTypeList() {
		return hostTypeList;
	}

	public final ObservableList<ModelReference<HostType>> getHostTypeRefList() {
		return hostTypeRefList;
	}

	public final ObservableList<ModelReference<SessionDefinition>> getSessionDefinitionRefList() {
		return sessionDefinitionRefList;
	}

	public final ObservableList<ModelReference<SocksProxyDefinition>> getSocksProxyRefList() {
		return socksProxyRefList;
	}

	public final List<RWebProxyServer> getRwebProxyList() {
		return rwebProxyList;
	}

	/**
	 * The inherited equals helper keeps an equal list from firing an event; otherwise the previous
	 * list goes out as the old value.
	 */
	public final void setRwebProxyList(List<RWebProxyServer> rwebProxyList) {
		if(!equals(this.rwebProxyList,rwebProxyList)) {
			List<RWebProxyServer> temp = this.rwebProxyList;
			this.rwebProxyList = rwebProxyList;
			firePropertyChange(RWEB_PROXY_LIST, temp, this.rwebProxyList);
		}
	}
}
