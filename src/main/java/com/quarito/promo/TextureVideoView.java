/*
 * A VideoView that adds only the two constructors, one for creating it in code and one for
 * inflating it from XML.
 */
package com.quarito.promo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The slider's video view.
 */
class TextureVideoView extends VideoView {

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
