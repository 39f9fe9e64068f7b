package tallatro.bubbles.bo;

import android.content.Context;
import android.content.res.AssetManager;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.SparseArray;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.xml.sax.Attributes;

import tallatro.bubbles.dto.Card;

/**
 * Business class which care about card generating for new game. It reads cards
 * from the app's files directory (cards.xml) if present, otherwise from the
 * project assets (project/assets/cards.xml).
 * The path placed in code below.
 * 
 * @see Card
 */

public class CardsBo {

	private Card card;

	/**
	 * Get cards for new game.
	 * 
	 * @param context
	 *            Activity context
	 * @param rowsCount
	 *            Count of rows 
	 * @param columnsCount
	 *            Count of columns
	 * @return SparseArray
	 *            Array of cards             
	 */
	public SparseArray<Card> getCards(Context context, int rowsCount, int columnsCount) {

		ArrayList<Card> tempCards = parseCards(context, "cards.xml");
		SparseArray<Card> finalCards = new SparseArray<Card>();

		Random random = new Random();

		// Generate single array of cards with pairs
		for (int i = 0; i < rowsCount * columnsCount; i = i + 2) {
			int cardIndex = random.nextInt(tempCards.size());
			Card c = tempCards.remove(cardIndex);
			finalCards.put(i, c);

			Card c2 = new Card();
			c2.setId(c.getId());
			c2.setImagePath(c.getImagePath());
			finalCards.put(i + 1, c2);
		}

		int size = finalCards.size();
		// Shuffles by swapping size * 4 random pairs of positions, so the keys stay 0 to size-1.
		// Pairs with the same id are never swapped; the redraw loop needs at least two different
		// ids on the board.
		for (int i = 0; i < size * 4; i++) {
			int firstCardIndex = random.nextInt(size);
			int secondCardIndex = random.nextInt(size);

			Card firstCard = finalCards.get(firstCardIndex);
			Card secondCard = finalCards.get(secondCardIndex);

			while (firstCard.getId().equals(secondCard.getId())) {
				secondCardIndex = random.nextInt(size);
				secondCard = finalCards.get(secondCardIndex);
			}

			finalCards.put(firstCardIndex, secondCard);
			finalCards.put(secondCardIndex, firstCard);
		}

		return finalCards;
	}

	/**
	 * Parse cards from xml-file
	 * 
	 * @param context
	 *            Activity context
	 * @param filename
	 *            filename in path
	 * @return ArrayList<Card>
	 *            Array of cards 
	 */
	private ArrayList<Card> parseCards(Context context, String filename) {
		// The card field holds the element being parsed between its start and end callbacks.
		final ArrayList<Card> cards = new ArrayList<Card>();
		RootElement root = new RootElement("cards");
		Element cardElement = root.getChild("card");
		cardElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				card = new Card();
				String imagePath = attrs.getValue("imagePath");
				String id = attrs.getValue("id");
				String audioPath = attrs.getValue("audio");
				card.setImagePath(imagePath);
				card.setId(id);
				card.setAudioPath(audioPath);
			}
		});
		cardElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				cards.add(card);
			}
		});
		try {
			InputStream in = getInputStream(context, filename);
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cards;
	}

	/**
	 * A cards.xml in the files directory takes precedence over the asset of the same name.
	 */
	private static InputStream getInputStream(Context context, String filename) throws Exception {
		InputStream xmlStream;
		String folder = context.getFilesDir().getAbsolutePath();
		String filePath = folder + File.separator + filename;
		File xmlFile = new File(filePath);
		if (xmlFile.exists()) {
			xmlStream = new FileInputStream(xmlFile);
		} else {
			AssetManager am = context.getResources().getAssets();
			xmlStream = am.open(filename);
		}
		return xmlStream;
	}

}
