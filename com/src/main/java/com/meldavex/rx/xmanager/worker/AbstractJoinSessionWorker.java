/*
 * Base for session workers that join a session and also expose the identifier of the server they
 * joined as an observable bean property. Subclasses call setServerId from any thread. The write is
 * handed to the foreground executor, so both the field update and the property change event happen
 * there. getServerId reads the field as it stands, so a read made right after setServerId may
 * still see the old value.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.session.JoinXSessionTask;
import com.meldavex.rx.xmanager.model.session.SessionWorker;

import java.util.UUID;

public abstract class AbstractJoinSessionWorker extends SessionWorker implements JoinXSessionTask {
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<AbstractJoinSessionWorker, UUID> SERVER_ID = Property.get(AbstractJoinSessionWorker.class, UUID.class, "serverId");

    private UUID serverId;

    protected AbstractJoinSessionWorker(String name, boolean silent, AWTBeanEditor editor, UUID sessionDefinitionId, UUID sessionId) {
        super(name, silent, editor, sessionDefinitionId, sessionId);
    }

    @Override
    public final UUID getServerId() {
        return serverId;
    }

    protected final void setServerId(final UUID serverId) {
        getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                // Equal values are skipped, so setting the same identifier twice fires no event.
                // The old value is saved in temp before the field is overwritten, so the event can
                // carry both the old and the new value.
                if (!AbstractBean.equals(AbstractJoinSessionWorker.this.serverId, serverId)) {
                    UUID temp = AbstractJoinSessionWorker.this.serverId;
                    AbstractJoinSessionWorker.this.serverId = serverId;
                    firePropertyChange(SERVER_ID, temp, AbstractJoinSessionWorker.this.serverId);
                }
            }
        });
    }
}
