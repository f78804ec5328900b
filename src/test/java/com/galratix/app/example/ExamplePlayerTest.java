/*
 * Starts the example player activity on a temporary local file and checks that the file reaches
 * its VideoView and that playback starts once the video is prepared. The test polls the main
 * looper until the URI is set, because the activity may set it in a later posted step.
 */
package com.galratix.app.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galratix.app.NativeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** The example subclass of WsdBasicPlayerActivity opens a local file through the facade and plays it in its VideoView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public class ExamplePlayerTest {
    @Test
    public void playsALocalFile() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        Uri uri = Uri.fromFile(file);
        // ACTION_VIEW with the file URI is the intent the activity reads; setup takes it through
        // create, start and resume.
        ExamplePlayerActivity player = Robolectric.buildActivity(ExamplePlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        ShadowVideoView video = shadowOf(player.getVideoView());
        // The loop idles the main looper up to 500 times, 10 ms apart, until the shadow records a
        // URI.
        for (int i = 0; i < 500 && video.getVideoURIString() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(uri.toString(), video.getVideoURIString());
        // Robolectric prepares no media, so the test fires the prepared callback itself and then
        // expects the view in START.
        video.getOnPreparedListener().onPrepared(null); // the media player is ready
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
