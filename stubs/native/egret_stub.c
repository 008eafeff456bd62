/*
 * Stand-in for the native engine (libegret.so), which is not rebuilt here. It does no engine
 * work: every native method of the project records its name and arguments through the Java
 * recorder enginestub.EngineRecord (stubs/java), and the text that the text-input calls set is
 * kept for nativeGetContentText.
 *
 * Signature letters for rec: i int, z boolean, f float, o any object (string, array, ...).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue value) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    return (*env)->CallStaticObjectMethodA(env, c, valueOf, &value);
}

static void rec(JNIEnv *env, const char *name, const char *sig, ...) {
    jsize n = (jsize) strlen(sig);
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, sig);
    for (jsize k = 0; k < n; k++) {
        jvalue v;
        jobject item;
        switch (sig[k]) {
        case 'i': v.i = va_arg(ap, jint); item = box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); break;
        case 'z': v.z = (jboolean) va_arg(ap, int); item = box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); break;
        case 'f': v.f = (jfloat) va_arg(ap, double); item = box(env, "java/lang/Float", "(F)Ljava/lang/Float;", v); break;
        default: item = va_arg(ap, jobject); break;
        }
        (*env)->SetObjectArrayElement(env, args, k, item);
    }
    va_end(ap);
    jclass recorder = (*env)->FindClass(env, "enginestub/EngineRecord");
    if (recorder == NULL) return;
    jmethodID record = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, recorder, record, (*env)->NewStringUTF(env, name), args);
}

/* The text of the engine's text field. */
static pthread_mutex_t text_lock = PTHREAD_MUTEX_INITIALIZER;
static char *text = NULL;
static jsize text_len = 0;

static void set_text(JNIEnv *env, jbyteArray bytes, int append) {
    jsize n = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    pthread_mutex_lock(&text_lock);
    if (!append) text_len = 0;
    text = realloc(text, (size_t) text_len + n + 1);
    if (n > 0) (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) text + text_len);
    text_len += n;
    pthread_mutex_unlock(&text_lock);
}

#define V(name) JNIEXPORT void JNICALL Java_org_egret_##name

V(android_gameloader_JniShell_nativeOnDownloadGameZipSuccess)(JNIEnv *e, jclass c) { rec(e, "nativeOnDownloadGameZipSuccess", ""); }
V(android_gameloader_JniShell_nativeOnDownloadGameZipFailed)(JNIEnv *e, jclass c) { rec(e, "nativeOnDownloadGameZipFailed", ""); }
V(android_gameloader_JniShell_nativeStartGameWithUpdatedUrl)(JNIEnv *e, jclass c) { rec(e, "nativeStartGameWithUpdatedUrl", ""); }
V(android_util_JniShell_listCallback)(JNIEnv *e, jclass c, jint id, jobjectArray paths) { rec(e, "listCallback", "io", id, paths); }
V(android_websocket_jni_JniShell_websocket_1onopen)(JNIEnv *e, jclass c, jint id) { rec(e, "websocket_onopen", "i", id); }
V(android_websocket_jni_JniShell_websocket_1onerror)(JNIEnv *e, jclass c, jint id, jstring error) { rec(e, "websocket_onerror", "io", id, error); }
V(android_websocket_jni_JniShell_websocket_1onmessage__ILjava_lang_String_2)(JNIEnv *e, jclass c, jint id, jstring m) { rec(e, "websocket_onmessage", "io", id, m); }
V(android_websocket_jni_JniShell_websocket_1onmessage__I_3B)(JNIEnv *e, jclass c, jint id, jbyteArray m) { rec(e, "websocket_onmessage", "io", id, m); }
V(android_websocket_jni_JniShell_websocket_1onclose)(JNIEnv *e, jclass c, jint id, jint code, jstring reason) { rec(e, "websocket_onclose", "iio", id, code, reason); }

