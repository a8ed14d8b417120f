package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The window state forwarder is used to forward window state changes to listeners.
 *
 */

public final class WindowStateForwarder implements Serializable {



    /**
     * The shared empty lists act as a "no listeners" marker. They are compared by identity so a
     * private list is created only when the first listener arrives.
     */
    private static final List<IWindowStateListener> NO_STATE_LISTENERS = Collections.unmodifiableList( new LinkedList<IWindowStateListener>() );



    private static final List<IDamageListener> NO_DAMAGE_LISTENERS = Collections.unmodifiableList( new LinkedList<IDamageListener>() );



    @NotNull
    protected List<IWindowStateListener> stateListeners;



    @NotNull
    protected List<IDamageListener> damageListeners;



    public WindowStateForwarder()
    {
        this.stateListeners = NO_STATE_LISTENERS;
        this.damageListeners = NO_DAMAGE_LISTENERS;
    }



    /**
     * A state listener is added only once; duplicates are ignored.
     */
    public void registerWindowStateListener( IWindowStateListener listener )
    {
        if (stateListeners.contains( listener ))
        {
            return;
        }

        // The shared empty list is unmodifiable, so it is swapped for a private list before
        // adding.
        if (stateListeners == NO_STATE_LISTENERS)
        {
            stateListeners = new LinkedList<IWindowStateListener>();
        }

        stateListeners.add( listener );
    }



    public void deregisterWindowStateListener( IWindowStateListener listener )
    {
        // the shared empty list is unmodifiable
        if (stateListeners != NO_STATE_LISTENERS)
        {
            stateListeners.remove( listener );

            if (stateListeners.isEmpty())
            {
                // Goes back to the shared marker so that identity checks keep working.
                stateListeners = NO_STATE_LISTENERS;
            }
        }
    }



    /**
     * Register a damage listener
     *
     * @param listener - listener to be added
     */

    public void registerDamageListener( IDamageListener listener )
    {
        // Unlike state listeners, damage listeners are not checked for duplicates. One registered
        // twice is notified twice, and each deregister removes one occurrence.
        if (damageListeners == NO_DAMAGE_LISTENERS)
        {
            damageListeners = new LinkedList<IDamageListener>();
        }

        damageListeners.add( listener );
    }



    /**
     * Deregister a damage listener
     *
     * @param listener - listener to be removed
     */

    public void deregisterDamageListener( IDamageListener listener )
    {
        if (damageListeners != NO_DAMAGE_LISTENERS)
        {
            damageListeners.remove( listener );

            // Goes back to the shared marker once the list is empty.
            if (damageListeners.isEmpty())
            {
                damageListeners = NO_DAMAGE_LISTENERS;
            }
        }
    }



    public boolean hasDamageListeners()
    {
        return !damageListeners.isEmpty();
    }



