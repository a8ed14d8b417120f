package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.window.WindowReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the viewable windows, from pFirst up to the last child of its parent, and their viewable children,
 * whose border overlaps the border extents of a window. If any window is marked, the parent of that window is marked too.
 */
public final class MiMarkOverlappedWindows implements IMiMarkOverlappedWindows
{
	@Override
	public boolean miMarkOverlappedWindows(final Window pWin, @Nullable final Window pFirst, @Nullable WindowReference ppLayerWin)
	{
		boolean anyMarked = false;

		if (ppLayerWin != null)
		{
			ppLayerWin.window = pWin;
		}

		if (pFirst != null)
		{
			// Each viewable window's border is tested against this single box.
			final MarkData markData = new MarkData(pWin.getBorderSize().getExtents());

			// The walk covers pFirst and its later siblings up to the parent's last child,
			// descending only into marked windows.
			pFirst.walkTree(markThisAndChildren, markData, pFirst.getParentForNonRoot().getLastChild());
		
			if (markData.anyMarked)
			{
				// The parent is marked only when something below it was marked.
				pWin.getParentForNonRoot().markBefore();
			}
			anyMarked = markData.anyMarked;
		}

		return anyMarked;
	}

	@NotNull
	private static final IVisitWindow markThisAndChildren = new IVisitWindow()
	{
		@Override
		public WalkTree visit(final Window child, final Object data)
		{
			final MarkData markData = (MarkData)data;
			WalkTree walkTree;
			// A partial overlap counts; a window that is not viewable or lies outside is skipped
			// together with its children.
			if (child.isViewable() &&
					child.getBorderSize().rectIn(markData.extents) != IntersectionResult.OUTSIDE)
			{								
				child.markBefore();
				markData.anyMarked = true;
				walkTree = WalkTree.WalkChildren;
			} else
			{
				walkTree = WalkTree.DoNotWalkChildren;
			}
			return walkTree;
		}
	};

	/**
	 * Extents to check against, and whether any window was marked during the walk.
	 */
	private static class MarkData
	{
		protected boolean anyMarked;
		protected final Box extents;

		protected MarkData(Box extents)
		{
			anyMarked = false;
			this.extents = extents;
		}
	}
			
	@Override
	public boolean equals(Object obj)
	{
		return ((this == obj) || (obj != null && this.getClass() == obj.getClass()));
	}
	
	@Override
	public int hashCode()
	{
		// Sufficient, we have no other fields.
		return 0;
	}
}
