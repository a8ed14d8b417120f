/*
 * Creates SOCKS proxy definition models in two forms that differ only in the settings they start
 * from. Both use the inherited default ACL and finish by deserializing through the serializer.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;

import javax.security.auth.Subject;

public class SocksProxyDefinitionFactory extends AbstractModelFactory<SocksProxyDefinition,SocksProxyConfigSettings> {
    public SocksProxyDefinitionFactory(Subject subject,
                                       MutableModelSerializer<SocksProxyDefinition, SocksProxyConfigSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public SocksProxyDefinition create() {
        final SocksProxyConfigSettings settings = SocksProxyConfigSettings.create(createDefaultAcl());
        return serializer.deserialize(settings);
    }

    /**
     * Unlike create(), which passes only the ACL, this also puts a newly created SOCKS config
     * element into the settings before deserializing. Any new members of that config element come
     * from SocksProxyConfigElement.create().
     */
    public SocksProxyDefinition createDefault(){
        final SocksProxyConfigElement socksConfig = SocksProxyConfigElement.create();
        final SocksProxyConfigSettings settings = SocksProxyConfigSettings.create(createDefaultAcl(), socksConfig);
        return serializer.deserialize(settings);
    }
}
