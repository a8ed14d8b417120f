/*
 * Holds the state that the server's modules share, created once per server: the constructor builds
 * the managers, the keymap and the keyboard handler chain, while the input devices come later
 * through resetInputDevices. The call order matters: getInputInfo, registerSystemCounters and
 * anything else that reads inputInfo need resetInputDevices to have run first, because until then
 * inputInfo is null. Serialization writes every non-transient field and then the keyboard
 * handler's backspace setting and logging flag; deserialization rebuilds the handler from those
 * two values and schedules a task to reattach the keyboard device. equals and hashCode leave out
 * the server, the serial number source, the handler chain, the IME collector and the input method
 * handler.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandler;
import com.meldavex.rx.xserver.ddx.javami.LEDStateLockingKeyEventAdapter;
import com.meldavex.rx.xserver.ddx.javami.LocalImeDataCollector;
import com.meldavex.rx.xserver.ddx.javami.RawKeyboardEventHandler;
import com.meldavex.rx.xserver.ddx.javami.SyntheticPressKeyEventAdapter;
import com.meldavex.rx.xserver.ddx.javami.UndefinedKeyAdapter;
import com.meldavex.rx.xserver.ddx.javami.Win32KeyEventAdapter;
import com.meldavex.rx.xserver.ddx.javami.Win32SpecialKeyAdapter;
import com.meldavex.rx.xserver.ddx.mi.arc.ArcCacheManager;
import com.meldavex.rx.xserver.dix.client.ServerClientManager;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.PointerDeviceMWMode;
import com.meldavex.rx.xserver.dix.device.PointerDeviceSWMode;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;
import com.meldavex.rx.xserver.dix.device.keymaps.Keymap;
import com.meldavex.rx.xserver.dix.device.keymaps.KeymapCompiler;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.selection.SelectionManager;
import com.meldavex.rx.xserver.dix.structures.ServerTimeStamp;
import com.meldavex.rx.xserver.dix.structures.SharedGlyphManager;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.serialnumber.GlobalSerialNumber;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.rxaim.InputMethodRequestHandler;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.managers.DeserializationPriority;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.xdmcp.XDMCPManager;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the X Server's global state that is shared among different modules.
 */
public class Globals implements Serializable {
    /**
     * Events treated as critical.
     */
    @NotNull
    private static final Set<EventCode> criticalEvents = Collections.unmodifiableSet(EnumSet.of(EventCode.KeyPress, EventCode.ButtonRelease));

    /**
     * The server this state belongs to.
     */
    @OmitFromEqualsAndHashCode @NotNull private final XServer server;

    /**
     * An encapsulation for all child functionality to manage the arcs.
     */
    @NotNull
    private final ArcCacheManager arcCacheManager;

    /**
     * The server's notion of the current time.
     */
    @NotNull
    private final ServerTimeStamp currentTime;

    /**
     * Server default font.
     */
    private Font defaultFont;

    /**
     * Root cursor.
     */
    private CursorResource rootCursor;

    /**
     * true if the root window is drawn pure black instead of with the weave pattern.
     */
    private final boolean blackRoot;

    /**
     * Information about all the devices. This is null until initialized via resetInputDevices.
     */
    @Nullable
    private InputInfo inputInfo;

    /**
     * Manages glyph data that is shared between different glyphs.
     */
    @NotNull
    private final SharedGlyphManager sharedGlyphManager;

    /**
     * Interface to color resources.
     */
    @NotNull
    private final OsColor osColor;

    /**
     * Source of globally incremented serial numbers.
     */
    @OmitFromEqualsAndHashCode @NotNull private final GlobalSerialNumber globalSerialNumber;

    /**
     * A table of predefined atoms and other interned strings generically referred to as atoms.
     */
    @NotNull private final IAtomFactory atomFactory;

    /**
     * Mapping of font ID to Font.
     */
    @NotNull
    private final Map<Integer, Font> fonts;

    /**
     * Interface to screen resources.
     */
    @NotNull
    private final ScreenManager screenManager;

    /**
     * Title of the root window, taken from the server settings name.
     */
    private final String rootWindowTitle;

    /**
     * Manager for the clients that have made connections to our server.
     */
    @NotNull
    private final ServerClientManager serverClientManager;

    /**
     * Manager for selections.
     */
    @NotNull
    private final SelectionManager selectionManager;

