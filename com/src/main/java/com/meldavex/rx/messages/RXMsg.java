package com.meldavex.rx.messages;

import com.meldavex.rx.launcher.ResourceUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A RumbaX message, either an error, a notification, or a generic message.
 */
public abstract class RXMsg implements Serializable {
    /**
     * Logs lookup and formatting failures before the method falls back to the resource key.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Base name passed to ResourceBundle; subclasses may supply another one through
     * getResourceName.
     */
    @NotNull
    protected static final String MESSAGES_RESOURCE_FILE = "com/meldavex/rx/messages/Messages";

    /**
     * Gets the message resource key.
     *
     * @return The message resource key.
     */
    protected abstract String getResourceKey();

    /**
     * Gets the message parameters, if any.
     *
     * @return The message parameters, which may be <code>null</code> if the message has no parameters.
     */
    @Nullable
    protected Object[] getParameters() {
        return null;
    }

    /**
     * Gets the localized message text. Uses the default locale of the underlying JVM.
     *
     * @return The message text.
     */
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    /**
     * Gets the localized message text for the given locale.
     *
     * @param locale The locale to use.
     * @return The message text.
     */
    public String getMessage(Locale locale) {
        String key = getResourceKey();
        Object[] parameters = getParameters();
        // Nested messages are rendered in the same locale first. This writes into the array
        // returned by getParameters, so implementations should hand back a fresh array on each
        // call.
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] instanceof RXMsg) {
                    parameters[i] = ((RXMsg)parameters[i]).getMessage(locale);
                }
            }
        }

        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getResourceName(), locale);
            String message = bundle.getString(key);
            message = ResourceUtils.forMessageFormat(message);
            return MessageFormat.format(message, parameters);
        } catch (MissingResourceException e) {
            logger.warn("Missing string resource: " + key, e);
        } catch (IllegalArgumentException e) {
            logger.warn("Invalid message or parameter list", e);
        }

        // nothing found or some other weird error that we've logged, so we're just going to rely on the resource key
        return key;
    }

    protected String getResourceName() {
        return MESSAGES_RESOURCE_FILE;
    }

    @Override
    public String toString() {
        // Uses the default locale, unlike RXException.getMessage, which forces English.
        return getMessage();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Messages without fields are equal whenever their concrete classes match. Subclasses with
        // fields add their own comparisons, and hashCode stays consistent by using only the class.
        return this == obj || obj != null && getClass() == obj.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
