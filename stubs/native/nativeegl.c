/* Stand-in for the HDR renderer library libnativeegl (draneria.nativeeglexample.NativeEglExample): no EGL,
   no drawing; a handle that holds nothing, and every call accepts handle 0. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jlong JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnStart(JNIEnv *env, jclass c) {
    return (jlong)(size_t)malloc(1);
}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnResume(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeSetShareTexture(JNIEnv *env, jclass c, jlong h, jlong tex) {}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeIssueUpdate(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeSetSurface(JNIEnv *env, jclass c, jlong h, jobject surface, jlong ctx, jlong tex, jboolean sdr) {}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnPause(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_draneria_nativeeglexample_NativeEglExample_nativeOnStop(JNIEnv *env, jclass c, jlong h) { free((void *)(size_t)h); }
