/*
 * A session task that also exposes the UUID of a server, through the SERVER_ID property.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;

import java.util.UUID;

public interface JoinXSessionTask extends XSessionTask
{
    public static final Property<JoinXSessionTask,UUID> SERVER_ID =
        Property.get(JoinXSessionTask.class,UUID.class,"serverId");

    UUID getServerId();
}
