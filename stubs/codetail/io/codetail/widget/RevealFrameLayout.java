// Stand-in for the circular-reveal library's RevealFrameLayout (io.codetail), which no registry
// serves here: a plain FrameLayout that the splash screen's layout holds.
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
