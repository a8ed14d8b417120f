/*
 * Gives access to the SOCKS proxy definitions held by a repository, together with a factory for
 * new ones. The constructor takes the definition list straight from the repository and builds the
 * factory from the user and a serializer over the repository's references. The list and the
 * factory are therefore tied to the same repository and user.
 */
package com.meldavex.rx.xmanager.model.proxies;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.factory.SocksProxyDefinitionFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.SocksProxyConfSerializer;

import javax.security.auth.Subject;

/**
 * The collection of defined socks proxies on the system.
 */
public class SocksProxyConfsModel extends AbstractBean {
	public final static Property<SocksProxyConfsModel, MutableList<SocksProxyDefinition>> SOCKS_PROXY_LIST =
			Property.get(SocksProxyConfsModel.class, MutableList.class, "socksProxyList");

	private final SocksProxyDefinitionFactory socksProxyConfFactory;
	private final MutableList<SocksProxyDefinition> socksProxyList;


	public SocksProxyConfsModel(final Subject user, final ModelRepository repository) {
		// The serializer is built first because the factory's constructor needs it.
		final SocksProxyConfSerializer serializer = new SocksProxyConfSerializer(repository.getReferences(), user);
		socksProxyConfFactory = new SocksProxyDefinitionFactory(user,serializer);
		socksProxyList = repository.getMutableList(SocksProxyDefinition.class);
	}

	public final MutableList<SocksProxyDefinition> getSocksProxyList() {
		return socksProxyList;
	}

	public final SocksProxyDefinitionFactory getSocksProxyConfFactory() {
		return socksProxyConfFactory;
	}
}
