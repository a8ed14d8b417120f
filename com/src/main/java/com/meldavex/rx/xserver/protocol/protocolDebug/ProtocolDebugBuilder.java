package com.meldavex.rx.xserver.protocol.protocolDebug;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * helper class for creating strings of formatted data for the debug
 * trace. Multiple writes to this class are appended into a single
 * string.
 */
public class ProtocolDebugBuilder {
    //constants for the various common names used in the classes. e.g. protocolDebug-names.
    public static final int STD_INDENT = 8;
    public static final int SMALL_INDENT = 2;
    public static final @NotNull String ACCELERATION_DENOMINATOR = "acceleration-denominator";
    public static final @NotNull String ACCELERATION_NUMERATOR = "acceleration-numerator";
    public static final @NotNull String ABOVE_SIBLING = "above-sibling";
    public static final @NotNull String ADDRESS = "address";
    public static final @NotNull String ALARM = "alarm";
    public static final @NotNull String ALL_CHARS_EXIST = "all-chars-exist";
    public static final @NotNull String ALPHA = "alpha";
    public static final @NotNull String ARRAY = "array";
    public static final @NotNull String ATTRIBUTES = "attributes";
    public static final @NotNull String AUTH_DATA = "auth-data";
    public static final @NotNull String AUTH_DATA_LENGTH = "auth-data-length";
    public static final @NotNull String AUTH_NAME = "auth-name";
    public static final @NotNull String AUTH_NAME_LENGTH = "auth-name-length";
    public static final @NotNull String AVAILABLE_FONT_COLLECTIONS = "available font collections";
    public static final @NotNull String AXIS_VALUES = "axis-values";
    public static final @NotNull String BACKING_STORE = "backing-store";
    public static final @NotNull String BAD_DETAIL = "bad detail";
    public static final @NotNull String BAD_LENGTH = "bad length";
    public static final @NotNull String BAD_OPCODE = "bad opcode";
    public static final @NotNull String BAD_RESOURCE_ID = "bad resource id";
    public static final @NotNull String BAD_VALUE = "Bad Value";
    public static final @NotNull String BARRIER = "Barrier";
    public static final @NotNull String BITMAP_FORMAT_BIT_ORDER = "bitmap-format-bit-order";
    public static final @NotNull String BITMAP_FORMAT_SCANLINE_PAD = "bitmap-format-scanline-pad";
    public static final @NotNull String BITMAP_FORMAT_SCANLINE_UNIT = "bitmap-format-scanline-unit";
    public static final @NotNull String BLUE = "blue";
    public static final @NotNull String BLUE_MASK = "blue-mask";
    public static final @NotNull String BORDER_WIDTH = "border-width";
    public static final @NotNull String BOTTOM = "bottom";
    public static final @NotNull String BUFFER = "buffer";
    public static final @NotNull String BUTTON = "button";
    public static final @NotNull String BUTTON_LABEL = "button-label";
    public static final @NotNull String BUTTONS = "buttons";
    public static final @NotNull String BUTTONS_LEN = "buttons-len";
    public static final @NotNull String BYTES_AFTER = "bytes-after";
    public static final @NotNull String BYTE_ORDER = "byte-order";
    public static final @NotNull String CAPS_LOCK_SET = "Caps Lock set";
    public static final @NotNull String CAPABILITIES = "Capabilities";
    public static final @NotNull String CAPABILITY = "capability";
    public static final @NotNull String CHILD = "child";
    public static final @NotNull String CLASS = "class";
    /**
     * The trailing space is part of this text.
     */
    public static final @NotNull String CLIENT = "client ";
    public static final @NotNull String CLIP_X_ORIGIN = "clip-x-origin";
    public static final @NotNull String CLIP_Y_ORIGIN = "clip-y-origin";
    public static final @NotNull String CODE = "code";
    public static final @NotNull String COLORMAP = "colormap";
    public static final @NotNull String COLOR = "color";
    public static final @NotNull String COLORS = "colors";
    public static final @NotNull String CONFINE_TO = "confine-to";
    public static final @NotNull String CONNECTION_SETUP = "ConnectionSetup";
    public static final @NotNull String CONTEXT = "context";
    public static final @NotNull String CONTIGUOUS = "contiguous";
    public static final @NotNull String COORDINATE_MODE = "coordinate-mode";
    public static final @NotNull String COUNT = "count";
    public static final @NotNull String COUNTER = "counter";
    public static final @NotNull String CURRENT_TIME = "CurrentTime";
    public static final @NotNull String CURSOR = "cursor";
    public static final @NotNull String CURSOR_SERIAL = "cursor-serial";
    public static final @NotNull String DAMAGE = "damage";
    public static final @NotNull String DATA = "data";
    public static final @NotNull String DEFAULT_CHAR = "default-char";
    public static final @NotNull String DELAY = "delay";
    public static final @NotNull String DEPTH = "depth";
    public static final @NotNull String DEPTH_LABEL = "--- depth ";
    public static final @NotNull String DEPTHS = "depths";
    public static final @NotNull String DESTINATION = "destination";
    public static final @NotNull String DETAIL = "detail";
    public static final @NotNull String DEVICE_ID = "device-id";
    public static final @NotNull String DIRECTION = "direction";
    public static final @NotNull String DRAWABLE = "drawable";
    public static final @NotNull String DRAW_DIRECTION = "draw-direction";
    public static final @NotNull String DST_DRAWABLE = "dst-drawable";
    public static final @NotNull String ENABLED = "enabled";
    public static final @NotNull String ERROR = "error";
    public static final @NotNull String ERROR_HEADER = "....ERROR ";
    public static final @NotNull String EVENT = "event";
    public static final @NotNull String EVENT_MASK = "event-mask";
    public static final @NotNull String EVENT_X = "event-x";
    public static final @NotNull String EVENT_Y = "event-y";
    public static final @NotNull String EXACT_BLUE = "exact blue";
    public static final @NotNull String EXACT_GREEN = "exact green";
    public static final @NotNull String EXACT_RED = "exact red";
    public static final @NotNull String EXCEPTION = "** ERROR **";
    public static final @NotNull String EXPOSURES = "exposures";
    public static final @NotNull String EXTENSION_OP_CODE = "Extension OpCode";
    public static final @NotNull String EXTENTS = "extents";
    public static final @NotNull String FAMILY = "family";
    public static final @NotNull String FENCE = "fence";
    public static final @NotNull String FIRST_KEYCODE = "first-keycode";
    public static final @NotNull String FLAGS = "flags";
    public static final @NotNull String FOCUS = "focus";
    public static final @NotNull String FONT = "font";
    public static final @NotNull String FONTABLE = "fontable";
    public static final @NotNull String FONT_ASCENT = "font-ascent";
    public static final @NotNull String FONT_DESCENT = "font-descent";
    public static final @NotNull String FORMAT = "format";
    public static final @NotNull String FROM_CONFIGURE = "from-configure";
    public static final @NotNull String GC = "graphic-context-id";
    public static final @NotNull String GID = "gid";
    public static final @NotNull String GLYPH = "glyph";
    public static final @NotNull String GLYPHS = "glyphs";
    public static final @NotNull String GLYPHABLE = "glyphable";
    public static final @NotNull String GLYPHSET = "glyphset";
    public static final @NotNull String GRAB_STATUS = "grab status";
    public static final @NotNull String GRAB_WINDOW = "grab-window";
    public static final @NotNull String GREEN = "green";
    public static final @NotNull String GREEN_MASK = "green-mask";
    public static final @NotNull String HEADLESS = "headless";
    public static final @NotNull String HEIGHT = "height";
    public static final @NotNull String HOST_NAME = "host-name";
    public static final @NotNull String HOST_ADDRESS = "host-address";
    public static final @NotNull String IMAGE_BYTE_ORDER = "image-byte-order";
    public static final @NotNull String INSET_BOTTOM = "inset-bottom";
    public static final @NotNull String INSET_LEFT = "inset-left";
    public static final @NotNull String INSET_RIGHT = "inset-right";
    public static final @NotNull String INSET_TOP = "inset-top";
    public static final @NotNull String INTERVAL = "interval";
    public static final @NotNull String KEY = "key";
    public static final @NotNull String KEYBOARD_MODE = "keyboard-mode";
    public static final @NotNull String KEYCODE = "keycode";
    public static final @NotNull String KEYCODES_PER_MODIFIER = "keycodes-per-modifier";
    public static final @NotNull String KEYCODE_COUNT = "keycode-count";

