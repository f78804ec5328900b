/*
 * Holds one download row's views, looked up once in getView and passed to every draw method.
 */
package com.galratix.app.vrplayer.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

import com.galratix.app.common.TextProgressBar;

class ViewHolder {
    protected TextView title;
    protected TextView storage;
    protected TextView licence;
    protected ImageButton downloadButton;
    protected TextProgressBar progress;
    protected ImageButton playButton;
    protected ImageButton deleteButton;
}
