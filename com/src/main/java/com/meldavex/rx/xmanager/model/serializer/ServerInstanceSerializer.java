/*
 * Builds and refreshes ServerInstance models from ServerStatusBean reports; there is only a
 * deserialize direction. The TaskExecutors given at construction are handed to each newly created
 * ServerInstance. Location, compression, metrics and headless statistics are copied across, and
 * user and node become references resolved through the shared ReferenceMap.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.status.ServerStatusBean;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.session.ServerInstance;

public class ServerInstanceSerializer extends AbstractModelSerializer<ServerInstance, ServerStatusBean> {
    private final TaskExecutors executors;

    public ServerInstanceSerializer(ReferenceMap references, DomainTimeToLocalTime timeConverter, TaskExecutors executors) {
        super(ServerInstance.class, ServerStatusBean.class, references, timeConverter);
        this.executors = executors;
    }

    @Override
    public ServerInstance deserialize(ServerStatusBean identifiable) {
        // The instance needs the executors at construction, which is why the serializer keeps them
        // as a field.
        ServerInstance instance = new ServerInstance(identifiable.getId(), executors);
        deserialize(identifiable, instance);
        return instance;
    }

    @Override
    public void deserialize(ServerStatusBean identifiable, ServerInstance model) {
        updateModel(identifiable, model);
     
        model.setLocation(identifiable.getLocation());
        // The one location value is used both as the model location and as the host name.
        model.getHost().setName(identifiable.getLocation());
        // User and node are stored as references created from the bean's values, not as the
        // objects themselves.
        model.setUserReference(getReferences().createReference(identifiable.getUser()));
        model.setNodeReference(getReferences().createReference(identifiable.getNode()));
        model.setCompressionEnabled(identifiable.isCompressionEnabled());
        model.setMetrics(identifiable.getMetrics());
        model.setHeadlessStats(identifiable.getHeadlessStats());
    }
}
