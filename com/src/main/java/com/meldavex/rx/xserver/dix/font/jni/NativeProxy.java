/*
 * Base for font wrappers whose native cleanup depends on a recorded result code.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public abstract class NativeProxy {
	protected int nativeResult = NativeX11ResultCodes.Success;
	
	public void freeNativeResources(int aResultCode) {
		nativeResult = aResultCode;
		delete();
	}
	
	protected abstract void delete();
}
