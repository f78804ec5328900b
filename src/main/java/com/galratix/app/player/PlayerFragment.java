/*
 * A DRM host that ties facade work to the fragment's visible lifetime: onResume opens the video
 * URI given by setVideoFileUri, and onPause closes the facade. When rights are confirmed, the URL
 * with its ticket is wrapped with fileName into JSON and passed to the host activity, which must
 * implement OnDrmUrlCallListener.
 */
package com.galratix.app.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.app.R;

import jp.co.ixnerex.drm.android.pub.WsdVideoInteraction;

public class PlayerFragment extends DrmMediaHostFragment {
    private OnDrmUrlCallListener onDrmUrlCallListener;
    private Uri videoFileUri;

    /**
     * Stores the IDs under the same keys DrmMediaHostFragment reads when it writes the cookies.
     */
    public static PlayerFragment newInstance(String dmmAppUid, String secid) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString("dmm_app_uid", dmmAppUid);
        args.putString("secid", secid);
        fragment.setArguments(args);
        return fragment;
    }

    public void finishDrmAuth() {
        getFacade().closeSilently();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement OnDrmUrlCallListener.
        onDrmUrlCallListener = (OnDrmUrlCallListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        finishDrmAuth();
    }

    @Override
    public void onResume() {
        super.onResume();
        startDrmAuth();
    }

    @Override
    public void onRightsChecked(Uri urlWithTicket) {
        // The message carries the URL as text in the same JSON form as the error messages, with
        // fileName next to it.
        String message = getSendMessage(fileName, urlWithTicket.toString());
        onDrmUrlCallListener.onDrmUrlCalled(gameObjectName, message);
    }

    public void setVideoFileUri(Uri uri) {
        videoFileUri = uri;
    }

    /**
     * Does nothing until setVideoFileUri has supplied a URI, so the URI must be set before
     * onResume for the facade to open on resume.
     */
    public void startDrmAuth() {
        // 通常のOpenParamsにallowNonDrmInputを操作して返す
        WsdVideoInteraction.OpenParams params = WsdVideoInteraction.OpenParams.standard
                .renew_allowNonDrmInput(true);

        // 持ってきたvideoのURLをFacadeに入れる
        // ライセンス認証成功するとMySinkのonRightsCheckedが仕事を始める
        if (null != videoFileUri){
            getFacade().openAsync(videoFileUri, params);
        }
    }

    public interface OnDrmUrlCallListener {
        void onDrmUrlCalled(String gameObjectName, String message);
    }
}
