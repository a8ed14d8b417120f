package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.XSessionActions;

/**
 * XDMCP templates.
 */
public class XDMCPTemplatesModel extends AbstractBean {
    /** @see #getXdmcpTree() */
    public static final Property<XDMCPTemplatesModel, XDMCPTree> XDMCP_TREE = Property.get(XDMCPTemplatesModel.class,
            XDMCPTree.class, "xdmcpTree");

    /** The list of all the XDMCP templates. */
    private final OrderableList<XDMCPTemplate> list;

    /** XDMCP tree. */
    private final XDMCPTree xdmcpTree;

    /**
     * Create an XDMCP templates model.
     *
     * @param repository Repository used to manage models.
     * @param actions XDMCP actions.
     */
    public XDMCPTemplatesModel(ModelRepository repository, XSessionActions actions) {
        // Templates are derived from the repository's definition list, not stored separately.
        OrderableList<XDMCPDefinition> definitionList = repository.getMutableList(XDMCPDefinition.class);
        // The mirrored list holds one template per definition, in the same order. Each template is
        // made by the factory below.
        list = MirroredOrderableList.create(definitionList, new XDMCPTemplateFactory(actions));
        // XDMCPTree asserts that its template list is empty. With assertions enabled, the
        // repository's definition list must therefore be empty when this model is constructed.
        xdmcpTree = new XDMCPTree(list);
    }

    public OrderableList<XDMCPTemplate> getList() {
        return list;
    }

    /** @return the XDMCP tree. */
    public final XDMCPTree getXdmcpTree() {
        return xdmcpTree;
    }

    /** Factory to create XDMCP templates. */
    private static class XDMCPTemplateFactory implements MirroredElementFactory<XDMCPDefinition, XDMCPTemplate> {
        /** Session actions. */
        private final XSessionActions actions;

        /**
         * Create an XDMCP template factory.
         * 
         * @param actions The session actions.
         */
        XDMCPTemplateFactory(XSessionActions actions) {
            this.actions = actions;
        }

        /** {@inheritDoc} */
        @Override
        public XDMCPTemplate create(XDMCPDefinition element) {
            // Every template shares the one actions instance given to the model.
            return new XDMCPTemplate(element, actions);
        }
    }
}
