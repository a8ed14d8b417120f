/*
 * Stored definition of a launch group: an ordered list of references to the models it launches,
 * plus a flag saying whether it starts automatically. Both are published as bound properties
 * through the Property constants. Equality and the hash code extend the superclass versions by
 * adding the reference list and the flag.
 */
package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class LaunchGroupDefinition extends AbstractIdentifiableModel
{
    public static final Property<LaunchGroupDefinition, MutableList<ModelReference<AbstractIdentifiableModel>>> LAUNCH_ITEM_REFERENCE_LIST =
            Property.get( LaunchGroupDefinition.class, MutableList.class, "launchItemReferenceList" );
    public static final Property<LaunchGroupDefinition, Boolean> AUTO_START =
            Property.get( LaunchGroupDefinition.class, Boolean.class, "autoStart" );

    @NotNull
    private final MutableList<ModelReference<AbstractIdentifiableModel>> launchItemReferenceList =
            new MutableIdentityArrayList<ModelReference<AbstractIdentifiableModel>>( "LaunchGroupDefinition.launchItemReferenceList" );

    /**
     * New definitions default to not starting automatically.
     */
    private boolean autoStart = false;

    public LaunchGroupDefinition( final UUID id )
    {
        super( id, "");
    }

    public
    @NotNull
    final MutableList<ModelReference<AbstractIdentifiableModel>> getLaunchItemReferenceList()
    {
        return launchItemReferenceList;
    }

    public final boolean isAutoStart()
    {
        return autoStart;
    }

    /**
     * The old value is saved before assignment so the event carries both values. Setting the
     * current value again fires nothing.
     */
    public final void setAutoStart( boolean autoStart )
    {
        if ( this.autoStart != autoStart )
        {
            final boolean temp = this.autoStart;
            this.autoStart = autoStart;
            firePropertyChange( AUTO_START, temp, this.autoStart );
        }
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain LaunchGroupDefinition, which keeps equals symmetric.
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        if ( !super.equals( o ) )
        {
            return false;
        }

        LaunchGroupDefinition that = (LaunchGroupDefinition) o;

        // Beyond super.equals, the reference lists must be equal and the flags must agree. Because
        // the list is mutable, both this result and hashCode can change as references are added or
        // removed.
        return launchItemReferenceList.equals( that.launchItemReferenceList )
                && autoStart == that.autoStart;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + launchItemReferenceList.hashCode();
        // True contributes 1 and false contributes 0. For example, with super hash h and list hash
        // L, an auto-start group hashes to 31*(31*h+L)+1.
        result = 31 * result + ( autoStart ? 1 : 0 );
        return result;
    }
}
