package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootWindowJ2D;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import org.jetbrains.annotations.NotNull;

/**
 * Pointer device for multi-window mode. Besides the X grab, it holds a native pointer grab on the
 * top-level window of the grab window. During a window manager grab it can also force the root
 * window to be shown.
 */
public class PointerDeviceMWMode extends PointerDevice
{
	// TRUE while the root window is forced visible below the grab window
	private boolean showingRoot = false;
	// window on which pointer grab is acquired
	private Window lastPointerGrabWindow = null;

	public PointerDeviceMWMode(boolean autoStart, TimeStamp currentTime, Sprite serverSprite, @NotNull InputInfo inputInfo)
	{
		super(autoStart, currentTime, serverSprite, inputInfo);
	}

	private void showFrame(@NotNull Window win, boolean displayRootBelow)
	{
		Window root = win.getScreen().getRootWindow();
		IXWindowPresentation presentation = root.getDDXWindow().getPresentation();
		// The cast assumes the root window's presentation is a RootWindowJ2D. Any other
		// presentation throws ClassCastException.
		RootWindowJ2D topWin = (RootWindowJ2D) presentation;
		if (displayRootBelow)
		{
			topWin.displayRootBelow(win);
		}
		else
		{
			topWin.hideRoot();
		}
	}

	@Override
	public void activateGrab(Grab pGrab, TimeStamp time, boolean passive)
	{
		// The superclass runs first so that getGrabWindow below reads the grab just activated.
		super.activateGrab(pGrab, time, passive);

		Window grabWin = this.getGrabWindow();

		// Is it a wmGrab
		boolean isWindowManagerGrab;
		isWindowManagerGrab = pGrab.getWindow().getScreen().isWmClient(pGrab.getClientIndex());

		assert !pGrab.getClient().getXserver().getSettings().isSingleWindowMode();


		if (!passive)
		{
			if (isWindowManagerGrab)
			{
				// Only active window manager grabs force the root to be shown. The showingRoot
				// flag stops it being forced again until deactivateGrab clears it.
				if (!showingRoot && !grabWin.isRWMManaged() && !grabWin.getScreen().isDesktopRealized())
				{
					/* The desktop is not realized yet, so force the root window to be shown below the grab window */
					showFrame(grabWin, true);
					showingRoot = true;
				}
			}
		}
		// In MW Mode a native grab is made on the top-level window of the grab window
		if (!grabWin.isRoot())
		{
			Window nativeGrabWin = grabWin.getTopWindow();

			// When the grab moves to a different top-level window, the old native grab is released
			// before the new one is taken.
			if (lastPointerGrabWindow != null && lastPointerGrabWindow != nativeGrabWin)
			{
				this.releaseNativePointerGrab();
			}

			// A grab within the same top-level window keeps the existing native grab. After a
			// release the field is null, so the grab is taken again.
			if (lastPointerGrabWindow != nativeGrabWin)
			{
				lastPointerGrabWindow = nativeGrabWin;
				this.acquireNativePointerGrab();
			}
		}
		else
		{
			this.releaseNativePointerGrab();
		}
	}

	@Override
	public void deactivateGrab(boolean sendEvent)
	{
		// With no active grab there is nothing to undo, and the superclass is not called.
		if (grab == null)
		{
			return;
		}

		Window grabWin = grab.getWindow();
		if (!grabWin.isRoot())
		{
			Window nativeGrabWin = grabWin.getTopWindow();
			if (lastPointerGrabWindow != nativeGrabWin)
			{
				// A mismatch is only logged. The recorded window's native grab is still the one
				// released.
				logger.warn("PointerGrab is in window " + lastPointerGrabWindow + " but deactivating grab for window " + nativeGrabWin);
			}

			this.releaseNativePointerGrab();
		}

		if (showingRoot)
		{
			// if the root window is forced visible, undo it
			showFrame(grabWin, false);
			showingRoot = false;
		}
		// The superclass runs last because the code above still reads the grab.
		super.deactivateGrab(sendEvent);
	}

	@NotNull
	private Window getGrabWindow()
	{
		// With no grab, this falls back to the window under the sprite.
		Window window = grab == null ? serverSprite.getWin() : grab.getWindow();
		return window;
	}

	/**
	 * acquires native pointer grab for the last window that had pointer grab
	 */
	private void acquireNativePointerGrab()
	{
		if (lastPointerGrabWindow != null)
		{
			logger.trace("Acquiring pointer grab for window {}", lastPointerGrabWindow);
			lastPointerGrabWindow.getDDXWindow().getPresentation().setPointerGrab(true);
		}
	}

	/**
	 * releases native pointer grab for the last window that had pointer grab
	 */
	private void releaseNativePointerGrab()
	{
		if (lastPointerGrabWindow != null)
		{
			logger.trace("Releasing pointer grab for window {}", lastPointerGrabWindow);
			lastPointerGrabWindow.getDDXWindow().getPresentation().setPointerGrab(false);
			lastPointerGrabWindow = null;
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		PointerDeviceMWMode that = (PointerDeviceMWMode) obj;

		if (showingRoot != that.showingRoot)
		{
			return false;
		}
		return !(lastPointerGrabWindow != null ? !lastPointerGrabWindow.equals(that.lastPointerGrabWindow)
				: that.lastPointerGrabWindow != null);

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (showingRoot ? 1 : 0);
		result = 31 * result + (lastPointerGrabWindow != null ? lastPointerGrabWindow.getXID().hashCode() : 0);
		return result;
	}
}
