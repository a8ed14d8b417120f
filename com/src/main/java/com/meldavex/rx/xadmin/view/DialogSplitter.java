/*
 * Places two components side by side, with a fixed-width empty divider between them, inside an
 * empty border MARGIN pixels wide. DividerLayout reads the left, divider and right fields directly
 * instead of tracking added components. It gives the left component one third of the width left
 * after the divider and the right component the rest, each at full inner height.
 */
package com.meldavex.rx.xadmin.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DialogSplitter extends JPanel
{
	private static final int MARGIN = 10;

	private final JComponent left;
	private final JComponent div;
	private final JComponent right;

	public DialogSplitter(final JComponent left, final JComponent right)
	{
		this.left = left;
		this.right = right;
		// The divider is 15 pixels square; the layout uses only its preferred width and stretches
		// its height to the full inner height.
		div = new Divider(MARGIN + 5);

		add(left);
		add(div);
		add(right);

		setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
		setLayout(new DividerLayout());
	}

	private static class Divider extends JPanel
	{
		private Divider(final int dividerSize)
		{
			setMinimumSize(new Dimension(dividerSize, dividerSize));
			setMaximumSize(new Dimension(dividerSize, dividerSize));
			setPreferredSize(new Dimension(dividerSize, dividerSize));
		}
	}

	private class DividerLayout implements LayoutManager
	{
		@Override
		public void addLayoutComponent(final String name, final Component comp)
		{
		}

		@Override
		public void layoutContainer(final Container parent)
		{
			final Insets ins = parent.getInsets();
			final Dimension dim = parent.getSize();
			final int totalHeight = dim.height - ins.top - ins.bottom;
			final int totalWidth = dim.width - ins.left - ins.right;
			final int divWidth = div.getPreferredSize().width;
			// For example, a width of 620 with 10-pixel insets gives a totalWidth of 600. The left
			// component gets (600 - 15) / 3 = 195, the divider sits at x 205, and the right
			// component starts at x 220 with width 390, which also absorbs any remainder from the
			// division.
			final int leftWidth = (totalWidth - divWidth) / 3;
			left.setBounds(ins.left, ins.top, leftWidth, totalHeight);
			div.setBounds(ins.left + leftWidth, ins.top, divWidth, totalHeight);
			right.setBounds(ins.left + leftWidth + divWidth, ins.top, totalWidth - (leftWidth + divWidth), totalHeight);
		}

		@Override
		public Dimension minimumLayoutSize(final Container parent)
		{
			final Insets ins = parent.getInsets();
			final Dimension dim = parent.getSize();
			// The size comes from the panel's current size minus its insets, not from the
			// children, so the layout asks for exactly the space it already has.
			return new Dimension(dim.width - ins.left - ins.right, dim.height - ins.top - ins.bottom);
		}

		@Override
		public Dimension preferredLayoutSize(final Container parent)
		{
			final Insets ins = parent.getInsets();
			final Dimension dim = parent.getSize();
			return new Dimension(dim.width - ins.left - ins.right, dim.height - ins.top - ins.bottom);
		}

		@Override
		public void removeLayoutComponent(final Component comp)
		{
		}
	}
}
