/*
 * Handles dirty areas reported for a window by copying the matching content from its drawing
 * surface to its visible surface through CompositeExtension.copyVisibleSurfaceContent. The copy
 * runs on the server's executor thread: inline when already on it, otherwise queued with
 * executeImmediate.
 */
package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.ScheduledDirtyAreaManagerBase;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.window.IDDXWindow;

import java.awt.Point;

public class ShadowCopyDirtyAreaManager extends ScheduledDirtyAreaManagerBase {
	private final Window window;
	private final IDDXWindow drawingSurface;
	private final IDDXWindow visibleSurface;


	public ShadowCopyDirtyAreaManager( Window window, IDDXWindow drawingSurface, IDDXWindow visibleSurface) {
		this.window = window;
		this.drawingSurface = drawingSurface;
		this.visibleSurface = visibleSurface;

	}

	@Override
	protected void handleDirtyArea(Box area) {
		final BoxWriter temp = new BoxWriter(area);
		// Once the drawing surface reports done, the area is dropped without copying.
		if(drawingSurface.isSurfaceDone() ) {
			// Already shutting down..
			return;
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				final Point translation = drawingSurface.convertPointToSurface(new Point(window.getX(), window.getY()));

				// Shifts the box by the offset between the window's position and that point in
				// surface coordinates; a window at (100, 50) mapping to surface (0, 0) shifts the
				// box by (100, 50).
				temp.translate( window.getX() - (int)translation.getX(), window.getY() - (int)translation.getY() );
				CompositeExtension.copyVisibleSurfaceContent(window, drawingSurface, visibleSurface, true, temp);
			}
		};

		final NioExecutor executor = window.getServer().getExecutor();
		if( executor.isExecutorThread() ) {
			r.run();
		} else {
			executor.executeImmediate(r);
		}

	}
}
