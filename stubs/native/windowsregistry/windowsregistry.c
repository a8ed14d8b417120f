/*
 * Stand-in for the absent "windowsregistry" JNI library behind com.norberen.windowsregistry.WindowsRegistry.
 * This machine has no Windows registry, so it answers as one where no key exists: no key can be
 * read, every value is missing (type REG_NONE, a negative DWORD result, a null string) and no key
 * has value or subkey names (null lists).
 */
#include <jni.h>

#define REG_NONE 0

JNIEXPORT jboolean JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_canRead(JNIEnv *env, jclass cls, jint root,
                                                                                       jstring subKey)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_getValueType(JNIEnv *env, jclass cls, jint root,
                                                                                        jstring subKey, jstring valueName)
{
    return REG_NONE;
}

JNIEXPORT jlong JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_getDWordValue(JNIEnv *env, jclass cls, jint root,
                                                                                          jstring subKey, jstring valueName)
{
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_getStringValue(JNIEnv *env, jclass cls, jint root,
                                                                                             jstring subKey, jstring valueName,
                                                                                             jboolean expand)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_getValueNames(JNIEnv *env, jclass cls, jint root,
                                                                                            jstring subKey)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_norberen_windowsregistry_WindowsRegistry_getSubKeyNames(JNIEnv *env, jclass cls, jint root,
                                                                                             jstring subKey)
{
    return NULL;
}
