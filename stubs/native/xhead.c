/* Stand-in for the head gesture library libxhead (com.draratro.xhead.XHead): reads the gyroscope of each
   sample (x pitch, y yaw, z roll) against a rate threshold: pitch -> NOD, yaw -> LEFT/RIGHT, or SWING when
   the yaw turns back within a second, roll -> TILT_L/TILT_R; 0 while nothing new (or within 0.5 s of the last). */
#include <jni.h>
#include <math.h>

#define RATE 1.5f /* rad/s */
enum { NONE, NOD, SWING, LEFT, RIGHT, TILT_L, TILT_R };

static long long last_ms = -1000000, last_yaw_ms = -1000000;
static int last_yaw;

JNIEXPORT void JNICALL Java_com_draratro_xhead_XHead_init(JNIEnv *env, jobject self) {
    last_ms = last_yaw_ms = -1000000;
    last_yaw = 0;
}

JNIEXPORT jint JNICALL Java_com_draratro_xhead_XHead_detect(JNIEnv *env, jobject self, jfloatArray buf, jlong ts) {
    float v[6];
    int g = NONE;
    if ((*env)->GetArrayLength(env, buf) < 6) return NONE;
    (*env)->GetFloatArrayRegion(env, buf, 0, 6, v);
    if (ts - last_ms < 500) return NONE;
    if (fabsf(v[3]) >= RATE) {
        g = NOD;
    } else if (fabsf(v[4]) >= RATE) {
        int dir = v[4] > 0 ? LEFT : RIGHT;
        g = (last_yaw && last_yaw != dir && ts - last_yaw_ms < 1000) ? SWING : dir;
        last_yaw = dir;
        last_yaw_ms = ts;
    } else if (fabsf(v[5]) >= RATE) {
        g = v[5] > 0 ? TILT_L : TILT_R;
    }
    if (g != NONE) last_ms = ts;
    return g;
}
