/*
 * Background task tied to a session, exposing its session definition id and its session instance
 * id as both bean properties and getters; the instances model groups tasks by the instance id.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.BackgroundTask;

import java.util.UUID;

public interface XSessionTask extends BackgroundTask<Void> {
   Property<XSessionTask, UUID> SESSION_DEFINITION_ID = Property.get(XSessionTask.class, UUID.class,
                                                                     "sessionDefinitionId");
   Property<XSessionTask, UUID> SESSION_INSTANCE_ID = Property.get(XSessionTask.class, UUID.class,
                                                                   "sessionInstanceId");

   UUID getSessionDefinitionId();

   UUID getSessionInstanceId();
}
