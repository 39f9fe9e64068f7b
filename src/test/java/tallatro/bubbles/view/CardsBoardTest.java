package tallatro.bubbles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tallatro.bubbles.bo.CardsBo;
import tallatro.bubbles.dto.Card;

/**
 * Checks that CardsBoard lays out a 2 x 3 board in a 300 x 400 view and draws every card, using
 * Robolectric's shadow bitmap description of draw calls as the record.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsBoardTest {

	@Test
	public void laysCardsOutRowByRowInEqualCellsAndDrawsThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CardsBoard board = new CardsBoard(activity, null);
		// The size must be set before startNewGame, which divides it into cells: 300 / 3 = 100
		// wide, 400 / 2 = 200 tall.
		board.layout(0, 0, 300, 400);
		SparseArray<Card> cards = new CardsBo().getCards(activity, 2, 3);
		board.startNewGame(cards, 2, 3);
		assertEquals(new Rect(0, 0, 100, 200), cards.get(0).getRect());
		assertEquals(new Rect(200, 0, 300, 200), cards.get(2).getRect());
		// Key 4 is row 1, column 1, so its cell starts at (100, 200).
		assertEquals(new Rect(100, 200, 200, 400), cards.get(4).getRect());

		Bitmap screen = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(screen));
		// The count of split pieces minus one gives how often the text occurs; 200 x 260 scaled by
		// min(0.5, 0.77) = 0.5 gives 100 x 130.
		String drawn = shadowOf(screen).getDescription();
		// Each 200x260 picture fitted to its 100x200 cell.
		assertEquals(6, drawn.split("scaled to 100 x 130").length - 1);
		assertTrue(drawn.contains("at (100,200) with height=200 and width=100"));
	}
}
