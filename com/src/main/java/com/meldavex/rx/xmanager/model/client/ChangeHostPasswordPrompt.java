/*
 * OK/Cancel prompt asking for a new password for a given user on a given host. The password is
 * held in a SensitiveCharSequence that starts as the empty password. Each accepted change copies
 * the input into a fresh SensitiveCharSequence and clears the replaced one after listeners are
 * notified, while clear() wipes the current value in place.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

/**
 * Change a password on a host
 */
public class ChangeHostPasswordPrompt extends UserPrompt
{
    public static final Property<ChangeHostPasswordPrompt, String> HOST = Property.get(ChangeHostPasswordPrompt.class, String.class, "host");
    public static final Property<ChangeHostPasswordPrompt, String> USER = Property.get(ChangeHostPasswordPrompt.class, String.class, "user");

    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false) public static final Property<ChangeHostPasswordPrompt, CharSequence> NEW_PASSWORD = Property.get(ChangeHostPasswordPrompt.class, CharSequence.class, "newPassword");

    private final String host;
    private final String user;
    private SensitiveCharSequence newPassword;

    public ChangeHostPasswordPrompt(final String host, final String user)
    {
        super(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL});
        this.host = host;
        this.user = user;
        this.newPassword = SensitiveCharSequence.EMPTY_PASSWORD;
    }

    public final String getHost()
    {
        return host;
    }

    public final String getUser()
    {
        return user;
    }

    @Nullable
    public final CharSequence getNewPassword()
    {
        return newPassword;
    }

    public final void setNewPassword(final CharSequence chars)
    {
        // A null input stores null, so the getter is nullable even though the constructor starts
        // with the empty password.
        final SensitiveCharSequence password = chars != null ? new SensitiveCharSequence(chars) : null;
        if(!equals(newPassword, password))
        {
            final SensitiveCharSequence oldPassword = this.newPassword;
            this.newPassword = password;

            firePropertyChange(NEW_PASSWORD, oldPassword, this.newPassword);

            // The old value is cleared only after firePropertyChange, so listeners receive it
            // intact during the event.
            if(oldPassword != null)
            {
                oldPassword.clear();
            }
        }
        else if(password != null)
        {
            // An equal input leaves the stored value in place, and the unneeded copy is cleared at
            // once.
            password.clear();
        }
    }

    public void clear()
    {
        // Wipes the contents without replacing the reference or firing an event.
        if(newPassword != null)
        {
            newPassword.clear();
        }
    }
}
