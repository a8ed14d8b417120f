package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.BorderState;
import com.meldavex.rx.xserver.dix.window.ColormapState;
import com.meldavex.rx.xserver.dix.window.WindowChangeAttributes;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.CreateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.datatypes.VISUALID;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW_ATTRIBUTES;

import org.jetbrains.annotations.NotNull;

/**
 * Handles CreateWindow: resolves copy-from-parent class, depth and visual, checks them against the
 * parent and screen, then builds and registers the window.
 */
public class CreateWindowRequest extends Request<RawCreateWindowRequest> {
    protected static final String WIDTH_IS_ZERO = "Width is zero";
    protected static final String HEIGHT_IS_ZERO = "Height is zero";

    private final int depth;
    private final WINDOW windowID;
    private final WINDOW parentID;
    private final VISUALID rawVisualID;
    private final WINDOW_ATTRIBUTES attributes;

    public CreateWindowRequest(Client client, RawCreateWindowRequest r) {
        super(client, r);
        depth = r.depth;
        windowID = new WINDOW(this, r.windowID);
        parentID = new WINDOW(this, r.parentID);
        rawVisualID = new VISUALID(this, r.rawVisualID);
        attributes = new WINDOW_ATTRIBUTES(this, r.attributes);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The new ID is checked first, so a bad or in-use ID is reported ahead of any other error.
        assertLegalNewResource(windowID.getValue());

        Window parent = parentID.validate();

        WindowClass windowClass = verifyEnum(WindowClass.class, raw.windowClassValue, "bad window class");
        WindowClass validatedWindowClass = validateWindowClass(windowClass, parent);
        // Depth is resolved from the class as requested, not the resolved class, so CopyFromParent
        // follows the InputOutput rule of taking the parent's depth when zero.
        int validatedDepth = validateDepth(windowClass, parent);

        Visual visual = validateVisual(parent);
        validateCompatibleWithScreen(visual, validatedDepth, parent.getScreen());

        // Runs after depth is resolved, so the size check sees the real depth and not a zero
        // copy-from-parent.
        validateWidthAndHeight(raw.width, raw.height, validatedDepth);
        validateBorderWidth(validatedWindowClass);

        // validate() relies on this window info, so setWindowInfo must come first.
        attributes.setWindowInfo(validatedWindowClass, validatedDepth, parent, visual,
                parent.getScreen().getMyNum());
        attributes.validate();
        // Only InputOutput windows get the copy-from-parent border and colormap defaults.
        if (validatedWindowClass == WindowClass.InputOutput) {
            validateDefaultAttributes();
        }

        Window pWin = getClient().getXserver().getDDXFactory().createWindow(getClient(),
                windowID.getWindowID(),
                parent,
                raw.x,
                raw.y,
                raw.width,
                raw.height,
                raw.borderWidth,
                validatedWindowClass,
                validatedDepth,
                visual);

        IResourceType rtWindow = client.getXserver().getGlobals().getResourceTypeManager().rtWindow;
        // The resource is added before attributes are applied, so if changeWindowAttributes
        // throws, the window is still registered under windowID.
        client.addResource(new Resource(client, windowID.getWindowID(), rtWindow, pWin));
        pWin.changeWindowAttributes(client, attributes);

        // When the client supplied no event mask, deliverable events are recomputed here.
        if (!attributes.getAttrSet().contains(WindowChangeAttributes.CWEventMask)) {
            pWin.recalculateDeliverableEvents();
        }

        // A window whose effective backing store is Always without one being requested gets
        // exposures over its backing clip.
        if (!pWin.isBackingStoreSpecified() && pWin.getEffectiveBackingStore() == BackingStoreHint.Always) {
            pWin.getScreen().windowExposures(pWin, null, pWin.getBackingClip());
        }

        // Send notification of window creation to the parent
        if (parent.hasSubStructureListeners()) {
            XEvent event = new CreateNotifyEvent(parent.getXID(), pWin.getXID(), raw.x, raw.y,
                    raw.width, raw.height, raw.borderWidth, pWin.isOverrideRedirect());
            parent.deliverEvent(event);
        }
    }

    /**
     * Resets the border pixmap and colormap to copy-from-parent when the request left them defaulting.
     *
     * @throws ErrorException
     */
    private void validateDefaultAttributes() throws ErrorException {
        // The border is reset only when neither a pixmap nor a pixel was given, since either one
        // sets the border.
        if (isAttributeDefaulting(WindowChangeAttributes.CWBorderPixmap) &&
                isAttributeDefaulting(WindowChangeAttributes.CWBorderPixel)) {
            attributes.validateBorderPixmap(BorderState.COPYFROMPARENT.ordinal());
        }
        if (isAttributeDefaulting(WindowChangeAttributes.CWColormap)) {
            attributes.validateColormap(ColormapState.COPYFROMPARENT.ordinal());
        }
    }

    /**
     * Determine whether this window attribute is defaulting.
     *
     * @param attribute
     *         - the attribute to check.
     * @return true if this attribute is defaulting, false otherwise.
     */
    private boolean isAttributeDefaulting(WindowChangeAttributes attribute) {
        // Each attribute owns the mask bit at its ordinal; ordinal 3 tests 0x8. A clear bit means
        // the client left that attribute out.
        return (attributes.getMaskValue() & (1 << attribute.ordinal())) == 0;
    }

