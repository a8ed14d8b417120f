/*
 * String names for XInput atoms and the virtual core devices. XInputExtension looks up the Java
 * pointer and keyboard atoms by these strings and also uses them as the slave devices' names.
 */
package com.meldavex.rx.xserver.extensions.xinput;

public class XInputConstants {

	private XInputConstants() {}

	public static final String ATOM_Button_Left = "Button Left";
	public static final String ATOM_Button_Middle = "Button Middle";
	public static final String ATOM_Button_Right = "Button Right";
	public static final String ATOM_Button_Wheel_Up = "Button Wheel Up";
	public static final String ATOM_Button_Wheel_Down = "Button Wheel Down";
	public static final String ATOM_Rel_X = "Rel X";
	public static final String ATOM_Rel_Y = "Rel Y";
	public static final String ATOM_Java_Pointer = "Java Pointer";
	public static final String ATOM_Java_Keyboard = "Java Keyboard";
	public static final String POINTER_NAME = "Virtual core pointer";
	public static final String KEYBOARD_NAME = "Virtual core keyboard";

}
