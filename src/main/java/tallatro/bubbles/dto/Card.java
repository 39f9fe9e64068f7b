/*
 * Holds the data of one card: an id that the two cards of a pair share, image and audio paths, a
 * grid position, its on-screen bounds, a status and an optional ImageView.
 */
package tallatro.bubbles.dto;

import android.graphics.Rect;
import android.widget.ImageView;

public class Card {
	private String id;
	private String mImagePath;
	private String mAudioPath;
	private int mPosition;
	/**
	 * The drawing bounds, assigned by CardsBoard.startNewGame and used by its onDraw as the target
	 * rectangle.
	 */
	private Rect mRect;
	/**
	 * setStatus stores any int without checking it; a new card starts at 0, which equals NORMAL.
	 */
	private int mStatus;
	private ImageView mImageView;

	public int getStatus() {
		return mStatus;
	}

	public static final int NORMAL = 0;
	public static final int FLIPPED = 1;
	public static final int GONE = 2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		this.mImagePath = imagePath;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public Rect getRect() {
		return mRect;
	}

	public void setRect(Rect rect) {
		this.mRect = rect;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setAudioPath(String audioPath) {
		this.mAudioPath = audioPath;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ImageView iv) {
		this.mImageView = iv;
	}
}
