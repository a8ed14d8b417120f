package com.meldavex.rx.xclients.rwm;

import com.meldavex.rx.xclients.rwm.hints.IHintsDecorator;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;

/**
 * Window manager for one root window. A window counts as managed even while unmapped.
 * unmanageWindow must come after the AWT window is disposed, or a reused X window ID can be
 * handled twice.
 */
public interface IWindowManager {

   /**
    * Returns the root window id that the window manager is working on.
    */
   int getRootWindowID();

   /**
    * Manages the given window. A window is 'managed' if it will display as a desktop window. So,
    * even in the case where the window will initially be left unmapped, it should still be 'managed'.
    * That way, if someone does a map request, we will be able to properly manage it.
    * @param windowID The window ID to manage
    * @param liIsPlacedOnDisplay true if the window is to be placed on the display
    */
   void manageWindow(Integer windowID, boolean liIsPlacedOnDisplay);

   /**
    * "Unmanages" a window. This has to be called after the underlying Java AWT
    * window has been disposed. If it is not done this way, there is a race
    * condition which may happen. That is: 1) X window is unmapped for window currently
    * being managed, 2) window manager processes this unmap event, 3) X window is assigned the same X window
    * ID, and its corresponding AWT window is created, 4) Java AWT window is disposed
    * (erroneously) 5) Window manager processes the unmap for the new AWT window
    * and does things like add "duplicate" destroy listeners, etc.
    * @param window The window to unmanage
    * @param unmanageCompletely true if the window should be removed from Java memory and the <i>clientX11WindowID</i> be
    * reused (to prevent a memory leak)
    */
   void unmanageWindow(final RWMWindow window, boolean unmanageCompletely);

   /**
    * Copies the bounding shape, if any, from the corresponding RWM window and sets it in the AWT window
    * @param rwmWindow The window whose bounding shape will be copied
    * @param raiseAndFocusNewWindow Causes a newly mapped window to be raised and focused or not (TRUE to raise/focus)
    */
   void copyBoundingShape(RWMWindow rwmWindow, boolean raiseAndFocusNewWindow);

   /**
    * Attach an {@link IHintsDecorator} that will handle setting hints for windows.
    */
   void setHintsDecorator(IHintsDecorator hintsDecorator);

   /**
    * Manage all the windows on the server that were managed by another window manager, or are left-over from a previous
    * window manager session.
    */
   void manageExistingWindows();
}
