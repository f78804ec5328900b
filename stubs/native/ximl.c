/* Stand-in for the head orientation library libximl (com.draratro.ximl.XIML): integrates the gyroscope (less
   the bias) into a quaternion {w,x,y,z} (body x forward, y left, z up), pulls its tilt toward the accelerometer's
   up by the gain each sample, recenters yaw, and calibrates the bias as the mean gyro of 200 still samples. */
#include <jni.h>
#include <math.h>

#define CALIB_SAMPLES 200

static double q[4] = {1, 0, 0, 0}, bias[3], gain = 0.01;
static long long last_ns; /* 0: no sample yet; nativeInit's wall-clock time is not a sensor time */
static float stable_acc, stable_gyr;
static int calib_status, calib_n;
static double calib_sum[3], calib_sq[3];

static void rotate(double x, double y, double z) { /* q = q * exp((x,y,z)/2), normalized */
    double a = sqrt(x * x + y * y + z * z), s, c, b[4], n[4], len;
    int i;
    if (a == 0) return;
    s = sin(a / 2) / a; c = cos(a / 2);
    b[0] = c; b[1] = x * s; b[2] = y * s; b[3] = z * s;
    n[0] = q[0] * b[0] - q[1] * b[1] - q[2] * b[2] - q[3] * b[3];
    n[1] = q[0] * b[1] + q[1] * b[0] + q[2] * b[3] - q[3] * b[2];
    n[2] = q[0] * b[2] - q[1] * b[3] + q[2] * b[0] + q[3] * b[1];
    n[3] = q[0] * b[3] + q[1] * b[2] - q[2] * b[1] + q[3] * b[0];
    len = sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2] + n[3] * n[3]);
    for (i = 0; i < 4; i++) q[i] = n[i] / len;
}

static void reset(void) {
    q[0] = 1; q[1] = q[2] = q[3] = 0;
    last_ns = 0;
}

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeInit(JNIEnv *env, jclass c, jlong ts, jfloatArray b) {
    float v[3] = {0, 0, 0};
    int i;
    if (b && (*env)->GetArrayLength(env, b) >= 3) (*env)->GetFloatArrayRegion(env, b, 0, 3, v);
    for (i = 0; i < 3; i++) bias[i] = v[i];
    reset();
}

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeUpdate(JNIEnv *env, jclass c, jfloatArray buf, jlong ts) {
    float v[6];
    double gx, gy, gz, dt, an, ux, uy, uz;
    (*env)->GetFloatArrayRegion(env, buf, 0, 6, v);
    gx = v[3] - bias[0]; gy = v[4] - bias[1]; gz = v[5] - bias[2];
    an = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    stable_acc = 0.98f * stable_acc + 0.02f * (fabs(an - 9.80665) < 0.3);
    stable_gyr = 0.98f * stable_gyr + 0.02f * (sqrt(gx * gx + gy * gy + gz * gz) < 0.05);
    dt = last_ns ? (ts - last_ns) * 1e-9 : 0;
    last_ns = ts;
    if (dt > 0 && dt < 1) rotate(gx * dt, gy * dt, gz * dt);
    if (gain > 0 && an > 0) {
        /* world up (0,0,1) in the body frame, turned toward the measured up by gain * (a x u) */
        ux = 2 * (q[1] * q[3] - q[0] * q[2]);
        uy = 2 * (q[2] * q[3] + q[0] * q[1]);
        uz = q[0] * q[0] - q[1] * q[1] - q[2] * q[2] + q[3] * q[3];
        rotate(gain * (v[1] * uz - v[2] * uy) / an, gain * (v[2] * ux - v[0] * uz) / an, gain * (v[0] * uy - v[1] * ux) / an);
    }
}

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeSetQuaternionEst(JNIEnv *env, jclass c, jfloat p) { gain = p; }
JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeReset(JNIEnv *env, jclass c) { reset(); }

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeRecenter(JNIEnv *env, jclass c) {
    /* q = rot_z(-yaw) * q, where yaw is the heading of the body x axis */
    double yaw = atan2(2 * (q[1] * q[2] + q[0] * q[3]), 1 - 2 * (q[2] * q[2] + q[3] * q[3]));
    double cw = cos(-yaw / 2), sz = sin(-yaw / 2), n[4];
    n[0] = cw * q[0] - sz * q[3];
    n[1] = cw * q[1] - sz * q[2];
    n[2] = cw * q[2] + sz * q[1];
    n[3] = cw * q[3] + sz * q[0];
    q[0] = n[0]; q[1] = n[1]; q[2] = n[2]; q[3] = n[3];
}

JNIEXPORT jfloatArray JNICALL Java_com_draratro_ximl_XIML_nativeGetQuaternion(JNIEnv *env, jclass c) {
    float v[4] = {(float)q[0], (float)q[1], (float)q[2], (float)q[3]};
    jfloatArray r = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, r, 0, 4, v);
    return r;
}

JNIEXPORT jfloat JNICALL Java_com_draratro_ximl_XIML_nativeGetStableRatioAcc(JNIEnv *env, jclass c) { return stable_acc; }
JNIEXPORT jfloat JNICALL Java_com_draratro_ximl_XIML_nativeGetStableRatioGyr(JNIEnv *env, jclass c) { return stable_gyr; }

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeCalibration(JNIEnv *env, jclass c) {
    int i;
    calib_status = 2;
    calib_n = 0;
    for (i = 0; i < 3; i++) calib_sum[i] = calib_sq[i] = 0;
}

JNIEXPORT jint JNICALL Java_com_draratro_ximl_XIML_nativeGetCalibrationStatus(JNIEnv *env, jclass c) { return calib_status; }

JNIEXPORT void JNICALL Java_com_draratro_ximl_XIML_nativeCalibUpdate(JNIEnv *env, jclass c, jfloatArray buf, jlong ts) {
    float v[6];
    int i;
    if (calib_status != 2) return;
    (*env)->GetFloatArrayRegion(env, buf, 0, 6, v);
    for (i = 0; i < 3; i++) {
        calib_sum[i] += v[3 + i];
        calib_sq[i] += (double)v[3 + i] * v[3 + i];
    }
    if (++calib_n < CALIB_SAMPLES) return;
    calib_status = 1;
    for (i = 0; i < 3; i++) {
        double mean = calib_sum[i] / calib_n;
        if (calib_sq[i] / calib_n - mean * mean > 1e-4) calib_status = -1; /* moved while calibrating */
    }
    if (calib_status == 1) for (i = 0; i < 3; i++) bias[i] = calib_sum[i] / calib_n;
}

JNIEXPORT jfloatArray JNICALL Java_com_draratro_ximl_XIML_nativeSaveGyroBias(JNIEnv *env, jclass c) {
    float v[3] = {(float)bias[0], (float)bias[1], (float)bias[2]};
    jfloatArray r = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, r, 0, 3, v);
    return r;
}
