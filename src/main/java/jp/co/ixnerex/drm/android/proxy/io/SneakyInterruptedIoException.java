/*
 * An IOException that signals thread interruption, plus static helpers that check the current
 * thread's interrupt flag and throw this exception unchecked through a generic cast, so callers
 * without a throws clause can still pass it on. sleepOrThrow checks the flag before and after
 * sleeping.
 */
package jp.co.ixnerex.drm.android.proxy.io;

import java.io.IOException;

/**
 * スレッドの中断を知らせる、宣言なしで送出されるI/O例外.
 */
public class SneakyInterruptedIoException extends IOException {

    /**
     * コンストラクタ.
     */
    public SneakyInterruptedIoException() {
        super("SneakyInterrupted");
    }

    /**
     * コンストラクタ.
     * @param message メッセージ
     */
    public SneakyInterruptedIoException(final String message) {
        super(message);
    }

    /**
     * 現スレッドが中断されていれば例外を送出し、そうでなければ指定時間寝る。寝ている間に中断されたなら早期復帰し例外を送出する。
     * @param durationInMilliSeconds 寝る時間
     */
    public static void sleepOrThrow(final long durationInMilliSeconds) {
        throwIf();
        try {
            Thread.sleep(durationInMilliSeconds);
        } catch (InterruptedException e) {
            // Setting the flag again is what makes the following throwIf throw; catching
            // InterruptedException alone would leave the flag cleared and the sleep would end
            // quietly.
            Thread.currentThread().interrupt();
        }
        throwIf();
    }

    /**
     * 現スレッドが中断されていれば例外を送出する。
     */
    public static void throwIf() {
        try {
            if (Thread.currentThread().isInterrupted()) {
                throw new SneakyInterruptedIoException();
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** 検査例外を宣言なしで送出する. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception leaves undeclared.
        throw (T) thrown;
    }

}
