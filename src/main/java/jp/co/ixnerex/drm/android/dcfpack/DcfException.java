/*
 * IOException for bad DCF input; the wrapping constructor keeps only the message, not the cause.
 */
package jp.co.ixnerex.drm.android.dcfpack;

import java.io.IOException;

public class DcfException extends IOException {
  DcfException() {
    super();
  }

  DcfException(String s) {
    super(s);
  }

  DcfException(Exception e) {
    super(e.getMessage());
  }
}
