/*
 * Supplies the right-click menu for XDMCP tree nodes. The constructor builds one definition menu
 * from the presentation and the localized bundle. The create method hands out that same menu
 * instance for every template node and returns null for any other object.
 */
package com.meldavex.rx.xmanager.view.xdmcp;

import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.view.MenuBuilder;

import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class XDMCPTreePopupFactory implements TreePopupFactory {
    private final JPopupMenu definitionMenu;

    public XDMCPTreePopupFactory(XDMCPTreePresentation cp, boolean forExecuteOnly) {
        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        definitionMenu = MenuBuilder.buildXDMCPDefinitionPopupMenu(cp, forExecuteOnly, rb);
    }


    @Override
    public JPopupMenu create(Object object) {
        if (object instanceof XDMCPTemplateNode) {
            return definitionMenu;
        }
        return null;
    }
}
