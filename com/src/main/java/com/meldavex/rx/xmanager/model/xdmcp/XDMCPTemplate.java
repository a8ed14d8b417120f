package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.model.IHasDefinition;
import com.meldavex.rx.xmanager.model.IdentifiableBean;
import com.meldavex.rx.xmanager.model.session.XSessionActions;
import com.meldavex.rx.xmanager.model.session.XSessionTask;

import java.util.UUID;

/**
 * The template for an XDMCP connection - a XDMCP definition and the actions to
 * start the connection from it.
 */
public class XDMCPTemplate extends AbstractBean implements IdentifiableBean, IHasDefinition {
    /** @see #getDefinition() */
    public static final Property<XDMCPTemplate, XDMCPDefinition> DEFINITION = Property.get(XDMCPTemplate.class,
            XDMCPDefinition.class, "definition");

    /** XDMCP Definition. */
    private final XDMCPDefinition definition;

    /** XDMCP session actions. */
    private final XSessionActions actions;

    /**
     * Create an XDMCP template.
     *
     * @param definition XDMCP Definition.
     * @param actions Session actions.
     */
    public XDMCPTemplate(XDMCPDefinition definition, XSessionActions actions) {
        // Neither argument is checked. getId and start dereference definition, so it must be
        // non-null.
        this.definition = definition;
        this.actions = actions;
    }

    /** {@inheritDoc} */
    @Override
    public UUID getId() {
        // A template takes its definition's id. XDMCPTree keys its nodes by this value, so a node
        // stays tied to one definition id.
        return definition.getId();
    }

    /**
     * Returns the definition associated with this XDMCP connection template.
     *
     * @return The XDMCP definition associated with this XDMCP connection
     *         template.
     */
    @Override
    public final XDMCPDefinition getDefinition() {
        return definition;
    }

    /**
     * Passes the definition's id, not the definition itself. The returned task comes from the
     * shared session actions.
     */
    public XSessionTask start(final UserPrompter prompter) {
        return actions.startXDMCPSession(definition.getId(), prompter);
    }
}
