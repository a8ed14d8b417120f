/*
 * Each definition in the repository's mutable list gets one XSessionTemplate built by the nested
 * factory, and all of them share the same XSessionActions; getList exposes the mirrored result.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

/**
 * Mirrors the repository's session definition list as a list of templates. The templates expose the ability to
 * start sessions.
 */
public class XSessionTemplatesModel extends AbstractBean {
   private final OrderableList<XSessionTemplate> list;

   public XSessionTemplatesModel(ModelRepository repository, final XSessionActions actions) {
      OrderableList<SessionDefinition> definitionList = repository.getMutableList(SessionDefinition.class);
      list = MirroredOrderableList.create(definitionList, new XSessionTemplateFactory(actions));
   }

   public OrderableList<XSessionTemplate> getList() {
      return list;
   }

   /**
    * Holds nothing but the actions reference, so every template it creates shares one
    * XSessionActions and receives its definition unchanged.
    */
   private static class XSessionTemplateFactory implements MirroredElementFactory<SessionDefinition, XSessionTemplate> {
      private final XSessionActions actions;

      XSessionTemplateFactory(XSessionActions actions) {
         this.actions = actions;
      }

      @Override
      public XSessionTemplate create(SessionDefinition element) {
         return new XSessionTemplate(element, actions);
      }
   }
}
