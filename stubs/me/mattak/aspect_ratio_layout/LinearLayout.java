// Stand-in for the aspect-ratio-layout library's LinearLayout (not served): keeps its height at
// width * aspectRatioHeight / aspectRatioWidth.
package me.mattak.aspect_ratio_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LinearLayout extends android.widget.LinearLayout {
    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private float aspectRatioWidth;
    private float aspectRatioHeight;

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectRatioWidth = attrs.getAttributeFloatValue(NAMESPACE, "aspectRatioWidth", 1f);
        aspectRatioHeight = attrs.getAttributeFloatValue(NAMESPACE, "aspectRatioHeight", 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width * aspectRatioHeight / aspectRatioWidth);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
