// Stand-in for the native library aescrypt: AES-CBC decryption without padding, done by javax.crypto (called
// through JNI); the device's key protection (decryptKey) can't be had, so it passes keys on unchanged.
// cbcEncrypt and encryptKey, which nothing calls, are left unimplemented.
#include <jni.h>

#define DECRYPT_MODE 2

/* Decrypts len bytes (whole blocks) of in with AES/CBC/NoPadding into out, then leaves the last
   ciphertext block in iv, so the next call continues the chain. */
static void cbc(JNIEnv *env, jbyteArray in, jbyteArray out, jint len, jbyteArray key, jbyteArray iv) {
  jbyte last[16];
  len &= ~15;
  if (len <= 0) return;
  (*env)->GetByteArrayRegion(env, in, len - 16, 16, last);

  jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
  jclass keyClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
  jclass ivClass = (*env)->FindClass(env, "javax/crypto/spec/IvParameterSpec");
  if ((*env)->ExceptionCheck(env)) return;
  jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass,
      (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
      (*env)->NewStringUTF(env, "AES/CBC/NoPadding"));
  if ((*env)->ExceptionCheck(env)) return;
  jobject keySpec = (*env)->NewObject(env, keyClass,
      (*env)->GetMethodID(env, keyClass, "<init>", "([BLjava/lang/String;)V"), key, (*env)->NewStringUTF(env, "AES"));
  jobject ivSpec = (*env)->NewObject(env, ivClass, (*env)->GetMethodID(env, ivClass, "<init>", "([B)V"), iv);
  if ((*env)->ExceptionCheck(env)) return;
  (*env)->CallVoidMethod(env, cipher,
      (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V"),
      DECRYPT_MODE, keySpec, ivSpec);
  if ((*env)->ExceptionCheck(env)) return;
  (*env)->CallIntMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "doFinal", "([BII[BI)I"), in, 0, len, out, 0);
  if ((*env)->ExceptionCheck(env)) return;
  (*env)->SetByteArrayRegion(env, iv, 0, 16, last);
}

JNIEXPORT void JNICALL Java_jp_co_ixnerex_drm_android_crypto_AESCrypt_init(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_jp_co_ixnerex_drm_android_crypto_AESCrypt_cbcDecrypt(JNIEnv *env, jclass cls,
    jbyteArray input, jbyteArray output, jint length, jbyteArray key, jbyteArray iv) {
  cbc(env, input, output, length, key, iv);
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_ixnerex_drm_android_crypto_AESCrypt_decryptKey(JNIEnv *env, jclass cls, jbyteArray key) {
  return key;
}
