/*
 * Converts SOCKS proxy definitions to and from their stored settings form by copying proxy type,
 * host, port and user between the model and a SocksProxyConfigElement. serialize builds a new
 * settings object with its element attached. The one-argument deserialize creates a model from the
 * settings id and reuses the in-place overload, which can also refresh a model that already
 * exists.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.SocksProxyConfigElement;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigSettings;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public class SocksProxyConfSerializer extends AbstractMutableModelSerializer<SocksProxyDefinition, SocksProxyConfigSettings> {

    public SocksProxyConfSerializer(ReferenceMap references, Subject subject) {
        super(SocksProxyDefinition.class, SocksProxyConfigSettings.class, references, subject);
    }

    @Override
    public SocksProxyConfigSettings serialize(SocksProxyDefinition model) {
        SocksProxyConfigSettings settings = new SocksProxyConfigSettings();
        SocksProxyConfigElement element = new SocksProxyConfigElement();
        settings.setElement(element);

        // The inherited updateSettings runs first, and the four SOCKS fields that follow are the
        // only proxy-specific data written.
        updateSettings(model, settings);
        element.setProxyType(model.getSocksType());
        element.setHost(model.getSocksHost());
        element.setPort(model.getSocksPort());
        element.setUser(model.getSocksUser());

        return settings;
    }

    @Override
    public SocksProxyDefinition deserialize(SocksProxyConfigSettings identifiable) {
        SocksProxyDefinition model = new SocksProxyDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(SocksProxyConfigSettings identifiable, SocksProxyDefinition model) {
        SocksProxyConfigElement element = identifiable.getElement();
        // After the inherited updateModel, host, port, user and type are all overwritten, so none
        // of an existing model's earlier values for these remain.
        updateModel(identifiable, model);

        model.setSocksHost(element.getHost());
        model.setSocksPort(element.getPort());
        model.setSocksUser(element.getUser());
        model.setSocksType(element.getProxyType());
    }
}
