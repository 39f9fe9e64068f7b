/*
 * Custom view that draws a grid of cards, each image scaled into a rectangle computed from the
 * view size. The constructor prepares an image fetcher, a Handler and a sound engine loaded from
 * the sounds folder. startNewGame lays out the card rectangles from the size recorded in
 * onSizeChanged and requests a redraw, then onDraw paints each card. startNewGame must run after
 * the view has been sized; before that both dimensions are 0 and every rectangle is empty.
 */
package tallatro.bubbles.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;

import tallatro.bubbles.dto.Card;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.sound.SoundEngine;

public class CardsBoard extends View {
    
    private int mWidth;
    private int mHeight;
    
	/**
	 * Each value equals the zero-based position of the matching file in the list built by the
	 * constructor, for example 2 for flipCard.mp3.
	 */
	private static final int SOUND_CARD_FLY = 1;
    private static final int SOUND_CARD_FLIP = 2;
    private static final int SOUND_PAIR_YES = 3;
    private static final int SOUND_PAIR_NO = 4;
    private static final int SOUND_START_GAME = 5;
    private static final int SOUND_CONGRATS = 6;
    
    private int mRowsCount;
    private int mColumnsCount;
    private SoundEngine mSoundEngine;
    private ImageFetcher mImageFetcher;
    private Handler mHandler;
    
    /**
     * Keyed 0 to size-1 with no gaps, because onDraw and startNewGame look cards up by index.
     */
    private SparseArray<Card> mCards;
    private Card mFirstSelectedCard;
    private Card mSecondSelectedCard;
    
    private boolean mIsAnimating;
    
    private int mCardWidth;
    private int mCardHeight;

    
    public CardsBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        mImageFetcher = new ImageFetcher(context);
        mHandler = new Handler();

        LinkedList<String> soundsList = new LinkedList<String>();
        soundsList.add("buttonSelect.mp3");
        soundsList.add("cardFly.mp3");
        soundsList.add("flipCard.mp3");
        soundsList.add("yesPair.mp3");
        soundsList.add("noPair.mp3");
        soundsList.add("StartGame.mp3");
        soundsList.add("MultiplayerCongratsScreen.mp3");
        
      	//  Initialization SOUND engine 
        mSoundEngine = new SoundEngine(context, "sounds", soundsList);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mCards != null) {
            for (int i = 0; i < mCards.size(); i++) {
                Card c = mCards.get(i);
                // A null source rectangle draws the whole bitmap, stretched to fill the card's
                // bounds.
                canvas.drawBitmap(mImageFetcher.getBitmap(c.getImagePath(), mCardWidth, mCardHeight, true).getBitmap(), null, c.getRect(), null);
            }
        }
    }
    
    /*PlayGame starter*/ 
    public void startNewGame(SparseArray<Card> cards, int rowsCount, int columnsCount) {
        mCards = cards;
        mRowsCount = rowsCount;
        mColumnsCount = columnsCount;
        
        // Integer division leaves spare pixels at the right and bottom edges: a 1000-px-wide view
        // with 3 columns gives 333-px cards and 1 unused pixel.
        mCardWidth = mWidth / mColumnsCount;
        mCardHeight = mHeight / mRowsCount;
        
        int cardIndex = 0;
        
        int currentHeight = 0;
        for (int i = 0; i < rowsCount; i++) {
            int currentWidth = 0;
            for (int j = 0; j < columnsCount; j++) {
                // Cards are placed row by row, so key r*columnsCount+c gets left c*cardWidth and
                // top r*cardHeight; with 4 columns, key 6 is row 1, column 2. The array must hold
                // at least rowsCount*columnsCount cards, or get returns null here.
                Card card = mCards.get(cardIndex);
                Rect bounds = new Rect(currentWidth, currentHeight, 
                                    currentWidth + mCardWidth, currentHeight + mCardHeight);
                card.setRect(bounds);
                cardIndex++;
                currentWidth += mCardWidth;
            }
            currentHeight += mCardHeight; 
        }
        
        invalidate();
    }
    
    //---- Helper methods:
    
    private void animateDealing() {
        mIsAnimating = true;
        final int cardsCount = mCards.size();
        for (int i = 0; i < cardsCount; i++) {
            final int position = i;
            // Each card is posted with the same 300 ms delay, so all the animations start
            // together, each moving its rectangle's left from 0 to 360 and its top from 0 to 180
            // over 5 s.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Rect r = CardsBoard.this.mCards.get(position).getRect();
                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator o1 = ObjectAnimator.ofFloat(r, "left", 0, 360);
                    ObjectAnimator o2 = ObjectAnimator.ofFloat(r, "top", 0, 180);
                    
                    animatorSet.playTogether(o1, o2);
                    animatorSet.setDuration(5000).start();
                }
            }, 300);
        }
    }
    
    private void ivCardOnClick(View v, final int position) {
    }
}
