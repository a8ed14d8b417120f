/*
 * Holds the principals, user name, instance id, session definition, colour scheme, keyboard map,
 * font lookup factory and XDMCP settings needed to build a session. All fields are final and set
 * once in the constructor. Each getter returns the stored reference unchanged, except getUserId,
 * which reads the id from the user principal.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.node.font.FontPathElementFactory;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration data used to construct a session.
 */
public class SessionConfig
{
    /**
     * The node's principal. It is exposed through getPublisherPrincipal, not under its own name.
     */
    private final RxPrincipal nodePrincipal;
    /**
     * Also the source of getUserId, so it must be non-null whenever that getter is called.
     */
    private final RxUserPrincipal userPrincipal;
    private final String userName;
    private final UUID sessionInstanceId;
    private final XSessionElement sessionDefinition;
    private final ColorSchemeElement colorScheme;
    private final KeyboardMapElement keyboardMap;
    private final FontPathElementFactory fontPathElementFactory;
    @NotNull
    private final XDMCPConfigElement xdmcpConfig;


    /**
     * Constructor.
     *
     * @param   nodePrincipal           principal of the node in which the session will run.
     * @param   userPrincipal           user principal for which the session will run.
     * @param   userName                name of the user
     * @param   sessionInstanceId       {@link UUID} of the session instance
     * @param   sessionDefinition       definition of the session.
     * @param   colorScheme     color scheme element for the session.
     * @param   keyboardMap   keyboard map element for the session.
     * @param   fontPathElementFactory  the path element factory for looking up
     *                                  fonts
     * @param   xdmcpConfig             XDMCP configuration for the session
     */
    public SessionConfig( RxPrincipal nodePrincipal,
                          RxUserPrincipal userPrincipal,
                          final String userName,
                          final UUID sessionInstanceId,
                          XSessionElement sessionDefinition,
                          ColorSchemeElement colorScheme, KeyboardMapElement keyboardMap,
                          FontPathElementFactory fontPathElementFactory,
                          @NotNull XDMCPConfigElement xdmcpConfig)
    {
        // References are stored without copying, so a mutable element that the caller changes
        // later is seen through this object's getters.
        this.nodePrincipal = nodePrincipal;
        this.userPrincipal = userPrincipal;
        this.userName = userName;
        this.sessionInstanceId = sessionInstanceId;
        this.sessionDefinition = sessionDefinition;
        this.colorScheme = colorScheme;
        this.keyboardMap = keyboardMap;
        this.fontPathElementFactory = fontPathElementFactory;
        this.xdmcpConfig = xdmcpConfig;
    }


    /**
     * Get the principal of the node that will publish the session element.
     * @return  the principal.
     */
    public RxPrincipal getPublisherPrincipal()
    {
        // The node principal is what the publisher of the session element is taken to be. There is
        // no separate publisher field.
        return nodePrincipal;
    }

    /**
     * Get the user principal for which the session will run.
     *
     * @return  the principal.
     */
    public RxUserPrincipal getUserPrincipal()
    {
        return userPrincipal;
    }

    /**
     * Get the user id.
     *
     * @return  the user id
     */
    public UUID getUserId()
    {
        // Derived on every call rather than stored, so it always matches the user principal. A
        // null userPrincipal fails here with NullPointerException.
        return userPrincipal.getId();
    }

    /**
     * Get the user name.
     *
     * @return  the user name
     */
    public String getUserName()
    {
        // This is kept apart from userPrincipal and is not derived from it, so the two are not
        // checked to agree.
        return userName;
    }

    /**
     * Gets the session instance ID for the session.
     * @return  the ID
     */
    public UUID getSessionInstanceId()
    {
        return sessionInstanceId;
    }

    /**
     * Get the definition of the session.
     * @return  the definition.
     */
    public XSessionElement getSessionDefinition()
    {
        return sessionDefinition;
    }

    /**
     * Get the {@link XDMCPConfigElement} for the session.
     *
     * @return  the {@link XDMCPConfigElement}, cannot be {@code null}.
     */
    @NotNull
    public XDMCPConfigElement getXdmcpConfig()
    {
        // Returned as stored. The non-null guarantee holds only if the constructor's caller kept
        // the @NotNull contract.
        return xdmcpConfig;
    }

    /**
     * Get the {@link ColorSchemeElement}.
     * @return  the color scheme.
     */
    public ColorSchemeElement getColorScheme()
    {
        return colorScheme;
    }

    /**
     * Get the {@link KeyboardMapElement}.
     * @return  the keyboard map.
     */
    public KeyboardMapElement getKeyboardMap()
    {
        return keyboardMap;
    }

    /**
     * Return the factory used for looking up font paths.
     *
     * @return  the factory
     */
    public FontPathElementFactory getFontPathElementFactory()
    {
        // The same factory instance is returned to every caller, so any state it holds is shared
        // between them.
        return fontPathElementFactory;
    }
}
