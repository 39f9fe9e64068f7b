/*
 * A WebView whose top fading edge strength is always zero, so only the bottom edge can fade when
 * fading edges are enabled; the three constructors just pass through to WebView.
 */
package tallatro.libs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewFadingBottom extends WebView {
  public WebViewFadingBottom(Context context, AttributeSet attrs,
                             int defStyle) {
    super(context, attrs, defStyle);
  }

  public WebViewFadingBottom(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WebViewFadingBottom(Context context) {
    super(context);
  }

  @Override
  protected float getTopFadingEdgeStrength() {
    return 0.0f;
  }
}
