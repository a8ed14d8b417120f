/*
 * Supplies the context menu for a sessions-tree node. Both menus are built once in the
 * constructor, and create() hands out one of these two shared instances according to the node's
 * type.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;

import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class XSessionTreePopupFactory implements TreePopupFactory {
    private final JPopupMenu definitionMenu;
    private final JPopupMenu instanceMenu;

    public XSessionTreePopupFactory(MySessionsTreePresentation sp, boolean executeOnly) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        definitionMenu = MenuBuilder.buildSessionDefinitionPopupMenu(sp, executeOnly, resources);

        instanceMenu = MenuBuilder.buildSessionInstancePopupMenu(sp, resources);
    }

    @Override
    public JPopupMenu create(Object node) {
        // Template nodes get the definition menu, whose content depends on executeOnly; any other
        // node, including null, gets null.
        if (node instanceof XSessionTemplateNode) {
            return definitionMenu;
        } else if (node instanceof XSessionInstanceNode) {
            return instanceMenu;
        } else {
            return null;
        }
    }
}
