/*
 * Holds the column widths and dialog sizes for the client panes as bound bean properties, and
 * persists them through java.util.prefs. Each value has a Property constant, a private field
 * holding its default, a getter and a setter. A setter changes the field and fires a change event
 * with the old and new values, but only when the value actually differs. load and save each wrap
 * the given Preferences node in a PreferencesSupport and hand this whole bean to it, so this class
 * keeps no per-key persistence code of its own.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * firePropertyChange and the two-argument equals used by the setters are not declared here, so
 * they are inherited through AbstractBean. load and save fulfil Persistable.
 */
public class ClientPanePreferences extends AbstractBean implements Persistable {
    /**
     * Typed keys passed to firePropertyChange, one per property. Each pairs this class with the
     * value type and a name string identical to the backing field below, so keep the string and
     * the field name in step when renaming.
     */
    public static final Property<ClientPanePreferences, Integer> COMMAND_PROMPT_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "commandPromptWidth");
    public static final Property<ClientPanePreferences, Integer> COMMAND_RESPONSE_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "commandResponseWidth");
    public static final Property<ClientPanePreferences, Integer> COMMAND_OPTIONAL_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "commandOptionalWidth");
    public static final Property<ClientPanePreferences, Integer> RLOGIN_PROMPT_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "rloginPromptWidth");
    public static final Property<ClientPanePreferences, Integer> RLOGIN_RESPONSE_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "rloginResponseWidth");
    public static final Property<ClientPanePreferences, Integer> RLOGIN_OPTIONAL_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "rloginOptionalWidth");
    public static final Property<ClientPanePreferences, Integer> TELNET_PROMPT_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "telnetPromptWidth");
    public static final Property<ClientPanePreferences, Integer> TELNET_RESPONSE_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "telnetResponseWidth");
    public static final Property<ClientPanePreferences, Integer> TELNET_OPTIONAL_WIDTH = Property.get(ClientPanePreferences.class, Integer.class, "telnetOptionalWidth");
    /**
     * The dialog-size keys carry Dimension values, so their setters compare through the equals
     * helper rather than with !=.
     */
    public static final Property<ClientPanePreferences, Dimension> RLOGIN_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "rloginDialogSize");
    public static final Property<ClientPanePreferences, Dimension> TELNET_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "telnetDialogSize");
    public static final Property<ClientPanePreferences, Dimension> REXEC_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "rexecDialogSize");
    public static final Property<ClientPanePreferences, Dimension> RSH_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "rshDialogSize");
    public static final Property<ClientPanePreferences, Dimension> SSH_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "sshDialogSize");
    public static final Property<ClientPanePreferences, Dimension> LOCAL_EXEC_DIALOG_SIZE = Property.get(ClientPanePreferences.class, Dimension.class, "localExecDialogSize");

    /**
     * Does nothing itself; the defaults come from the field initializers below, which run as part
     * of this construction.
     */
    public ClientPanePreferences() {
    }

    /**
     * Static, so it is initialized once when the class loads, before any instance field below
     * reads it. All six dialog-size fields start out referencing this one mutable instance, so it
     * has to be replaced through a setter, never modified in place through a getter.
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(0,0);

    /**
     * Each of the command, rlogin and telnet groups uses the same defaults: prompt and optional
     * columns 30, response column 100.
     */
    private int commandPromptWidth = 30;
    private int commandResponseWidth = 100;
    private int commandOptionalWidth = 30;
    private int rloginPromptWidth = 30;
    private int rloginResponseWidth = 100;
    private int rloginOptionalWidth = 30;
    private int telnetPromptWidth = 30;
    private int telnetResponseWidth = 100;
    private int telnetOptionalWidth = 30;

    /**
     * Every dialog size starts at the shared 0x0 instance and stays there until something replaces
     * it.
     */
    private Dimension rloginDialogSize = DEFAULT_DIALOG_SIZE;
    private Dimension telnetDialogSize = DEFAULT_DIALOG_SIZE;
    private Dimension rexecDialogSize = DEFAULT_DIALOG_SIZE;
    private Dimension rshDialogSize = DEFAULT_DIALOG_SIZE;
    private Dimension sshDialogSize = DEFAULT_DIALOG_SIZE;
    private Dimension localExecDialogSize = DEFAULT_DIALOG_SIZE;

    public final int getCommandResponseWidth() {
        return commandResponseWidth;
    }

    /**
     * Example: with the default 100, calling this with 120 fires (100, 120) and stores 120.
     * Calling it again with 120 fires nothing, because the guard finds no change.
     */
    public final void setCommandResponseWidth(int commandResponseWidth) {
        if (this.commandResponseWidth != commandResponseWidth) {
            // The old value is saved before the field is overwritten. Without it, the event would
            // report the new value as both old and new.
            int temp = this.commandResponseWidth;
            this.commandResponseWidth = commandResponseWidth;
            // Listeners run after the field is updated, so a listener that reads the getter sees
            // the new width.
            firePropertyChange(COMMAND_RESPONSE_WIDTH, temp, this.commandResponseWidth);
        }
    }

    public final int getCommandOptionalWidth() {
        return commandOptionalWidth;
    }

    /**
     * Same guard, capture, assign and fire order as the response width, reported under
     * COMMAND_OPTIONAL_WIDTH.
     */
    public final void setCommandOptionalWidth(int commandOptionalWidth) {
        if (this.commandOptionalWidth != commandOptionalWidth) {
            int temp = this.commandOptionalWidth;
            this.commandOptionalWidth = commandOptionalWidth;
            firePropertyChange(COMMAND_OPTIONAL_WIDTH, temp, this.commandOptionalWidth);
        }
    }

    public final int getCommandPromptWidth() {
        return commandPromptWidth;
    }

    public final void setCommandPromptWidth(int commandPromptWidth) {
        if (this.commandPromptWidth != commandPromptWidth) {
            int temp = this.commandPromptWidth;
            this.commandPromptWidth = commandPromptWidth;
            firePropertyChange(COMMAND_PROMPT_WIDTH, temp, this.commandPromptWidth);
        }
    }

    public final int getRloginResponseWidth() {
        return rloginResponseWidth;
    }

    /**
     * The rlogin setters follow the command setters exactly, except that each fires its own
     * RLOGIN_ key. A mismatched key would tell listeners the wrong column changed.
     */
    public final void setRloginResponseWidth(int rloginResponseWidth) {
        if (this.rloginResponseWidth != rloginResponseWidth) {
            int temp = this.rloginResponseWidth;
            this.rloginResponseWidth = rloginResponseWidth;
            firePropertyChange(RLOGIN_RESPONSE_WIDTH, temp, this.rloginResponseWidth);
        }
    }

    public final int getRloginOptionalWidth() {
        return rloginOptionalWidth;
    }

    public final void setRloginOptionalWidth(int rloginOptionalWidth) {
        if (this.rloginOptionalWidth != rloginOptionalWidth) {
            int temp = this.rloginOptionalWidth;
            this.rloginOptionalWidth = rloginOptionalWidth;
            firePropertyChange(RLOGIN_OPTIONAL_WIDTH, temp, this.rloginOptionalWidth);
        }
    }

    public final int getRloginPromptWidth() {
        return rloginPromptWidth;
    }

    public final void setRloginPromptWidth(int rloginPromptWidth) {
        if (this.rloginPromptWidth != rloginPromptWidth) {
            int temp = this.rloginPromptWidth;
            this.rloginPromptWidth = rloginPromptWidth;
            firePropertyChange(RLOGIN_PROMPT_WIDTH, temp, this.rloginPromptWidth);
        }
    }

    public final int getTelnetResponseWidth() {
        return telnetResponseWidth;
    }

    /**
     * The telnet setters repeat the pattern with the TELNET_ keys. Defaults are 100 here and 30
     * for the optional and prompt columns.
     */
    public final void setTelnetResponseWidth(int telnetResponseWidth) {
        if (this.telnetResponseWidth != telnetResponseWidth) {
            int temp = this.telnetResponseWidth;
            this.telnetResponseWidth = telnetResponseWidth;
            firePropertyChange(TELNET_RESPONSE_WIDTH, temp, this.telnetResponseWidth);
        }
    }

    public final int getTelnetOptionalWidth() {
        return telnetOptionalWidth;
    }

    public final void setTelnetOptionalWidth(int telnetOptionalWidth) {
        if (this.telnetOptionalWidth != telnetOptionalWidth) {
            int temp = this.telnetOptionalWidth;
            this.telnetOptionalWidth = telnetOptionalWidth;
            firePropertyChange(TELNET_OPTIONAL_WIDTH, temp, this.telnetOptionalWidth);
        }
    }

    public final int getTelnetPromptWidth() {
        return telnetPromptWidth;
    }

    public final void setTelnetPromptWidth(int telnetPromptWidth) {
        if (this.telnetPromptWidth != telnetPromptWidth) {
            int temp = this.telnetPromptWidth;
            this.telnetPromptWidth = telnetPromptWidth;
            firePropertyChange(TELNET_PROMPT_WIDTH, temp, this.telnetPromptWidth);
        }
    }

    /**
     * Returns the stored Dimension itself, not a copy. Changing its width or height would alter
     * the preference without firing any event.
     */
    public final Dimension getRloginDialogSize() {
        return rloginDialogSize;
    }

    /**
     * Uses the inherited equals helper rather than a reference check, so whether an event fires
     * depends on that helper's comparison of the two Dimension objects.
     */
    public final void setRloginDialogSize(Dimension rloginDialogSize) {
        if (!equals(this.rloginDialogSize, rloginDialogSize)) {
            Dimension temp = this.rloginDialogSize;
            // Keeps the caller's Dimension reference as is. Later changes to that object by the
            // caller change this preference silently.
            this.rloginDialogSize = rloginDialogSize;
            firePropertyChange(RLOGIN_DIALOG_SIZE, temp, this.rloginDialogSize);
        }
    }

    public final Dimension getTelnetDialogSize() {
        return telnetDialogSize;
    }

    /**
     * The telnet, rexec, rsh, ssh and local-exec dialog setters repeat the rlogin pattern, each
     * with its own key and field.
     */
    public final void setTelnetDialogSize(Dimension telnetDialogSize) {
        if (!equals(this.telnetDialogSize, telnetDialogSize)) {
            Dimension temp = this.telnetDialogSize;
            this.telnetDialogSize = telnetDialogSize;
            firePropertyChange(TELNET_DIALOG_SIZE, temp, this.telnetDialogSize);
        }
    }

    public final Dimension getRexecDialogSize() {
        return rexecDialogSize;
    }

    public final void setRexecDialogSize(Dimension rexecDialogSize) {
        if (!equals(this.rexecDialogSize, rexecDialogSize)) {
            Dimension temp = this.rexecDialogSize;
            this.rexecDialogSize = rexecDialogSize;
            firePropertyChange(REXEC_DIALOG_SIZE, temp, this.rexecDialogSize);
        }
    }

    public final Dimension getRshDialogSize() {
        return rshDialogSize;
    }

    public final void setRshDialogSize(Dimension rshDialogSize) {
        if (!equals(this.rshDialogSize, rshDialogSize)) {
            Dimension temp = this.rshDialogSize;
            this.rshDialogSize = rshDialogSize;
            firePropertyChange(RSH_DIALOG_SIZE, temp, this.rshDialogSize);
        }
    }

    public final Dimension getSshDialogSize() {
        return sshDialogSize;
    }

    public final void setSshDialogSize(Dimension sshDialogSize) {
        if (!equals(this.sshDialogSize, sshDialogSize)) {
            Dimension temp = this.sshDialogSize;
            this.sshDialogSize = sshDialogSize;
            firePropertyChange(SSH_DIALOG_SIZE, temp, this.sshDialogSize);
        }
    }

    public final Dimension getLocalExecDialogSize() {
        return localExecDialogSize;
    }

    /**
     * The last dialog-size setter. Like the others, it reports the previous reference as the old
     * value, which may be the shared default instance.
     */
    public final void setLocalExecDialogSize(Dimension localExecDialogSize) {
        if (!equals(this.localExecDialogSize, localExecDialogSize)) {
            Dimension temp = this.localExecDialogSize;
            this.localExecDialogSize = localExecDialogSize;
            firePropertyChange(LOCAL_EXEC_DIALOG_SIZE, temp, this.localExecDialogSize);
        }
    }

    /**
     * Creates a fresh PreferencesSupport over the node on every call and lets it fill this bean.
     * Any values it sets arrive through these setters' change logic only if the helper goes
     * through them.
     */
    @Override
    public void load(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * The counterpart of load: creates a new PreferencesSupport over the same kind of node and has
     * it write this bean's values out.
     */
    @Override
    public void save(Preferences node) {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
