/*
 * Narrows NodeForUser for the local node so that session lookups and creation return
 * LocalSessionForUser without casts. The remotable = false setting on @ServiceInterface marks it
 * as not for remote use.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.ServiceInterface;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xsession.LocalSessionForUser;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link NodeForUser} for the local node that returns local session objects.
 */
@ServiceInterface(remotable = false)
public interface LocalNodeForUser extends NodeForUser {

    /**
     * Covariant override: the parameters are the inherited ones, and only the return type is
     * narrowed.
     */
    @Override
    LocalSessionForUser createSession(@NotNull UUID sessionDefinitionId,
                                      @NotNull XSessionElement sessionElement,
                                      @NotNull XDMCPConfigElement xdmcpConfig,
                                      @NotNull ColorSchemeElement colorScheme,
                                      @NotNull KeyboardMapElement keyboardMap,
                                      @NotNull List<FontCollectionElement> fontCollection,
                                      @NotNull SystemMetrics systemMetrics) throws RXException;

    /**
     * Returns null when no session exists for the given definition id, so callers must check
     * before use.
     */
    @Override
    @Nullable
    LocalSessionForUser getSession(UUID sessionDefinitionId);

    @Override
    @Nullable
    ClientConnectorForUser getClientConnector(UUID clientConnectorDefinitionId);
}
