package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a list of xsymbols that represent keys.
 */
@SuppressWarnings({"Convert2Diamond", "WeakerAccess", "UnusedDeclaration"})
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {
	// These maps must stay declared above every constant. Static fields initialize in textual
	// order, and each constant's constructor writes into them, so a map declared lower would still
	// be null and the class would fail to load.
	private final static Map<String, XKeySym> xKeySymMapByName = new HashMap<String, XKeySym>();
	private final static Map<Integer, List<XKeySym>> xKeySymMapByValue = new HashMap<Integer, List<XKeySym>>();
	private final static Map<Character, XKeySym> xKeySymMapByChar = new HashMap<Character, XKeySym>();
	private final static List<XKeySym> allXKeySyms = new ArrayList<XKeySym>();
	private final static Map<VirtualKeyAndLocation, XKeySym> xKeySymMapByVirtualKey = new HashMap<VirtualKeyAndLocation, XKeySym>();

	// Being declared first, this is the first entry in the value-0 list, so get(0) always returns
	// it.
	public static final XKeySym XK_NoSymbol = new XKeySym(0x000000, "NoSymbol", KeySymCategory.Special);  //  Special KeySym

	/*
	 *  Sun Vendor Specific
	 */
	public static final XKeySym XK_SunAudioLowerVolume = new XKeySym(0x1005FF77, "SunAudioLowerVolume", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunAudioMute = new XKeySym(0x1005FF78, "SunAudioMute", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunAudioRaiseVolume = new XKeySym(0x1005FF79, "SunAudioRaiseVolume", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoDegauss = new XKeySym(0x1005FF7A, "SunVideoDegauss", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoLowerBrightness = new XKeySym(0x1005FF7B, "SunVideoLowerBrightness", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunVideoRaiseBrightness = new XKeySym(0x1005FF7C, "SunVideoRaiseBrightness", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunPowerSwitchShift = new XKeySym(0x1005FF7D, "SunPowerSwitchShift", KeySymCategory.MiscPlatform);//  Sun Vendor Specific

	public static final XKeySym XK_SunCompose = new XKeySym(0xFF20, "SunCompose", KeySymCategory.MiscPlatform);   //  Sun Vendor Specific
	public static final XKeySym XK_SunPageUp = new XKeySym(0XFF55, "SunPageUp", KeySymCategory.MiscPlatform);    //  Sun Vendor Specific
	public static final XKeySym XK_SunPageDown = new XKeySym(0XFF56, "SunPageDown", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunPrint_Screen = new XKeySym(0XFF61, "SunPrint_Screen", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunUndo = new XKeySym(0XFF65, "SunUndo", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	public static final XKeySym XK_SunAgain = new XKeySym(0XFF66, "SunAgain", KeySymCategory.MiscPlatform);//  Sun Vendor Specific
	public static final XKeySym XK_SunFind = new XKeySym(0XFF68, "SunFind", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	public static final XKeySym XK_SunStop = new XKeySym(0XFF69, "SunStop", KeySymCategory.MiscPlatform);  //  Sun Vendor Specific
	public static final XKeySym XK_SunAltGraph = new XKeySym(0XFF7E, "SunAltGraph", KeySymCategory.MiscPlatform);//  Sun Vendor Specific


	/*
	 *  WY Vendor Keysyms
	 */
	public static final XKeySym XK_WYSetup = new XKeySym(0x1006FF00, "WYSetup", KeySymCategory.MiscPlatform);  //  WY Vendor Keysyms
	// This shares 0x1006FF00 with XK_WYSetup. get(int) returns XK_WYSetup because it was
	// registered first, equals() treats the two as equal, and only a lookup by name tells them
	// apart.
	public static final XKeySym XK_ncdSetup = new XKeySym(0x1006FF00, "ncdSetup", KeySymCategory.MiscPlatform);  //  WY Vendor Keysyms




	/*
	 *  Xerox Pointer Acceleration.
	 */
	public static final XKeySym XK_XeroxPointerButton1 = new XKeySym(0x10070001, "XeroxPointerButton1", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton2 = new XKeySym(0x10070002, "XeroxPointerButton2", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton3 = new XKeySym(0x10070003, "XeroxPointerButton3", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton4 = new XKeySym(0x10070004, "XeroxPointerButton4", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.
	public static final XKeySym XK_XeroxPointerButton5 = new XKeySym(0x10070005, "XeroxPointerButton5", KeySymCategory.MiscPlatform);    //  Xerox Pointer Acceleration.

	// Declaration order matters only for registration order. The values here are not in ascending
	// order, and lookups do not depend on it.
	public static final XKeySym XK_usldead_acute = new XKeySym(0x100000A8, "usldead_acute", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_grave = new XKeySym(0x100000A9, "usldead_grave", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_diaeresis = new XKeySym(0x100000AB, "usldead_diaeresis", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_asciicircum = new XKeySym(0x100000AA, "usldead_asciicircum", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_asciitilde = new XKeySym(0x100000AC, "usldead_asciitilde", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_cedilla = new XKeySym(0x1000FE2C, "usldead_cedilla", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_usldead_ring = new XKeySym(0x1000FEB0, "usldead_ring", KeySymCategory.MiscPlatform);

	/*
	 * Miscellaneous function keys
	 */
	public static final XKeySym XK_X386Sys_Req = new XKeySym(0x1007FF00, "X386Sys_Req", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_X386Mode_Lock = new XKeySym(0x1007FF01, "X386Mode_Lock", KeySymCategory.MiscPlatform);

	public static final XKeySym XK_XF86Switch_VT_1 = new XKeySym(0x1008fe01, "XF86Switch_VT_1", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_2 = new XKeySym(0x1008fe02, "XF86Switch_VT_2", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_3 = new XKeySym(0x1008fe03, "XF86Switch_VT_3", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_4 = new XKeySym(0x1008fe04, "XF86Switch_VT_4", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_5 = new XKeySym(0x1008fe05, "XF86Switch_VT_5", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_6 = new XKeySym(0x1008fe06, "XF86Switch_VT_6", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_7 = new XKeySym(0x1008fe07, "XF86Switch_VT_7", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_8 = new XKeySym(0x1008fe08, "XF86Switch_VT_8", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_9 = new XKeySym(0x1008fe09, "XF86Switch_VT_9", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_10 = new XKeySym(0x1008fe0a, "XF86Switch_VT_10", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_11 = new XKeySym(0x1008fe0b, "XF86Switch_VT_11", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Switch_VT_12 = new XKeySym(0x1008fe0c, "XF86Switch_VT_12", KeySymCategory.MiscPlatform);

	public static final XKeySym XK_XF86Ungrab = new XKeySym(0x1008fe20, "XF86Ungrab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86ClearGrab = new XKeySym(0x1008fe21, "XF86ClearGrab", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Next_VMode = new XKeySym(0x1008fe22, "XF86Next_VMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Prev_VMode = new XKeySym(0x1008fe23, "XF86Prev_VMode", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86LogWindowTree = new XKeySym(0x1008fe24, "XF86LogWindowTree", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86LogGrabInfo = new XKeySym(0x1008fe25, "XF86LogGrabInfo", KeySymCategory.MiscPlatform);

	public static final XKeySym XK_XF86ModeLock = new XKeySym(0x1008FF01, "XF86ModeLock", KeySymCategory.MiscPlatform);

	/* Backlight controls. */
	public static final XKeySym XK_XF86MonBrightnessUp = new XKeySym(0x1008FF02, "XF86MonBrightnessUp", KeySymCategory.MiscPlatform); /* Monitor/panel brightness */
	public static final XKeySym XK_XF86MonBrightnessDown = new XKeySym(0x1008FF03, "XF86MonBrightnessDown", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86KbdLightOnOff = new XKeySym(0x1008FF04, "XF86KbdLightOnOff", KeySymCategory.MiscPlatform); /* Keyboards may be lit     */
	public static final XKeySym XK_XF86KbdBrightnessUp = new XKeySym(0x1008FF05, "XF86KbdBrightnessUp", KeySymCategory.MiscPlatform);   /* Keyboards may be lit     */
	public static final XKeySym XK_XF86KbdBrightnessDown = new XKeySym(0x1008FF06, "XF86KbdBrightnessDown", KeySymCategory.MiscPlatform); /* Keyboards may be lit     */

	/*
	 * Keys found on some "Internet" keyboards.
	 */
	public static final XKeySym XK_XF86Standby = new XKeySym(0x1008FF10, "XF86Standby", KeySymCategory.MiscPlatform); /* System into standby mode   */
	public static final XKeySym XK_XF86AudioLowerVolume = new XKeySym(0x1008FF11, "XF86AudioLowerVolume", KeySymCategory.MiscPlatform);/* Volume control down        */
	public static final XKeySym XK_XF86AudioMute = new XKeySym(0x1008FF12, "XF86AudioMute", KeySymCategory.MiscPlatform); /* Mute sound from the system */
	public static final XKeySym XK_XF86AudioRaiseVolume = new XKeySym(0x1008FF13, "XF86AudioRaiseVolume", KeySymCategory.MiscPlatform);/* Volume control up        */
	public static final XKeySym XK_XF86AudioPlay = new XKeySym(0x1008FF14, "XF86AudioPlay", KeySymCategory.MiscPlatform); /* Start playing of audio >   */
	public static final XKeySym XK_XF86AudioStop = new XKeySym(0x1008FF15, "XF86AudioStop", KeySymCategory.MiscPlatform); /* Stop playing audio         */
	public static final XKeySym XK_XF86AudioPrev = new XKeySym(0x1008FF16, "XF86AudioPrev", KeySymCategory.MiscPlatform); /* Previous track             */
	public static final XKeySym XK_XF86AudioNext = new XKeySym(0x1008FF17, "XF86AudioNext", KeySymCategory.MiscPlatform); /* Next track                 */
	public static final XKeySym XK_XF86HomePage = new XKeySym(0x1008FF18, "XF86HomePage", KeySymCategory.MiscPlatform); /* Display user's home page   */
	public static final XKeySym XK_XF86Mail = new XKeySym(0x1008FF19, "XF86Mail", KeySymCategory.MiscPlatform); /* Invoke user's mail program */
	public static final XKeySym XK_XF86Start = new XKeySym(0x1008FF1A, "XF86Start", KeySymCategory.MiscPlatform); /* Start application         */
	public static final XKeySym XK_XF86Search = new XKeySym(0x1008FF1B, "XF86Search", KeySymCategory.MiscPlatform); /* Search                     */
	public static final XKeySym XK_XF86AudioRecord = new XKeySym(0x1008FF1C, "XF86AudioRecord", KeySymCategory.MiscPlatform);/* Record audio application    */

	/* These are sometimes found on PDA's (e.g. Palm, PocketPC or elsewhere)   */
	public static final XKeySym XK_XF86Calculator = new XKeySym(0x1008FF1D, "XF86Calculator", KeySymCategory.MiscPlatform);/* Launch Calculator        */
	public static final XKeySym XK_XF86Memo = new XKeySym(0x1008FF1E, "XF86Memo", KeySymCategory.MiscPlatform); /* Launch Memo              */
	public static final XKeySym XK_XF86ToDoList = new XKeySym(0x1008FF1F, "XF86ToDoList", KeySymCategory.MiscPlatform);/* Launch TodoList          */
	public static final XKeySym XK_XF86Calendar = new XKeySym(0x1008FF20, "XF86Calendar", KeySymCategory.MiscPlatform);/* Launch Calendar          */
	public static final XKeySym XK_XF86PowerDown = new XKeySym(0x1008FF21, "XF86PowerDown", KeySymCategory.MiscPlatform);/* Suspend system           */
	public static final XKeySym XK_XF86ContrastAdjust = new XKeySym(0x1008FF22, "XF86ContrastAdjust", KeySymCategory.MiscPlatform);/* Adjust screen contrast   */
	public static final XKeySym XK_XF86RockerUp = new XKeySym(0x1008FF23, "XF86RockerUp", KeySymCategory.MiscPlatform);/* Rocker switches exist up */
	public static final XKeySym XK_XF86RockerDown = new XKeySym(0x1008FF24, "XF86RockerDown", KeySymCategory.MiscPlatform);/* and down                  */
	public static final XKeySym XK_XF86RockerEnter = new XKeySym(0x1008FF25, "XF86RockerEnter", KeySymCategory.MiscPlatform);/* and let you activate them*/

	/* Some more "Internet" keyboard symbols */
	public static final XKeySym XK_XF86Back = new XKeySym(0x1008FF26, "XF86Back", KeySymCategory.MiscPlatform); /* Like back on a browser   */
	public static final XKeySym XK_XF86Forward = new XKeySym(0x1008FF27, "XF86Forward", KeySymCategory.MiscPlatform); /* Like forward on a browser*/
	public static final XKeySym XK_XF86Stop = new XKeySym(0x1008FF28, "XF86Stop", KeySymCategory.MiscPlatform); /* Stop current operation     */
	public static final XKeySym XK_XF86Refresh = new XKeySym(0x1008FF29, "XF86Refresh", KeySymCategory.MiscPlatform);/* Refresh the page        */
	public static final XKeySym XK_XF86PowerOff = new XKeySym(0x1008FF2A, "XF86PowerOff", KeySymCategory.MiscPlatform);/* Power off system entirely*/
	public static final XKeySym XK_XF86WakeUp = new XKeySym(0x1008FF2B, "XF86WakeUp", KeySymCategory.MiscPlatform);/* Wake up system from sleep */
	public static final XKeySym XK_XF86Eject = new XKeySym(0x1008FF2C, "XF86Eject", KeySymCategory.MiscPlatform);/* Eject device (e.g. DVD) */
	public static final XKeySym XK_XF86ScreenSaver = new XKeySym(0x1008FF2D, "XF86ScreenSaver", KeySymCategory.MiscPlatform);/* Invoke screensaver       */
	public static final XKeySym XK_XF86WWW = new XKeySym(0x1008FF2E, "XF86WWW", KeySymCategory.MiscPlatform);/* Invoke web browser       */
	public static final XKeySym XK_XF86Sleep = new XKeySym(0x1008FF2F, "XF86Sleep", KeySymCategory.MiscPlatform); /* Put system to sleep       */
	public static final XKeySym XK_XF86Favorites = new XKeySym(0x1008FF30, "XF86Favorites", KeySymCategory.MiscPlatform);/* Show favorite locations  */
	public static final XKeySym XK_XF86AudioPause = new XKeySym(0x1008FF31, "XF86AudioPause", KeySymCategory.MiscPlatform);/* Pause audio playing      */
	public static final XKeySym XK_XF86AudioMedia = new XKeySym(0x1008FF32, "XF86AudioMedia", KeySymCategory.MiscPlatform);/* Launch media collection  */
	public static final XKeySym XK_XF86MyComputer = new XKeySym(0x1008FF33, "XF86MyComputer", KeySymCategory.MiscPlatform);/* Display "My Computer" W95*/
	public static final XKeySym XK_XF86AudioRewind = new XKeySym(0x1008FF3E, "XF86AudioRewind", KeySymCategory.MiscPlatform);/* Rewind audio playback*/
	public static final XKeySym XK_XF86BackForward = new XKeySym(0x1008FF3F, "XF86BackForward", KeySymCategory.MiscPlatform);
	public static final XKeySym XK_XF86Display = new XKeySym(0x1008FF59, "XF86Display", KeySymCategory.MiscPlatform); /* Display toggle       */
	public static final XKeySym XK_XF86Reload = new XKeySym(0x1008FF73, "XF86Reload", KeySymCategory.MiscPlatform);/* Reload web browser page  */

	public static final XKeySym XK_XF86ZoomIn = new XKeySym(0x1008FF8B, "XF86ZoomIn", KeySymCategory.MiscPlatform);/* Zoom in view, map, etc. */
	public static final XKeySym XK_XF86ZoomOut = new XKeySym(0x1008FF8C, "XF86ZoomOut", KeySymCategory.MiscPlatform); /* Zoom out view, map, etc. */

	// These fields lack the XK_ prefix, but they register and localize the same way as the others,
	// keyed by the name argument.
	public static final XKeySym XF86Battery = new XKeySym(0x1008FF93, "XF86Battery", KeySymCategory.MiscPlatform);        /* Display battery info    */
	public static final XKeySym XF86WLAN = new XKeySym(0x1008FF95, "XF86WLAN", KeySymCategory.MiscPlatform);      /* Toggle wireless network */

	// The holder class is initialized only when the first constructor reaches the bundle lookup,
	// not when the fields above are set up.
	private static class ResourceBundleHolder {
		private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
	}



	// values
	public final int value;

	public final String name;
	@NotNull
	public final String localizedName;

	public final KeySymCategory category;
	public final char character;
	public final XKeySym unshiftedEquivalent;
	public final boolean isAlt;
	public final VirtualKeyAndLocation virtualKeyAndLocation;

	public XKeySym(int value, String name, KeySymCategory category) {
		// Character 0 leaves the keysym out of the character index.
		this(value, name, category, (char) 0);
	}

	public XKeySym(int value, String name, KeySymCategory category, VirtualKeyAndLocation virtualKeyAndLocation) {
		this(value, name, category, (char) 0, null, false, virtualKeyAndLocation);
	}

	public XKeySym(int value, String name, KeySymCategory category, char character) {
		this(value, name, category, character, (XKeySym) null);
	}

	public XKeySym(int value, String name, KeySymCategory category, char character, VirtualKey virtualKey) {
		// A bare virtual key is always paired with the standard location, so this constructor
		// cannot register a left, right or numpad variant.
		this(value, name, category, character, null, false, new VirtualKeyAndLocation(virtualKey, KeyLocation.KEY_LOCATION_STANDARD));
	}

	public XKeySym(int value, String name, KeySymCategory category, char character, @Nullable XKeySym unshiftedEquivalent) {
		this(value, name, category, character, unshiftedEquivalent, false, null);
	}

	@Override
	public String toString() {
		// This returns display text, which may be translated. Use name with get(String) for
		// lookups, not this.
		return localizedName;
	}

	// Every construction, from any caller, adds the instance to the static registries for good.
	// Nothing is ever removed, so building a throwaway XKeySym still changes later lookups.
	public XKeySym(int value, @NotNull String name, @NotNull KeySymCategory category, char character, @Nullable XKeySym unshiftedEquivalent, boolean isAlt, @Nullable VirtualKeyAndLocation virtualKeyAndLocation) {
		this.value = value;
		this.name = name;
		this.category = category;
		this.character = character;
		this.unshiftedEquivalent = unshiftedEquivalent;
		this.isAlt = isAlt;
		this.virtualKeyAndLocation = virtualKeyAndLocation;

		// add to the static content
		xKeySymMapByName.put(name, this);
		// The list keeps registration order and get(int) returns its first entry. A keysym
		// declared earlier in this file wins over a later one with the same value.
		List<XKeySym> list = xKeySymMapByValue.get(value);
		if (list == null) {
			// Most values map to a single keysym, so the list starts with room for one.
			list = new ArrayList<XKeySym>(1);
			xKeySymMapByValue.put(value, list);
		}
		list.add(this);
		allXKeySyms.add(this);
		if (this.virtualKeyAndLocation != null) {
			// A later keysym with the same key and location replaces the earlier one here, though
			// both stay in the value and name registries.
			xKeySymMapByVirtualKey.put(this.virtualKeyAndLocation, this);
		}

		// Character 0 means "no character", so such keysyms are not indexed by character. For any
		// other character the last keysym registered with it wins.
		if (this.character != 0)
			xKeySymMapByChar.put(this.character, this);

		String temp;
		try {
			// The lookup key is the raw name with an "XK_" prefix, e.g. "XK_SunUndo", even for
			// constants whose field name lacks that prefix. A missing entry falls back to the
			// plain name, so localizedName is never null for a non-null name.
			temp = ResourceBundleHolder.resources.getString("XK_" + name);
		} catch (MissingResourceException e) {
			temp = name;
		}
		this.localizedName = temp;
	}

	// This walks the name map, so it yields one keysym per name in no defined order. values()
	// instead keeps registration order and includes every instance.
	public static Iterator<XKeySym> iterator() {
		return xKeySymMapByName.values().iterator();
	}

	public static XKeySym get(String name) {
		return xKeySymMapByName.get(name);
	}

	// This returns the live registry list itself, so changing it changes what later callers see.
	public static List<XKeySym> values() {
		return allXKeySyms;
	}

	@NotNull
	public static XKeySym get(int value) {
		// An unknown value is created and registered permanently, not just returned. For example
		// get(0x1234) makes a Special keysym named "User defined - 4660" (decimal), and later
		// lookups by that value or name find it.
		List<XKeySym> result = xKeySymMapByValue.get(value);
		if (result == null) {
			result = new ArrayList<XKeySym>(1);
			xKeySymMapByValue.put(value, result);
			result.add(new XKeySym(value, "User defined - " + value, KeySymCategory.Special));
		}
		return result.get(0);
	}

	public static XKeySym getByChar(char value) {
		return xKeySymMapByChar.get(value);
	}

	public static XKeySym get(VirtualKeyAndLocation virtualKeyAndLocation) {
		return xKeySymMapByVirtualKey.get(virtualKeyAndLocation);
	}

	// Because equals() compares values, any keysym with value 0 counts as NoSymbol here, including
	// one created through get(int).
	public static boolean isNoSymbol(@Nullable XKeySym symbol) {
		return symbol == null || symbol.equals(XK_NoSymbol);
	}

	/**
	 * Compares two keysyms by value, treating null and NoSymbol as the same.
	 */
	public static boolean isSame(XKeySym sym1, XKeySym sym2) {
		boolean noSym1 = isNoSymbol(sym1);
		boolean noSym2 = isNoSymbol(sym2);

		// If either side is null or NoSymbol, they match only when both are. For example
		// isSame(null, XK_NoSymbol) is true and isSame(null, XK_SunUndo) is false.
		if (noSym1 || noSym2) {
			return noSym1 == noSym2;
		}

		return sym1.equals(sym2);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		XKeySym xKeySym = (XKeySym) o;

		// Equality depends only on value, not on name, character or category. The exact-class
		// check means a subclass instance never equals a plain XKeySym.
		return value == xKeySym.value;
	}

	@Override
	public int hashCode() {
		// The hash is the raw value so that it stays consistent with equals().
		return value;
	}
}
