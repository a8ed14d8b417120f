/*
 * Stand-in for the absent "rxgl" JNI library behind the X server's GLX extension
 * (com.meldavex.rx.xserver.extensions.GLX.ddglx.RXGL and GL). This machine has no GL renderer for
 * it, so this is a plain renderer that draws nothing: it offers two RGBA pixel formats (double and
 * single buffered, 8 bits a channel, 24 depth and 8 stencil bits, for windows, pixmaps and
 * pbuffers), creates and tracks the contexts and pbuffers of each session, makes contexts current
 * on the calling thread and answers the attribute and string queries. The GL entry points
 * themselves (gl.c) are generated at build time from the javac -h header of GL by gl.awk: they
 * do nothing and answer 0 (GL_NO_ERROR for glGetError), except glGetString below.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* GLX attribute ids, as X11GLCaps reads them */
static const jint attribute_ids[] = {
    2 /* BUFFER_SIZE */, 3 /* LEVEL */, 5 /* DOUBLEBUFFER */, 6 /* STEREO */, 7 /* AUX_BUFFERS */,
    8, 9, 10, 11 /* RED, GREEN, BLUE, ALPHA_SIZE */, 12 /* DEPTH_SIZE */, 13 /* STENCIL_SIZE */,
    14, 15, 16, 17 /* ACCUM_RED..ALPHA_SIZE */, 32 /* CONFIG_CAVEAT */, 34 /* X_VISUAL_TYPE */,
    35 /* TRANSPARENT_TYPE */, 0x8010 /* DRAWABLE_TYPE */, 0x8011 /* RENDER_TYPE */,
    0x8016, 0x8017, 0x8018 /* MAX_PBUFFER_WIDTH, HEIGHT, PIXELS */, 100000 /* SAMPLE_BUFFERS */,
    100001 /* SAMPLES */
};
#define NUM_ATTRIBUTES ((int) (sizeof attribute_ids / sizeof attribute_ids[0]))
#define NUM_FORMATS 2
#define GLX_NONE 0x8000
#define GLX_TRUE_COLOR 0x8002
#define MAX_PBUFFER 4096

static const jint formats[NUM_FORMATS][NUM_ATTRIBUTES] = {
    {32, 0, 1, 0, 0, 8, 8, 8, 8, 24, 8, 0, 0, 0, 0, GLX_NONE, GLX_TRUE_COLOR, GLX_NONE, 7, 1,
     MAX_PBUFFER, MAX_PBUFFER, MAX_PBUFFER * MAX_PBUFFER, 0, 0},
    {32, 0, 0, 0, 0, 8, 8, 8, 8, 24, 8, 0, 0, 0, 0, GLX_NONE, GLX_TRUE_COLOR, GLX_NONE, 7, 1,
     MAX_PBUFFER, MAX_PBUFFER, MAX_PBUFFER * MAX_PBUFFER, 0, 0},
};

struct context {
    jint id;
    jint format;
    jint draw;
    jint read;
    int bound;
    int destroyed; /* destroyed while current on another thread: freed when that thread releases it */
    pthread_t thread;
    struct context *next;
};

struct pbuffer {
    jint id;
    jint format;
    jint width;
    jint height;
    struct pbuffer *next;
};

