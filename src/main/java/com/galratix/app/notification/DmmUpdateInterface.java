/*
 * Receives update-check results: an update, possibly forced, or none.
 */
package com.galratix.app.notification;

public interface DmmUpdateInterface {
    public void isUpdate(String message, String url, boolean isForceUpdate);
    public void noUpdate();
}
