/*
 * Tree node for one client template id under the root. Its template can be set or cleared later.
 * The definition and the display name are derived values that follow the template through
 * bean-property paths. Their changes are fired again as this node's DEFINITION and NAME events, so
 * tree listeners see them without watching the template. Children come from the shared EmptyList.
 */
package com.meldavex.rx.xmanager.model.client;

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

public class XClientTemplateNode extends AbstractNamedIdentifiableNode<XClientRootNode, IdentifiableNode> implements HasDefinitionIdentifiableNode<ClientDefinition> {
    public static final Property<XClientTemplateNode, XClientTemplate> TEMPLATE = Property.get(XClientTemplateNode.class, XClientTemplate.class, "template");
    @SkipPropertyCheck
    public static final Property<XClientTemplateNode, ClientDefinition> DEFINITION = Property.get(XClientTemplateNode.class, ClientDefinition.class, "definition");

    /**
     * Fixed at construction and used as the node id, so the node keeps its identity while template
     * is null.
     */
    private final UUID templateId;

    private XClientTemplate template;

    private final Value<ClientDefinition> definition;
    private final Value<String> name;

    public XClientTemplateNode(UUID templateId, XClientRootNode parent) {
        super(parent, EmptyList.getInstance());

        this.templateId = templateId;

        Bean<XClientTemplateNode> templateNode = BeanHolder.create(this);
        // Follows the path TEMPLATE then XClientTemplate.DEFINITION. Replacing the template
        // through setTemplate therefore changes this value and triggers the listener below.
        definition = templateNode.getProperty(TEMPLATE, XClientTemplate.DEFINITION);
        definition.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(DEFINITION, evt.getOldValue(), evt.getNewValue());
            }
        });

        Bean<XClientTemplateNode> client = BeanHolder.create(this);
        // The name is the definition's NAME read through a StickyValue. When that yields null,
        // FirstNonNullValue falls back to the constant "<deleted>".
        name = FirstNonNullValue.create(
                StickyValue.create(client.getBeanProperty(DEFINITION), ClientDefinition.NAME),
                Expression.constant("<deleted>"));
        name.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange(AbstractNamedIdentifiableNode.NAME, evt.getOldValue(), evt.getNewValue());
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

    public final XClientTemplate getTemplate() {
        return template;
    }

    public final void setTemplate(@Nullable XClientTemplate template) {
        // Fires TEMPLATE only on a real change. That event drives the definition path above, which
        // fires DEFINITION, and through the DEFINITION bean property also NAME.
        if (!equals(this.template, template)) {
            XClientTemplate temp = this.template;
            this.template = template;
            firePropertyChange(TEMPLATE, temp, this.template);
        }
    }

    @Override
    public final ClientDefinition getDefinition() {
        return definition.getValue();
    }

    public final boolean isEmpty() {
        // Children come from EmptyList, so the node is empty exactly when it has no template.
        return template == null && getChildren().isEmpty();
    }

    @Override
    public String toString() {
        return name.getValue();
    }

}