    /**
     * InputOnly windows have no border
     *
     * @param validatedClass
     * @throws ErrorException
     */
    private void validateBorderWidth(WindowClass validatedClass) throws ErrorException {
        if (validatedClass == WindowClass.InputOnly && raw.borderWidth != 0) {
            throw new ErrorException("An input-only window cannot have a border", ErrorCode.BadMatch);
        }
    }

    /**
     * @param width
     *         - Width of the window
     * @param height
     *         - Height of the window
     * @param depth
     *         - Depth of the window
     * @throws ErrorException
     */
    public static void validateWidthAndHeight(int width, int height, int depth) throws ErrorException {
        // Zero width or height is BadValue, and the error carries the offending value.
        if (width == 0) {
            throw new ErrorException(WIDTH_IS_ZERO, ErrorCode.BadValue, width);
        }

        if (height == 0) {
            throw new ErrorException(HEIGHT_IS_ZERO, ErrorCode.BadValue, height);
        }

        // Depth 0 (InputOnly) has no pixels, so the size check is skipped.
        if (depth != 0) {
            // The cast to long keeps the product from wrapping. With height 40000 and stride
            // 60000, size is 2,400,000,032, above Integer.MAX_VALUE (2,147,483,647), so BadAlloc.
            long size = (long) height * ServerImageFormats.instance.stride(width, depth) + 32;
            if (size > Integer.MAX_VALUE) {
                throw new ErrorException("This surface size may cause an integer overflow", ErrorCode.BadAlloc);
            }
        }
    }

    /**
     * @param rawClass
     *         - The requested class of the window.
     * @param parent
     *         - The parent window
     * @return If the requests is valid, then the copy-from-parent value for the window class is resolved and
     *         returned.
     * @throws ErrorException
     *         - If the request window class is invalid.
     */
    private WindowClass validateWindowClass(WindowClass rawClass, Window parent) throws ErrorException {
        // CopyFromParent takes the parent's class; an InputOutput result then needs an
        // input-output parent.
        WindowClass result = rawClass == WindowClass.CopyFromParent ? parent.getWindowClass() : rawClass;
        switch (result) {
        case InputOutput:
            if (!parent.isIOWindow()) {
                throw new ErrorException("Cannot create an input-output window with an input-only parent", ErrorCode.BadMatch);
            }
            break;
        case InputOnly:
            break;
        default: {
            // Reached only when the resolved class is neither InputOutput nor InputOnly.
            throw new ErrorException("Invalid window class", ErrorCode.BadValue, result.ordinal());
        }
        }
        return result;
    }

    /**
     * For InputOnly windows, the depth must be zero
     * For InputOutput and CopyFromParent, the depth may or may not be zero.  If it is zero, it is always copied from
     * the parent.
     * <p/>
     *
     * @param rawWindowClass
     *         - The requested window class.
     * @param parent
     *         - The parent window
     * @return The depth, after copy-from-parent is resolved.
     * @throws ErrorException
     *         - If this window has any constraint violations
     */
    private int validateDepth(WindowClass rawWindowClass, Window parent) throws ErrorException {
        int result;
        switch (rawWindowClass) {
        case InputOutput:
        case CopyFromParent:  // The parent window will be either InputOnly or InputOutput
            // Zero depth means copy the parent's depth.
            result = (depth == 0) ? parent.getDepth() : depth;
            break;
        default:
            if (depth != 0) {
                throw new ErrorException("An input-only window cannot have non-zero depth (" + depth + ")"
                        , ErrorCode.BadMatch);
            }
            result = depth;
            break;
        }

        return result;
    }

    /**
     * @param parent
     *         - The parent of this window
     * @return The visual
     * @throws ErrorException
     *         - Check the error code you're given.
     */
    @NotNull
    private Visual validateVisual(Window parent) throws ErrorException {
        Visual visual;
        // Visual ID 0 means copy the parent's visual; any other ID must name a visual of the
        // parent's screen.
        if (rawVisualID.getValue() == 0) {
            // Copy the visual from the parent window
            visual = parent.getVisual();
        }
        else { // Check if the visual is legal
            visual = rawVisualID.validate(parent.getScreen());
        }

        return visual;
    }

    private void validateCompatibleWithScreen(Visual visual, int validatedDepth, @NotNull IScreen screen) throws ErrorException {
        // Depth 0 starts as valid and matches every allowed depth, so any visual of the screen is
        // accepted.
        boolean isValidDepth = (validatedDepth == 0);
        boolean isValidVisual = false;
        for (Depth pDepth : screen.getAllowedDepths()) {
            if (validatedDepth == pDepth.getDepth() || validatedDepth == 0) {
                isValidDepth = true;
                for (Visual pVisual : pDepth.getVisuals()) {
                    // Visuals are compared by identity, not by ID.
                    if (visual == pVisual) {
                        isValidVisual = true;
                        break;
                    }
                }
            }

            // The search stops at the first depth holding the visual; an unmatched depth is
            // reported before an unmatched visual.
            if (isValidVisual) {
                break;
            }
        }

        if (!isValidDepth) {
            throw new ErrorException("The depth (" + validatedDepth + ") is invalid for this screen",
                    ErrorCode.BadMatch);
        }

        if (!isValidVisual) {
            throw new ErrorException("The visual is not compatible with this screen (for depth=" +
                    validatedDepth + ")", ErrorCode.BadMatch);
        }
    }
}
