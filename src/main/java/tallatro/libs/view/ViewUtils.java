/*
 * Static helpers that fit text sizes to a target width or height by changing the size one unit at
 * a time and measuring again, plus screen size class checks, a background setter that picks the
 * call by platform level, and a font size scaled by resolution. The portion-of-display methods
 * read the default display metrics, turn a fraction into pixels and hand that to the width or
 * height fitter.
 */
package tallatro.libs.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * Steps the size one unit at a time. It shrinks until the text is no wider than width, or
	 * grows until it is at least width, so growing can end slightly over. A negative width leaves
	 * the paint untouched, and an empty text keeps the proposed size.
	 */
	public static void adjustPaintTextSizeOnWidth(
			Paint paintText, String text, int width, int proposeTextSize) {
		if (width >= 0) {
			paintText.setTextSize(proposeTextSize);
			if (paintText.measureText(text) > width) {
				while (paintText.measureText(text) > width) {
				    --proposeTextSize;		
				    paintText.setTextSize(proposeTextSize);
				}
			} else if (paintText.measureText(text) < width && text.length() > 0) {
				while (paintText.measureText(text) < width) {
				    ++proposeTextSize;		
				    paintText.setTextSize(proposeTextSize);
				}
			}
		}
	}

	/**
	 * Makes the line height match requiredHeightText, growing one pixel per step while shorter and
	 * shrinking while taller, so growth can end above the target; an equal height changes nothing.
	 * The text is set first so the view measures what it will show, and sizes are set in pixels to
	 * match getTextSize.
	 */
	public static void adjustTextSizeOnHeight(TextView textView, String text,
			int requiredHeightText) {
		textView.setText(text);
		if (textView.getLineHeight() < requiredHeightText) {
			while (textView.getLineHeight() < requiredHeightText) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textView.getTextSize() + 1);
			}
			return;
		}
		if (textView.getLineHeight() > requiredHeightText) {
			while (textView.getLineHeight() > requiredHeightText) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textView.getTextSize() - 1);
			}
			return;
		}
	}
	
	public static void adjustTextSizeOnPortionDisplayHeight(Context context, TextView textView, String text, float heightPortionOfDisplay) {        
	   	Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);                    
        // Example: a 1920 pixel tall display with a portion of 0.1 gives 192 pixels; the int cast
        // drops any fraction.
        float requiredHeight = (int) (dm.heightPixels * heightPortionOfDisplay);        
        adjustTextSizeOnHeight(textView, text, (int) requiredHeight);
	}

	/**
	 * Uses the same stepping as the height version but on the measured width of the text: it grows
	 * while narrower and shrinks while wider, so growth can end slightly over the target.
	 */
	public static void adjustTextSizeOnWidth(TextView textView, String text,
			float requiredWidthText) {
		textView.setText(text);
		float currentWidth = textView.getPaint().measureText(text);
		// An empty text has no width to fit, so its size is kept.
		if (currentWidth != requiredWidthText && text.length() > 0) {
			if (currentWidth < requiredWidthText) {
				while (currentWidth < requiredWidthText) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textView.getTextSize() + 1);
					currentWidth = textView.getPaint().measureText(text);	
				}
			} else {
				while (currentWidth > requiredWidthText) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textView.getTextSize() - 1);
					currentWidth = textView.getPaint().measureText(text);	
				}
			}
		}
	}
	
	public static void adjustTextSizeOnPortionDisplayWidth(Context context, TextView textView, String text, float widthPortionOfDisplay) {        
	   	Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);                    
        // Example: a 1080 pixel wide display with a portion of 0.5 gives 540 pixels.
        float requiredWidth = (int) (dm.widthPixels * widthPortionOfDisplay);        
        adjustTextSizeOnWidth(textView, text, requiredWidth);
	}
	
	/**
	 * Large and xlarge layouts count as tablet-like; normal, small and any other size value give
	 * false.
	 */
	public static boolean isLikeTablet(Context context){
	    int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    boolean likeTablet = false;
	    
	    switch(screenSize) {
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE: likeTablet = true; break;
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE: likeTablet = true; break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL: likeTablet = false; break;
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL: likeTablet = false; break;
	    }
	    
	    return likeTablet;
	}
	
	/**
	 * True only for the xlarge layout size.
	 */
	public static boolean isXLarge(Context context) {				
	    int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    boolean isXLarge = false;
	    
	    switch(screenSize) {
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE: isXLarge = true; break;
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE: isXLarge = false; break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL: isXLarge = false; break;
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL: isXLarge = false; break;
	    }
	    
	    return isXLarge;
	}
	
	/**
	 * setBackgroundDrawable is used below API 16, where setBackground does not exist; the
	 * annotation keeps lint from flagging the newer call.
	 */
	@TargetApi(16)
	public static void setBackground(View view, Drawable background) {
		if (Build.VERSION.SDK_INT < 16) {			
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
	}
	
	/**
	 * Scales defaultTextSize by currentRes over defaultRes, divides by scaledDensity, subtracts
	 * 0.5 and truncates toward zero. Example: 1080 over 720 gives 1.5; 20 times 1.5 divided by 2
	 * is 15, minus 0.5 is 14.5, truncated to 14. A defaultRes of 0 makes the ratio infinite or
	 * NaN.
	 */
	static public float getTextSize(int currentRes, int defaultRes, float defaultTextSize, float scaledDensity) {
	   float relation = (float)currentRes / (float)defaultRes;
	   float fontSize = (int)(defaultTextSize * relation / scaledDensity - 0.5f);		   
	   return fontSize;
	} 
}