struct session {
    jint id;
    jclass extension; /* GLXExtension, for its log(int, String) */
    jint info_level;
    struct context *contexts;
    struct pbuffer *pbuffers;
    struct session *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct session *sessions;
static __thread struct context *current;
static __thread jint current_session;

static struct session *find_session(jint id)
{
    struct session *s;
    for (s = sessions; s != NULL && s->id != id; s = s->next) {
    }
    return s;
}

static struct context *find_context(struct session *s, jint id)
{
    struct context *c;
    for (c = s != NULL ? s->contexts : NULL; c != NULL && c->id != id; c = c->next) {
    }
    return c;
}

static void release_current(void)
{
    if (current != NULL) {
        current->bound = 0;
        if (current->destroyed) {
            free(current);
        }
        current = NULL;
    }
}

/* as in GLX, a context current to some thread is only marked for destruction until it is released */
static void destroy_context(struct context *c)
{
    if (c == current) {
        current = NULL;
    } else if (c->bound) {
        c->destroyed = 1;
        return;
    }
    free(c);
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXInit(
    JNIEnv *env, jclass cls, jint session, jint clientBits, jclass extensionClass, jint errorLevel, jint warnLevel,
    jint debugLevel, jint infoLevel)
{
    struct session *s;
    jmethodID log;
    jstring text;

    pthread_mutex_lock(&lock);
    s = find_session(session);
    if (s == NULL && (s = calloc(1, sizeof *s)) != NULL) {
        s->id = session;
        s->extension = (*env)->NewGlobalRef(env, extensionClass);
        s->info_level = infoLevel;
        s->next = sessions;
        sessions = s;
    }
    pthread_mutex_unlock(&lock);
    if (s == NULL) {
        return JNI_FALSE;
    }
    log = (*env)->GetStaticMethodID(env, extensionClass, "log", "(ILjava/lang/String;)V");
    text = (*env)->NewStringUTF(env, "GL stand-in renderer: contexts and pbuffers are tracked, nothing is drawn");
    if (log != NULL && text != NULL) {
        (*env)->CallStaticVoidMethod(env, extensionClass, log, infoLevel, text);
    }
    (*env)->ExceptionClear(env);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXDispose(JNIEnv *env, jclass cls,
                                                                                            jint session)
{
    struct session **p, *s;
    pthread_mutex_lock(&lock);
    for (p = &sessions; *p != NULL && (*p)->id != session; p = &(*p)->next) {
    }
    s = *p;
    if (s != NULL) {
        *p = s->next;
        while (s->contexts != NULL) {
            struct context *c = s->contexts;
            s->contexts = c->next;
            destroy_context(c);
        }
        while (s->pbuffers != NULL) {
            struct pbuffer *b = s->pbuffers;
            s->pbuffers = b->next;
            free(b);
        }
        (*env)->DeleteGlobalRef(env, s->extension);
        free(s);
    }
    pthread_mutex_unlock(&lock);
    return s != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXClientInit(JNIEnv *env, jclass cls,
                                                                                               jint session, jint index)
{
    jboolean known;
    pthread_mutex_lock(&lock);
    known = find_session(session) != NULL;
    pthread_mutex_unlock(&lock);
    return known;
}

JNIEXPORT void JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXClientDispose(JNIEnv *env, jclass cls,
                                                                                              jint session, jint index)
{
    /* the client's GLX thread ends: it keeps no context current */
    pthread_mutex_lock(&lock);
    if (current_session == session) {
        release_current();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXCreateContext(
    JNIEnv *env, jclass cls, jint session, jint cid, jint sid, jint nativeId, jintArray contextAttribs)
{
    struct session *s;
    struct context *c = NULL;
    pthread_mutex_lock(&lock);
    s = find_session(session);
    if (s != NULL && nativeId >= 0 && nativeId < NUM_FORMATS && find_context(s, cid) == NULL
        && (sid == 0 || find_context(s, sid) != NULL) && (c = calloc(1, sizeof *c)) != NULL) {
        c->id = cid;
        c->format = nativeId;
        c->next = s->contexts;
        s->contexts = c;
    }
    pthread_mutex_unlock(&lock);
    return c != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXDestroyContext(JNIEnv *env, jclass cls,
                                                                                                   jint session, jint cid)
{
    struct session *s;
    struct context **p, *c = NULL;
    pthread_mutex_lock(&lock);
    s = find_session(session);
    if (s != NULL) {
        for (p = &s->contexts; *p != NULL && (*p)->id != cid; p = &(*p)->next) {
        }
        if ((c = *p) != NULL) {
            *p = c->next;
            destroy_context(c);
        }
    }
    pthread_mutex_unlock(&lock);
    return c != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXIsCurrent(JNIEnv *env, jclass cls,
                                                                                              jint session, jint cid)
{
    return current != NULL && current_session == session && current->id == cid;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXMakeContextCurrent(
    JNIEnv *env, jclass cls, jint session, jint did, jint rid, jint cid, jint nativeId)
{
    struct context *c;
    jboolean result = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (cid == 0) {
        release_current();
        result = JNI_TRUE;
    } else if ((c = find_context(find_session(session), cid)) != NULL
               && (!c->bound || pthread_equal(c->thread, pthread_self()))) {
        /* a context is current on one thread at a time */
        release_current();
        c->draw = did;
        c->read = rid;
        c->bound = 1;
        c->thread = pthread_self();
        current = c;
        current_session = session;
        result = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXCopyContext(
    JNIEnv *env, jclass cls, jint session, jint sid, jint did, jint mask)
{
    struct session *s;
    jboolean result;
    /* no GL state is kept, so there is nothing to copy once both contexts are known */
    pthread_mutex_lock(&lock);
    s = find_session(session);
    result = find_context(s, sid) != NULL && find_context(s, did) != NULL;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXCreatePbuffer(
    JNIEnv *env, jclass cls, jint session, jint pid, jint nativeId, jint w, jint h, jintArray attrs)
{
    struct session *s;
    struct pbuffer *b = NULL;
    pthread_mutex_lock(&lock);
    s = find_session(session);
    if (s != NULL && nativeId >= 0 && nativeId < NUM_FORMATS && w > 0 && h > 0 && w <= MAX_PBUFFER
        && h <= MAX_PBUFFER && (b = calloc(1, sizeof *b)) != NULL) {
        b->id = pid;
        b->format = nativeId;
        b->width = w;
        b->height = h;
        b->next = s->pbuffers;
        s->pbuffers = b;
    }
    pthread_mutex_unlock(&lock);
    return b != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXDestroyPbuffer(JNIEnv *env, jclass cls,
                                                                                                   jint session, jint pid)
{
    struct session *s;
    struct pbuffer **p, *b = NULL;
    pthread_mutex_lock(&lock);
    s = find_session(session);
    if (s != NULL) {
        for (p = &s->pbuffers; *p != NULL && (*p)->id != pid; p = &(*p)->next) {
        }
        if ((b = *p) != NULL) {
            *p = b->next;
            free(b);
        }
    }
    pthread_mutex_unlock(&lock);
    return b != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXGetPixelFormatAttribiv(
    JNIEnv *env, jclass cls, jint session, jint plane, jintArray attrs, jint nAttrs, jintArray results, jint nPairs)
{
    int i;
    if (plane != 0 || nAttrs != NUM_ATTRIBUTES || nPairs != NUM_FORMATS
        || (*env)->GetArrayLength(env, attrs) < nAttrs || (*env)->GetArrayLength(env, results) < nAttrs * nPairs) {
        return JNI_FALSE;
    }
    (*env)->SetIntArrayRegion(env, attrs, 0, nAttrs, attribute_ids);
    for (i = 0; i < nPairs; i++) {
        (*env)->SetIntArrayRegion(env, results, i * nAttrs, nAttrs, formats[i]);
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXGetNumAttribPairs(JNIEnv *env, jclass cls,
                                                                                                  jint session)
{
    return NUM_FORMATS;
}

JNIEXPORT jint JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXGetNumAttributes(JNIEnv *env, jclass cls)
{
    return NUM_ATTRIBUTES;
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXHasCreateContextProfile(JNIEnv *env,
                                                                                                           jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXSwapBuffers(JNIEnv *env, jclass cls,
                                                                                            jint session, jint did)
{
    /* nothing is drawn, so there is no back buffer to show */
}

JNIEXPORT jboolean JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_RXGL_glXSetSwapInterval(JNIEnv *env, jclass cls,
                                                                                                    jint interval)
{
    return interval >= 0;
}

/* glGetString: the renderer's own strings, without a NUL terminator; it offers no GL extensions */
JNIEXPORT jbyteArray JNICALL Java_com_meldavex_rx_xserver_extensions_GLX_ddglx_GL_glGetString_1JNI(JNIEnv *env, jclass cls,
                                                                                                  jint name)
{
    const char *value;
    jbyteArray bytes;
    switch (name) {
    case 0x1F00: value = "stubs"; break;                              /* GL_VENDOR */
    case 0x1F01: value = "stand-in renderer (draws nothing)"; break;  /* GL_RENDERER */
    case 0x1F02: value = "1.1"; break;                                /* GL_VERSION */
    case 0x1F03: value = ""; break;                                   /* GL_EXTENSIONS */
    default: return NULL;
    }
    if (current == NULL) {
        return NULL;
    }
    bytes = (*env)->NewByteArray(env, (jsize) strlen(value));
    if (bytes != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) strlen(value), (const jbyte *) value);
    }
    return bytes;
}
