package br.com.ixlalia.android.app.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ArchiFrameLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Horizontal position in multiples of the view's own width. For example, 0.5 with a width of
     * 400 sets x to 200.
     */
    var xFraction: Float
        get() = x / width
      set(
        fraction
      ) {
        val width = width
        // Before measurement the width is 0, so x cannot be computed from a fraction.
        if (width > 0) {
            // Use real size if initialized
            x = fraction * width
        } else {
            // Not measured yet: keep the view far off-screen
            x = -9999.0f
        }
    }
}
