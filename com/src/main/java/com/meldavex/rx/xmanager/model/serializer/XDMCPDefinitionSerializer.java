/*
 * Converts an XDMCP definition between model and settings, copying type, host, broadcast address,
 * timeout, the auto-start flag and a default session. The default session is the one field that
 * changes form. serialize writes it as an id-and-name reference element, and deserialize turns
 * that element back into a model reference through the ReferenceMap. The one-argument deserialize
 * creates the model from the settings id and then fills it in place.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPSettings;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

import java.util.UUID;

import javax.security.auth.Subject;

public class XDMCPDefinitionSerializer extends AbstractMutableModelSerializer<XDMCPDefinition, XDMCPSettings> {

    public XDMCPDefinitionSerializer(ReferenceMap references, Subject subject) {
        super(XDMCPDefinition.class, XDMCPSettings.class, references, subject);
    }

    @Override
    public XDMCPSettings serialize(XDMCPDefinition model) {
        XDMCPSettings settings = new XDMCPSettings();
        XDMCPConfigElement element = new XDMCPConfigElement();
        settings.setElement(element);

        updateSettings(model, settings);

        element.setXdmcpType(model.getXdmcpType());
        element.setXdmcpHost(model.getXdmcpHost());
        element.setXdmcpBroadcastAddress(model.getXdmcpBroadcastAddress());
        element.setXdmcpTimeout(model.getXdmcpTimeout());
        // The default session is stored as its id plus name. If the model has no default session,
        // getDefaultSession() returns null and the nil reference of XDMCPConfigElement.create() is
        // stored, since the element requires one.
        if (model.getDefaultSession() != null) {
            // Both the id and the name are read from the current default session at the moment
            // serialize runs.
            element.setDefaultSessionRef(new DefinitionRefElement(model.getDefaultSession().getId(),
                                                                  model.getDefaultSession().getName()));
        } else {
            element.setDefaultSessionRef(new DefinitionRefElement(new UUID(0, 0), ""));
        }
        element.setAutoStart(model.isAutoStart());

        return settings;
    }

    @Override
    public XDMCPDefinition deserialize(XDMCPSettings identifiable) {
        XDMCPDefinition model = new XDMCPDefinition(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(XDMCPSettings identifiable, XDMCPDefinition model) {
        XDMCPConfigElement element = identifiable.getElement();
        updateModel(identifiable, model);

        model.setXdmcpType(element.getXdmcpType());
        model.setXdmcpHost(element.getXdmcpHost());
        model.setXdmcpBroadcastAddress(element.getXdmcpBroadcastAddress());
        model.setXdmcpTimeout(element.getXdmcpTimeout());
        // The stored reference element is passed to createReference without any check, including
        // the one written when there was no default session. How that empty-named element resolves
        // therefore depends on the ReferenceMap.
        model.setDefaultSession(getReferences().createReference(element.getDefaultSessionRef()));
        model.setAutoStart(element.isAutoStart());
    }
}