    public void notifyResized()
    {
        // Iterates the live list, so a callback must not register or deregister state listeners.
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowResized();
        }
    }



    public void notifyDestroy()
    {
        // With no listeners there is nothing to notify or drop.
        if (stateListeners == NO_STATE_LISTENERS)
        {
            return;
        }

        // The field is cleared before the callbacks, so each listener is told once. A deregister
        // during the callback finds the marker and does nothing.
        List<IWindowStateListener> myStateListeners = stateListeners;
        stateListeners = NO_STATE_LISTENERS;

        for (IWindowStateListener listener : myStateListeners)
        {
            listener.windowDestroyed();
        }
    }



    public void notifyUnrealizing()
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowUnrealizing();
        }
    }



    public void notifyClipChanged()
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowClipChanged();
        }
    }



    public void notifyBorderClipChanged( Region clip )
    {
        // iterate over a copy so that listeners may deregister themselves
        // during the loop
        List<IWindowStateListener> temp
                = new ArrayList<IWindowStateListener>( stateListeners );

        for (IWindowStateListener listener : temp)
        {
            listener.windowBorderClipChanged( clip );
        }
    }



    /**
     * Notify the listeners that the background none state of the {@link Window} has changed
     *
     * @param isNone - true if using background none; otherwise false
     */

    public void notifyBackgroundNoneChanged( boolean isNone )
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowBackgroundNoneChanged( isNone );
        }
    }



    public void notifyVisibilityChanged( Visibility visibility )
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowVisibilityChanged( visibility );
        }
    }



    public void notifyLocationChanged( int x, int y, int bw )
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowLocationChanged( x, y, bw );
        }
    }



    public void notifyShapedChanged( ShapeKind kind, boolean shaped )
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowShapedChanged( kind, shaped );
        }
    }



    public void notifyRealized()
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowRealized();
        }
    }



    /**
     * Notify the windowStateListeners that the window surface has been changed.
     */

    public void notifySurfaceChanged()
    {
        // iterate over a copy so that listeners may deregister themselves
        // during the loop
        List<IWindowStateListener> temp
                = new ArrayList<IWindowStateListener>( stateListeners );

        for (IWindowStateListener listener : temp)
        {
            listener.surfaceChanged();
        }
    }



    /**
     * Notify the listener that the damage box has changed
     *
     * @param dbox - new damage box
     */

    public void notifyDamageBox( Box dbox )
    {
        for (IDamageListener listener : damageListeners)
        {
            listener.damageBox( dbox );
        }
    }



    /**
     * Notify the listener that the damage region has changed
     *
     * @param dregion - new damage region
     */

    public void notifyDamageRegion( Region dregion )
    {
        for (IDamageListener listener : damageListeners)
        {
            listener.damageRegion( dregion );
        }
    }



    public void notifyChildWindowAdded( Window addedWindow )
    {
        for (IWindowStateListener listener : stateListeners)
        {
            listener.windowChildAdded( addedWindow );
        }
    }



    public void notifyChildWindowRemoved( Window removedWindow )
    {
        // Iterates a copy so that listeners may deregister themselves during the loop.
        List<IWindowStateListener> temp
                = new ArrayList<IWindowStateListener>( stateListeners );

        for (IWindowStateListener listener : temp)
        {
            listener.windowChildRemoved( removedWindow );
        }
    }



    /**
     * Writes the WindowStateForwarder object out by default logic.
     *
     * @param out The stream to write to.
     * @throws IOException There was a problem writing to the stream.
     */

    private void writeObject( @NotNull ObjectOutputStream out ) throws IOException
    {
        out.defaultWriteObject();
    }



    /**
     * Reads the WindowStateForwarder object in by default logic, replacing empty listener
     * lists with the shared empty lists.
     *
     * @param in The stream to read from.
     * @throws IOException            There was a problem reading from the stream.
     * @throws ClassNotFoundException There was a problem deserializing Java objects.
     */

    private void readObject( @NotNull ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        // Read in the WindowStateForwarder object by default logic.
        in.defaultReadObject();
        // Serialization writes the shared marker as an ordinary unmodifiable list. Reading it back
        // gives a new instance that fails the identity checks, and a later register would call add
        // on it. Empty lists are mapped back to the shared markers here.
        if (damageListeners.isEmpty())
        {
            damageListeners = NO_DAMAGE_LISTENERS;
        }

        if (stateListeners.isEmpty())
        {
            stateListeners = NO_STATE_LISTENERS;
        }
    }



    @SuppressWarnings( {"EqualsWhichDoesntCheckParameterClass", "SimplifiableIfStatement"} )
    @Override
    public boolean equals( Object obj )
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WindowStateForwarder that = (WindowStateForwarder) obj;

        // The marker compares equal to any empty list, so holders with no listeners are equal.
        return damageListeners.equals( that.damageListeners ) &&
               stateListeners.equals( that.stateListeners );

    }



    @Override
    public int hashCode()
    {
        int result = stateListeners.hashCode();
        result = 31 * result + damageListeners.hashCode();
        return result;
    }
}
