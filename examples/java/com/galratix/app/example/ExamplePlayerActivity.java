package com.galratix.app.example;

import jp.co.ixnerex.drm.android.browser.AcquireRightsActivity;
import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;
import jp.co.ixnerex.drm.android.video.WsdBasicPlayerActivity;

/**
 * An example of the library's player screen: it plays the file its intent's data names in its VideoView, through the
 * facade. A DCF file plays through the local proxy once its rights are in the store (rights acquisition would start
 * AcquireRightsActivity); any other file is played as it is.
 */
public class ExamplePlayerActivity extends WsdBasicPlayerActivity {
    @Override
    protected WsdVideoInteraction.Sink getWsdSink() {
        return new WsdSink(AcquireRightsActivity.class);
    }

    @Override
    protected void onResume() {
        superDelegater().onResume();
        getFacade().openAsync(getIntent().getData(), WsdVideoInteraction.OpenParams.standard.renew_allowNonDrmInput(true));
    }
}
