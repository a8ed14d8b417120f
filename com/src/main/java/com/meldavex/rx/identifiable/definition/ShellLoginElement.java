/*
 * Describes a scripted shell login for XML binding: an ordered list of login prompts, the command
 * prompt expected afterwards, and a prompt read timeout that the schema types as seconds. There is
 * no setter for the prompt list, so callers fill it through the list the getter returns.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * An RX settings file element used for shell login entries.
 */
@XmlType(name = "shell-login")
public class ShellLoginElement implements Serializable {
    /** The list of login prompts. */
    @XmlElement(name = "login-prompt")
    private final List<ShellPromptElement> loginPrompts = new ArrayList<ShellPromptElement>();

    /** The command prompt for the application. */
    @XmlElement(name = "command-prompt", required = true)
    private String commandPrompt;

    /** Timeout value for reading a prompt */
    @XmlElement(name = "prompt-timeout", required = true)
    @XmlSchemaType(namespace = "urn:com:meldavex:rx-types-4.0.0", name = "seconds")
    private int promptTimeout;

    /**
     * Returns the backing list itself, so adding or removing prompts changes this element and its
     * equality and hash.
     */
    public List<ShellPromptElement> getLoginPrompts() {
        return loginPrompts;
    }

    public String getCommandPrompt() {
        return commandPrompt;
    }

    public void setCommandPrompt(final String commandPrompt) {
        this.commandPrompt = commandPrompt;
    }

    /**
     * A new instance holds 0 until a value is set or bound from XML.
     */
    public int getPromptTimeout() {
        return promptTimeout;
    }

    public void setPromptTimeout(final int promptTimeout) {
        this.promptTimeout = promptTimeout;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ShellLoginElement that = (ShellLoginElement) o;

        // The command prompt may be null before it is set, so both sides are checked for null.
        if (commandPrompt != null ? !commandPrompt.equals(that.commandPrompt) : that.commandPrompt != null) {
            return false;
        }
        // List equality depends on order, so the same prompts in a different order make two
        // elements unequal.
        if (loginPrompts != null ? !loginPrompts.equals(that.loginPrompts) : that.loginPrompts != null) {
            return false;
        }
        return promptTimeout == that.promptTimeout;
    }

    @Override
    public int hashCode() {
        int result = loginPrompts != null ? loginPrompts.hashCode() : 0;
        result = 31 * result + (commandPrompt != null ? commandPrompt.hashCode() : 0);
        // For example, an empty prompt list (hash 1), a null command prompt and a timeout of 30
        // give (1 * 31 + 0) * 31 + 30 = 991.
        result = 31 * result + promptTimeout;
        return result;
    }
}
