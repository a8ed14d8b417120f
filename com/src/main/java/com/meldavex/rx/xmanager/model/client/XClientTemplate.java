/*
 * Pairs a ClientDefinition with the session actions needed to launch it. This gives the template
 * list one bean per definition that can start a client.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.model.IHasDefinition;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionActions;

import java.util.UUID;

public class XClientTemplate extends AbstractBean implements IdentifiableBean, IHasDefinition {

    public static final Property<XClientTemplate, ClientDefinition> DEFINITION = Property.get(XClientTemplate.class, ClientDefinition.class, "definition");

    private final ClientDefinition definition;
    private final XSessionActions actions;

    public XClientTemplate(ClientDefinition definition, XSessionActions actions) {
        this.definition = definition;
        this.actions = actions;
    }

    @Override
    public UUID getId() {
        // The id is taken from the definition, so a template and its definition share one UUID.
        // XClientTree keys its nodes by this UUID.
        return definition.getId();
    }

    @Override
    public final ClientDefinition getDefinition() {
        return definition;
    }

    public XClientTask start(UserPrompter prompter) {
        // Starts the client by the definition's id, passes the prompter through to the session
        // actions and returns their task.
        return actions.startClient(definition.getId(), prompter);
    }

}
