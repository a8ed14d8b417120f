/*
 * Builds the lookup table that turns macro names such as %ip%, %user% or %c% in client command
 * templates into text, with one factory for X display connections and one for SSH. Each factory
 * fills a list in a fixed order, and getValue lowercases the requested name and returns the value
 * of the first macro in that list that accepts it. Macros that cannot apply to a connection are
 * still registered, so using them raises a specific error rather than an unrecognized-macro error.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.client.InvalidMacroForSSHError;
import com.meldavex.rx.messages.client.InvalidMacroWithoutUserAuthError;
import com.meldavex.rx.messages.client.UnrecognizedMacroError;
import com.meldavex.rx.xdmcp.authorization.Authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class ClientMacros {
    public static final String DISPLAY_NUMBER_MACRO_NAME = "#";
    public static final String DISPLAY_NUMBER_MACRO = "%" + DISPLAY_NUMBER_MACRO_NAME + "%";
    public static final String DISPLAY_AND_SCREEN_NUMBER_MACRO_NAME = "#.#";
    public static final String DISPLAY_AND_SCREEN_NUMBER_MACRO = "%" + DISPLAY_AND_SCREEN_NUMBER_MACRO_NAME + "%";
    public static final String HOST_ADDRESS_MACRO_NAME = "ip";
    public static final String HOST_ADDRESS_MACRO = "%" + HOST_ADDRESS_MACRO_NAME + "%";
    public static final String DISPLAY_ADDRESS_MACRO_NAME = "ip#";
    public static final String DISPLAY_ADDRESS_MACRO = "%" + DISPLAY_ADDRESS_MACRO_NAME + "%";
    /**
     * Group 1 captures a single digit, the screen number, so only screens 0 to 9 can be written
     * this way; the percent-wrapped form below only supplies the placeholder name.
     */
    public static final Pattern DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO_NAME = Pattern.compile("[iI][pP]#([0-9])");
    public static final Pattern DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO = Pattern.compile("%[iI][pP]#([0-9])%");
    public static final String HOST_NAME_MACRO_NAME = "hn";
    public static final String HOST_NAME_MACRO = "%" + HOST_NAME_MACRO_NAME + "%";
    public static final String DISPLAY_NAME_MACRO_NAME = "hn#";
    public static final String DISPLAY_NAME_MACRO = "%" + DISPLAY_NAME_MACRO_NAME + "%";
    public static final String USER_NAME_MACRO_NAME = "user";
    public static final String USER_NAME_MACRO = "%" + USER_NAME_MACRO_NAME + "%";
    public static final String PASSWORD_MACRO_NAME = "password";
    public static final String PASSWORD_MACRO = "%" + PASSWORD_MACRO_NAME + "%";
    public static final String TITLE_MACRO_NAME = "t";
    public static final String TITLE_MACRO = "%" + TITLE_MACRO_NAME + "%";
    public static final String COOKIE_MACRO_NAME = "c";
    public static final String COOKIE_MACRO = "%" + COOKIE_MACRO_NAME + "%";

    public static ClientMacros create(ScreenAddress address, String user, CharSequence password, String title,
                                      String remoteWMCharset, ConnectionType connType, Authorization authorization) {
        List<Macro> macros = new ArrayList<Macro>();

        macros.add(new BasicMacro(DISPLAY_NUMBER_MACRO_NAME, Integer.toString(address.getDisplayNumber())));
        macros.add(new BasicMacro(DISPLAY_AND_SCREEN_NUMBER_MACRO_NAME, address.getDisplayNumber() + "." + address.getScreenNumber()));
        macros.add(new BasicMacro(HOST_ADDRESS_MACRO_NAME, address.getInetAddress().getHostAddress()));
        macros.add(new BasicMacro(DISPLAY_ADDRESS_MACRO_NAME, address.getInetAddress().getHostAddress() + ":" + address.getDisplayNumber() + "." + address.getScreenNumber()));
        macros.add(new DisplayWithScreenMacro(address));
        // getHostName may perform a reverse name lookup here, while the factory runs, not when the
        // macro is used.
        macros.add(new BasicMacro(HOST_NAME_MACRO_NAME, address.getInetAddress().getHostName()));
        macros.add(new BasicMacro(DISPLAY_NAME_MACRO_NAME, address.getInetAddress().getHostName() + ":" + address.getDisplayNumber() + "." + address.getScreenNumber()));
        macros.add(new BasicMacro(USER_NAME_MACRO_NAME, user));
        macros.add(new BasicMacro(PASSWORD_MACRO_NAME, password));
        macros.add(new BasicMacro(TITLE_MACRO_NAME, CommandCompiler.getEmbeddedTitle(title, remoteWMCharset, connType)));
        // Without an authorization the %c% macro still exists but throws
        // InvalidMacroWithoutUserAuthError when used; with one, its value is the name and data
        // joined by a single space.
        if (authorization != null) {
            macros.add(new BasicMacro(COOKIE_MACRO_NAME, authorization.getNameAsString() + " " + authorization.getDataAsString()));
        }
        else {
            macros.add(new InvalidMacroWithoutUserAuth(COOKIE_MACRO_NAME));
        }

        return new ClientMacros(macros);
    }

    /**
     * SSH variant: display and screen numbers and the password have no meaning here and throw when
     * used; host macros resolve to the loopback address and display macros to the literal text
     * $DISPLAY.
     */
    public static ClientMacros create(String user, String title, String remoteWMCharset, @Nullable Authorization authorization) {
        List<Macro> macros = new ArrayList<Macro>();

        macros.add(new InvalidMacroForSSH(DISPLAY_NUMBER_MACRO_NAME));
        macros.add(new InvalidMacroForSSH(DISPLAY_AND_SCREEN_NUMBER_MACRO_NAME));
        macros.add(new BasicMacro(HOST_ADDRESS_MACRO_NAME, "127.0.0.1"));
        macros.add(new BasicMacro(DISPLAY_ADDRESS_MACRO_NAME, "$DISPLAY"));
        macros.add(new BasicMacro(HOST_NAME_MACRO_NAME, "localhost"));
        macros.add(new BasicMacro(DISPLAY_NAME_MACRO_NAME, "$DISPLAY"));
        macros.add(new BasicMacro(USER_NAME_MACRO_NAME, user));
        macros.add(new InvalidMacroForSSH(PASSWORD_MACRO_NAME));
        macros.add(new BasicMacro(TITLE_MACRO_NAME, CommandCompiler.getEmbeddedTitle(title, remoteWMCharset, ConnectionType.SSH)));
        if (authorization != null) {
            macros.add(new BasicMacro(COOKIE_MACRO_NAME, authorization.getNameAsString() + " " + authorization.getDataAsString()));
        }
        else {
            macros.add(new InvalidMacroWithoutUserAuth(COOKIE_MACRO_NAME));
        }

        return new ClientMacros(macros);
    }

    private final List<Macro> macros;

    /**
     * Keeps the given list itself; its order decides precedence because lookup stops at the first
     * match.
     */
    public ClientMacros(List<Macro> macros) {
        this.macros = macros;
    }

    /**
     * Takes the bare name without percent signs; lowercasing with a fixed locale makes lookup
     * case-insensitive against the lowercase names registered above.
     */
    public CharSequence getValue(String name) throws InvalidCommandException {
        name = name.toLowerCase(Locale.ENGLISH);
        for (Macro macro : macros) {
            if (macro.isMatch(name)) {
                return macro.getValue(name);
            }
        }

        // Reached only when no macro accepts the name; the percent signs are restored for the
        // message.
        throw new InvalidCommandException(new UnrecognizedMacroError("%" + name + "%"));
    }

    /**
     * Base for macro entries: a macro decides whether it accepts a requested name, then either
     * supplies text or throws InvalidCommandException.
     */
    public static abstract class Macro {
        private final String name;

        protected Macro(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * String.equals is true only for a String argument with the same characters, which
         * getValue always passes.
         */
        public boolean isMatch(CharSequence macro) {
            return name.equals(macro);
        }

        public abstract CharSequence getValue(CharSequence macro) throws InvalidCommandException;
    }

    public static class BasicMacro extends Macro {

        private CharSequence value;

        private BasicMacro(String name, CharSequence value) {
            super(name);
            this.value = value;
        }

        public CharSequence getValue(CharSequence macro) {
            return value;
        }
    }

    // Handles ip#N, where N is the screen number to put into the display address.
    public static class DisplayWithScreenMacro extends Macro {

        private DisplayAddress value;

        private DisplayWithScreenMacro(DisplayAddress value) {
            // The stored name is just the pattern text; it is never compared because isMatch is
            // overridden.
            super(DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO.toString());
            this.value = value;
        }

        public boolean isMatch(CharSequence macro) {
            // find accepts the ip#digit sequence anywhere in the requested name, not only as the
            // whole name.
            Matcher matcher = DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO_NAME.matcher(macro);

            return matcher.find();
        }

        public CharSequence getValue(CharSequence macro) throws InvalidCommandException {
            Matcher matcher = DISPLAY_ADDRESS_WITH_EMBEDDED_SCREEN_MACRO_NAME.matcher(macro);

            if (matcher.find()) {
                int screen;

                // Cannot fail to parse, since the group holds exactly one digit.
                screen = Integer.parseInt(matcher.group(1));

                return value.getInetAddress().getHostAddress() + ":" + value.getDisplayNumber() + "." + screen;
            }
            else {
                // Only reachable if getValue is called with a name that isMatch would have
                // rejected.
                throw new InvalidCommandException(new UnrecognizedMacroError(macro.toString()));
            }
        }
    }

    public static class InvalidMacroWithoutUserAuth extends Macro {

        private InvalidMacroWithoutUserAuth(String name) {
            super(name);
        }

        public CharSequence getValue(CharSequence macro) throws InvalidCommandException {
            // Reports the macro in its percent-wrapped form so the message shows what the user
            // wrote, lowercased.
            throw new InvalidCommandException(new InvalidMacroWithoutUserAuthError("%" + macro.toString() + "%"));
        }
    }

    public static class InvalidMacroForSSH extends Macro {

        private InvalidMacroForSSH(String name) {
            super(name);
        }

        /**
         * Thrown for SSH sessions whenever a template uses %#%, %#.#% or %password%.
         */
        public CharSequence getValue(CharSequence macro) throws InvalidCommandException {
            throw new InvalidCommandException(new InvalidMacroForSSHError("%" + macro.toString() + "%"));
        }
    }
}
