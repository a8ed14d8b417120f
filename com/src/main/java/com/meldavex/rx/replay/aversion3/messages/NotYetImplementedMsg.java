/*
 * A replay message reporting that a described feature is unavailable. It supplies its resource key
 * and passes the description as the only formatting parameter. It equals another such message only
 * when the superclass state and the description both match.
 */
package com.meldavex.rx.replay.aversion3.messages;

import org.jetbrains.annotations.NotNull;

public class NotYetImplementedMsg 
        extends ReplayMsg
{
    /**
     * Must not be null, because equals and hashCode dereference it without a check.
     */
    @NotNull private final String featureDescription;
    
// *********************************************************************
// Construct / Destruct
// *********************************************************************
    
    public NotYetImplementedMsg(@NotNull String featureDescription)
    {
        super();
        this.featureDescription = featureDescription;
    }

// *********************************************************************
// Object Method Overrides
// *********************************************************************
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        // Whatever state RXMsg compares must also match before the description is checked.
        if (!super.equals(obj))
            return false;

        NotYetImplementedMsg that = (NotYetImplementedMsg) obj;

        return featureDescription.equals(that.featureDescription);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Folds the description into the superclass hash with the usual 31 multiplier, so messages
        // that are equal hash equally.
        result = 31 * result + featureDescription.hashCode();
        return result;
    }

// *********************************************************************
// Method Overrides
// *********************************************************************

    @Override
    protected String getResourceKey()
    {
        return "MSG_Playback_NYI";
    }

    @Override
    protected Object[] getParameters()
    {
        // The description becomes the single argument substituted into the keyed resource text.
        return new Object[] { featureDescription };
    }
}
