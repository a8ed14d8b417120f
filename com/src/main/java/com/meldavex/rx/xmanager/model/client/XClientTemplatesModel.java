/*
 * Builds the client template model from the repository. The mutable ClientDefinition list is
 * mirrored into a list of XClientTemplate beans, and that list is in turn mirrored into the
 * XClientTree nodes. Both levels are built once in the constructor and held in final fields, so
 * getList and getClientTree always return the same objects.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.XSessionActions;

public class XClientTemplatesModel extends AbstractBean {

    public static final Property<XClientTemplatesModel, XClientTree> CLIENT_TREE = Property.get(XClientTemplatesModel.class, XClientTree.class, "clientTree");

    private final OrderableList<XClientTemplate> list;
    private final XClientTree clientTree;

    public XClientTemplatesModel(ModelRepository repository, XSessionActions actions) {
        OrderableList<ClientDefinition> definitionList = repository.getMutableList(ClientDefinition.class);
        // The tree must be created after this list exists, since XClientTree mirrors it.
        // XClientTree also asserts that the list is empty at that point.
        list = MirroredOrderableList.create(definitionList, new XClientTemplateFactory(actions));

        clientTree = new XClientTree(list);
    }

    public final OrderableList<XClientTemplate> getList() {
        return list;
    }

    public final XClientTree getClientTree() {
        return clientTree;
    }

    // -----------------------------------------------------------------------
    // XClientTemplateFactory
    // -----------------------------------------------------------------------

    private static class XClientTemplateFactory implements MirroredElementFactory<ClientDefinition, XClientTemplate> {

        /**
         * Shared by every template this factory creates, so all templates start clients through
         * the same actions.
         */
        private final XSessionActions actions;

        XClientTemplateFactory(XSessionActions actions) {
            this.actions = actions;
        }

        @Override
        public XClientTemplate create(ClientDefinition element) {
            return new XClientTemplate(element, actions);
        }
    }

}
