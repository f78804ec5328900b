/*
 * Java entry points into the native "aescrypt" library. Loading the class loads the library and
 * runs its native init before any other method here can be called.
 */
package jp.co.ixnerex.drm.android.crypto;

public class AESCrypt {
  private static native void init();

  public static native void cbcEncrypt(byte[] input, byte[] output, int length, byte[] key,
      byte[] iv);

  public static native void cbcDecrypt(byte[] input, byte[] output, int length, byte[] key,
      byte[] iv);

  public static native byte[] encryptKey(byte[] key);

  public static native byte[] decryptKey(byte[] key);

  static {
    System.loadLibrary("aescrypt");
    init();
  }
}
