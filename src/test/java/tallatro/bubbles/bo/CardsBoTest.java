/*
 * Checks CardsBo.getCards on Robolectric's application context. A full board has every id exactly
 * twice with one picture per id, the deal is shuffled, and a cards.xml written to the files
 * directory replaces the asset list.
 */
package tallatro.bubbles.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallatro.bubbles.dto.Card;

@RunWith(RobolectricTestRunner.class)
public class CardsBoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Tallies cards per id; it reads keys 0 to size - 1, which holds because a board's keys run
	 * densely from 0.
	 */
	private static Map<String, Integer> countIds(SparseArray<Card> cards) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < cards.size(); i++) {
			counts.merge(cards.get(i).getId(), 1, Integer::sum);
		}
		return counts;
	}

	@Test
	public void everyCardHasItsTwinAndTheBoardIsShuffled() {
		SparseArray<Card> cards = new CardsBo().getCards(context, 4, 6);
		assertEquals(24, cards.size());
		Map<String, String> pictures = new HashMap<String, String>();
		for (int i = 0; i < 24; i++) {
			Card card = cards.get(i);
			// putIfAbsent returns the picture already stored for the id, so both twins must share
			// one image path.
			String picture = pictures.putIfAbsent(card.getId(), card.getImagePath());
			assertTrue(picture == null || picture.equals(card.getImagePath()));
		}
		for (int count : countIds(cards).values()) {
			assertEquals(2, count);
		}
		// 4 x 6 = 24 cards, so 12 pairs.
		assertEquals(12, countIds(cards).size());

		// Before the shuffle each card sits next to its twin, at keys 0 and 1, 2 and 3, ...
		boolean moved = false;
		// A shuffle can leave the first two cards twins by chance, so up to 20 deals are tried
		// before failing.
		for (int deal = 0; deal < 20 && !moved; deal++) {
			SparseArray<Card> board = new CardsBo().getCards(context, 2, 3);
			moved = !board.get(0).getId().equals(board.get(1).getId());
		}
		assertTrue(moved);
	}

	@Test
	public void cardsXmlInTheFilesDirectoryWinsOverTheAsset() throws Exception {
		Files.write(new File(context.getFilesDir(), "cards.xml").toPath(),
				("<cards><card id=\"a\" imagePath=\"drawable/card1.png\" audio=\"x\"/>"
						+ "<card id=\"b\" imagePath=\"drawable/card2.png\" audio=\"y\"/></cards>")
						.getBytes(StandardCharsets.UTF_8));
		// With only two ids, a 2 x 2 board needs both pairs, so each id appears exactly twice.
		Map<String, Integer> counts = countIds(new CardsBo().getCards(context, 2, 2));
		assertEquals(Map.of("a", 2, "b", 2), counts);
	}
}