V(egretframeworknative_EGTJniShell_nativeInsertText)(JNIEnv *e, jclass c, jbyteArray b) { set_text(e, b, 1); rec(e, "nativeInsertText", "o", b); }
V(egretframeworknative_EGTJniShell_nativeInputChanged)(JNIEnv *e, jclass c, jbyteArray b) { set_text(e, b, 0); rec(e, "nativeInputChanged", "o", b); }
V(egretframeworknative_EGTJniShell_nativeDeleteBackward)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&text_lock);
    while (text_len > 0 && (text[text_len - 1] & 0xC0) == 0x80) text_len--; /* UTF-8 continuation bytes */
    if (text_len > 0) text_len--;
    pthread_mutex_unlock(&text_lock);
    rec(e, "nativeDeleteBackward", "");
}
V(egretframeworknative_EGTJniShell_nativeKeyboardFinish)(JNIEnv *e, jclass c) { rec(e, "nativeKeyboardFinish", ""); }
V(egretframeworknative_EGTJniShell_nativeKeyboardDidShow)(JNIEnv *e, jclass c) { rec(e, "nativeKeyboardDidShow", ""); }
V(egretframeworknative_EGTJniShell_nativeKeyboardDidHide)(JNIEnv *e, jclass c) { rec(e, "nativeKeyboardDidHide", ""); }
JNIEXPORT jbyteArray JNICALL Java_org_egret_egretframeworknative_EGTJniShell_nativeGetContentText(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&text_lock);
    jbyteArray out = (*e)->NewByteArray(e, text_len);
    if (text_len > 0) (*e)->SetByteArrayRegion(e, out, 0, text_len, (const jbyte *) text);
    pthread_mutex_unlock(&text_lock);
    rec(e, "nativeGetContentText", "");
    return out;
}
V(egretframeworknative_EGTJniShell_nativeSetEditTextDialogResult)(JNIEnv *e, jclass c, jbyteArray b) { rec(e, "nativeSetEditTextDialogResult", "o", b); }
V(egretframeworknative_EGTZipUtil_nativeNotifyUnzipStep)(JNIEnv *e, jclass c, jstring zip, jstring entry) { rec(e, "nativeNotifyUnzipStep", "oo", zip, entry); }
V(egretframeworknative_EGTZipUtil_nativeNotifyUnzipResult)(JNIEnv *e, jclass c, jstring zip, jboolean ok, jboolean done) { rec(e, "nativeNotifyUnzipResult", "ozz", zip, ok, done); }
V(egretframeworknative_EgretPluginManager_setLibs)(JNIEnv *e, jobject self, jobjectArray libs) { rec(e, "setLibs", "o", libs); }

V(egretframeworknative_MyRenderer_nativeInit)(JNIEnv *e, jclass c, jint w, jint h) { rec(e, "nativeInit", "ii", w, h); }
V(egretframeworknative_MyRenderer_mainloop)(JNIEnv *e, jclass c) { rec(e, "mainloop", ""); }
V(egretframeworknative_MyRenderer_nativeOnPause)(JNIEnv *e, jclass c) { rec(e, "nativeOnPause", ""); }
V(egretframeworknative_MyRenderer_nativeOnResume)(JNIEnv *e, jclass c) { rec(e, "nativeOnResume", ""); }
V(egretframeworknative_MyRenderer_nativeReturnOrMenuKeyDown)(JNIEnv *e, jclass c, jint a) { rec(e, "nativeReturnOrMenuKeyDown", "i", a); }
V(egretframeworknative_MyRenderer_nativeTouchesBegin)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) { rec(e, "nativeTouchesBegin", "iff", id, x, y); }
V(egretframeworknative_MyRenderer_nativeTouchesCancel)(JNIEnv *e, jclass c, jintArray id, jfloatArray x, jfloatArray y) { rec(e, "nativeTouchesCancel", "ooo", id, x, y); }
V(egretframeworknative_MyRenderer_nativeTouchesEnd)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) { rec(e, "nativeTouchesEnd", "iff", id, x, y); }
V(egretframeworknative_MyRenderer_nativeTouchesMove)(JNIEnv *e, jclass c, jintArray id, jfloatArray x, jfloatArray y) { rec(e, "nativeTouchesMove", "ooo", id, x, y); }
V(egretframeworknative_MyRenderer_nativeStartNewGame)(JNIEnv *e, jclass c, jstring root, jstring id, jstring loader, jstring update,
        jstring bg, jboolean transparent, jstring zip, jstring password) {
    rec(e, "nativeStartNewGame", "ooooozoo", root, id, loader, update, bg, transparent, zip, password);
}
V(egretframeworknative_MyRenderer_nativeStopGame)(JNIEnv *e, jclass c) { rec(e, "nativeStopGame", ""); }
V(egretframeworknative_MyRenderer_nativeReloadGame)(JNIEnv *e, jclass c) { rec(e, "nativeReloadGame", ""); }

