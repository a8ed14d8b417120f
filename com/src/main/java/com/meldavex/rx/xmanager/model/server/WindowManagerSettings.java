/*
 * Holds window manager options as an observable bean: which local window manager to use and two
 * focus flags. Each setter raises a property change event only on a real change. equals and
 * hashCode combine all three fields.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.persistence.AllLocalWindowManagers;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration of Window Manager settings.
 */
public class WindowManagerSettings extends AbstractBean
{
    public static final Property<WindowManagerSettings,AllLocalWindowManagers> LOCAL_WINDOW_MANAGER =
            Property.get(WindowManagerSettings.class,AllLocalWindowManagers.class,"localWindowManager");
    public static final Property<WindowManagerSettings,Boolean> FOCUS_FOLLOWS_MOUSE =
            Property.get(WindowManagerSettings.class,Boolean.class,"focusFollowsMouse");
    public static final Property<WindowManagerSettings,Boolean> RAISE_FOCUS_WINDOW_TO_TOP =
            Property.get(WindowManagerSettings.class,Boolean.class,"raiseFocusWindowToTop");
    /**
     * The window manager field starts null until the constructor sets it. Both flags start false
     * by Java default.
     */
    private AllLocalWindowManagers localWindowManager;
    private boolean focusFollowsMouse;
    private boolean raiseFocusWindowToTop;

    public WindowManagerSettings()
    {
        // Setting this through the setter rather than by direct assignment raises an event from
        // null to NoWindowManager. Because the setter is final, no subclass override can run while
        // the object is still being built.
        setLocalWindowManager(AllLocalWindowManagers.NoWindowManager);
    }

    public final AllLocalWindowManagers getLocalWindowManager()
    {
        return localWindowManager;
    }

    public final void setLocalWindowManager(AllLocalWindowManagers localWindowManager)
    {
        // Compares by reference, so null is accepted and handled like any other value.
        if(this.localWindowManager != localWindowManager)
        {
            AllLocalWindowManagers temp = this.localWindowManager;
            this.localWindowManager = localWindowManager;
            firePropertyChange(LOCAL_WINDOW_MANAGER, temp, this.localWindowManager);
        }
    }

    public final boolean isFocusFollowsMouse()
    {
        return focusFollowsMouse;
    }

    public final void setFocusFollowsMouse(boolean focusFollowsMouse)
    {
        if(this.focusFollowsMouse != focusFollowsMouse)
        {
            boolean temp = this.focusFollowsMouse;
            this.focusFollowsMouse = focusFollowsMouse;
            firePropertyChange(FOCUS_FOLLOWS_MOUSE, temp, this.focusFollowsMouse);
        }
    }

    public final boolean isRaiseFocusWindowToTop()
    {
        return raiseFocusWindowToTop;
    }

    public final void setRaiseFocusWindowToTop(boolean raiseFocusWindowToTop)
    {
        if(this.raiseFocusWindowToTop != raiseFocusWindowToTop)
        {
            boolean temp = this.raiseFocusWindowToTop;
            this.raiseFocusWindowToTop = raiseFocusWindowToTop;
            firePropertyChange(RAISE_FOCUS_WINDOW_TO_TOP, temp, this.raiseFocusWindowToTop);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WindowManagerSettings that = (WindowManagerSettings) obj;

        // The window manager term is true only when both hold the same reference, both null
        // included.
        return focusFollowsMouse == that.focusFollowsMouse &&
                raiseFocusWindowToTop == that.raiseFocusWindowToTop && !(localWindowManager != that.localWindowManager);

    }

    @Override
    public int hashCode() {
        // Folds the manager's hash and then the two flags. With defaults both flags add 0, giving
        // 961 times the hash of NoWindowManager.
        int result = localWindowManager != null ? localWindowManager.hashCode() : 0;
        result = 31 * result + (focusFollowsMouse ? 1 : 0);
        result = 31 * result + (raiseFocusWindowToTop ? 1 : 0);
        return result;
    }
}
