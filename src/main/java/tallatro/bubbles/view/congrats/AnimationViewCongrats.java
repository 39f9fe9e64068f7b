/*
 * Draws two sets of sixteen translucent light wedges that fan out from the view's center and turn
 * in opposite directions. onSizeChanged builds the wedge paths from the current size and starts a
 * handler loop. Each tick moves the two shared start angles by one degree and invalidates. onDraw
 * then rotates every path about the center by its fan's start angle plus its own slot. The handler
 * is bound to the thread that builds the view.
 */
package tallatro.bubbles.view.congrats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AnimationViewCongrats extends View {
    
    private static final int ROTATION_DELAY = 100;
    private static final int RAY_COLOR = Color.parseColor("#ffffde");
    /**
     * The cast truncates 178.5 to 178, and the 40% value below comes out as 102.
     */
    private static final int ALPHA1 = (int) (255 * 0.7); // 70%
    private static final int ALPHA2 = (int) (255 * 0.4); // 40%
    private int mRayLenght;
    private int mBackgroundColor;
    private float mStartAngle1;
    private float mStartAngle2;
    private int centerX;
    private int centerY;
    private int mHeight;
    private int mWidth;

    private int mRayCount = 16;
    private float mAngleBetweenRays;
    private Handler mHandler = new Handler();

    /**
     * One path per ray, and all of them are the same horizontal wedge; only the matrix in onDraw
     * gives each its place.
     */
    private ArrayList<Path> mRaysPath1;
    private Paint mPaint = new Paint();
    private Matrix mMatrix;

    /*
     * animate the start position of the rays
     */
    private Runnable animateRotationThread = new Runnable() {

        @Override
        public void run() {
            mStartAngle1 += 1;
            mStartAngle2 -= 1;

            invalidate();

            // Reposting from inside run keeps the loop going every 100 ms, so the rays turn 10
            // degrees a second until the view is detached.
            mHandler.postDelayed(animateRotationThread, ROTATION_DELAY);
        }
    };

    public AnimationViewCongrats(Context context, AttributeSet attr) {
        super(context, attr);
        mPaint.setColor(RAY_COLOR);
        // onDraw sets the alpha again before every wedge, so this value never shows.
        mPaint.setAlpha(100);
        mPaint.setStrokeWidth(5);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        
        mMatrix = new Matrix();
    }
    
 
    
    @Override
    public void setBackgroundColor(int color) {
        // Kept so that onDraw can paint the fill itself before the rays.
        mBackgroundColor = color;
        super.setBackgroundColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        centerX = mWidth / 2;
        centerY = mHeight / 2;
        
        // For a 300 by 400 view the diagonal is 500, so the tip sits 350 px right of the 150 px
        // center. That is more than half the diagonal (250), so a wedge reaches past the corners
        // at any angle.
        mRayLenght = (int)(Math.sqrt(w * w + h * h) + 0.5);
        mRaysPath1 = new ArrayList<Path>();
        
        for (int i = 0; i < mRayCount; i++) {
            Path p = new Path();
            p.moveTo(centerX, centerY);
            // The tip's x is absolute, not relative to the center, and the ±70 px gives each wedge
            // a 140 px wide far end.
            p.lineTo(mRayLenght, centerY - 70);
            p.lineTo(mRayLenght, centerY + 70);
            p.lineTo(centerX, centerY);
            
            mRaysPath1.add(p);
        }
        
        // 16 rays are set 22.5 degrees apart.
        mAngleBetweenRays = 360f / mRayCount;

        // postAtTime takes an absolute uptime. An uptime of 100 ms is long past, so the first tick
        // runs as soon as the queue reaches it. A loop from an earlier size is removed first.
        mHandler.removeCallbacks(animateRotationThread);
        mHandler.postAtTime(animateRotationThread, ROTATION_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the rotation loop with the view.
        mHandler.removeCallbacks(animateRotationThread);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Asks for a redraw whenever this view or an ancestor changes visibility.
        invalidate();
    }
    
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.drawColor(mBackgroundColor);

        int i = 0;
        mMatrix.reset();
        // postRotate compounds, so after the step in the loop the k-th path sits at the start
        // angle plus (k+1) times 22.5 degrees.
        mMatrix.postRotate(mStartAngle1, centerX, centerY);
        for (Path p : mRaysPath1) {
            if ((i % 2) == 0) {
                mPaint.setAlpha(ALPHA1);
            }
            else {
                mPaint.setAlpha(ALPHA2);
            }
            mMatrix.postRotate(mAngleBetweenRays, centerX, centerY);
            canvas.setMatrix(mMatrix);
            canvas.drawPath(p, mPaint);
            i++;
        }
        
        // The second fan starts from a fresh matrix so that the first fan's sixteen turns are not
        // carried into it.
        mMatrix.reset();
        mMatrix.postRotate(mStartAngle2, centerX, centerY);
        
        // i carries on from 16, and 16 is even, so the same pattern repeats: even paths get 178,
        // odd ones 102.
        for (Path p : mRaysPath1) {
            if ((i % 2) == 0) {
                mPaint.setAlpha(ALPHA1);
            }
            else {
                mPaint.setAlpha(ALPHA2);
            }
            mMatrix.postRotate(mAngleBetweenRays, centerX, centerY);
            canvas.setMatrix(mMatrix);
            canvas.drawPath(p, mPaint);
            i++;
        }
    }
}
