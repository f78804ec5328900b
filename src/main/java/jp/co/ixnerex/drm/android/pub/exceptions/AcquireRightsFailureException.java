package jp.co.ixnerex.drm.android.pub.exceptions;

/**
 * 使える権利がなく, 取得もできなかったことを意味する例外
 */
public class AcquireRightsFailureException extends Exception {
}
