/*
 * Extends the user name prompt with a password held as a SensitiveCharSequence copy and a fixed
 * title. Setting the password follows the same sequence as the other sensitive prompts: wrap,
 * compare, fire, then clear. clear() clears the held copy in place.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

/**
 * Displays a username, ServerName, and Password dialog.
 */
public class PasswordPrompt extends UserNamePrompt {
    @SkipPropertyCheck(checkGetter = true, checkSetter = false, checkField = true)
    public static final Property<PasswordPrompt, CharSequence> PASSWORD =
                Property.get(PasswordPrompt.class, CharSequence.class, "password");

    /**
     * Title used by the two shorter constructors and returned by getTitle.
     */
    public static final String DEFAULT_PROMPT_TITLE = "PasswordDLG_Client_CAPTION";

    private SensitiveCharSequence password;
    private final String promptTitle;

    /**
     * Makes both host and user editable and uses the default title.
     */
    public PasswordPrompt(String server, String username, String password, String client) {
        this(server, username, password, true, true, client, DEFAULT_PROMPT_TITLE);
    }
    public PasswordPrompt(String server, String username, CharSequence password, boolean hostEditable, boolean userEditable, String client) {
        this(server, username, password, hostEditable, userEditable, client, DEFAULT_PROMPT_TITLE);
    }
    public PasswordPrompt(String server, String username, CharSequence password, boolean hostEditable, boolean userEditable, String client, String promptTitle) {
        super(server, username, hostEditable, userEditable, client);
        this.password = new SensitiveCharSequence(password);
        this.promptTitle = promptTitle;
    }

    public final @Nullable CharSequence getPassword() {
        return password;
    }

    /**
     * Passing null stores null, so getPassword then returns null. The replaced copy is cleared
     * only after listeners have received it as the old value, and an equal new value causes the
     * fresh copy to be cleared instead of stored.
     */
    public final void setPassword(CharSequence password) {
        SensitiveCharSequence model = null;
        if (password != null) {
            model = new SensitiveCharSequence(password);
        }
        if (!equals(this.password, model)) {
            SensitiveCharSequence temp = this.password;
            this.password = model;
            firePropertyChange(PASSWORD, temp, this.password);
            if (temp != null) {
                temp.clear();
            }
        } else if (model != null) {
            model.clear();
        }
    }

    @Override
    public void clear() {
        if (this.password != null) {
            this.password.clear();
        }
    }

    @Override
    public String getTitle() {
        return promptTitle;
    }
}
