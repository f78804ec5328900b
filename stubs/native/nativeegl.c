/* Stand-in for the HDR renderer library libnativeegl (draneria.nativeeglexample.NativeEglExample): no EGL,
   no drawing; a handle that keeps the state handed to it, and every call accepts handle 0. */
#include <jni.h>
#include <stdlib.h>

struct renderer { jlong texture, context; int running, updates; };

JNIEXPORT jlong JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnStart(JNIEnv *env, jclass c) {
    return (jlong)(size_t)calloc(1, sizeof(struct renderer));
}
#define R struct renderer *r = (struct renderer *)(size_t)h; if (!r) return;
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnResume(JNIEnv *env, jclass c, jlong h) { R r->running = 1; }
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeSetShareTexture(JNIEnv *env, jclass c, jlong h, jlong tex) { R r->texture = tex; }
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeIssueUpdate(JNIEnv *env, jclass c, jlong h) { R r->updates++; }
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeSetSurface(JNIEnv *env, jclass c, jlong h, jobject surface, jlong ctx, jlong tex, jboolean sdr) { R r->context = ctx; r->texture = tex; }
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnPause(JNIEnv *env, jclass c, jlong h) { R r->running = 0; }
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnStop(JNIEnv *env, jclass c, jlong h) { R free(r); }
