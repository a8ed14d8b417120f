/*
 * Checks and decodes the attribute list of a window request: the value mask picks which raw
 * attributes are present, and each present one is turned into a typed value or rejected with an
 * ErrorException. The constructor wraps the raw attributes and their mask. setWindowInfo then
 * supplies the window's class, depth, parent, visual and screen. It must run before validate,
 * because the InputOnly, depth, screen and visual checks read those fields. validate builds the
 * attribute set, rejects attributes not allowed on InputOnly windows, and fills the private fields
 * that the getters return. Getters for object-typed attributes assert non-null, so call them only
 * for attributes in getAttrSet after validate.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.BackgroundState;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.BorderState;
import com.meldavex.rx.xserver.dix.window.ColormapState;
import com.meldavex.rx.xserver.dix.window.CursorState;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.WindowChangeAttributes;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A WINDOW_ATTRIBUTES contains the list of attributes that can be set on a window.
 */
public class WINDOW_ATTRIBUTES extends BaseDataForRequest
  {
  /** The raw version of this object. */
  @NotNull
  public final RawWINDOW_ATTRIBUTES rawAttributes;

  /**
   * This is the bitmask of attributes that are specified.  getMaskValue() provides access to the actual
   * bit value which is transmitted with the request.
   */
  @NotNull
  private final BITMASK<WindowChangeAttributes> valueMask;

  /**
   * When this is InputOnly, validate accepts only the small set of attributes listed in
   * validateInputOnlySet.
   */
  private WindowClass winClass;

  /**
   * Depth that any background or border pixmap must share, and that a parent-relative background
   * or copied border compares with the parent's depth.
   */
  private int winDepth;

  /**
   * A null parent marks a root window: parent-relative backgrounds skip the depth check, while
   * copying a border or colormap from the parent fails with BadMatch.
   */
  private Window winParent;

  /**
   * A colormap given by id, or copied from the parent, must have exactly this visual; the check
   * compares by reference.
   */
  private Visual winVisual;

  private int winScreenNbr;


  /**
   * Construct a new WINDOW_ATTRIBUTES
   */
  public WINDOW_ATTRIBUTES(Request req, @NotNull RawWINDOW_ATTRIBUTES attributes) {
    super(req);
    this.rawAttributes = attributes;
    this.valueMask = new BITMASK<WindowChangeAttributes>(req, rawAttributes.valueMask, WindowChangeAttributes.class);
    // -1 marks the screen as unknown until setWindowInfo runs; pixmap and colormap screen checks
    // compare against this value.
    winScreenNbr = -1;
    }

  @NotNull
  public EnumSet<WindowChangeAttributes> getAttrSet() {
    // Null until validate has run, because the set is derived there from the value mask.
    return attrSet;
    }

  @NotNull
  public Object getBackgroundPixmap() {
    // The result is either a BackgroundState constant or a Pixmap, so callers must test its type;
    // the assert only fires when assertions are enabled.
    assert backgroundPixmap != null;
    return backgroundPixmap;
    }

  @NotNull
  public BackingStoreHint getBackingStore() {
    assert backingStore != null;
    return backingStore;
    }

  @NotNull
  public Gravity getBitGravity() {
    assert bitGravity != null;
    return bitGravity;
    }

  @NotNull
  public Object getBorderPixmap() {
    assert borderPixmap != null;
    return borderPixmap;
    }

  @NotNull
  public Object getColormap() {
    assert colormap != null;
    return colormap;
    }

  @NotNull
  public Object getCursor() {
    assert cursor != null;
    return cursor;
    }

  @NotNull
  public EnumSet<Event> getDoNotPropagateMask() {
    // Null unless CWDontPropagate was in the mask and validate has run.
    return doNotPropagateMask;
    }

  @NotNull
  public EnumSet<Event> getEventMask() {
    // Null unless CWEventMask was in the mask and validate has run.
    return eventMask;
    }

  @NotNull
  public Gravity getWinGravity() {
    assert winGravity != null;
    return winGravity;
    }

  public boolean isOverrideRedirect() {
    // Stays false when CWOverrideRedirect was not specified.
    return overrideRedirect;
    }

  public boolean isSaveUnder() {
    return saveUnder;
    }

  /**
   * Stores values the caller has already validated, with no checks of its own; calling this after
   * validate has no effect on results already stored.
   */
  public void setWindowInfo(WindowClass validatedWindowClass, int validatedDepth, Window parent, Visual visual,
                            int screenNbr) {
    winClass = validatedWindowClass;
    winDepth = validatedDepth;
    winParent = parent;
    winVisual = visual;
    winScreenNbr = screenNbr;
    }

  public void validate() throws ErrorException {
    // Verify the value mask.
    attrSet = valueMask.validate();

    // Perform any type specific filtering
    if (winClass == WindowClass.InputOnly) {
      // Runs before any value is decoded, so an illegal attribute on an InputOnly window fails
      // with BadMatch even if its value would have been valid.
      validateInputOnlySet(attrSet);
      }

    // Validate the option values.
    for (final WindowChangeAttributes attribute : attrSet) {
      // Attributes with no case here pass the mask check but are not decoded into any field by
      // this class.
      switch (attribute) {
        case CWBackPixmap:
          // Only the xid of the raw value is used; it may name a BackgroundState constant or a
          // pixmap resource.
          backgroundPixmap = validateBackgroundPixmap(rawAttributes.backgroundPixmap.xid);
          break;

        case CWOverrideRedirect:
          overrideRedirect = isValidateBoolean(rawAttributes.overrideRedirect);
          break;

        case CWSaveUnder:
          saveUnder = isValidateBoolean(rawAttributes.saveUnder);
          break;

        case CWBorderPixmap:
          borderPixmap = validateBorderPixmap(rawAttributes.borderPixmap.xid);
          break;

        case CWBitGravity:
          // getEnum keeps only the low byte of the raw value before the enum lookup.
          bitGravity = getEnum(rawAttributes.bitGravity, Gravity.class, "Invalid bit-gravity");
          break;

        case CWWinGravity:
          winGravity = getEnum(rawAttributes.winGravity, Gravity.class, "Invalid win-gravity");
          break;

        case CWBackingStore:
          backingStore = getEnum(rawAttributes.backingStore, BackingStoreHint.class, "Invalid backing-store");
          break;

        case CWEventMask:
          eventMask = getSETofEVENT(rawAttributes.eventMask);
          break;

        case CWDontPropagate:
          doNotPropagateMask = getSETofDEVICEEVENT(rawAttributes.doNotPropagateMask);
          break;

        case CWColormap:
          colormap = validateColormap(rawAttributes.colormapID.xid);
          break;

        case CWCursor:
          cursor = validateCursor(rawAttributes.cursor.xid);
          break;

        default:
          break;
        }
      }
    }

  /**
   * BOOL's validate yields the boolean, or throws if the raw value is not an accepted boolean
   * encoding.
   */
  private boolean isValidateBoolean(int value) throws ErrorException {
    final BOOL protocolObject = new BOOL(request, value);
    return protocolObject.validate();
    }

  /**
   * Message used for BadMatch when a pixmap's depth or screen differs from the window's.
   */
  @NotNull
  protected static final String NOT_A_MATCHING_PIXMAP = "Attempt to use pixmap of wrong depth or from a different screen";

  /**
   * Create a set of legal attributes for an InputOnly window and check that
   * all specified attributes are in the set.
   *
   * @param attrSet the set of attributes that were specified.
   * @throws com.meldavex.rx.xserver.dix.xerror.ErrorException thrown if an attribute is not allowed on an
   *                                                            InputOnly window.
   */
  private void validateInputOnlySet(Set<WindowChangeAttributes> attrSet) throws ErrorException {
    // Example: an InputOnly mask holding CWEventMask and CWBackPixmap leaves CWBackPixmap after
    // removing this set, so BadMatch is thrown.
    final Set<WindowChangeAttributes> legalSet = EnumSet.of(WindowChangeAttributes.CWWinGravity,
                                                            WindowChangeAttributes.CWEventMask,
                                                            WindowChangeAttributes.CWDontPropagate,
                                                            WindowChangeAttributes.CWOverrideRedirect,
                                                            WindowChangeAttributes.CWCursor);

    // Works on a copy, so the removeAll below does not shrink the attrSet that validate goes on to
    // iterate.
    final Set<WindowChangeAttributes> illegalSet = Enumerations.copyOf(attrSet, WindowChangeAttributes.class);
    illegalSet.removeAll(legalSet);
    if (!illegalSet.isEmpty()) {
      throw new ErrorException("Attempt to set illegal attributes on an input-only window", ErrorCode.BadMatch);
      }
    }

  @Nullable
  private Object validateBackgroundPixmap(int value) throws ErrorException {
    // A null result means the value maps to no BackgroundState constant and is treated as a pixmap
    // id.
    final BackgroundState eValue = Enumerations.verifyEnum(BackgroundState.class, value);
    //noinspection LocalVariableNamingConvention
    final Object backgroundPixmap;
    if (eValue == null) {
      backgroundPixmap = validateMatchingPixmap(value);
      }
    else {
      // A constant other than NONE or RELATIVE still falls through to the pixmap lookup, using the
      // same raw value as an id.
      switch (eValue) {
        case NONE:
          backgroundPixmap = eValue;
          break;

        case RELATIVE:
          // A parent-relative background shares the parent's pixmap, so this window must have the
          // parent's depth. The root has no parent and gets its default background instead.
          if (winParent != null) {
            validateSameParentDepth();
            }
          backgroundPixmap = eValue;
          break;

        default:
          backgroundPixmap = validateMatchingPixmap(value);
        }
      }
    return backgroundPixmap;
    }

  /**
   * Needs winParent to have been set through setWindowInfo; a root window, which has none, gets
   * BadMatch.
   */
  private void validateSameParentDepth() throws ErrorException {
    // validateBorderPixmap calls this without checking for a parent first, so a root window that
    // asks to copy its parent's border lands here.
    if (winParent == null) {
      throw new ErrorException("A root window has no parent to copy from", ErrorCode.BadMatch);
      }
    // Example: a depth-24 child of a depth-8 parent fails here with BadMatch.
    if (winDepth != winParent.getDepth()) {
      throw new ErrorException("Attempt to use pixmap from parent of a different depth", ErrorCode.BadMatch);
      }
    }

  @NotNull
  private Pixmap validateMatchingPixmap(int value) throws ErrorException {
    return getMatchingPixmap(value, winDepth);
    }

  @NotNull
  protected final Pixmap getMatchingPixmap(int value, int depth) throws ErrorException {
    Pixmap pixmap = getPixmap(value);
    // Both conditions must hold: a pixmap of the right depth on another screen is rejected just as
    // a wrong-depth pixmap is.
    if (pixmap.getDepth() != depth || pixmap.getScreen().getMyNum() != winScreenNbr) {
      throw new ErrorException(NOT_A_MATCHING_PIXMAP, ErrorCode.BadMatch);
      }
    return pixmap;
    }

  @NotNull
  protected final Pixmap getPixmap(int value) throws ErrorException {
    // PIXMAP's validate resolves the id to a resource; a lookup failure surfaces as the
    // ErrorException it throws.
    final PIXMAP protocolObject = new PIXMAP(request, new RawPIXMAP(value));
    Pixmap pixmap = protocolObject.validate();
    assert pixmap != null;
    return pixmap;
    }


  @NotNull
  public Object validateBorderPixmap(int value) throws ErrorException {
    final BorderState eValue = Enumerations.verifyEnum(BorderState.class, value);
    //noinspection LocalVariableNamingConvention
    final Object borderPixmap;
    if (eValue == null) {
      borderPixmap = validateMatchingPixmap(value);
      }
    else {
      // Any BorderState constant means the border comes from the parent, so the parent's depth
      // must equal the window's depth.
      validateSameParentDepth();
      borderPixmap = eValue;
      }
    return borderPixmap;
    }

  @NotNull
  protected final <T extends Enum<T>> T getEnum(int value, Class<T> tClass, String message) throws ErrorException {
    // Example: a raw value of 0x105 is reduced to 0x05 before lookup; an out-of-range byte throws
    // with the given message.
    final T theEnum = Request.verifyEnum(tClass, oneByteOf(value), message);
    return theEnum;
    }

  protected static int oneByteOf(int value) {
    return value & Mask.BYTE_MASK;
    }

  @NotNull
  protected final EnumSet<Event> getSETofEVENT(int value) throws ErrorException {
    // SETofEVENT decodes the raw bits and throws on bits it does not allow.
    final SETofEVENT eventMask = new SETofEVENT(request, new RawSETofEVENT(value));
    final EnumSet<Event> set = eventMask.validate();
    return set;
    }

  @NotNull
  protected final EnumSet<Event> getSETofDEVICEEVENT(int value) throws ErrorException {
    // Same raw carrier as the event mask, but SETofDEVICEEVENT does the checking, so it may accept
    // a narrower set of events.
    final SETofDEVICEEVENT deviceEventMask = new SETofDEVICEEVENT(request, new RawSETofEVENT(value));
    final EnumSet<Event> set = deviceEventMask.validate();
    return set;
    }

  @NotNull
  public Object validateColormap(int value) throws ErrorException {
    // A null state means the value is a colormap id; a state constant means the colormap is copied
    // from the parent.
    final ColormapState colormapState = Enumerations.verifyEnum(ColormapState.class, value);
    final Object cmap;
    if (colormapState == null) {
      final Colormap colormap = getColormap(value);
      // The colormap must match the window's visual by reference and the screen recorded by
      // setWindowInfo.
      if (colormap.getVisual() != winVisual || colormap.getScreen().getMyNum() != winScreenNbr) {
        throw new ErrorException("Colormap has different visual or screen", ErrorCode.BadMatch);
        }
      cmap = colormap;
      }
    else {
      // Copying needs a parent that has a real colormap, and that colormap's visual must equal the
      // window's visual; any of the three failures is a BadMatch.
      if (winParent == null) {
        throw new ErrorException("A root window cannot copy a colormap from a parent", ErrorCode.BadMatch);
        }
      if (winParent.isColormapNONE()) {
        throw new ErrorException("The parent's colormap is NONE, and cannot be copied", ErrorCode.BadMatch);
        }
      final Colormap winParentColormap = winParent.getColormap();
      assert winParentColormap != null;
      if (winParentColormap.getVisual() != winVisual) {
        throw new ErrorException("The parent's colormap has a different visual", ErrorCode.BadMatch);
        }
      cmap = colormapState;
      }
    return cmap;
    }

  @NotNull
  protected final Colormap getColormap(int value) throws ErrorException {
    final COLORMAP colormapID = new COLORMAP(request, new RawCOLORMAP(value));
    final Colormap colormap = colormapID.validate();
    return colormap;
    }

  @NotNull
  private Object validateCursor(int value) throws ErrorException {
    // A CursorState constant is stored as is; any other value is resolved as a cursor resource.
    final CursorState cursorState = Enumerations.verifyEnum(CursorState.class, value);
    final Object myCursor;
    if (cursorState == null) {
      myCursor = getCursor(value);
      }
    else {
      myCursor = cursorState;
      }
    assert myCursor != null;
    return myCursor;
    }

  @Nullable
  protected final CursorResource getCursor(int value) throws ErrorException {
    // NOTOPTIONAL is passed, so CURSOR validation treats the id as required rather than accepting
    // a none value.
    final CURSOR cursorID = new CURSOR(request, new RawCURSOR(value), Optional.NOTOPTIONAL);
    return cursorID.validate();
    }

  /** The background pixmap: a BackgroundState value or a pixmap of the window's depth. */
  private Object backgroundPixmap;
  /** The border pixmap: a BorderState value or a pixmap of the window's depth. */
  private Object borderPixmap;
  /** The bit-gravity. */
  private Gravity bitGravity;
  /** The win-gravity. */
  private Gravity winGravity;
  /** The backing-store hint. */
  private BackingStoreHint backingStore;
  /** The bit-set of events for reporting events specific to this client. */
  private EnumSet<Event> eventMask;
  /** The bit-set of events that should not be propagated to any ancestor. */
  private EnumSet<Event> doNotPropagateMask;
  /** The colormap: a ColormapState value or a colormap with the window's visual and screen. */
  private Object colormap;
  /** The cursor: a CursorState value or a cursor resource. */
  private Object cursor;
  /** Override-redirect flag. */
  private boolean overrideRedirect;
  /** Save-under flag */
  private boolean saveUnder;

  /**
   * Set of attributes named by the value mask, computed by validate and used to drive the decoding
   * switch.
   */
  private EnumSet<WindowChangeAttributes> attrSet;

  public final int getMaskValue() {
    // Returns the mask bits as transmitted, not the decoded attribute set.
    return valueMask.getMaskValue();
    }
  }