    public static final @NotNull String KEYSYMS = "keysyms";
    public static final @NotNull String KEYSYMS_PER_KEYCODE = "keysyms-per-keycode";
    public static final @NotNull String LEFT = "left";
    public static final @NotNull String LENGTH = "length";
    public static final @NotNull String LENGTH_OF_DATA = "length of data";
    public static final @NotNull String LENGTH_OF_MAP = "length of map";
    public static final @NotNull String LENGTH_OF_NAME = "length of name";
    public static final @NotNull String LENGTH_OF_VENDOR = "length of vendor";
    public static final @NotNull String LIST_OF_KEYCODE = "list of KeyCodes";
    public static final @NotNull String LIST_OF_KEYSYM = "list of KeySyms";
    public static final @NotNull String LSB_FIRST = "LSB First";
    public static final @NotNull String MAJOR = "major";
    public static final @NotNull String MAJOR_OPCODE = "major-opCode";
    public static final @NotNull String MAJOR_VERSION = "major-version";
    public static final @NotNull String MASK = "mask";
    public static final @NotNull String MAX_BOUNDS = "max-bounds";
    public static final @NotNull String MAX_BYTE1 = "max-byte1";
    public static final @NotNull String MAX_CHAR_OR_BYTE2 = "max-char-or-byte2";
    public static final @NotNull String MAX_KEYCODE = "max-keycode";
    public static final @NotNull String MAX_NAMES = "max-names";
    public static final @NotNull String MAXIMUM_REQUEST_LENGTH = "maximum-request-length";
    public static final @NotNull String MINOR = "minor";
    public static final @NotNull String MINOR_OPCODE = "minor-opCode";
    public static final @NotNull String MINOR_VERSION = "minor-version";
    public static final @NotNull String MIN_BOUNDS = "min-bounds";
    public static final @NotNull String MIN_BYTE1 = "min-byte1";
    public static final @NotNull String MIN_CHAR_OR_BYTE2 = "min-char-or-byte2";
    public static final @NotNull String MIN_KEYCODE = "min-keycode";
    public static final @NotNull String MODE = "mode";
    public static final @NotNull String MODIFIERS = "modifiers";
    public static final @NotNull String MOTION_BUFFER_SIZE_LABEL = "motion-buffer-size";
    public static final @NotNull String MSB_FIRST = "MSB First";
    public static final @NotNull String N_FONTPROPS = "n-fontprops";
    public static final @NotNull String NAMES = "names";
    public static final @NotNull String NBYTES = "nbytes";
    public static final @NotNull String NDEPTHS = "nDepths";
    public static final @NotNull String NRECTS = "nrects";
    public static final @NotNull String NUM_ATTRIBUTES = "num_attributes";
    public static final @NotNull String NUMBER_OF_NAMES = "number of names";
    public static final @NotNull String NUMBER_OF_PIXMAP_FORMATS = "number of pixmap-formats";
    public static final @NotNull String NUMBER_OF_PROPERTIES = "number of properties";
    public static final @NotNull String NUMBER_OF_ROOTS = "number of roots";
    public static final @NotNull String OFFSET = "offset";
    public static final @NotNull String ONOFF = "OnOff";
    public static final @NotNull String OPPOSITE = "opposite";
    public static final @NotNull String ORDER = "order";
    public static final @NotNull String ORDERING = "ordering";
    public static final @NotNull String OVERRIDE_REDIRECT = "override-redirect";
    public static final @NotNull String OWNER = "owner";
    public static final @NotNull String OWNER_EVENTS = "owner-events";
    public static final @NotNull String PARENT = "parent";
    public static final @NotNull String PATTERN = "pattern";
    public static final @NotNull String PATTERN_LENGTH = "pattern length";
    public static final @NotNull String PAYLOAD = "payload";
    public static final @NotNull String PICTFORMAT = "picture format";
    public static final @NotNull String PICTURE = "picture";
    public static final @NotNull String PIXEL = "pixel";
    public static final @NotNull String PIXELS = "pixels";