    /**
     * Xdmcp Manager.
     */
    @NotNull
    private final XDMCPManager xdmcpManager;

    /**
     * Handles most of the resource management for this X server.
     */
    @NotNull
    private final ResourceTypeManager resourceTypeManager;

    /**
     * Chain of keyboard event handlers. Not serialized; rebuilt on deserialization.
     */
    @OmitFromEqualsAndHashCode @NotNull private transient IRawKeyboardEventHandler keyboardEventHandler;

    /**
     * Handle IME data.
     */
    @OmitFromEqualsAndHashCode private final LocalImeDataCollector localImeDataCollector;

    /**
     * Handles input method requests.
     */
    @OmitFromEqualsAndHashCode private final InputMethodRequestHandler inputMethodRequestHandler;

    /**
     * A keymap that contains the mappings from keycode -> keysym and keycode -> native java
     * key.
     */
    @NotNull
    private final Keymap keymap;

    //
    // The keyboard event handler is transient, so its backspace behaviour and logging flag are written
    // separately to be able to rebuild it.
    //
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        // Writes every non-transient field first, then appends the handler's two settings in a
        // fixed order that readObject must read back in the same order, object first and then
        // boolean.
        stream.defaultWriteObject();

        stream.writeObject(keyboardEventHandler.getBackspaceSends());
        stream.writeBoolean(keyboardEventHandler.isLogging());
    }

    //
    // Recreates the keyboard event handler chain from the stored backspace behaviour and logging flag.
    //
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();

        // Reads mirror the writes in writeObject; swapping these two would misread the stream.
        final BackspaceSendsType backspaceSends = (BackspaceSendsType) stream.readObject();
        final boolean logging = stream.readBoolean();

        // defaultReadObject has already restored keymap and localImeDataCollector, which
        // createKeyboardEventHandler needs, so this call must come after it.
        keyboardEventHandler = createKeyboardEventHandler(backspaceSends, logging);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs only when the deserialization task runs, not now; if inputInfo was still
                // null when the object was written, because resetInputDevices never ran, no
                // keyboard device is attached.
                if (inputInfo != null) {
                    keyboardEventHandler.setKeyboardDevice(inputInfo.getKeyboard());
                }
            }
        };

        // The keyboard device is attached once deserialization has completed
        DeserializationTaskManager.addTask(
                runnable,
                DeserializationPriority.LOW_DEPENDENCY
        );
    }

    /**
     * Builds every manager from the server's settings, the given color scheme and the given
     * keyboard map, but creates no input devices.
     */
    public Globals(
            @NotNull final XServer pServer,
            ColorSchemeElement colorScheme,
            final KeyboardMapElement keyboardMap
    ) {
        server = pServer;
        // Fixed at construction, so changing the root weave property afterwards does not affect
        // this instance.
        blackRoot = !showRootWeave();
        rootWindowTitle = server.getSettings().getName();
        serverClientManager = new ServerClientManager();
        osColor = new OsColor(colorScheme);
        arcCacheManager = new ArcCacheManager();
        currentTime = new ServerTimeStamp(server);
        selectionManager = new SelectionManager();
        resourceTypeManager = new ResourceTypeManager();
        globalSerialNumber = new GlobalSerialNumber();
        sharedGlyphManager = new SharedGlyphManager();
        atomFactory = XServerAtomFactory.create();
        fonts = new HashMap<Integer, Font>();
        xdmcpManager = new XDMCPManager(server);
        localImeDataCollector = new LocalImeDataCollector(server);
        inputMethodRequestHandler = new InputMethodRequestHandler(server);
        // The keymap must be compiled before the handler chain is built below, because
        // createKeyboardEventHandler reads the keymap field.
        keymap = KeymapCompiler.create(keyboardMap).compileKeymap();

        // Until resetInputDevices runs, getInputInfo fails its assertion or, with assertions
        // disabled, returns null.
        inputInfo = null; // This is created later by resetInputDevices

        // Receives the server, so it must be created after the other fields the server may read
        // from here; it is placed after them.
        screenManager = new ScreenManager(server.getScreenInfo(), server);

        keyboardEventHandler = createKeyboardEventHandler(
                server.getSettings().getBackspaceSends(),
                server.getSettings().isLogKeyboardActivity()
        );
    }

    /**
     * Builds the raw handler, wraps it in the special-case adapters, and only then applies the
     * settings, so the setters are called on the outermost adapter that callers receive.
     */
    private IRawKeyboardEventHandler createKeyboardEventHandler(final BackspaceSendsType backspaceSendsType, final boolean logging){
        IRawKeyboardEventHandler keyboardEventHandler = new RawKeyboardEventHandler(keymap, localImeDataCollector);

        keyboardEventHandler = wrapRawHandlerWithSpecialCases(keyboardEventHandler, keymap);

        keyboardEventHandler.setBackspaceSends(backspaceSendsType);
        keyboardEventHandler.setLogging(logging);

        return keyboardEventHandler;
    }

    /**
     * Wraps the raw handler in the adapters that take care of special key cases.
     */
    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    public static IRawKeyboardEventHandler wrapRawHandlerWithSpecialCases(@NotNull final IRawKeyboardEventHandler rawHandler, @NotNull final IKeymap keymap) {
        // Each assignment wraps the previous result, so RawKeyboardEventHandler ends up innermost
        // and the UndefinedKeyAdapter added last is the object returned.
        IRawKeyboardEventHandler result = rawHandler;

        // One lock adapter per lock key pairs the X keysym with the virtual key, using the same
        // keymap as the raw handler.
        result = new LEDStateLockingKeyEventAdapter(
                XKeySym.XK_Num_Lock,
                VirtualKey.VK_NUM_LOCK,
                keymap,
                result
        );

        result = new LEDStateLockingKeyEventAdapter(
                XKeySym.XK_Scroll_Lock,
                VirtualKey.VK_SCROLL_LOCK,
                keymap,
                result
        );

        result = new LEDStateLockingKeyEventAdapter(
                XKeySym.XK_Kana_Lock,
                VirtualKey.VK_KANA_LOCK,
                keymap,
                result
        );

        result = new SyntheticPressKeyEventAdapter(result);

        result = new Win32KeyEventAdapter(result);

        // Shift, Alt and the Windows key each get their own adapter instance, wrapped one after
        // another in that order.
        result = new Win32SpecialKeyAdapter(result, KeyEvent.VK_SHIFT);

        result = new Win32SpecialKeyAdapter(result, KeyEvent.VK_ALT);

        result = new Win32SpecialKeyAdapter(result, KeyEvent.VK_WINDOWS);

        result = new UndefinedKeyAdapter(result);

        return result;
    }

    @NotNull
    public ArcCacheManager getArcCacheManager() {
        return arcCacheManager;
    }

    @NotNull
    public ServerClientManager getClientManager() {
        return serverClientManager;
    }

    /**
     * A static set shared by all instances; it is unmodifiable, so callers that try to change it
     * get an UnsupportedOperationException.
     */
    public Set<EventCode> getCriticalEvents() {
        return criticalEvents;
    }

    @NotNull
    public TimeStamp getCurrentTime() {
        return currentTime;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(final Font font){
        this.defaultFont = font;
    }

    /**
     * Gets information about the current server state for all the devices.
     */
    public InputInfo getInputInfo() {
        // The assertion is checked only when assertions are enabled; otherwise this returns null
        // before resetInputDevices has run.
        assert inputInfo != null;

        return inputInfo;
    }

    /**
     * On the first call only initInput runs; on later calls the current devices are torn down
     * first and then a new InputInfo is built from the given builder.
     */
    public void resetInputDevices(InputInfoBuilder inputInfoBuilder) {
        if (inputInfo != null) {
            // Must run before inputInfo is set to null, because unregisterIdleTimeCounter reads it
            // through getInputInfo.
            unregisterIdleTimeCounter();
            
            inputInfo.closeDownDevices();

            inputInfo = null;

            // Clears the handler's reference to the closed keyboard; initDefaultDevices attaches
            // the new one during initInput.
            keyboardEventHandler.setKeyboardDevice(null);
        }
        initInput(inputInfoBuilder);
    }

    /**
     * Handler used for collecting keyboard events and pushing them through the server event mechanism.
     */
    @NotNull
    public IRawKeyboardEventHandler getKeyboardEventHandler() {
        return keyboardEventHandler;
    }

    @NotNull
    public OsColor getOsColor() {
        return osColor;
    }

    @NotNull
    public ResourceTypeManager getResourceTypeManager() {
        return resourceTypeManager;
    }

    public CursorResource getRootCursor() {
        return rootCursor;
    }

    public void setRootCursor(final CursorResource rootCursor) {
        this.rootCursor = rootCursor;
    }

    public String getRootWindowTitle() {
        return rootWindowTitle;
    }

    @NotNull
    public ScreenManager getScreenManager() {
        return screenManager;
    }

    @NotNull
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @NotNull
    public SharedGlyphManager getSharedGlyphManager() {
        return sharedGlyphManager;
    }

    public boolean isBlackRoot() {
        return blackRoot;
    }

    // The weave is shown unless the rx.root.weave property is set to something other than true
    public static boolean showRootWeave() {
        // The weave is shown when the property is unset, or when it equals "true" in any letter
        // case, which is what Boolean.getBoolean tests; for example, an unset property gives true,
        // and "false" or "yes" give false.
        return System.getProperty("rx.root.weave") == null ||
                Boolean.getBoolean("rx.root.weave");
    }

    @NotNull
    public IAtomFactory getAtomFactory(){
        return atomFactory;
    }

    @NotNull
    public Map<Integer, Font> getFonts() {
        return fonts;
    }

    @NotNull
    public XDMCPManager getXdmcpManager() {
        return xdmcpManager;
    }

    @NotNull
    public LocalImeDataCollector getLocalImeDataCollector() {
        return localImeDataCollector;
    }

    @NotNull
    public InputMethodRequestHandler getInputMethodRequestHandler() {
        return inputMethodRequestHandler;
    }

    @NotNull
    public Keymap getKeymap() {
        return keymap;
    }

    /*
     * A group of procedures to register system counters
     */
    public void registerSystemCounters(){
        // Timestamp
        currentTime.registerCounter(server);

        // Idle Time
        registerIdleTimeCounter();
    }

    /*
     * A group of procedures as to unregister system counters
     */
    public void unregisterSystemCounters(){
        // Timestamp
        currentTime.unregisterCounter(server);

        // Idle Time
        unregisterIdleTimeCounter();
    }

    /*
     * Registers idle time counters
     */
    private void registerIdleTimeCounter() {
        // Registers the counter held by InputInfo first, then one per device returned by
        // getOnDevices; unregisterIdleTimeCounter undoes this in reverse order.
        getInputInfo().registerIdleTimeCounter(server);

        for (final DeviceInt dev : getInputInfo().getOnDevices()) {
            dev.registerIdleTimeCounter(server);
        }
    }

    // Unregisters idle time counters
    private void unregisterIdleTimeCounter() {
        // Devices are unregistered before the InputInfo counter, the reverse of the registration
        // order.
        for (final DeviceInt dev : getInputInfo().getOnDevices()) {
            dev.unregisterIdleTimeCounter();
        }

        getInputInfo().unregisterIdleTimeCounter();
    }

    /**
     * Creates the input devices and starts them.
     */
    private void initInput(InputInfoBuilder inputInfoBuilder){
        // The default devices are added to the new InputInfo before initAndStartDevices, so they
        // are set up and started together with the rest.
        inputInfo = inputInfoBuilder.build();

        initDefaultDevices();

        getInputInfo().initAndStartDevices();
    }

    public int nextSerialNumber(){
        return globalSerialNumber.getNextValue();
    }

    /**
     * Creates the master pointer and keyboard devices.
     */
    private void initDefaultDevices(){
        final PointerDevice pointer;
        // A single-window-mode pointer is used when either single window mode or show root window
        // is set; only when both are off is the multi-window pointer used.
        if (server.getSettings().isSingleWindowMode() || server.getSettings().isShowRootWindow()) {
            pointer = new PointerDeviceSWMode(true, currentTime, server.getSprite(), inputInfo);
        }else{
            pointer = new PointerDeviceMWMode(true, currentTime, server.getSprite(), inputInfo);
        }

        pointer.setUse(XI2DeviceUse.MasterPointer);
        inputInfo.addInputDevice(pointer);
        inputInfo.registerPointerDevice(pointer);
        // These asserts expect the master pointer to get ID 2 and the master keyboard ID 3, as the
        // first devices added to a fresh InputInfo; they are checked only with assertions enabled.
        assert pointer.getIntegerID() == 2;

        final KeyboardDevice keyboard = new KeyboardDevice(true, currentTime, server.getSprite(), inputInfo, screenManager, server.getServerID(), keymap);
        keyboard.setUse(XI2DeviceUse.MasterKeyboard);
        inputInfo.addInputDevice(keyboard);
        inputInfo.registerKeyboardDevice(keyboard);
        // The keyboard's backspace setting always comes from the server settings, whereas after
        // deserialization the handler's setting comes from the stream.
        keyboard.setBackspaceSends(server.getSettings().getBackspaceSends());
        assert keyboard.getIntegerID() == 3;

        // Paired
        pointer.setPairedDevice(keyboard);
        // The pairing is set on both devices so that each can reach the other.
        keyboard.setPairedDevice(pointer);

        // Attaches whatever inputInfo.getKeyboard() returns once the keyboard has been registered;
        // resetInputDevices cleared the previous reference.
        keyboardEventHandler.setKeyboardDevice(inputInfo.getKeyboard());
    }

    /*
     * @return a builder creating the default InputInfo for this server.
     */
    public InputInfoBuilder getDefaultInputInfoBuilder(){
        // Each build call creates a new InputInfo that reads currentTime and the server's sprite
        // at the time it is built.
        return new InputInfoBuilder() {
            @Override
            public InputInfo build() {
                return new InputInfo(currentTime, server.getSprite());
            }
        };
    }

    /**
     * Lets a caller of resetInputDevices choose how the InputInfo is created;
     * getDefaultInputInfoBuilder supplies the standard one.
     */
    public static interface InputInfoBuilder {
        public InputInfo build();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Globals globals = (Globals) o;

        // Compares the same fields that hashCode combines, with null-safe checks for defaultFont,
        // inputInfo, rootCursor and rootWindowTitle; the fields marked OmitFromEqualsAndHashCode
        // are left out, and so is the static criticalEvents.
        return blackRoot == globals.blackRoot && arcCacheManager.equals(globals.arcCacheManager) && currentTime.equals(globals.currentTime) &&
                (defaultFont != null ? defaultFont.equals(globals.defaultFont) : globals.defaultFont == null) && (inputInfo != null ? inputInfo.equals(globals.inputInfo) : globals.inputInfo == null) &&
                osColor.equals(globals.osColor) && resourceTypeManager.equals(globals.resourceTypeManager) && (rootCursor != null ? rootCursor.equals(globals.rootCursor) : globals.rootCursor == null) && (rootWindowTitle != null ? rootWindowTitle.equals(globals.rootWindowTitle) : globals.rootWindowTitle == null) &&
                screenManager.equals(globals.screenManager) && selectionManager.equals(globals.selectionManager) && serverClientManager.equals(globals.serverClientManager) && sharedGlyphManager.equals(globals.sharedGlyphManager) && atomFactory.equals(globals.atomFactory) && fonts.equals(globals.fonts) && keymap.equals(globals.keymap) && xdmcpManager.equals(globals.xdmcpManager);
    }

    @Override
    public int hashCode() {
        // Starts from currentTime's hash and folds in each field as result = 31 * result + hash,
        // where a null field adds 0 and blackRoot adds 1 or 0.
        int result = currentTime.hashCode();

        result = 31 * result + screenManager.hashCode();
        result = 31 * result + (rootWindowTitle != null ? rootWindowTitle.hashCode() : 0);
        result = 31 * result + (defaultFont != null ? defaultFont.hashCode() : 0);
        result = 31 * result + (rootCursor != null ? rootCursor.hashCode() : 0);
        result = 31 * result + (blackRoot ? 1 : 0);
        result = 31 * result + (inputInfo != null ? inputInfo.hashCode() : 0);
        result = 31 * result + sharedGlyphManager.hashCode();
        result = 31 * result + osColor.hashCode();
        result = 31 * result + arcCacheManager.hashCode();
        result = 31 * result + serverClientManager.hashCode();
        result = 31 * result + selectionManager.hashCode();
        result = 31 * result + resourceTypeManager.hashCode();
        result = 31 * result + fonts.hashCode();
        result = 31 * result + keymap.hashCode();
        result = 31 * result + xdmcpManager.hashCode();
        result = 31 * result + atomFactory.hashCode();

        return result;
    }
}
