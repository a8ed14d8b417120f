/*
 * Creates XDMCP definition models by putting a new XDMCP config element and the inherited default
 * ACL into settings, then deserializing those settings through the serializer.
 */
package com.meldavex.rx.xmanager.model.factory;

import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.xmanager.model.serializer.MutableModelSerializer;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import javax.security.auth.Subject;

public class XDMCPDefinitionFactory extends AbstractModelFactory<XDMCPDefinition, XDMCPSettings> {
    public XDMCPDefinitionFactory(Subject subject,
                                  MutableModelSerializer<XDMCPDefinition, XDMCPSettings> serializer) {
        super(subject, serializer);
    }

    @Override
    public XDMCPDefinition create() {
        // clone() bypasses this path and keeps the source's serialized config, replacing only its
        // id and ACL.
        final XDMCPConfigElement xdmcpConfig = XDMCPConfigElement.create();
        final XDMCPSettings settings = XDMCPSettings.create(createDefaultAcl(), xdmcpConfig);
        return serializer.deserialize(settings);
    }
}
