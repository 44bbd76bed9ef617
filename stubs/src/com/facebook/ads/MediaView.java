/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not served here.
 * No ad is ever filled: a load reports "no fill" to its listener on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
