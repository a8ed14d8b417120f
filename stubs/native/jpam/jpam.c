/*
 * Stand-in for the absent "jpam" JNI library behind com.meldavex.jpam.Pam: checks a user name and
 * password with the machine's PAM (Debian's libpam). It starts PAM with the given service name,
 * answers every prompt of the conversation with the password, authenticates, checks the account,
 * and returns the PAM result code (PamReturnValue's ids are Linux-PAM's PAM_* values). Messages
 * the PAM modules show are passed to Pam.log(int, String).
 */
#include <jni.h>
#include <security/pam_appl.h>
#include <stdlib.h>
#include <string.h>

#define LOG_ERR 3
#define LOG_DEBUG 7

struct conversation {
    JNIEnv *env;
    jclass pam;
    const char *password;
};

static void pam_log(struct conversation *c, int level, const char *message)
{
    jmethodID log = (*c->env)->GetStaticMethodID(c->env, c->pam, "log", "(ILjava/lang/String;)V");
    jstring text;
    if (log == NULL) {
        (*c->env)->ExceptionClear(c->env);
        return;
    }
    text = (*c->env)->NewStringUTF(c->env, message != NULL ? message : "");
    if (text != NULL) {
        (*c->env)->CallStaticVoidMethod(c->env, c->pam, log, level, text);
        (*c->env)->DeleteLocalRef(c->env, text);
    }
    (*c->env)->ExceptionClear(c->env);
}

static int converse(int count, const struct pam_message **messages, struct pam_response **responses,
                    void *data)
{
    struct conversation *c = data;
    struct pam_response *answers;
    int i;

    if (count <= 0) {
        return PAM_CONV_ERR;
    }
    answers = calloc((size_t) count, sizeof *answers);
    if (answers == NULL) {
        return PAM_BUF_ERR;
    }
    for (i = 0; i < count; i++) {
        switch (messages[i]->msg_style) {
        case PAM_PROMPT_ECHO_OFF:
        case PAM_PROMPT_ECHO_ON:
            answers[i].resp = strdup(c->password);
            if (answers[i].resp == NULL) {
                while (--i >= 0) {
                    free(answers[i].resp);
                }
                free(answers);
                return PAM_BUF_ERR;
            }
            break;
        case PAM_ERROR_MSG:
            pam_log(c, LOG_ERR, messages[i]->msg);
            break;
        default:
            pam_log(c, LOG_DEBUG, messages[i]->msg);
            break;
        }
    }
    *responses = answers;
    return PAM_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_meldavex_jpam_Pam_authenticate(JNIEnv *env, jobject self, jstring serviceName,
                                                                jstring userName, jstring password)
{
    struct conversation c;
    struct pam_conv conv;
    pam_handle_t *handle = NULL;
    const char *service = (*env)->GetStringUTFChars(env, serviceName, NULL);
    const char *user = (*env)->GetStringUTFChars(env, userName, NULL);
    const char *secret = (*env)->GetStringUTFChars(env, password, NULL);
    int result;

    if (service == NULL || user == NULL || secret == NULL) {
        result = PAM_BUF_ERR;
    } else {
        c.env = env;
        c.pam = (*env)->GetObjectClass(env, self);
        c.password = secret;
        conv.conv = converse;
        conv.appdata_ptr = &c;
        result = pam_start(service, user, &conv, &handle);
        if (result == PAM_SUCCESS) {
            result = pam_authenticate(handle, PAM_SILENT);
        }
        if (result == PAM_SUCCESS) {
            result = pam_acct_mgmt(handle, PAM_SILENT);
        }
        if (result != PAM_SUCCESS && handle != NULL) {
            pam_log(&c, LOG_DEBUG, pam_strerror(handle, result));
        }
        if (handle != NULL) {
            pam_end(handle, result);
        }
    }
    if (service != NULL) (*env)->ReleaseStringUTFChars(env, serviceName, service);
    if (user != NULL) (*env)->ReleaseStringUTFChars(env, userName, user);
    if (secret != NULL) (*env)->ReleaseStringUTFChars(env, password, secret);
    return result;
}
