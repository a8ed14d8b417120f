/*
 * Stand-in for the absent "sspi" JNI library behind com.meldavex.sspi.GssapiContextImpl (Windows'
 * SSPI sign-in service for SSH gssapi-with-mic). This machine has no SSPI and so no credentials:
 * a security context can never be established, so initializeContext and makeSignature throw
 * com.meldavex.ssh.identity.GssapiException, as the native code does when there is no ticket,
 * and the SSH client moves on to its next login method. No handle is ever acquired or written,
 * so there are no field ids to cache and disposeContext has nothing to free.
 */
#include <jni.h>

static void no_credentials(JNIEnv *env)
{
    jclass exception = (*env)->FindClass(env, "com/meldavex/ssh/identity/GssapiException");
    if (exception != NULL) {
        (*env)->ThrowNew(env, exception, "No SSPI credentials on this machine");
    }
}

JNIEXPORT void JNICALL Java_com_meldavex_sspi_GssapiContextImpl_00024SecHandle_cacheFieldIds(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_meldavex_sspi_GssapiContextImpl_00024InitState_cacheFieldIds(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jbyteArray JNICALL Java_com_meldavex_sspi_GssapiContextImpl_00024NativeFunctions_initializeContext(
    JNIEnv *env, jclass cls, jboolean firstCall, jobject context, jbyteArray token)
{
    no_credentials(env);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_meldavex_sspi_GssapiContextImpl_00024NativeFunctions_disposeContext(JNIEnv *env, jclass cls,
                                                                                                     jobject context)
{
}

JNIEXPORT jbyteArray JNICALL Java_com_meldavex_sspi_GssapiContextImpl_00024NativeFunctions_makeSignature(
    JNIEnv *env, jclass cls, jobject ctxtHandle, jbyteArray message)
{
    no_credentials(env);
    return NULL;
}
