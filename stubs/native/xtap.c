/* Stand-in for the tap detector library libxtap (com.draratro.xtap.XTap): counts the taps in a window of
   16 accelerometer samples as sharp rises of the acceleration magnitude over the window's lowest level. */
#include <jni.h>
#include <math.h>

#define STEPS 16
#define RISE 4.0f /* m/s^2 above the quiet level that counts as a tap */

JNIEXPORT void JNICALL Java_com_draratro_xtap_XTap_init(JNIEnv *env, jobject self) {}

JNIEXPORT jint JNICALL Java_com_draratro_xtap_XTap_detect(JNIEnv *env, jobject self, jfloatArray buf) {
    float a[3 * STEPS], mag[STEPS], quiet = 1e9f;
    int i, taps = 0, above = 0;
    if ((*env)->GetArrayLength(env, buf) < 3 * STEPS) return 0;
    (*env)->GetFloatArrayRegion(env, buf, 0, 3 * STEPS, a);
    for (i = 0; i < STEPS; i++) {
        mag[i] = sqrtf(a[3 * i] * a[3 * i] + a[3 * i + 1] * a[3 * i + 1] + a[3 * i + 2] * a[3 * i + 2]);
        if (mag[i] < quiet) quiet = mag[i];
    }
    for (i = 0; i < STEPS; i++) {
        int hit = mag[i] - quiet > RISE;
        if (hit && !above) taps++;
        above = hit;
    }
    return taps > 3 ? 3 : taps;
}
