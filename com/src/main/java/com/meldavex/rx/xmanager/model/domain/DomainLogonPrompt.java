package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

/**
 * Specifies the parameters that are required to connect to a domain.
 */
public class DomainLogonPrompt extends UserPrompt{
    /** The user name property */
    public static final Property<DomainLogonPrompt, String> USER_NAME = Property.get(DomainLogonPrompt.class, String.class, "userName");

    /** The password property */
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<DomainLogonPrompt, CharSequence> PASSWORD = Property.get(DomainLogonPrompt.class, CharSequence.class, "password");

    /** The URL property */
    public static final Property<DomainLogonPrompt, String> DOMAIN_URL = Property.get(DomainLogonPrompt.class, String.class, "domainURL");

    /** The user name */
    private String userName = "";

    /** The password */
    private SensitiveCharSequence password = SensitiveCharSequence.EMPTY_PASSWORD;

    /** The URL */
    private String domainURL = "";

    /**
     * Constructor
     */
    public DomainLogonPrompt() {
        // The prompt offers only OK and CANCEL as results.
        super(PromptResult.OK, PromptResult.CANCEL);
    }

    /**
     * Returns the URL property
     * @return  the URL property
     */
    public final String getDomainURL() {
        return this.domainURL;
    }

    /**
     * Sets the URL property
     * @param domainURL  the URL property to set
     */
    public final void setDomainURL(String domainURL) {
        // A change is fired only when the value actually differs, so setting the same URL again
        // notifies no one.
        if (!equals(this.domainURL, domainURL)) {
            String temp = this.domainURL;
            this.domainURL = domainURL;
            firePropertyChange(DOMAIN_URL, temp, this.domainURL);
        }
    }

    /**
     * Returns the password property
     * @return  the password property
     */
    @Nullable
    public final CharSequence getPassword() {
        // This returns the stored instance itself, not a copy. A later clear() wipes what the
        // caller holds, so callers copy it before clearing.
        return this.password;
    }

    /**
     * Sets the password property
     * @param password  the password property to set
     */
    public final void setPassword(CharSequence password) {
        // The caller's characters are copied, and the caller's own sequence is left untouched.
        // Null stays null, which is why getPassword may return null.
        SensitiveCharSequence newPassword = password != null ? new SensitiveCharSequence(password) : null;
        // When the value changes, the old password is wiped after the listeners have been
        // notified, so listeners must not keep it. When it is unchanged, the new copy is wiped
        // instead.
        if (!equals(this.password, newPassword)) {
            SensitiveCharSequence temp = this.password;
            this.password = newPassword;
            firePropertyChange(PASSWORD, temp, this.password);

            // Clear the old value to ensure it is not in memory longer than necessary
            if (temp != null) temp.clear();
        } else {
            // Clear the new value to ensure it is not in memory longer than necessary
            if (newPassword != null) newPassword.clear();
        }
    }

    /**
     * Returns the user name property
     * @return  the user name property
     */
    public final  String getUserName() {
        return userName;
    }

    /**
     * Sets the User name property
     * @param userName  the user name property to set
     */
    public final void setUserName(String userName) {
        if (!equals(this.userName, userName)) {
            String temp = this.userName;
            this.userName = userName;
            firePropertyChange(USER_NAME, temp, this.userName);
        }
    }

    /**
     * Clear the password in memory.
     */
    public void clear() {
        // This wipes the contents but keeps the reference. After setPassword(null) there is
        // nothing to wipe.
        if (password != null) password.clear();
    }
}
