/*
 * Draws a session template node as a label with its name. The font and icon come from the state of
 * its session definition. getDependencies lists exactly the properties the render method reads:
 * the node name and the definition's public and deleted flags.
 */
package com.meldavex.rx.xmanager.view.session;

import static com.meldavex.rx.bind.presentation.value.PropertyPath.property;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.view.GrowableTreeCellRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * Renders {@link com.meldavex.rx.xmanager.model.session.XSessionTemplateNode}.
 */
public class XSessionTemplateNodeRenderer extends GrowableTreeCellRenderer
{
	public List<PropertyPath> getDependencies()
	{
		return Arrays.asList(
				property(XSessionTemplateNode.NAME),
				property(XSessionTemplateNode.DEFINITION, SessionDefinition.PUBLIC),
				property(XSessionTemplateNode.DEFINITION, SessionDefinition.DELETED)
		);
	}

	@Override
	public Component getTreeCellRendererComponent(
			final JTree tree,
			final Object value,
			final boolean isSelected,
			final boolean isExpanded,
			final boolean leaf,
			final int row,
			final boolean hasFocus)
	{
		// The cast needs the base renderer to return a JLabel. A value that is not a template node
		// is returned as the base renderer left it.
		final JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, isSelected,
																		isExpanded, leaf, row, hasFocus);
		if (value instanceof XSessionTemplateNode)
		{
			SessionDefinition definition = ((XSessionTemplateNode)value).getDefinition();

			// A null definition is checked before isDeleted, so a node without a definition is
			// drawn like a deleted one instead of throwing.
			if (definition == null || definition.isDeleted())
			{
				// Ghost Sessions - no longer reference a real session definition.
				label.setFont(label.getFont().deriveFont(Font.ITALIC));
				label.setIcon(XManagerIcons.sessionDefIcon);
			}
			else if (definition.isPublic())
			{
				// Each branch sets both font and icon. The font is derived from the label's
				// current font, so the style must be set back to plain explicitly. Otherwise an
				// italic style left from an earlier ghost row could remain.
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				label.setIcon(XManagerIcons.sessionDefPublicIcon);
			}
			else
			{
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				label.setIcon(XManagerIcons.sessionDefIcon);
			}

			label.setText(((XSessionTemplateNode)value).getName());
		}
		return label;
	}
}
