package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * Attaches a dialog listener to a dialog component while holding the real listener only through
 * WeakListener. Construction stores the topic and registers at once. Each callback forwards to the
 * listener while get still returns it. The first callback after get returns null removes this
 * wrapper from the topic instead of forwarding.
 */
public class WeakDialogComponentListener<Type> extends WeakListener<DialogComponentListener<Type>> implements DialogComponentListener<Type>
{
    private final DialogComponent<Type> topic;

    public static <ElementType> WeakDialogComponentListener<ElementType> add
        ( DialogComponent<ElementType>         topic
        , DialogComponentListener<ElementType> listener
        )
    {
        return new WeakDialogComponentListener<ElementType>( topic, listener );
    }

    private WeakDialogComponentListener( DialogComponent<Type> topic, DialogComponentListener<Type> listener )
    {
        super( listener );

        this.topic = topic;

        // register has to come after topic is set, because registerImpl uses topic to add this
        // wrapper.
        register();
    }

    /* **************************************************************************************************************
     * Overrides of DialogComponentListener<Type>
     */
    public void opened( Type presentation )
    {
        DialogComponentListener<Type> listener = get();
        // A null from get means the listener is gone. Cleanup therefore happens lazily: the
        // wrapper stays on the dialog until the next opened, reopened or closed event reaches it.
        if( listener != null )
            listener.opened( presentation );
        else
            unregister();
    }

    @Override
    public void reopened( Type presentation )
    {
        DialogComponentListener<Type> listener = get();
        if( listener != null )
            listener.reopened( presentation );
        else
            unregister();
    }

    public void closed( Type presentation )
    {
        DialogComponentListener<Type> listener = get();
        if( listener != null )
            listener.closed( presentation );
        else
            unregister();
    }
    /* **************************************************************************************************************
     * Overrides of WeakListener
     *
     */
    protected void registerImpl()
    {
        topic.addDialogListener( this );
    }

    protected void unregisterImpl()
    {
        topic.removeDialogListener( this );
    }

    public String toString()
    {
        // Names the listener type and the topic, for example "DialogComponentListener on "
        // followed by the topic's own toString.
        return DialogComponentListener.class.getSimpleName() + " on " + topic;
    }
}
