/*
 * Tree node for one launch group, sitting under the root node with an empty child list. Its id
 * comes from the constructor rather than from a template, so the node exists independently of
 * whether a template is attached. The definition is derived by following TEMPLATE to that
 * template's DEFINITION. The displayed name is derived from that definition's NAME, with
 * "<deleted>" supplied as the alternative. Each derived value re-fires its changes as this node's
 * own DEFINITION or NAME event, so observers only need to watch the node.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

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

public class LaunchGroupTemplateNode extends AbstractNamedIdentifiableNode<LaunchGroupRootNode, IdentifiableNode>
        implements HasDefinitionIdentifiableNode<LaunchGroupDefinition>
{
    public static final Property<LaunchGroupTemplateNode, LaunchGroupTemplate> TEMPLATE =
            Property.get( LaunchGroupTemplateNode.class, LaunchGroupTemplate.class, "template" );

    /**
     * DEFINITION has no field or setter of its own; its value and change events come entirely from
     * the derived definition Value.
     */
    @SkipPropertyCheck
    public static final Property<LaunchGroupTemplateNode, LaunchGroupDefinition> DEFINITION =
            Property.get( LaunchGroupTemplateNode.class, LaunchGroupDefinition.class, "definition" );

    private final UUID templateId;
    private final Value<LaunchGroupDefinition> definition;
    private final Value<String> name;
    private LaunchGroupTemplate template;

    public LaunchGroupTemplateNode( UUID templateId, LaunchGroupRootNode parent )
    {
        super( parent, EmptyList.<IdentifiableNode>getInstance() );

        this.templateId = templateId;

        Bean<LaunchGroupTemplateNode> templateNode = BeanHolder.create( this );

        // This value tracks the chain TEMPLATE then LaunchGroupTemplate.DEFINITION on this node,
        // so calling setTemplate changes it. The listener re-fires each change as a DEFINITION
        // event.
        definition = templateNode.getProperty( TEMPLATE, LaunchGroupTemplate.DEFINITION );

        definition.addValueChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( final PropertyChangeEvent evt )
            {
                firePropertyChange( DEFINITION, evt.getOldValue(), evt.getNewValue() );
            }
        } );

        Bean<LaunchGroupTemplateNode> launchGroupTemplateNodeBean = BeanHolder.create( this );

        // The name is built from the definition's NAME, wrapped in StickyValue, and
        // FirstNonNullValue is given the constant "<deleted>" as its fallback.
        name = FirstNonNullValue.create( StickyValue.create( launchGroupTemplateNodeBean.getBeanProperty( DEFINITION ),
                LaunchGroupDefinition.NAME ), Expression.constant( "<deleted>" ) );

        // This forwards name changes under the inherited NAME property, so views bound to node
        // names update when a definition is renamed or its template changes.
        name.addValueChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( final PropertyChangeEvent evt )
            {
                firePropertyChange( AbstractNamedIdentifiableNode.NAME, evt.getOldValue(), evt.getNewValue() );
            }
        } );
    }

    @Override
    public final UUID getId()
    {
        return templateId;
    }

    @Override
    public final String getName()
    {
        return name.getValue();
    }

    public final LaunchGroupTemplate getTemplate()
    {
        return template;
    }

    /**
     * Null is accepted. The inherited equals helper compares the old and new templates, so
     * reassigning the same template fires no events. A real change fires TEMPLATE, which in turn
     * drives the derived DEFINITION and name values.
     */
    public final void setTemplate( @Nullable LaunchGroupTemplate template )
    {
        if ( !equals( this.template, template ) )
        {
            final LaunchGroupTemplate temp = this.template;
            this.template = template;
            firePropertyChange( TEMPLATE, temp, this.template );
        }
    }

    @Override
    public final LaunchGroupDefinition getDefinition()
    {
        return definition.getValue();
    }

    /**
     * True only while no template is attached and the child list is empty.
     */
    public final boolean isEmpty()
    {
        return template == null && getChildren().isEmpty();
    }

    /**
     * This returns the same derived name as getName, so the "<deleted>" fallback also shows
     * wherever the node is printed.
     */
    @Override
    public String toString()
    {
        return name.getValue();
    }

}
