/*
 * Declares a session task that also carries the client definition id and client instance id, each
 * published as a Property constant matching its getter.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;

import java.util.UUID;

public interface XClientTask extends XSessionTask {
    public static final Property<XClientTask, UUID> CLIENT_DEFINITION_ID =
            Property.get(XClientTask.class, UUID.class, "clientDefinitionId");
    public static final Property<XClientTask, UUID> CLIENT_INSTANCE_ID =
            Property.get(XClientTask.class, UUID.class, "clientInstanceId");

    UUID getClientDefinitionId();
    UUID getClientInstanceId();
}
