/*
 * Supplies the tree's context menu. Template nodes get a client-definition menu built once from
 * the presentation and the XManager resource bundle, and every other object gets none.
 * forExecuteOnly is passed unchanged to the menu builder.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.view.MenuBuilder;

import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class XClientTreePopupFactory implements TreePopupFactory {
    private final JPopupMenu definitionMenu;

    /**
     * One menu is built here and shared by every client template node.
     */
    public XClientTreePopupFactory(ClientTreePresentation cp, boolean forExecuteOnly) {
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        definitionMenu = MenuBuilder.buildClientDefinitionPopupMenu(cp, forExecuteOnly, rb);
    }

    @Override
    public JPopupMenu create(Object object) {
        // A null object also fails this check and gets no popup.
        if (object instanceof XClientTemplateNode) {
            return definitionMenu;
        }
        // Any other object gets no popup.
        return null;
    }
}
