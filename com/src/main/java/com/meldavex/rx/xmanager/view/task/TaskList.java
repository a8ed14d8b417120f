/*
 * A panel of tasks for use as a scroll pane's view. It follows the viewport's width and scrolls
 * vertically. The viewport height it asks for can be capped: the preferred height, or the clamped
 * height when that is smaller. A maxHeight of -1 means no cap.
 */
package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.guiutils.components.StackLayout;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A list of tasks that holds properties needed in scroll panes for viewing.
 */
public class TaskList extends JPanel implements Scrollable
{
	/**
	 * Creates new empty list
	 */
	public TaskList()
	{
		super(new StackLayout(1));
	}

	public void setClampedHeight(final int h)
	{
		// Revalidates only when the reported viewport height actually changes. Example: with a
		// preferred height of 200 and no cap, setting 150 moves the report from 200 to 150 and
		// revalidates. Setting 250 leaves it at 200 and does not revalidate.
		if (maxHeight != h)
		{
			final int oldHeight = getPreferredScrollableViewportSize().height;
			maxHeight = h;
			if (oldHeight != getPreferredScrollableViewportSize().height)
			{
				revalidate();
			}
		}
	}

	public int getClampedHeight()
	{
		return maxHeight;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension dim = getPreferredSize();
		// Any value other than -1 caps the height, including 0.
		if (maxHeight != -1 && dim.height > maxHeight)
		{
			dim = new Dimension(dim.width, maxHeight);
		}
		return dim;
	}

	/**
	 * Return <code>5</code>.
	 *
	 * @see javax.swing.Scrollable#getScrollableUnitIncrement
	 */
	public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation,
		final int direction)
	{
		// Scrolling moves by fixed pixel steps, 5 per unit and 10 per block, whatever the
		// orientation or direction.
		return 5;
	}

	/**
	 * Return <code>10</code>.
	 *
	 * @see javax.swing.Scrollable#getScrollableBlockIncrement
	 */
	public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation,
		final int direction)
	{
		return 10;
	}

	/**
	 * Return <code>false</code>.
	 *
	 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	/**
	 * Return <code>true</code>.
	 *
	 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		// Tracking width but not height keeps the list as wide as the viewport, so only vertical
		// scrolling happens.
		return true;
	}


	private int maxHeight = -1;

}
