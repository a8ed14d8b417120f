/*
 * Supplies the popup menu for launch group tree nodes. The constructor builds a single definition
 * menu once through MenuBuilder, from the tree presentation and the executeOnly flag. Every call
 * to create returns that same menu instance for a template node.
 */
package com.meldavex.rx.xmanager.view.launchgroup;

import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.view.MenuBuilder;

import java.util.ResourceBundle;

import javax.swing.JPopupMenu;

public class LaunchGroupsTreePopupFactory implements TreePopupFactory
{
	private final JPopupMenu definitionMenu;

	public LaunchGroupsTreePopupFactory(LaunchGroupTreePresentation cp, boolean executeOnly)
	{
		final ResourceBundle res = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

		definitionMenu = MenuBuilder.buildLaunchGroupDefinitionPopupMenu(cp, executeOnly, res);
	}

	@Override
	public JPopupMenu create(Object node)
	{
		// Any other node, null included, gets null from this factory.
		if (node instanceof LaunchGroupTemplateNode)
		{
			return definitionMenu;
		}
		else
			return null;
	}
}
