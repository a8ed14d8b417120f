/*
 * JAXB-bound settings for app launch commands: a single-command flag, an ordered list of shell
 * prompt commands and an optional xauth command, with value equality over all three.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * Direct/App launch commands.
 */
@XmlType(name = "app-commands")
public class AppCommandsElement implements Serializable {
    /** True if only a single command is configured, false if multiple are allowed. */
    @XmlElement(name = "single-command", required = true)
    private boolean singleCommand;
    /** Commands to execute */
    @XmlElement(name = "command")
    private final List<ShellPromptElement> commands = new ArrayList<ShellPromptElement>();

    /** xauth command to use when configure single sign-on. */
    @XmlElement(name= "xauth-command", required = false)
    private String xauthCommand;

    public boolean isSingleCommand() {
        return singleCommand;
    }

    public void setSingleCommand(boolean singleCommand) {
        this.singleCommand = singleCommand;
    }

    /**
     * Returns the field's own list; with no setter, callers change the commands by editing this
     * list in place.
     */
    public List<ShellPromptElement> getCommands() {
        return commands;
    }

    public String getXauthCommand() {
        return xauthCommand;
    }

    public void setXauthCommand(@Nullable String xauthCommand) {
        this.xauthCommand = xauthCommand;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals an AppCommandsElement, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        final AppCommandsElement that = (AppCommandsElement)o;

        // The list compares element by element in order, so the same commands in another order are
        // unequal.
        return singleCommand == that.singleCommand
               && (commands == null ? (that.commands == null) : commands.equals(that.commands))
               && (xauthCommand == null ? (that.xauthCommand == null) : xauthCommand.equals(that.xauthCommand));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. With the flag set, no
        // commands and no xauth command: 1, then 31*1+1=32 (an empty list hashes to 1), then
        // 31*32+0=992.
        int result = singleCommand ? 1 : 0;
        result = 31 * result + (commands != null ? commands.hashCode() : 0);
        result = 31 * result + (xauthCommand != null ? xauthCommand.hashCode() : 0);
        return result;
    }
}
