/*
 * Holds the XDMCP definitions for one subject as a bean with three parts: a definition factory, a
 * map of definitions keyed by UUID, and a list of definitions. The factory is built from the
 * subject and a serializer over the repository's references. The map and the list are both
 * requested from the repository under the XDMCPDefinition class. All three are fixed at
 * construction and exposed through final getters, and the static Property keys name them for the
 * binding layer.
 */
package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.xmanager.model.factory.XDMCPDefinitionFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.XDMCPDefinitionSerializer;

import java.util.UUID;

import javax.security.auth.Subject;

/**
 * Collection of XDMCP Definitions.
 */
public class XDMCPConnectionsModel extends AbstractBean {
    /** @see #getXdmcpDefinitionFactory() */
    public static final Property<XDMCPConnectionsModel, XDMCPDefinitionFactory> XDMCP_DEFINITION_FACTORY = Property
            .get(XDMCPConnectionsModel.class, XDMCPDefinitionFactory.class, "xdmcpDefinitionFactory");

    /** @see #getXdmcpDefinitions() */
    public static final Property<XDMCPConnectionsModel, MutableMap<UUID, XDMCPDefinition>> XDMCP_DEFINITIONS = Property
            .get(XDMCPConnectionsModel.class, MutableMap.class, "xdmcpDefinitions");


    /** @see #getXdmcpDefinitionList() */
    public static final Property<XDMCPConnectionsModel, MutableList<XDMCPDefinition>> XDMCP_DEFINITION_LIST = Property
            .get(XDMCPConnectionsModel.class, MutableList.class, "xdmcpDefinitionList");


    private final XDMCPDefinitionFactory xdmcpDefinitionFactory;

    private final MutableMap<UUID, XDMCPDefinition> xdmcpDefinitions;

    private final MutableList<XDMCPDefinition> xdmcpDefinitionList;

    public XDMCPConnectionsModel(Subject subject, ModelRepository repository) {
        // The same subject goes to both the factory and its serializer, and the serializer works
        // over the repository's references.
        xdmcpDefinitionFactory =
                new XDMCPDefinitionFactory(subject, new XDMCPDefinitionSerializer(repository.getReferences(), subject));
        // The getters hand out these exact repository-supplied objects, so callers change them
        // directly rather than through this bean.
        xdmcpDefinitions = repository.getMutableMap(XDMCPDefinition.class);
        xdmcpDefinitionList = repository.getMutableList(XDMCPDefinition.class);
    }

    public final XDMCPDefinitionFactory getXdmcpDefinitionFactory() {
        return xdmcpDefinitionFactory;
    }

    public final MutableMap<UUID, XDMCPDefinition> getXdmcpDefinitions() {
        return xdmcpDefinitions;
    }

    public final MutableList<XDMCPDefinition> getXdmcpDefinitionList() {
        return xdmcpDefinitionList;
    }
}
