package jp.co.ixnerex.drm.android.pub.exceptions;

/**
 * HDMI 出力中の再生が禁止されていることを意味する例外
 */
public class HdmiOutputForbiddenException extends Exception {
}
