/*
 * Stand-in for the absent "rxwinlauncher" JNI library behind com.meldavex.rx.launcher.RXWinLauncher.
 * This machine has no Windows known folders (SHGetKnownFolderPath), so every known-folder lookup
 * answers "not found": a null path.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_meldavex_rx_launcher_RXWinLauncher_00024NativeMethods_getKnownFolderPath(
    JNIEnv *env, jclass cls, jint data1, jshort data2, jshort data3, jbyte data4Part1, jbyte data4Part2,
    jbyte data4Part3, jbyte data4Part4, jbyte data4Part5, jbyte data4Part6, jbyte data4Part7, jbyte data4Part8)
{
    return NULL;
}
