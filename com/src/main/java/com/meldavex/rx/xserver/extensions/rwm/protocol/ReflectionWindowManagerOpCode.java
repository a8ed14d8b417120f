/*
 * Request codes of the RWM extension; each constant's ordinal equals the number in its trailing
 * comment.
 */
package com.meldavex.rx.xserver.extensions.rwm.protocol;

public enum ReflectionWindowManagerOpCode {
	RWMConfigureWindow, //0
	RWMActivate,        //1
	RWMDeactivate,      //2
	RWMIconify,         //3
	RWMDeiconify,       //4
	RWMClose,           //5
	RWMDismissTransients, //6
	RWMSyncStacking,    //7
	RWMConfigureTopWindow, //8

}
