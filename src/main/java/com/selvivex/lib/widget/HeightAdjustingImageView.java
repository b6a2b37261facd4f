/*
 * Keeps the width it is given and derives its height from the drawable's aspect ratio, so the
 * image fills the width without distortion.
 */
package com.selvivex.lib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HeightAdjustingImageView extends ImageView {
    
    
    public HeightAdjustingImageView(Context context) {
        super(context);
    }
    
    public HeightAdjustingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HeightAdjustingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used. The measure modes are ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        Drawable drawable = getDrawable();
        
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int adjustedHeight = 0;
            // For example, a 200 by 100 drawable at width 600 gives 100 * 600 / 200 = 300. With no
            // intrinsic width, the height stays 0.
            if (drawableWidth > 0) {
                adjustedHeight = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
            } 
            
                // Whenever a drawable is present, the offered height is discarded.
                setMeasuredDimension(width, adjustedHeight);
          
        } else {
            setMeasuredDimension(width, height);
        }
    }
}
