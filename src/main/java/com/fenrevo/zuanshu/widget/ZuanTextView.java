/*
 * A text view whose constructor sets a typeface loaded from a bundled asset font, so every
 * instance inflated from a layout renders in that font.
 */
package com.fenrevo.zuanshu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public final class ZuanTextView extends AppCompatTextView {
    public ZuanTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fzxzt.ttf"));
    }
}
