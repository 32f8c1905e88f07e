package valreria.funtools.view.slidingpanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding panel of com.sothree.slidinguppanel under this library's name; PanelState and
 * PanelSlideListener come with it.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