    public static final @NotNull String PIXMAP = "pixmap";
    public static final @NotNull String PLACE = "place";
    public static final @NotNull String PLANE = "plane";
    public static final @NotNull String PLANEMASK = "planemask";
    public static final @NotNull String PLANES = "planes";
    public static final @NotNull String POINTER_MODE = "pointer-mode";
    public static final @NotNull String POINTS = "points";
    public static final @NotNull String PROGRAMS = "programs";
    public static final @NotNull String PROPERTIES = "properties";
    public static final @NotNull String PROPERTY = "property";
    public static final @NotNull String PROPERTY_DATA = "-- data --";
    public static final @NotNull String PROTOCOL_MAJOR_VERSION = "protocol-major-version";
    public static final @NotNull String PROTOCOL_MINOR_VERSION = "protocol-minor-version";
    public static final @NotNull String QUERY = "query";
    public static final @NotNull String RANGE = "range";
    public static final @NotNull String RECTANGLES = "rectangles";
    public static final @NotNull String REAL_MODS = "real-mods";
    public static final @NotNull String RED = "red";
    public static final @NotNull String RED_MASK = "red-mask";
    public static final @NotNull String REGION = "region";
    public static final @NotNull String RELEASE_KEYS = "release keys";
    public static final @NotNull String RELEASE_NUMBER_LABEL = "release-number";
    public static final @NotNull String REPLY_LENGTH = "reply length";
    public static final @NotNull String REQUEST = "request";
    public static final @NotNull String REQUEST_HEADER = "....REQUEST ";
    public static final @NotNull String REQUESTOR = "requestor";

    public static final @NotNull String RESOURCE_ID_BASE_LABEL = "resource-id-base";
    public static final @NotNull String RESOURCE_ID_MASK_LABEL = "resource-id-mask";
    public static final @NotNull String REVERT_TO = "revert-to";
    public static final @NotNull String RIGHT = "right";
    public static final @NotNull String ROOT = "root";
    public static final @NotNull String ROOT_X = "root-x";
    public static final @NotNull String ROOT_Y = "root-y";
    public static final @NotNull String RXERROR = "rx error";
    public static final @NotNull String SAME_SCREEN = "same-screen";
    public static final @NotNull String SCREEN = "screen";
    public static final @NotNull String SCREENS = "screens";
    public static final @NotNull String SELECTION = "selection";
    public static final @NotNull String SEQUENCE_NUMBER = "sequence number";
    public static final @NotNull String SERVER_INDEX = "server index";
    public static final @NotNull String SERVER_MAJOR = "server-major";
    public static final @NotNull String SERVER_MINOR = "server-minor";
    public static final @NotNull String SIBLING = "sibling";
    public static final @NotNull String SIGNATURE = "signature";
    public static final @NotNull String SIZE = "size";
    public static final @NotNull String SOURCE = "source";
    public static final @NotNull String SOURCE_ID = "source-id";
    public static final @NotNull String SRC_DRAWABLE = "src-drawable";
    public static final @NotNull String STACK_MODE = "stack-mode";
    public static final @NotNull String STATE = "state";
    public static final @NotNull String STATUS = "status";
    public static final @NotNull String STRIDE = "stride";
    public static final @NotNull String STRINGS = "strings";
    public static final @NotNull String SUCCESS = "success";
    public static final @NotNull String SUPPORTED = "supported";
    public static final @NotNull String THRESHOLD = "threshold";
    public static final @NotNull String TIMEOUT = "timeout";
    public static final @NotNull String TIME = "time";
    public static final @NotNull String TOP = "top";
    public static final @NotNull String TYPE = "type";
    public static final @NotNull String UID = "uid";
    public static final @NotNull String VALUE = "value";
    public static final @NotNull String VALUE_LIST = "value-list";
    public static final @NotNull String VALUE_MASK = "value-mask";
    public static final @NotNull String VENDOR_LABEL = "vendor";
    public static final @NotNull String VIRTUAL_MODS = "virtual-mods";
    public static final @NotNull String VISUAL = "visual";
    public static final @NotNull String VISUALS = "visuals";
    public static final @NotNull String VISUAL_BLUE = "visual blue";
    public static final @NotNull String VISUAL_GREEN = "visual green";
    public static final @NotNull String VISUAL_RED = "visual red";
    public static final @NotNull String WANTED_MAJOR = "wanted-major";
    public static final @NotNull String WANTED_MINOR = "wanted-minor";
    public static final @NotNull String WIDTH = "width";
    public static final @NotNull String WINDOW = "window";

    // GL names.

    public static final @NotNull String ALIGNMENT = "alignment";
    public static final @NotNull String BUFFERS = "buffers";
    public static final @NotNull String BORDER = "border";
    public static final @NotNull String CLAMP = "clamp";
    public static final @NotNull String CONTAINER = "container";
    public static final @NotNull String COORD = "coord";
    public static final @NotNull String DIRECT = "direct";
    public static final @NotNull String END = "end";
    public static final @NotNull String EQUATION = "equation";
    public static final @NotNull String FACE = "face";
    public static final @NotNull String FACTOR = "factor";
    public static final @NotNull String FIRST = "first";
    public static final @NotNull String GLXDRAWABLE = "GLX DRW";
    public static final @NotNull String GLXPBUFFER = "GLX Pbuffer";
    public static final @NotNull String GLXPIXMAP = "GLX PIX";
    public static final @NotNull String GLXWINDOW = "GLXWindow";
    public static final @NotNull String HANDLE = "handle";
    public static final @NotNull String ID = "id";
    public static final @NotNull String IMAGE = "image";
    public static final @NotNull String IMAGE_DEPTH = "image_depth";
    public static final @NotNull String IMAGE_HEIGHT = "image_height";
    public static final @NotNull String IMAGE_SIZE = "imageSize";
    public static final @NotNull String INDEX = "index";
    public static final @NotNull String INTERNALFORMAT = "internalformat";
    public static final @NotNull String INTERNAL_FORMAT = "internal_format";
    public static final @NotNull String LENGTHS = "lengths";
    public static final @NotNull String LEVEL = "level";
    public static final @NotNull String LIGHT = "light";
    public static final @NotNull String LIST_BASE = "listBase";
    public static final @NotNull String LOCATION = "location";
    public static final @NotNull String LOG = "log";
    public static final @NotNull String MAPSIZE = "mapsize";
    public static final @NotNull String MATRIX = "matrix";
    public static final @NotNull String MAXLEN = "max len";
    public static final @NotNull String NAME = "name";
    public static final @NotNull String NORMALIZED = "normalized";
    public static final @NotNull String OBJECT = "object";
    public static final @NotNull String PARAM = "param";
    public static final @NotNull String PARAMS = "params";
    public static final @NotNull String PNAME = "pname";
    public static final @NotNull String PROGRAM = "program";
    public static final @NotNull String RESET = "reset";
    public static final @NotNull String ROW_LENGTH = "row_length";
    public static final @NotNull String SHADER = "shader";
    public static final @NotNull String SIZE4D = "size4d";
    public static final @NotNull String SKIP_IMAGES = "skip_images";
    public static final @NotNull String SKIP_PIXELS = "skip_pixels";
    public static final @NotNull String SKIP_ROWS = "skip_rows";
    public static final @NotNull String SKIP_VOLUMES = "skip_volumes";
    public static final @NotNull String SOURCE1 = "source1";
    public static final @NotNull String SOURCE2 = "source2";
    public static final @NotNull String START = "start";
    public static final @NotNull String SWAP_BYTES = "swapBytes";
    public static final @NotNull String SWING_MODIFIERS = "Swing modifiers";
    public static final @NotNull String TABLE = "table";
    public static final @NotNull String TARGET = "target";
    public static final @NotNull String TEXTURE = "texture";
    public static final @NotNull String TEXTURES = "textures";
    public static final @NotNull String UORDER = "uorder";
    public static final @NotNull String UPDATE = "update";
    public static final @NotNull String USAGE = "usage";
    public static final @NotNull String VALUATORS = "valuators";
    public static final @NotNull String VALUATORS_LEN = "valuators-len";
    public static final @NotNull String VALUES = "values";
    public static final @NotNull String VENDOR_CODE = "vendorCode";
    public static final @NotNull String VORDER = "vorder";
    public static final @NotNull String XOFFSET = "xoffset";
    public static final @NotNull String YOFFSET = "yoffset";
    public static final @NotNull String ZOFFSET = "zoffset";
    public static final @NotNull String OPCODE = "opcode";
    public static final @NotNull String STRING = "string";
    public static final @NotNull String TRANSFORM = "transform";
    public static final @NotNull String TRANSPOSE = "transpose";
    public static final @NotNull String TRIGGERED = "triggered";
    public static final @NotNull String LISTS = "lists";
    public static final @NotNull String KIND = "kind";
    public static final @NotNull String DESTINATIONKIND = "destination kind";
    public static final @NotNull String SOURCEKIND = "source kind";
    public static final @NotNull String OPERATION = "operation";
    public static final @NotNull String XID = "start ID";
    public static final @NotNull String IDS = "list of XIDs";

