/*
 * Adds three settings to CommandList for startup commands: whether only one command is run,
 * whether an alternate xauth command is used, and the alternate command text. Each setter stores
 * the new value and fires a property change only when the value differs. equals and hashCode fold
 * these fields into the superclass's comparison, so two lists match only if both the inherited
 * state and all three settings agree.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Commands that can be run at application startup.
 *
 */
public class ApplicationCommandList extends CommandList
{
    public static final Property<ApplicationCommandList, Boolean> SINGLE_COMMAND = Property.get(ApplicationCommandList.class, Boolean.class, "singleCommand");
    public static final Property<ApplicationCommandList, Boolean> USE_ALTERNATE_XAUTH_COMMAND = Property.get(ApplicationCommandList.class, Boolean.class, "useAlternateXauthCommand");
    public static final Property<ApplicationCommandList, String> ALTERNATE_XAUTH_COMMAND = Property.get(ApplicationCommandList.class, String.class, "alternateXauthCommand");

    /**
     * Defaults are single command on, alternate xauth off and no alternate text, so two fresh
     * lists are equal whenever their inherited state is.
     */
    private boolean singleCommand = true;
    private boolean useAlternateXauthCommand = false;
    private String alternateXauthCommand = null;

    public final boolean isSingleCommand()
    {
        return singleCommand;
    }

    public final void setSingleCommand(final boolean singleCommand)
    {
        if(this.singleCommand != singleCommand)
        {
            final boolean temp = this.singleCommand;
            this.singleCommand = singleCommand;

            firePropertyChange(SINGLE_COMMAND, temp, this.singleCommand);
        }
    }

    public final boolean isUseAlternateXauthCommand()
    {
        return useAlternateXauthCommand;
    }

    public final void setUseAlternateXauthCommand(final boolean useAlternateXauthCommand)
    {
        if(this.useAlternateXauthCommand != useAlternateXauthCommand)
        {
            final boolean temp = this.useAlternateXauthCommand;
            this.useAlternateXauthCommand = useAlternateXauthCommand;

            firePropertyChange(USE_ALTERNATE_XAUTH_COMMAND, temp, this.useAlternateXauthCommand);
        }
    }

    public final String getAlternateXauthCommand()
    {
        return alternateXauthCommand;
    }

    public final void setAlternateXauthCommand(final String alternateXauthCommand)
    {
        if(!equals(this.alternateXauthCommand, alternateXauthCommand))
        {
            final String temp = this.alternateXauthCommand;
            this.alternateXauthCommand = alternateXauthCommand;

            firePropertyChange(ALTERNATE_XAUTH_COMMAND, temp, this.alternateXauthCommand);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        // getClass is compared rather than using instanceof, so a subclass instance never equals
        // an ApplicationCommandList, even with identical fields.
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        if(!super.equals(obj))
        {
            return false;
        }

        final ApplicationCommandList that = (ApplicationCommandList) obj;

        if(singleCommand != that.singleCommand)
        {
            return false;
        }
        if(useAlternateXauthCommand != that.useAlternateXauthCommand)
        {
            return false;
        }
        // Null-aware string comparison: two null commands are equal, and a null never equals a
        // non-null one.
        return !(alternateXauthCommand != null ? !alternateXauthCommand.equals(that.alternateXauthCommand) : that.alternateXauthCommand != null);

    }

    @Override
    public int hashCode()
    {
        // Starts from the CommandList hash and mixes in each field with the multiplier 31,
        // matching the fields equals compares. For example, with an inherited hash of 0 and the
        // defaults (true, false, null), the steps give 1, then 31, then 961. Overflow simply
        // wraps.
        int result = super.hashCode();
        result = 31 * result + (singleCommand ? 1 : 0);
        result = 31 * result + (useAlternateXauthCommand ? 1 : 0);
        result = 31 * result + (alternateXauthCommand != null ? alternateXauthCommand.hashCode() : 0);
        return result;
    }
}
