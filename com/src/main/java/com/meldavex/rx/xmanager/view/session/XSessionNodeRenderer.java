/*
 * Picks the renderer for each session tree node by the node's runtime type. Template nodes and
 * instance nodes each go to their own renderer, and any other value goes to a plain
 * DefaultTreeCellRenderer. getDependencies joins the property paths of the two typed renderers
 * into one list.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.view.NodeRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renderer that dispatches the rendering to the appropriate sub-renderer.
 */
public class XSessionNodeRenderer extends NodeRenderer
{
	public XSessionNodeRenderer(final Tree tree)
	{
		super(tree);
	}

	@Override
	public List<PropertyPath> getDependencies()
	{
		final List<PropertyPath> dependencies = new ArrayList<>();
		// The template paths come first, then the instance paths, and duplicates are kept. The
		// list is new on each call, so callers may change it.
		dependencies.addAll(sessionTemplateNodeRenderer.getDependencies());
		dependencies.addAll(sessionInstanceNodeRenderer.getDependencies());
		return dependencies;
	}

	@Override
	protected TreeCellRenderer getTreeCellRenderer(final Object value)
	{
		// The template check runs first, so a value of both types would be drawn as a template. A
		// null value fails both checks and goes to the default renderer.
		if (value instanceof XSessionTemplateNode)
		{
			return sessionTemplateNodeRenderer;
		}
		if (value instanceof XSessionInstanceNode)
		{
			return sessionInstanceNodeRenderer;
		}

		return defaultNodeRenderer;
	}

	private final XSessionTemplateNodeRenderer sessionTemplateNodeRenderer = new XSessionTemplateNodeRenderer();
	private final XSessionInstanceNodeRenderer sessionInstanceNodeRenderer = new XSessionInstanceNodeRenderer();
	private final TreeCellRenderer defaultNodeRenderer = new DefaultTreeCellRenderer();
}
