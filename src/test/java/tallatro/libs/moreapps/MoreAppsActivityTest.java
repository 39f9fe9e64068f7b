/*
 * Drives MoreAppsActivity through intents and list clicks. It checks what each store type does
 * when an app row is clicked: Nook starts a shop-details activity with the app's EAN, Nabi sends a
 * broadcast and starts nothing, and Google Play is the default when no type is given. It also
 * checks that sound stays off unless the intent carries both a folder and a file, and that apps
 * marked for tablets are listed only under tablet qualifiers.
 */
package tallatro.libs.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tallatro.libs.R;

/**
 * The screens are not made visible: laying out the rows runs ViewUtils' text fitting, which
 * Robolectric's legacy text measuring never lets end. Clicks go through the ListView itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	static MoreAppsActivity open(Intent intent) {
		return Robolectric.buildActivity(MoreAppsActivity.class, intent).create().start().resume().get();
	}

	private static Intent intent(String type) {
		// Sets the store type and both sound extras, the folder and the file, that the activity
		// reads.
		return new Intent(RuntimeEnvironment.getApplication(), MoreAppsActivity.class).putExtra(MoreAppsActivity.TYPE, type)
				.putExtra(MoreAppsActivity.SOUND_FOLDER, "sounds").putExtra(MoreAppsActivity.SOUND_FILE, "buttonSelect.mp3");
	}

	private static MoreApp click(MoreAppsActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listview);
		// The view argument is null and the position doubles as the id, so the activity's click
		// handling must rely on the position alone.
		list.performItemClick(null, position, position);
		return (MoreApp) list.getItemAtPosition(position);
	}

	@Test
	public void nookAndNabiListTheirAppsAndOpenTheirStores() {
		MoreAppsActivity nook = open(intent(MoreAppsActivity.NOOK));
		// Position 0 is the header row, so position 2 is the second app.
		MoreApp app = click(nook, 2);
		// For Nook the app's url field holds the EAN, which the shop intent passes on as
		// product_details_ean.
		assertEquals("2940000000002", app.getUrl());
		Intent shop = shadowOf(nook).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", shop.getAction());
		assertEquals("2940000000002", shop.getStringExtra("product_details_ean"));

		MoreAppsActivity nabi = open(intent(MoreAppsActivity.NABI));
		click(nabi, 1);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the most recent broadcast, the one sent by the click.
		Intent show = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.fuhu.fkappzone.SHOWAPP", show.getAction());
		assertEquals("com.example.puzzle", show.getStringExtra("id"));
		// For Nabi the click only broadcasts and starts no activity.
		assertEquals(null, shadowOf(nabi).getNextStartedActivity());
	}

	@Test
	public void missingExtrasDefaultToGooglePlayWithoutSound() {
		MoreAppsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MoreAppsActivity.class));
		// With no extras at all, sound is off and the store type falls back to Google Play.
		assertFalse((Boolean) ReflectionHelpers.getField(activity, "mHasSound"));
		click(activity, 1);
		assertEquals("market://details?id=com.example.puzzle",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// A sound folder without a sound file still leaves sound off.
		activity = open(new Intent(RuntimeEnvironment.getApplication(), MoreAppsActivity.class).putExtra(MoreAppsActivity.SOUND_FOLDER, "sounds"));
		assertFalse((Boolean) ReflectionHelpers.getField(activity, "mHasSound"));
		click(activity, 1);
		assertEquals("market://details?id=com.example.puzzle",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void tabletAppsAreShownOnTabletsOnly() {
		// Three rows: the header and two apps, none of them marked for tablets.
		ListView list = open(intent(MoreAppsActivity.GOOGLE_PLAY)).findViewById(R.id.listview);
		// The header row comes first.
		assertEquals(3, list.getCount());
		for (int i = 1; i < list.getCount(); i++) {
			assertFalse(((MoreApp) list.getItemAtPosition(i)).isForTablet());
		}

		// Activities opened after this call see the large landscape configuration, which counts as
		// a tablet, so the tablet-only app is added as a fourth row.
		RuntimeEnvironment.setQualifiers("w800dp-h500dp-large-land");
		list = open(intent(MoreAppsActivity.GOOGLE_PLAY)).findViewById(R.id.listview);
		assertEquals(4, list.getCount());
		assertTrue(((MoreApp) list.getItemAtPosition(3)).isForTablet());
	}
}
