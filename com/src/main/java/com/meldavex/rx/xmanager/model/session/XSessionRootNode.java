/*
 * Top node of the session template tree: it has no parent, an id generated at random for each
 * object and an empty name, and it holds the template nodes it is given as children.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class XSessionRootNode extends AbstractNamedIdentifiableNode<IdentifiableNode, XSessionTemplateNode> {
   private final UUID id = UUID.randomUUID();

   public XSessionRootNode(@NotNull ObservableList<XSessionTemplateNode> children) {
      super(null, children);
   }

   @Override
   public UUID getId() {
      return id;
   }

   @Override
   public String getName() {
      return "";
   }
}
