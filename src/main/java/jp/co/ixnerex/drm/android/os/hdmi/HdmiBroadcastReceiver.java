/*
 * Turns HDMI connection broadcasts into one stored plugged flag. newIntentFilter adds the action
 * of each event from createEvents. onReceive matches an incoming action against the same list,
 * reads the state from the extras with that event's rule and hands it to a new HdmiRegistry, whose
 * preference listeners then tell registered observers.
 */
package jp.co.ixnerex.drm.android.os.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 
 * HDMI の Broadcast を受け取る BroadcastReceiver です。
 * <br>
 * {@link #newIntentFilter()} が返す IntentFilter を登録するのにお使いください。
 * 
 */
public class HdmiBroadcastReceiver extends BroadcastReceiver {

    /**
     * Pairs a broadcast action with the rule for reading its connected state from that intent's
     * extras.
     */
    private static interface HdmiEvent {
        String action(); // このアクションイベントを受け取る。
        boolean isInUse(Bundle data); // HDMI 出力の有効化ステータスを見る。
    }

    /**
     * Builds a new array on each call; the two actions differ, so at most one entry matches in
     * onReceive.
     */
    private static final HdmiEvent[] createEvents() {
        return new HdmiEvent[] {new PlugHdmiEvent(),
                                new SonyHdmiEvent()};
    }

    private static final class PlugHdmiEvent implements HdmiEvent {
        private final String action = "android.intent.action.HDMI_PLUGGED";
        private final String stateKey = "state";
        @Override
        public final String action() { return action; }
        @Override
        public final boolean isInUse(Bundle data) {
            // getBoolean gives false when the extra is missing or is not a boolean, so such an
            // intent reads as unplugged.
            return data.getBoolean(stateKey);
        }
    }

    private static final class SonyHdmiEvent implements HdmiEvent {
        private final String action = "com.sonyericsson.intent.action.HDMI_EVENT";
        private final String stateKey = "com.sonyericsson.intent.extra.HDMI_STATE";
        private final String inUseValue = "HDMI_IN_USE";
        @Override
        public final String action() { return action; }
        @Override
        public final boolean isInUse(Bundle data) {
            // Calling equalsIgnoreCase on the constant means a missing string extra, read as null,
            // gives false instead of throwing.
            return inUseValue.equalsIgnoreCase(data.getString(stateKey));
        }
    }

    public static IntentFilter newIntentFilter() {
        IntentFilter rtn = new IntentFilter();
        for (HdmiEvent event : createEvents()) {
            rtn.addAction(event.action());
        }
        return rtn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Bundle data = intent.getExtras();
        // Intents with no extras are ignored, and the stored flag stays as it was.
        if (null == data) {
            return;
        }
        for (HdmiEvent event : createEvents()) {
            if (event.action().equals(action)) {
                final HdmiRegistry reg = new HdmiRegistry(context);
                final boolean isPlugged = event.isInUse(data);
                reg.setPlugged(isPlugged);
                return;
            }
        }
    }

}