    /**
     * get the name of the class of the object in the parameter, without its package.
     *
     * @param obj object for which the class name is desired
     * @return the class name of type of the object
     */
    public static String className(@NotNull Object obj) {
        String classNameWithPackage = obj.getClass().getName();
        // lastIndexOf returns -1 for a class in the default package, which makes index 0 and
        // leaves the name whole. Nested classes keep their "Outer$Inner" form.
        int index = classNameWithPackage.lastIndexOf('.') + 1;
        if (index > 0) {
            classNameWithPackage = classNameWithPackage.substring(index);
        }
        return classNameWithPackage;
    }

    /**
     * get a good representation of a Point
     *
     * @param point Point to represent
     * @return the string representation
     */
    public static String toString(Point point) {
        return new StringBuilder()
                .append('(')
                .append(point.x)
                .append(',')
                .append(point.y)
                .append(')')
                .toString();
    }

    /**
     * Create a string representing the rectangle.
     *
     * @param rect rectangle to be represented
     * @return string representation
     */
    public static String toString(Rectangle rect) {
        return toString(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Create a string representing the rectangle.
     *
     * @param x leftmost coordinate of rectangle
     * @param y topmost coordinate of rectangle
     * @param width width of rectangle
     * @param height height of rectangle
     * @return String representation of the rectangle
     */
    public static String toString(int x, int y, int width, int height) {
        return new StringBuilder()
                .append("Rect (")
                .append(x)
                .append(',')
                .append(y)
                .append(")-[")
                .append(width)
                .append(',')
                .append(height)
                .append(']')
                .toString();
    }

    /**
     * get a string representation of the {@link java.awt.geom.AffineTransform}.
     *
     * @param transform AffineTransform to represent
     * @return a String representing the transform
     */
    public static String toString(@Nullable AffineTransform transform) {
        // A null transform is allowed and prints "(none)".
        if (transform == null) {
            return "(none)";
        }
        String desc;
        // Only a pure translation gets the compact form. The identity transform has TYPE_IDENTITY,
        // not TYPE_TRANSLATION, so it falls through to AffineTransform.toString.
        if (transform.getType() == AffineTransform.TYPE_TRANSLATION) {
            desc = "Translate " +
                    '(' + transform.getTranslateX() +
                    ',' + transform.getTranslateY() +
                    ')';
        } else {
            desc = transform.toString();
        }
        return desc;
    }
    // StringBuilder attractively renders a set of descriptions of data formatted in column for the protocol trace.
    // The descriptions and data are indented relative to the start of the description as described below.
    //
    // Indentation is described with increments. The indent property describes the location from the
    // left where the description column starts, the relativeIndent describes the offset from the indent. The
    // value part, which is built in the description method, appears immediately after descriptions.
    //
    //     description:  data
    // | indent |        |
    //          |relativeIndent|

    private final int indent;
    private int relativeIndent;
    private int longestDescription;


    @NotNull private final List<Property> properties;

    protected final @NotNull ProtocolDebugContext context;
    protected final boolean verbose;

    /**
     * This is only the starting size of the output buffer, which grows as needed.
     */
    private static final int CAPACITY = 1024;  //initial capacity of the output buffer.

    /**
     * create a protocol debug builder. Supply the context and
     * verbosity and indentation are extracted from the context.
     * @param context the debug context in which the properties are being entered.
     */
    public ProtocolDebugBuilder(@NotNull ProtocolDebugContext context) {
        // The base indentation is fixed for the builder's lifetime. Only relativeIndent changes
        // afterwards.
        indent = context.indent;
        longestDescription = 0;
        relativeIndent = 0;
        // Rows are kept and printed in insertion order.
        properties = new LinkedList<>();
        verbose = context.verbose;
        this.context = context;
    }

    /**
     * Report the verbosity setting for this trace.
     * @return true if the verbose setting is on.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * get context in which the properties are being entered
     * @return context of the properties.
     */
    @NotNull
    public ProtocolDebugContext getContext() {
        return context;
    }

    /**
     * dump the property into a standard formatted multiline string.
     * @return the formatted property.
     */
    @Override
    public String toString() {
        // Each call rebuilds the whole text from the stored rows. Rows are never consumed, so
        // calling toString twice yields the same output.
        StringBuilder result = new StringBuilder(CAPACITY);
        for (Property p : properties) {
            for (int i = 0; i < indent; ++i) {
                result.append(' ');
            }
            // Pads each row so that every description ends at the column longestDescription +
            // propRelativeIndent, which lines up the colons of all rows at the same nesting level.
            // Example: with "width" at relative indent 0 and "x" at relative indent 8,
            // longestDescription is max(5, 1 - 8) = 5. "width" gets 0 extra spaces and "x" gets 8
            // + 5 - 1 = 12, so the colon of "x" sits 8 columns right of the colon of "width". The
            // padding is computed here, when the text is dumped, so every row uses the final
            // longestDescription, including rows added before a longer description arrived.
            for (int i = 0; i < p.propRelativeIndent + longestDescription - p.description.length(); ++i) {
                result.append(' ');
            }
            p.dump(result);
        }
        return result.toString();
    }

    /**
     * Add an array property to the tree. This dumps the name with array count.
     *
     * @param description description of array to be entered
     * @param data array of the property. null data is valid
     */
    public void array(@NotNull String description, @Nullable Object data) {
        if (data == null) {
            description(description, " <array: no data>");
        } else {
            // Array.getLength and Array.get accept only real arrays, so an ArrayList is first
            // copied to Object[]. Any other collection type makes Array.getLength throw
            // IllegalArgumentException.
            if (data instanceof ArrayList) {
                data = ((ArrayList) data).toArray();
            }
            // A null argument is handled above and prints " <array: no data>" instead of a count.
            int dataLength = Array.getLength(data);
            description(description, "array[" + dataLength + "]");
            // In non-verbose mode only the "array[n]" row is emitted.
            if (verbose) {
                // The format is decided from element 0 alone. Every later element is cast to that
                // same boxed type, so an Object[] whose elements mix types fails with
                // ClassCastException. An empty array yields FormatOther, but the loop then never
                // runs.
                DataFormat format = getFormatOfArray(dataLength, data);
                for (int i = 0; i < dataLength; i++) {
                    switch (format) {
                        case Format8:
                            // The hex part is masked to the byte while the decimal part keeps the
                            // sign, and a zero byte prints "<null>" instead of a NUL character.
                            // Example: 0x41 prints "0x41 = 65 (A)".
                            final byte b = (Byte) Array.get(data, i);
                            final String desc =
                                    "0x" + Integer.toHexString(b & Mask.BYTE_MASK) +
                                    " = " + b +
                                    " (" + (b == 0 ? "<null>" : Character.toString((char)b)) + ")";
                            // Elements here are labelled from 0, matching the array index.
                            description(""+i,desc);
                            break;
                        case Format16:
                            final short aShort = (Short) Array.get(data, i);
                            hexShort("" + i, aShort);
                            break;
                        case Format16C:
                            final char c = (Character) Array.get(data, i);
                            hexShort("" + i, c);
                            break;
                        case Format32:
                            final int intValue = (Integer) Array.get(data, i);
                            hexInt("" + i, intValue);
                            break;
                        case Format32f:
                            float f = (Float) Array.get(data, i);
                            float32("" + i, f);
                            break;
                        case Format64f:
                            double d = (Double) Array.get(data, i);
                            float64("" + i, d);
                            break;
                        case FormatOther:
                            // Calls toString on each element, so a null element throws
                            // NullPointerException.
                            description("" + i, Array.get(data, i).toString());
                            break;
                    }
                }
            }
        }
    }

    /**
     * From the first element in the array, return the indication of the format of the array.
     *
     * @param dataLength length of data in the array
     * @param data data array in question
     * @return enum indicating the size of the data.
     */
    @NotNull
    private DataFormat getFormatOfArray(int dataLength, Object data) {
        DataFormat result = DataFormat.FormatOther;
        if (dataLength > 0) {
            Object sample = Array.get(data, 0);
            if (sample instanceof Byte) {
                result = DataFormat.Format8;
            } else if (sample instanceof Short) {
                result = DataFormat.Format16;
            } else if (sample instanceof Character) {
                result = DataFormat.Format16C;
            } else if (sample instanceof Integer) {
                result = DataFormat.Format32;
            } else if (sample instanceof Float) {
                result = DataFormat.Format32f;
            } else if (sample instanceof Double) {
                result = DataFormat.Format64f;
            }
        }
        return result;
    }

    /**
     * Add a property in the description for the protocolDebug tree. These are decorated as
     * hexadecimal numbers by the builder.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public void hexShort(@NotNull String description, int value) {
        // Width 6 means "0x" plus 4 digits. The mask keeps a negative short or a sign-extended
        // value from printing as 8 digits.
        hex(description, value & Mask.SHORT_MASK, 6);
    }

    /**
     * Add a property in the description for the protocolDebug tree. These are decorated as
     * hexadecimal numbers by the builder.
     *
     * @param description human readable description of the property
     * @param value value of the property
     * @param valueLength widths of the description (e.g. 6 might be used for a 16 bit number)
     */
    private void hex(@NotNull String description, int value, int valueLength) {
        description(description, hexPrefixedValue(value, valueLength));
    }

    /**
     * Add a property in the description for the protocolDebug tree.
     *
     * @param description human readable description of the property
     * @param value StringBuilder holding the value of the description
     */
    protected void description(@NotNull String description, @NotNull StringBuilder value) {
        // The builder is turned into a String at this point, so later changes to the passed
        // StringBuilder do not reach the trace.
        properties.add(new Descriptor(description, value.toString()));
    }

    /**
     * hex value prefixed with 0x and padded with leading zeros. If the value needs more digits
     * than the field length, the string is expanded to contain it.
     *
     * @param value integer value of the string
     * @param valueLength width of the string including the prefix
     * @return StringBuilder holding the prefixed hex value
     */
    @NotNull
    public static StringBuilder hexPrefixedValue(int value, int valueLength) {
        StringBuilder sb = new StringBuilder(valueLength);
        sb.append("0x");
        // valueLength counts the "0x" prefix, so hexPrefixedValue(0x1f, 6) is "0x001f".
        sb.append(hexValue(value, valueLength - 2));
        return sb;
    }

    /**
     * Create a stringbuilder for the base 16 representation of the given value.
     *
     * @param value integer to be represented
     * @param valueLength length that will be used to render the hex value.
     * @return StringBuilder to which the hex value of the integer will be added..
     */
    @NotNull
    public static StringBuilder hexValue(int value, int valueLength) {
        StringBuilder sb = new StringBuilder(valueLength);
        sb.append(Integer.toHexString(value));
        // Pads with leading zeros only and never truncates. A negative int gives all 8 hex digits,
        // so hexValue(-1, 2) is "ffffffff", while hexValue(0x1f, 4) is "001f".
        while (sb.length() < valueLength) {
            sb.insert(0, '0');
        }
        return sb;
    }

    /**
     * Add a property in the description for the protocolDebug tree. These are decorated as
     * hexadecimal numbers by the builder.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public void hexInt(@NotNull String description, int value) {
        // Width 10 means "0x" plus the 8 digits of a full 32-bit value.
        hex(description, value, 10);
    }

    /**
     * Add a property in the description for the protocolDebug tree.  These are decorated as
     * hexadecimal numbers by the builder.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public void hexLong(@NotNull String description, long value) {
        // The long is split into two 32-bit halves. The unsigned shift stops the high half from
        // being sign-extended. Example: 0x100000002L prints "0x00000001 0x00000002".
        description(description,
                hexPrefixedValue((int) (value >>> 32), 10) + " " + hexPrefixedValue((int) (value & 0xFFFFFFFFL), 10));
    }

    /**
     * Add a property in the description for the protocolDebug tree. These are not decorated.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public final void float32(@NotNull String description, float value) {
        description(description, "" + value);
    }

    /**
     * Add a property in the description for the protocolDebug tree.  These are not decorated.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public void float64(@NotNull String description, double value) {
        description(description, "" + value);
    }

    /**
     * Add a property in the description for the protocolDebug tree.
     * @param description human readable description of the property
     * @param value value of the property
     */
    public void string(@NotNull String description, String value) {
        // String concatenation renders a null value as "null" instead of throwing.
        description(description, "" + value);
    }

    /**
     * Add a property in the description for the protocolDebug tree.
     *
     * @param description human readable description of the property
     * @param value value of the property
     */
    public final void description(@NotNull String description, String value) {
        properties.add(new Descriptor(description, value));
    }

    /**
     * return a string describing the Atom. If the atom is given,
     * then the description is built by joining the atom key and its value.
     * @param atom Atom or or possibly null if simply the ID is given
     * @param atomID ID of the atom
     * @return description of the relationship between the atom and its ID
     */
    public String atomDescription(@Nullable Atom atom, int atomID) {
        // A null atom with ID 0 reads "0 (null)". A null atom with any other ID is reported as
        // unknown. A known atom shows its key followed by its value.
        return atom == null ? atomID == 0 ? "0 (null)"
                                          : atomID + " (unknown atom)"
                            : atom.getKey() + " (" + atom.getValue() + ')';
    }

    /**
     * Add a property in the description for the protocolDebug tree describing an
     * {@link Atom} and its ID.
     * @param description describes the atom
     * @param atom Atom or possibly null if missing
     * @param atomID ID to be described in the case of the atom is null.
     */
    public void atom(@NotNull String description, @Nullable Atom atom, int atomID) {
        description(description, atomDescription(atom, atomID));
    }

    /**
     * add a description for the id and name of an atom
     * @param description description of the place of the atom
     * @param atom atom to be described
     */
    public void atom(@NotNull String description, @Nullable Atom atom) {
        // When the atom is present its own key is used, and the ID argument has no effect on the
        // text. A null atom renders "0 (null)".
        atom(description, atom, atom==null ? 0 : atom.getKey());
     }

    /**
     * add a description for the char.
     *
     * @param s description of the place of the charinfo
     * @param charInfo object describing the char structure
     */
    public void charInfo(@NotNull String s, @NotNull XCharInfo charInfo) {
        // Writes a header row with an empty value, then the fields one level deeper. The indent is
        // undone at the end, so the caller's level is unchanged.
        description(s, "");
        indent(STD_INDENT);
        decimal("left-side-bearing", charInfo.getLeftSideBearing());
        decimal("right-side-bearing", charInfo.getRightSideBearing());
        decimal("character-width", charInfo.getCharacterWidth());
        decimal("ascent", charInfo.getAscent());
        decimal("descent", charInfo.getDescent());
        hexShort("attributes", charInfo.getAttributes());
        indent(-STD_INDENT);
    }

    /**
     * Add a property in the description for the protocolDebug tree. The descriptor is shown as
     * a decimal representation of a number. This presents the number as-is.
     * @param description human readable description of the property
     * @param value value of the property
     */
    public final void decimal(@NotNull String description, int value) {
        description(description, "" + value);
    }

    /**
     * Add a property in the description for the protocolDebug tree.
     * @param description human readable description of the property
     * @param value value of the property
     */
    public final void decimal(@NotNull String description, long value) {
        description(description, "" + Long.toString(value));
    }
    /**
     * set the indentation of subsequent properties.
     * This is an incremental value relative to the (absolute) indentation offset when this trace builder was
     * constructed.
     * @param indentBias incremental change in indentation relative to the previous indentation (not to the absolute indentation setting provided by the original constructor.)
     */
    public void indent(int indentBias) {
        relativeIndent += indentBias;
        // Every indent(+n) must be matched by an indent(-n). Dropping below the constructor's
        // indentation is rejected with a RuntimeException, and relativeIndent already holds the
        // negative value when the exception is thrown.
        if (relativeIndent < 0) {
            throw new RuntimeException("Trace:relative indentation < 0");
        }
    }

    /**
     * Add a property in the description for the protocolDebug tree describing a mask describing combinations
     * of enumeration objects. This attempts to render the entries with actual names and produces that as a list
     * of enumeration object names seperated by commas.
     * @param description human readable description of the property
     * @param maskValue a bitmask of values to be resolved into non-contigous integers.
     * @param clazz class of the enumeration
     * @param <E> type of the enumeration
     */
    public <E extends Enum<E>> void enumSet(@NotNull String description, int maskValue, @NotNull Class<E> clazz) {
        String edesc;
        try {
            Set<E> enumset = Enumerations.toEnumSet(clazz, maskValue);
            edesc = Integer.toHexString(maskValue) + ' ' + enumset.toString();
        } catch (IndexOutOfBoundsException e) {
            edesc = Integer.toHexString(maskValue) + " [CONTAINS ILLEGAL VALUES]";
        }

        description(description, edesc);
    }

    /**
     * Add a property in the description for the protocolDebug tree describing a mask describing combinations
     * of enumeration objects. This attempts to render the entries with actual names and produces that as a list
     * of enumeration object names seperated by commas.
     * @param description human readable description of the property
     * @param bitSet a bitmask of values to be resolved into non-contigous integers.
     * @param clazz class of the enumeration
     * @param <E> type of the enumeration
     */
    public <E extends Enum<E>> void enumSet(@NotNull String description, @NotNull BitSet bitSet, @NotNull Class<E> clazz) {
        // Unlike the int overload, this overload catches nothing, so any conversion exception
        // reaches the caller.
        Set<E> enumSet = Enumerations.toEnumSet(clazz, bitSet);
        description(description, enumSet.toString());
    }

    /**
     * Add a property description for a single enumeration constant.
     * @param description human readable description of the property
     * @param e enumeration constant to be resolved by name
     */
    public void enumeration(@NotNull String description, @NotNull Enum e) {
        // Shows the declaration ordinal, not any protocol value the constant may carry.
        String edesc = e.ordinal() + " (" + e.toString() + ')';
        description(description, edesc);
    }

    /**
     * Add a property in the description for the protocolDebug tree with an enumeration.
     * @param description human readable description of the property
     * @param value an integer to be resolved into a enum constant from the class.
     * @param type class of the enumeration
     * @param <E> type of the enumeration
     */
    public final <E extends Enum<E>> void enumeration(@NotNull String description, int value, @NotNull Class<E> type) {
        // The value is treated as an index into declaration order. Negative or too-large values
        // are shown as "(invalid value)" instead of throwing.
        if (value >= 0 && value < type.getEnumConstants().length) {
            E result = type.getEnumConstants()[value];
            description(description, value + " (" + result.name() + ')');
        } else {
            description(description, value + " (invalid value)");
        }
    }

    /**
     * Add a property to the protocolDebug tree for a hexadecimal byte (8 bits)
     * @param description human readable description of the property
     * @param value value to be added to the tree
     */
    public void hexByte(@NotNull String description, int value) {
        // Width 4 means "0x" plus 2 digits. The value is not masked, so a negative int prints all
        // 8 digits.
        hex(description, value, 4);
    }

    /**
     * Add a property in the trace to an object supporting iteration. The object can also be an
     * array. Here the singular name of the elements is the description without its last character.
     *
     * @param description name of the loop in the printed form of the trace
     * @param iterable object to be iterated over
     * @param elementDebug an IArrayElementDebug interface for debugging
     */
    public void iteration(@NotNull String description, @NotNull Object iterable, @Nullable IArrayElementDebug elementDebug ) {
        // The singular name is the description minus its last character, e.g. "points" becomes
        // "point". An empty description throws StringIndexOutOfBoundsException.
        iteration(description, description.substring(0, description.length() - 1), iterable, elementDebug);
    }

    /**
     * Add a property in the description for the protocolDebug tree.
     *
     * @param description name of the loop in the printed form of the trace
     * @param singular singular form of the object name
     * @param iterable object to be iterated over
     * @param elementDebug an IArrayElementDebug interface for debugging
     */
    public void iteration(@NotNull String description, String singular, @NotNull Object iterable, @Nullable IArrayElementDebug elementDebug) {
        // Only arrays and java.util.List are accepted. Anything else throws at trace time rather
        // than being silently skipped.
        if (iterable.getClass().isArray()) {
            arrayIteration(description, singular, iterable, elementDebug);
        } else if (iterable instanceof List) {
            listIteration(description, singular, (List) iterable, elementDebug);
        } else {
            throw new RuntimeException("unexpected iterable type in trace:" + iterable.getClass().getName());
        }
    }
    
    private void arrayIteration(@NotNull String description, String singular, Object iterable, @Nullable IArrayElementDebug elementDebug) {
        int length = Array.getLength(iterable);
        iteration(description, length);
        // In non-verbose mode only the "(count)" row is emitted.
        if (verbose) {
            indent(STD_INDENT);
            for (int i = 0; i < length; ++i) {
                // With no elementDebug, default labels count from 0, while an elementDebug
                // receives a 1-based index. Each element's toString is called directly, so a null
                // element throws.
                if (elementDebug == null) {
                    description(singular + ' ' + i, Array.get(iterable, i).toString());
                } else {
                    elementDebug.debugElement(i+1,Array.get(iterable, i));
                }
            }
            // The closing label is written only for a non-empty array, and before the indentation
            // is restored, so it is aligned with the elements.
            if (length > 0) {
                label("--- end " + description + " ---");
            }
            indent(-STD_INDENT);
        }
    }

    private void iteration(@NotNull String description, int value) {
        description(description, "(" + value + ')');
    }

    /**
     * Add a label (a bit of text which acts as a key for a region of the trace) to the trace.
     * @param label text to be added to the trace.
     */
    public void label(@NotNull String label) {
        properties.add(new Label(label));
    }

    private void listIteration(@NotNull String description, String singular, @NotNull List iterable, @Nullable IArrayElementDebug elementDebug) {
        ListIterator li = iterable.listIterator();
        iteration(description, iterable.size());
        if (verbose) {
            indent(STD_INDENT);
            int index = 1;
            while (li.hasNext()) {
                Object o = li.next();
                if (elementDebug == null) {
                    description(singular+ ' ' + index, o.toString());
                } else {
                    elementDebug.debugElement(index,o);
                }
                ++index;
            }
            indent(-STD_INDENT);
            // Unlike arrayIteration, the closing label is written even for an empty list, and
            // after the indentation is restored, so it aligns with the header row. Elements here
            // are numbered from 1.
            label("--- end " + description + " ---");
        }
    }

    /**
     * Add a boolean property to the trace.
     * @param description  a text explaining the setting of the boolean.
     * @param flag state of the boolean
     */
    public void tboolean(@NotNull String description, boolean flag) {
        description(description, Boolean.toString(flag));

    }

    /**
     * Add a description of a integer field contain one or more Swing modifiers.
     *
     * @param modifiers Swing extended modifier mask to be described
     */
   public void swingModifiers(int modifiers) {
        StringBuilder sb = new StringBuilder();
        // The full 32-bit mask is always shown in hex ahead of the decoded names.
        sb.append(hexPrefixedValue(modifiers, 10));
        sb.append(" [");
        if (modifiers == 0) {
            sb.append("None ");
        }
        // The comparison is against an exact value. If any other bit is set alongside it, this
        // label is not added.
        if (modifiers == 0xBAAD0000) {
            sb.append("IGNORE_SWING_MODIFIERS ");
        }

        // The text comes from AWT, so its wording follows the AWT toolkit and locale. It is empty
        // when no known modifier bit is set.
        final String desc = InputEvent.getModifiersExText(modifiers);
        // "None " and "IGNORE_SWING_MODIFIERS " each leave a trailing space. When AWT also
        // supplies modifier text, that space becomes a '+' joiner. Any space still at the end is
        // trimmed below, so 0 renders "0x00000000 [None]".
        if (desc.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
            sb.append('+');
        }
        sb.append(desc);
        // The buffer always holds at least the hex value, so reading the last character cannot
        // fail.
        if (sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 1);
        }
        sb.append(']');
        description(SWING_MODIFIERS, sb);
    }

    /**
     * Add or update the value for the xkeycode.
     *
     * @param keycode keycode to be resolved to a keysym name
     * @param xModifiers Xprotocol modifiers used in the query
     * @param reply reply packet with the keysymmapping to be used
     */
    public void xKeycode(int keycode, int xModifiers, @Nullable RawGetKeyboardMappingReply reply) {
        xKeycode(keycode, "keycode", xModifiers, reply);
    }

    /**
     * Add or update the value for the xkeycode.
     *
     * @param keycode keycode to be resolved to a keysym name
     * @param label label to be used to describe the keysym
     * @param xModifiers Xprotocol modifiers used in the query
     * @param reply reply packet with the keysymmapping to be used
     */
    public void xKeycode(int keycode, String label, int xModifiers, @Nullable RawGetKeyboardMappingReply reply) {
        //convert from X protocol modifiers to swing modifiers.
        int modifiers = 0;
        if ((xModifiers & ModifierKeyOrButton.Shift.getMask()) != 0) {
            modifiers |= InputEvent.SHIFT_DOWN_MASK;
        }
        if ((xModifiers & ModifierKeyOrButton.Mod2.getMask()) != 0) {
            modifiers |= InputEvent.ALT_GRAPH_DOWN_MASK;
        }
        swingKeycode(keycode, label, modifiers, reply);
    }

    /**
     * Add or update the description for the keycode of the specified modifiers. The keysym selected by the
     * modifiers is added first, followed by the list of all keysyms mapped to the keycode.
     *
     * @param keycode keycode (with 8 pre-added) to be described
     * @param swingModifiers swing modifiers used in the query
     * @param reply reply packet with the keysymmapping to be used
     */
    public void swingKeycode(int keycode, int swingModifiers, @Nullable RawGetKeyboardMappingReply reply) {
        swingKeycode(keycode, "keycode", swingModifiers, reply);
    }

    /**
     * Add or update the description for the keycode of the specified modifiers. The keysym selected by the
     * modifiers is added first, followed by the list of all keysyms mapped to the keycode.
     *
     * @param keycode keycode (with 8 pre-added) to be described
     * @param label the label to prefix the keycode's description.
     * @param swingModifiers swing modifiers used in the query
     * @param reply reply packet with the keysymmapping to be used
     */
    public void swingKeycode(int keycode, String label, int swingModifiers, @Nullable RawGetKeyboardMappingReply reply) {
        StringBuilder sb = new StringBuilder();
        sb.append(keycode);
        // The keysym table starts at keycode 8, which is why the raw number is appended first and
        // the table index is shifted. Keycodes below 8, or a null reply, print only the number.
        keycode -= 8;
        if (reply != null && keycode >= 0) {
            int width = reply.mapWidth;
            // The column within a keycode's row is 0 for plain, +1 for Shift and +2 for AltGraph.
            // AltGraph counts only when the row has at least 4 columns, so Shift+AltGraph selects
            // column 3. Example: keycode 38, width 4, Shift gives index (38 - 8) * 4 + 1 = 121.
            int modifierOffset = 0;
            if ((swingModifiers & InputEvent.SHIFT_DOWN_MASK) != 0) {
                modifierOffset++;
            }
            // AltGraph is honoured only when the mapping has at least four keysyms per keycode.
            if (width >= 4 && (swingModifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0) {
                modifierOffset += 2;
            }
            // An index past the end of the keysym array is skipped rather than thrown. In that
            // case the selected keysym is simply left out of the text.
            if (keycode * width + modifierOffset < reply.keycodes.length) {
                sb.append(' ');
                sb.append(keySymName(reply.keycodes[keycode * width + modifierOffset]));
            }
            sb.append(" [");
            for (int i = 0; i < width; i++) {
                // Entries beyond the array are omitted, but the ", " separators are still written,
                // so the bracketed list always has width - 1 separators. A width of 0 yields "[]".
                if (keycode * width + i < reply.keycodes.length) {
                    sb.append(keySymName(reply.keycodes[keycode * width + i]));
                }
                if (i < width - 1) sb.append(", ");
            }
            sb.append(']');
        }
        description(label, sb);
    }

    /**
     * get the key symbolic name and hex value.
     * @param keysym code of keysym to be rendered
     * @return string representing the hex and the symbolic name for the keysym
     */

    public String keySymValue(int keysym) {
       // Combines the 10-character hex code with the symbolic name, e.g. "0x0000ff0d" followed by
       // the name.
       return hexPrefixedValue(keysym, 10).toString() + ' ' + keySymName(keysym);
    }
    /**
     * gets the keysym name
     * @param keysym code of keysym to be rendered
     * @return symbolic name for the keysym
     */

    public String keySymName(int keysym) {
        final XKeySym xKeySym = XKeySym.get(keysym);
        return xKeySym.toString();
    }
    /**
     * a node of the protocolDebug tree. Properties hold information for conversion into
     * a multiline string
     */
    private abstract class Property {
        @NotNull protected final String description;
        protected final String value;
        protected final int propRelativeIndent;

        Property(@NotNull String description, String value) {
            this.description = description;
            this.value = value;
            // The indentation is captured when the property is created, so indent() must be called
            // before adding the nested properties it should affect. Calling it afterwards changes
            // only later rows.
            propRelativeIndent = relativeIndent;
            // Widens the shared alignment column of the enclosing builder. The width is measured
            // net of the relative indent, so a long description that is deeply nested widens the
            // column less than the same text at level 0. Labels count here too, even though they
            // print no colon.
            if (longestDescription < description.length() - propRelativeIndent) {
                longestDescription = description.length() - propRelativeIndent;
            }
        }

        /**
         * get the property appended to the stringbuilder provided
         *
         * @param result StringBuilder for the property data to be added to
         */
        abstract void dump(StringBuilder result);
    }

    private class Descriptor extends Property {
        Descriptor(@NotNull String description, String value) {
            super(description, value);
        }

        @Override
        void dump(@NotNull StringBuilder result) {
            // Produces "description: value" followed by the platform line separator. The padding
            // before it is added in toString.
            result.append(description);
            result.append(':');
            result.append(' ');
            result.append(value);
            result.append(Platform.LINE_SEPARATOR);
        }
    }

    private class Label extends Property {
        Label(@NotNull String description) {
            super(description, "");
        }

        @Override
        void dump(@NotNull StringBuilder result) {
            // A label has no colon or value, so its text ends on the same column where descriptor
            // colons begin.
            result.append(description);
            result.append(Platform.LINE_SEPARATOR);
        }
    }
}
