/*
 * Checks an X session definition against size limits, required references and FIPS mode, throwing
 * RXException with a specific error for the first problem found. Each instance is bound to one
 * session element and the FIPS flag through getInstance. validateServerInSession runs the X server
 * checks before its own, and the other public checks can be called on their own. The color scheme
 * and keyboard map are passed in already resolved, with null meaning the reference did not
 * resolve; a caller-supplied factory then builds the error.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.identifiable.definition.ColorElement;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.GLXExtensionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.CipherNotAllowedUnderFIPSError;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.messages.validation.ColorSchemeDuplicateError;
import com.meldavex.rx.messages.validation.DomainServicesNotCompatibleWithGLXError;
import com.meldavex.rx.messages.validation.KeyboardMapSyntaxError;
import com.meldavex.rx.messages.validation.SessionDisplayNumberError;
import com.meldavex.rx.messages.validation.SessionInstanceLimitExceededError;
import com.meldavex.rx.messages.validation.UnknownLocaleError;
import com.meldavex.rx.messages.validation.XDMCPNotCompatibleError;
import com.meldavex.rx.messages.validation.XServerColorMapError;
import com.meldavex.rx.messages.validation.XServerFontPathError;
import com.meldavex.rx.messages.validation.XServerScreensError;
import com.meldavex.rx.xmanager.view.session.CipherSuiteTypeStrings;
import com.meldavex.rx.xserver.dix.device.keymaps.KeymapCompiler;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefinitionValidator {
    /**
     * Inclusive upper bound for a screen's virtual pixel width and height.
     */
    private static final int MAX_INT = 65535;
    private static final int MAX_VIRTUAL_SIZES = MAX_INT;
    /**
     * Display numbers from 0 through 59535 inclusive are accepted.
     */
    private static final int LARGEST_POSSIBLE_DISPLAY_NUMBER = 59535;
    /**
     * A reference carrying this id counts as empty, the same as a missing id.
     */
    private static final UUID UUID_ZERO = new UUID(0L, 0L);

    public static DefinitionValidator getInstance(boolean fips, final @NotNull XSessionElement sessionElement) {
        return new DefinitionValidator(fips, sessionElement);
    }

    private final boolean fips;
    private final @NotNull XSessionElement sessionElement;

    private DefinitionValidator(boolean fips, final @NotNull XSessionElement sessionElement) {
        this.fips = fips;
        this.sessionElement = sessionElement;
    }

    /**
     * Called by validateServerInSession. An empty screen list fails before any dimension is
     * checked.
     */
    protected void validateXServerDef() throws RXException {
        // Check X Server definition attributes, that the Server Screen dimensions are within limits,
        //  that a color scheme is referenced, and there is at least one font path for the Server.
        if (sessionElement.getScreens().isEmpty()) {

            throw new RXException(new XServerScreensError(sessionElement.getName()));
        }

        for (ScreenElement screenEntity : sessionElement.getScreens()) {
            // The comparison is strict: 65535 passes and 65536 fails.
            if (screenEntity.getPixelVirtualHeight() > MAX_INT
                    || screenEntity.getPixelVirtualWidth() > MAX_INT) {

                throw new RXException(new XServerScreensError(sessionElement.getName()));
            }
        }

        if (isReferenceEmpty(sessionElement.getColorSchemeRef())) {

            throw new RXException(new XServerColorMapError(sessionElement.getName()));
        }

        if (sessionElement.getFontPathElements().isEmpty()) {

            throw new RXException(new XServerFontPathError(sessionElement.getName()));
        }
    }

    public void validateSessionDef(final @NotNull XDMCPConfigElement xdmcpDefinition) throws RXException {

        // For example, -1 and 59536 fail, while 0 and 59535 pass.
        if (sessionElement.getDisplayNumber() < 0
                || sessionElement.getDisplayNumber() > LARGEST_POSSIBLE_DISPLAY_NUMBER) {
            throw new RXException(new SessionDisplayNumberError(sessionElement.getName()));
        }

        // XDMCP connections are not allowed under FIPS
        if (xdmcpDefinition.getXdmcpType() != XDMCPType.NONE && fips) {

            throw new RXException(new ConnectionNotAllowedUnderFIPSError("XDMCP"));
        }

        try {
            // The result is discarded; only the exceptions matter. An unknown locale name becomes
            // UnknownLocaleError.
            CharsetFactory.getCharset(sessionElement.getRemoteWindowManagerLocale());
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new RXException(new UnknownLocaleError(sessionElement.getRemoteWindowManagerLocale()), e);
        }

        // A non-FIPS cipher suite is rejected only in FIPS mode. The suite's display name is
        // looked up just for the error message.
        if (!sessionElement.getCipherSuite().isFips() && fips) {

            final String name = CipherSuiteTypeStrings.strings.getString(sessionElement.getCipherSuite());
            throw new RXException(new CipherNotAllowedUnderFIPSError(name));
        }

    }

    /**
     * Check order: X server definition, then GLX with persistence, then XDMCP with window mode.
     * The first failure stops the rest.
     */
    public void validateServerInSession(final @NotNull XDMCPConfigElement xdmcpDefinition) throws RXException {
        // Check existing X Server definition attributes
        validateXServerDef();

        // GLXExtensionElement
        GLXExtensionElement glxExtension = sessionElement.getGLXExtension();
        // Fails only when GLX is enabled, direct rendering is not forced, and persistence is
        // anything other than NONE.
        if (glxExtension.isEnabled() && !glxExtension.isDirectRenderingForced()) {
            // Sessions run in 'service' mode can't use non-direct rendering
            if (sessionElement.getSessionPersistence() != SessionPersistenceType.NONE) {
                throw new RXException(new DomainServicesNotCompatibleWithGLXError());
            }
        }

        // Only sessions in single window mode can have XDMCP started.
        if (xdmcpDefinition.getXdmcpType() != XDMCPType.NONE && !sessionElement.isSingleWindowMode()) {
            throw new RXException(new XDMCPNotCompatibleError());
        }

    }

    protected void validateColorSchemeDef(final ColorSchemeElement definition) throws RXException {
        List<ColorElement> colors = definition.getColors();
        // Verify that there are no duplicate colors in a color scheme.
        Set<String> set = new HashSet<String>();
        for (final ColorElement entry : colors) {
            // If this set already contains the element, a duplicate exists.
            if (set.contains(entry.getDisplayName())) {
                throw new RXException(new ColorSchemeDuplicateError(definition.getName()));
            }
            set.add(entry.getDisplayName());
        }
    }

    /**
     * Lets each caller choose the error reported for an unresolved color scheme reference. The
     * factory itself may throw.
     */
    public interface MissingColorSchemeErrorFactory {
        public RXError build(final String serverName, final String colorSchemeName) throws RXException;
    }

    public void validateColorSchemeInServer(final @Nullable ColorSchemeElement colorSchemeElement,
                                            MissingColorSchemeErrorFactory errorFactory) throws RXException {
        if (colorSchemeElement == null) {
            final String serverName = sessionElement.getName();
            final String colorSchemeName = sessionElement.getColorSchemeRef().getName();

            // The factory receives the session name and the name stored in the unresolved
            // reference.
            throw new RXException(errorFactory.build(serverName, colorSchemeName));
        }

        validateColorSchemeDef(colorSchemeElement);
    }

    private static boolean isReferenceEmpty(final @Nullable DefinitionRefElement ref) {
        // A reference is empty when it is null, its id is null, or its id equals UUID_ZERO.
        return ref == null || ref.getId() == null || ref.getId().equals(UUID_ZERO);
    }

    protected void validateKeyboardMapDef(final KeyboardMapElement keyboardMapElement) throws RXException {
        // The keymap is compiled only to collect errors; any error fails validation.
        KeymapCompiler keymapCompiler = KeymapCompiler.create(keyboardMapElement);

        if (keymapCompiler.getErrors().size() > 0) {

            throw new RXException(new KeyboardMapSyntaxError(keyboardMapElement.getName()));
        }
    }

    public interface MissingKeyboardMapErrorFactory {
        public RXError build(final String serverName, final String keyboardMapName) throws RXException;
    }

    public void validateKeyboardMapInServer(
            final @Nullable KeyboardMapElement keyboardMapElement,
            final MissingKeyboardMapErrorFactory errorFactory) throws RXException {
        if (keyboardMapElement == null) {
            final String serverName = sessionElement.getName();
            final String keyboardMapName = sessionElement.getKeyboardMapRef().getName();

            // Mirrors the color scheme check: an unresolved keyboard map reference is reported
            // through the caller's factory.
            throw new RXException(errorFactory.build(serverName, keyboardMapName));
        }

        validateKeyboardMapDef(keyboardMapElement);
    }

    public void validateSessionInstanceLimit(final int instanceCount) throws RXException {

        if (sessionElement.isInstanceLimitEnabled()) {

            // With a limit of 3, counts 0 to 2 pass and 3 or more fail. Nothing is checked when
            // the limit is disabled.
            if (instanceCount >= sessionElement.getInstanceLimit()) {
                throw new RXException(new SessionInstanceLimitExceededError(sessionElement.getInstanceLimit()));
            }
        }
    }
}
