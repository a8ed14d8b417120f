package com.meldavex.rx.xmanager.model.state;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UntrustedHostAction;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.UUID;

/**
 * Client state: the order of the repository's model lists and the untrusted host action preference.
 */
public class XManagerState extends AbstractIdentifiableModel {

    public static final Property<XManagerState, UntrustedHostAction> UNTRUSTED_HOST_ACTION = Property.get(XManagerState.class, UntrustedHostAction.class, "untrustedHostAction");

    // Order of models in their respective collections
    private final ModelOrder<ClientDefinition> clientDefinitionOrder;
    private final ModelOrder<SessionDefinition> sessionDefinitionOrder;
    private final ModelOrder<FontCollectionDefinition> fontCollectionDefinitionOrder;
    private final ModelOrder<UserKeyPair> userKeyPairOrder;

    /**
     * This is null until it is set.
     */
    private UntrustedHostAction untrustedHostAction;


    public XManagerState(UUID id, TaskExecutors executors, ModelRepository repository) {
        super(id);

        // Each order listens to the repository's mutable list and builds its id list from that
        // list's contents at this point.
        clientDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(ClientDefinition.class));
        sessionDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(SessionDefinition.class));
        fontCollectionDefinitionOrder = ModelOrder.create(executors, repository.getMutableList(FontCollectionDefinition.class));
        userKeyPairOrder = ModelOrder.create(executors, repository.getMutableList(UserKeyPair.class));
    }

    /**
     * Exposes the client definition order.
     *
     * @return The client definition order.
     */
    public final ModelOrder<ClientDefinition> getClientDefinitionOrder() {
        return clientDefinitionOrder;
    }

    /**
     * Exposes the session definition order.
     *
     * @return The session definition order.
     */
    public final ModelOrder<SessionDefinition> getSessionDefinitionOrder() {
        return sessionDefinitionOrder;
    }

    /**
     * Exposes the font collection definition order.
     *
     * @return The font collection definition order.
     */
    public final ModelOrder<FontCollectionDefinition> getFontCollectionDefinitionOrder() {
        return fontCollectionDefinitionOrder;
    }

    /**
     * Exposes the user key pair order.
     *
     * @return The user key pair order.
     */
    public final ModelOrder<UserKeyPair> getUserKeyPairOrder() {
        return userKeyPairOrder;
    }

    /**
     * Gets the preference for the action to take when encountering an untrusted host.
     *
     * @return The preference for the action to take when encountering an untrusted host.
     */
    public final UntrustedHostAction getUntrustedHostAction() {
        return untrustedHostAction;
    }

    /**
     * Sets the preference for the action to take when encountering an untrusted host.
     *
     * @param untrustedHostAction The action to take when encountering an untrusted host.
     */
    public final void setUntrustedHostAction(UntrustedHostAction untrustedHostAction) {
        // The comparison is by identity. The change event fires only when another value, possibly
        // null, is set, and it carries the old and new values.
        if (this.untrustedHostAction != untrustedHostAction) {
            UntrustedHostAction temp = this.untrustedHostAction;
            this.untrustedHostAction = untrustedHostAction;
            firePropertyChange(UNTRUSTED_HOST_ACTION, temp, this.untrustedHostAction);
        }
    }
}
