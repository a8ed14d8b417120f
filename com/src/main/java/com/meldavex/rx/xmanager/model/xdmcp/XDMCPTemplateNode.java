/*
 * Leaf node under the XDMCP root that stands for one template, identified by a fixed templateId
 * even while no template is attached. Its definition and name are derived values rather than
 * stored fields. The definition follows the path template → definition, and the name takes the
 * definition's name through a StickyValue, falling back to "<deleted>". Changes in these derived
 * values are re-fired as DEFINITION and NAME events on the node itself, so setTemplate, which
 * fires TEMPLATE, is what drives both.
 */
package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.indirect.EmptyList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.bind.presentation.FirstNonNullValue;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.HasDefinitionIdentifiableNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.StickyValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Node class for the XDMCP tree.
 */
public class XDMCPTemplateNode extends AbstractNamedIdentifiableNode<XDMCPRootNode, IdentifiableNode>
    implements HasDefinitionIdentifiableNode<XDMCPDefinition> {
    public static final Property<XDMCPTemplateNode, XDMCPTemplate> TEMPLATE =
            Property.get(XDMCPTemplateNode.class, XDMCPTemplate.class, "template");

    /**
     * checkField is false because the field named definition holds a Value wrapper, not an
     * XDMCPDefinition; only the getter is checked.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true)
    public static final Property<XDMCPTemplateNode, XDMCPDefinition> DEFINITION =
            Property.get(XDMCPTemplateNode.class, XDMCPDefinition.class, "definition");

    /** Template Id. */
    private final UUID templateId;

    /** Definition value. */
    private final Value<XDMCPDefinition> definition;
    /** Name value. */
    private final Value<String> name;

    /** XDMCP template. */
    private XDMCPTemplate template;

    /**
     * Create an XDMCP template node.
     * 
     * @param templateId XDMCP template identifier.
     * @param parent Root node for the tree.
     */
    public XDMCPTemplateNode(UUID templateId, XDMCPRootNode parent) {
        // The node is created with the shared empty list, so it has no children of its own.
        super(parent, EmptyList.<IdentifiableNode>getInstance());

        this.templateId = templateId;

        Bean<XDMCPTemplateNode> templateNode = BeanHolder.create(this);
        // The value is bound to this node's template's definition, so it follows setTemplate
        // without any polling.
        definition = templateNode.getProperty(TEMPLATE, XDMCPTemplate.DEFINITION);
        this.definition.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Relays the derived value's change as this node's DEFINITION event, which the
                // name binding below observes.
                firePropertyChange(DEFINITION, evt.getOldValue(), evt.getNewValue());
            }
        });

        Bean<XDMCPTemplateNode> xdmcpTemplateNodeBean = BeanHolder.create(this);
        // The name is the first non-null of the sticky definition name and the constant. Example:
        // when the sticky value yields null, getName returns "<deleted>".
        name = FirstNonNullValue.create(
                StickyValue.create(xdmcpTemplateNodeBean.getBeanProperty(DEFINITION), XDMCPDefinition.NAME),
                   Expression.constant("<deleted>"));
        name.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Relays name changes as NAME events so the tree can refresh the label.
                firePropertyChange(NAME, evt.getOldValue(), evt.getNewValue());
            }
        });
    }

    @Override
    public final UUID getId() {
        return templateId;
    }

    @Override
    public final String getName() {
        return name.getValue();
    }

    /** @return the XDMCP template. */
    public final XDMCPTemplate getTemplate() {
        return template;
    }

    /** @param template the XDMCP template to set. */
    public final void setTemplate(@Nullable XDMCPTemplate template) {
        // Null is accepted to detach the template. The TEMPLATE event is what updates both
        // definition and name.
        if (!equals(this.template, template)) {
            XDMCPTemplate temp = this.template;
            this.template = template;
            firePropertyChange(TEMPLATE, temp, this.template);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final XDMCPDefinition getDefinition() {
        return definition.getValue();
    }

    /** @return true if there isn't a template and no children, otherwise false. */
    public final boolean isEmpty() {
        // Example: with the template detached and no children this returns true; either one
        // present makes it false.
        return template == null && getChildren().isEmpty();
    }

    @Override
    public String toString() {
        // Shows the same derived name as getName, including the "<deleted>" fallback.
        return name.getValue();
    }
}
