/*
 * Builds and refreshes NodeInstance models from NodeStatusBean status reports. There is only a
 * deserialize direction, and the base class is given a domain-time converter rather than a
 * subject. OS type, process id, state, load and memory figures are copied straight across. The
 * session and client connector UUID lists become ModelReferences created through the shared
 * ReferenceMap, and each replaces the model's previous reference list.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.status.NodeStatusBean;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.SessionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates and modifies NodeInstance objects based on NodeStatusBeans. 
 */
public class NodeInstanceSerializer extends AbstractModelSerializer<NodeInstance, NodeStatusBean> {

    public NodeInstanceSerializer(ReferenceMap references, DomainTimeToLocalTime timeConverter) {
        super(NodeInstance.class, NodeStatusBean.class, references,timeConverter);
    }
    
    @Override 
    public NodeInstance deserialize(NodeStatusBean identifiable) {
        // The instance is created with both its own id and the id of the node definition it
        // belongs to.
        NodeInstance node = new NodeInstance(identifiable.getId(), identifiable.getNodeDefinitionId());
        deserialize(identifiable, node);
        return node;
    }
    
    @Override
    public void deserialize(NodeStatusBean identifiable, NodeInstance model) {
        updateModel(identifiable, model);
        model.setOsType(identifiable.getOSInfo());
        model.setProcessID(identifiable.getProcessID());
        model.setState(identifiable.getState());
        model.setLoad(identifiable.getLoad());
        model.setMemoryUse(identifiable.getMemoryUsage());
        model.setMemoryUsePct(identifiable.getMemoryUsagePct());
        
        // The bean carries only UUIDs, so each reference is created with an empty name.
        List<ModelReference<SessionStatus>> sessions = new ArrayList<ModelReference<SessionStatus>>();
        for (UUID session : identifiable.getSessionIds()) {
            sessions.add(getReferences().createReference(session, ""));
        }
        // set replaces the whole list, so sessions missing from the latest bean disappear from the
        // model.
        model.getSessionRefs().set(sessions);
        
        List<ModelReference<ClientConnectorInstance>> connectors = new ArrayList<ModelReference<ClientConnectorInstance>>();
        for (UUID connector : identifiable.getClientConnectorIds()) {
            connectors.add(getReferences().createReference(connector, ""));
        }
        // The connector list is replaced the same way: unreported connectors drop out.
        model.getConnectorRefs().set(connectors);
    }
}