V(egretframeworknative_egretjni_EGTVideoHelper_nativeExecuteVideoCallback)(JNIEnv *e, jclass c, jint tag, jint code) { rec(e, "nativeExecuteVideoCallback", "ii", tag, code); }
V(egretframeworknative_egretjni_EGTVideoHelper_nativeExecuteVideoInfoCallback)(JNIEnv *e, jclass c, jint tag, jint code, jint a1, jint a2) { rec(e, "nativeExecuteVideoInfoCallback", "iiii", tag, code, a1, a2); }
V(egretframeworknative_egretjni_EGTVideoHelper_nativeExecuteVideoUpdateCallback)(JNIEnv *e, jclass c, jint tag, jint time) { rec(e, "nativeExecuteVideoUpdateCallback", "ii", tag, time); }
V(egretframeworknative_egretjni_EGTVideoHelper_nativeExecuteVideoSizeCallback)(JNIEnv *e, jclass c, jint tag, jint w, jint h) { rec(e, "nativeExecuteVideoSizeCallback", "iii", tag, w, h); }
V(egretframeworknative_egretjni_FileTool_nativeSetAssetManager)(JNIEnv *e, jclass c, jobject am) { rec(e, "nativeSetAssetManager", "o", am); }
V(egretframeworknative_egretjni_JniShell_nativeLoadTextureCallBack)(JNIEnv *e, jclass c, jint id, jboolean error, jstring msg, jobject wrapper) { rec(e, "nativeLoadTextureCallBack", "izoo", id, error, msg, wrapper); }
V(egretframeworknative_egretjni_JniShell_nativeDumpAllTextures)(JNIEnv *e, jclass c) { rec(e, "nativeDumpAllTextures", ""); }
V(egretframeworknative_egretjni_JniShell_nativeUploadAllTextures)(JNIEnv *e, jclass c, jint id) { rec(e, "nativeUploadAllTextures", "i", id); }
V(egretframeworknative_egretjni_PluginHelper_nativeRecivePluginInfo)(JNIEnv *e, jclass c, jstring info) { rec(e, "nativeRecivePluginInfo", "o", info); }
V(external_bridge_ExternalInterface_nativeCall)(JNIEnv *e, jclass c, jstring name, jstring value) { rec(e, "nativeCall", "oo", name, value); }

V(runtime_net_JniShell_requestCallback)(JNIEnv *e, jclass c, jint id, jint status, jstring data) { rec(e, "requestCallback", "iio", id, status, data); }
V(runtime_net_JniShell_requestBinaryCallback)(JNIEnv *e, jclass c, jint id, jint status, jbyteArray data) { rec(e, "requestBinaryCallback", "iio", id, status, data); }
V(runtime_net_JniShell_responseHeaderCallback)(JNIEnv *e, jclass c, jint id, jstring header) { rec(e, "responseHeaderCallback", "io", id, header); }
V(runtime_net_JniShell_progressCallback)(JNIEnv *e, jclass c, jint id, jint progress, jint total) { rec(e, "progressCallback", "iii", id, progress, total); }
V(runtime_net_JniShell_downloadCallback)(JNIEnv *e, jclass c, jint id, jint status) { rec(e, "downloadCallback", "ii", id, status); }
