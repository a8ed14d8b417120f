/*
 * Pairs one SessionDefinition with the shared XSessionActions. The template's id is the
 * definition's id, and start hands that id and the prompter to the actions, returning the join
 * task they produce.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.xmanager.model.IHasDefinition;
import com.meldavex.rx.xmanager.model.IdentifiableBean;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a session definition and allows the user to start a session for this definition.
 */
public class XSessionTemplate extends AbstractBean implements IdentifiableBean, IHasDefinition {
   /**
    * The definition this is a template for
    */
   public static final Property<XSessionTemplate, SessionDefinition> DEFINITION =
         Property.get(XSessionTemplate.class, SessionDefinition.class, "definition");

   private final SessionDefinition definition;
   private final XSessionActions xSessionActions;

   public XSessionTemplate(SessionDefinition definition, XSessionActions xSessionActions) {
      this.definition = definition;
      this.xSessionActions = xSessionActions;
   }

   /**
    * Identity comes from the definition, so two templates over one definition report the same id.
    */
   @Override
   public UUID getId() {
      return definition.getId();
   }

   @Override
   public final SessionDefinition getDefinition() {
      return definition;
   }

   @NotNull
   public XSessionActions getXSessionActions() {
      return xSessionActions;
   }

   public JoinXSessionTask start(UserPrompter prompter) {
      return xSessionActions.start(getId(), prompter);
   }

   @Override
   public String toString() {
      return "XSessionTemplate for " + definition;
   }
}
