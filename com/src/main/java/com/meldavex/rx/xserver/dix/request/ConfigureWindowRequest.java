/*
 * Validates and applies window configuration changes. The instance entry point works out the
 * managed-position flag from the value mask and delegates to a static method that takes every raw
 * value as a parameter, so other requests can reuse the same validation. That method validates the
 * window and mask, normalizes each field present in the mask, enforces the sibling and stack-mode
 * rules, builds a ConfigureWindowData from the window and the new values, and applies it unless
 * the window is the root.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowData;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigureWindowRequest extends Request<RawConfigureWindowRequest> {
    /**
     * The ConfigureWindow request changes the configuration of a window.
     */
    public ConfigureWindowRequest(final Client client, final RawConfigureWindowRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // managedXY is null when neither CWX nor CWY is in the mask and FALSE when either is; a
        // mask holding only CWWidth gives null.
        Boolean managedXY = (raw.valueMask & ConfigureWindowAttributes.CWX.getMask()) == 0 &&
                            (raw.valueMask & ConfigureWindowAttributes.CWY.getMask()) == 0 ? null : Boolean.FALSE;

        runRequest(this, raw.window, raw.valueMask, raw.x, raw.y, raw.width, raw.height, raw.borderWidth, raw.sibling, raw.stackMode, true, managedXY);
    }

    /**
     * Validates the raw configuration values and applies them to the window; root windows are left unchanged.
     */
    public static void runRequest(@NotNull final Request request, final RawWINDOW rawWindow, final int rawValueMask, int x, int y,
                                    int width, int height, int borderWidth, @Nullable final RawWINDOW rawSibling, final int rawStackMode,
                                    final boolean updatePresentation, @Nullable final Boolean managedXY) throws ErrorException {
        WINDOW window = new WINDOW(request, rawWindow);
        BITMASK<ConfigureWindowAttributes> valueMask = new BITMASK<>(request, rawValueMask, ConfigureWindowAttributes.class);
        Window sibling = null;
        StackMode stackMode = null;

        // validate all the arguments
        Window vWindow = window.validate();
        Set<ConfigureWindowAttributes> attributes = valueMask.validate();

        for (ConfigureWindowAttributes attribute : attributes) {
            switch (attribute) {
                case CWX:
                    // The cast keeps the low 16 bits and sign-extends bit 15, so a coordinate with
                    // that bit set comes out negative.
                    x = (short) (x & Mask.SHORT_MASK); // short int
                    break;
                case CWY:
                    y = (short) (y & Mask.SHORT_MASK); // short int
                    break;
                case CWWidth:
                    // Width is masked but not cast, so it stays non-negative; a value that masks
                    // to zero is rejected with a Value error.
                    width = width & Mask.SHORT_MASK;
                    if (width == 0)
                        throw new ErrorException("width cannot be zero", ErrorCode.BadValue, width);
                    break;
                case CWHeight:
                    height = height & Mask.SHORT_MASK;
                    if (height == 0)
                        throw new ErrorException("height cannot be zero", ErrorCode.BadValue, height);
                    break;
                case CWBorderWidth:
                    borderWidth = borderWidth & Mask.SHORT_MASK;
                    // A zero border width is accepted on an input-only window; only a non-zero one
                    // is a Match error.
                    if (borderWidth != 0 && !vWindow.isIOWindow())
                        throw new ErrorException("Cannot set a non-zero border width (" + borderWidth + ") on an input-only window",
                                ErrorCode.BadMatch);
                    break;
                case CWSibling:
                    // The stack-mode check reads the whole attribute set, so it holds whatever
                    // order the set is iterated in.
                    if (!attributes.contains(ConfigureWindowAttributes.CWStackMode))
                        throw new ErrorException("Stack-mode is not specified, but must be if a sibling is specified", ErrorCode.BadMatch);
                    sibling = new WINDOW(request, rawSibling).validate();
                    // A sibling must have the same parent and must not be the window itself;
                    // either failure is a Match error.
                    if (sibling.getParent() != vWindow.getParent() || sibling == vWindow)
                        throw new ErrorException("The specified sibling window is not a sibling", ErrorCode.BadMatch);
                    break;
                case CWStackMode:
                    // stackMode stays null unless CWStackMode is in the mask, and that null is
                    // what updateConfiguration receives.
                    stackMode = verifyEnum(StackMode.class, rawStackMode, "stacking mode is invalid");
                    break;
            }
        }

        // Every validation error above is thrown before this object is built, so a rejected
        // request never reaches configureWindow.
        ConfigureWindowData newConfig = new ConfigureWindowData(vWindow);
        newConfig.updateConfiguration(attributes, x, y, width, height, borderWidth, sibling, stackMode);

        // A root window still goes through every check above, but no configuration is applied to
        // it; the unvalidated raw mask is what configureWindow receives.
        if (!vWindow.isRoot())
            vWindow.configureWindow(newConfig, rawValueMask, request.getClient(), updatePresentation, managedXY);
    }
}
