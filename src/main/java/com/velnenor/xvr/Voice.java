/*
 * Runs one speech-recognition pass and exposes its outcome as a status code and a text result that
 * callers poll. startRecognition resets both values, then on the UI thread destroys any earlier
 * recognizer, creates a new one with a Listener and starts listening. The Listener records either
 * an error code or the top recognition result. Each status value is also passed to DC.setData.
 */
package com.velnenor.xvr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class Voice {
    private static final String TAG = "Voice";

    private static SpeechRecognizer mSpeechRecognizer;

    /**
     * -1 while a run is pending, 0 after a successful result, and otherwise the SpeechRecognizer
     * error code from onError or ERROR_NO_MATCH.
     */
    private static int mStatus;
    /**
     * Reset to null at each start and set only on success, so after a failed run it stays null.
     */
    private static String mString;

    public static void startRecognition(){
        mStatus = -1;
        mString = null;
        DC.setData(1336, mStatus);
        final Activity _activity = UnityPlayer.currentActivity;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The intent carries no extras, so the recognizer's default settings are used.
                final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // SpeechRecognizer must be created and used on the main thread. The previous
                // instance is released first, so only the newest recognizer and its listener
                // remain in use.
                if (mSpeechRecognizer != null) mSpeechRecognizer.destroy();
                mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(_activity);
                mSpeechRecognizer.setRecognitionListener(new Listener());
                mSpeechRecognizer.startListening(intent);
            }
        });
    }

    public static int getStatus() {
        return mStatus;
    }

    public static String getString() {
        return mString;
    }

    private static class Listener implements RecognitionListener
    {
        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "error: " + error);
            // The error code replaces the pending -1 and mString stays null.
            mStatus = error;
            DC.setData(1336, mStatus);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onResults(Bundle results) {
            Log.d(TAG, "result: " + results);
            ArrayList<String> _list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only a non-empty list counts as success, and only the top candidate is kept. A
            // missing or empty list ends the run as ERROR_NO_MATCH.
            if (_list != null && _list.size() > 0) {
                mStatus = 0; // Success
                mString = _list.get(0);
            } else {
                mStatus = SpeechRecognizer.ERROR_NO_MATCH;
            }
            DC.setData(1336, mStatus);
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    }
}
