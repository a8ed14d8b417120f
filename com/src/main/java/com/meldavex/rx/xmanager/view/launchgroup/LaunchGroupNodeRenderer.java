/*
 * Renders launch group tree cells by delegating per value. Template nodes go to a
 * LaunchGroupTemplateNodeRenderer, and every other value goes to a plain DefaultTreeCellRenderer.
 * Both renderers are created once and reused for each cell.
 */
package com.meldavex.rx.xmanager.view.launchgroup;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.view.NodeRenderer;
import com.meldavex.rx.xmanager.view.xdmcp.LaunchGroupTemplateNodeRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class LaunchGroupNodeRenderer extends NodeRenderer
{
	private final LaunchGroupTemplateNodeRenderer templateNodeRenderer;
	private final TreeCellRenderer defaultNodeRenderer;

	public LaunchGroupNodeRenderer(Tree tree)
	{
		super(tree);
		templateNodeRenderer = new LaunchGroupTemplateNodeRenderer();
		defaultNodeRenderer = new DefaultTreeCellRenderer();
	}

	@Override
	public List<PropertyPath> getDependencies()
	{
		// A new list holding only the template renderer's dependencies; callers get a list
		// separate from the one that renderer returned.
		List<PropertyPath> dependencies = new ArrayList<PropertyPath>();
		dependencies.addAll(templateNodeRenderer.getDependencies());
		return dependencies;
	}

	@Override
	protected TreeCellRenderer getTreeCellRenderer(Object value)
	{
		// A null value is no instance, so it falls to the default renderer.
		if (value instanceof LaunchGroupTemplateNode) {
			return templateNodeRenderer;
		} else {
			return defaultNodeRenderer;
		}
	}
}
