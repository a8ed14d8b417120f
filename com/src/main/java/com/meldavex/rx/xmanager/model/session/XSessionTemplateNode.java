/*
 * Tree node under the root that stands for one session template, with session instance nodes as
 * its children. Its id is fixed at construction, while the template itself can be set later or
 * cleared. The definition and name are derived values that follow the current template through
 * bound property paths, and their changes are re-fired as this node's own DEFINITION and NAME
 * changes. When no definition name is available, the name reads "<deleted>".
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.bind.presentation.FirstNonNullValue;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.HasDefinitionIdentifiableNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a {@link XSessionTemplate} and its set of {@link com.meldavex.rx.xmanager.model.session.XSessionInstanceNode}
 * instances
 */
public class XSessionTemplateNode extends AbstractNamedIdentifiableNode<XSessionRootNode, XSessionInstanceNode> implements
                                                                                                                 HasDefinitionIdentifiableNode<SessionDefinition> {
   /**
    * The session template holds a {@link SessionDefinition} and handles join requests
    */
   public static final Property<XSessionTemplateNode, XSessionTemplate> TEMPLATE =
         Property.get(XSessionTemplateNode.class, XSessionTemplate.class, "template");

   /**
    * The definition of the held template
    */
   @SkipPropertyCheck(checkField = false, checkGetter = true)
   public static final Property<XSessionTemplateNode, SessionDefinition> DEFINITION =
         Property.get(XSessionTemplateNode.class, SessionDefinition.class, "definition");

   private final UUID templateId;
   private final Value<SessionDefinition> definition;
   private final Value<String> name;
   /**
    * Mutable and nullable; changed only through setTemplate, so TEMPLATE listeners are told, and
    * the derived values below read the template through that property.
    */
   private XSessionTemplate template;


   public XSessionTemplateNode(final UUID templateId,
                               XSessionRootNode parent,
                               ObservableList<XSessionInstanceNode> children) {
      super(parent, children);
      this.templateId = templateId;
      // Wrapping this node as a bean lets the derived values track TEMPLATE by property path
      // instead of reading the field once.
      Bean<XSessionTemplateNode> templateNode = BeanHolder.create(this);
      definition = templateNode.getProperty(TEMPLATE, XSessionTemplate.DEFINITION);
      definition.addValueChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            firePropertyChange(XSessionTemplateNode.DEFINITION, evt.getOldValue(), evt.getNewValue());
         }
      });
      // The name follows this node's DEFINITION through StickyValue; when that yields null,
      // FirstNonNullValue falls back to the constant, so getName returns "<deleted>".
      name = FirstNonNullValue.create(StickyValue.create(templateNode.getBeanProperty(DEFINITION),
                                                         SessionDefinition.NAME),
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


   @Nullable
   public final XSessionTemplate getTemplate() {
      return template;
   }

   /**
    * Uses the base class equals helper, so setting the same template again fires no event; the old
    * value is kept in temp because the field is overwritten before the event fires.
    */
   public final void setTemplate(@Nullable XSessionTemplate template) {
      if (!equals(this.template, template)) {
         XSessionTemplate temp = this.template;
         this.template = template;
         firePropertyChange(TEMPLATE, temp, this.template);
      }
   }

   @Override
   public final SessionDefinition getDefinition() {
      return definition.getValue();
   }

   /**
    * True only when the node has no children and has either no template or one whose definition is
    * flagged deleted. For example, a deleted definition that still has one instance node is not
    * empty.
    */
   public boolean isEmpty() {
      return (template == null || template.getDefinition().isDeleted()) && getChildren().isEmpty();
   }

   @Override
   public String toString() {
      return name.getValue();
   }
}
