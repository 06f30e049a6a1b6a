/*
 * Drives the settings screen, opened from the main activity's options menu, and checks what each
 * control stores and shows. The address tests type text and press save. They then wait for one of
 * two outcomes: a list dialog of geocoder matches, or an error toast. After that they read the
 * default shared preferences and the PositionManager singleton. The GPS and logout tests click
 * controls, then check the preferences together with the visibility or enabled state of the views.
 * Every test goes through openSettings, which asserts that the menu really launches
 * SettingsActivity before building that activity from the launched intent.
 */
package it.matrix.comunediroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import it.matrix.comunediroma.geolocalization.PositionManager;
import it.matrix.comunediroma.twitter.TwIntegrationManager;
import it.matrix.comunediroma.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void anAddressChosenAmongTheGeocoderMatchesIsSavedAndAnEmptyFieldClearsIt() throws Exception {
		// The app is started first because openSettings needs the MainActivity whose menu launches
		// the settings.
		SettingsActivity settings = openSettings(AppTestSupport.startApp());
		EditText field = (EditText) settings.findViewById(R.id.editIndirizzo);

		field.setText("via roma");
		settings.findViewById(R.id.saveSettingsButton).performClick();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded here. Without that, the
		// wait would end as soon as the geocoding progress appeared, and the cast below would take
		// the wrong dialog.
		AppTestSupport.waitFor("the matches", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog matches = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog keeps the matches in this order, so index 2 clicked below is the Cavour
		// address.
		assertEquals(Arrays.asList("Via del Corso, 00186 Roma RM, Italia", "Via Nazionale, 00184 Roma RM, Italia",
				"Via Cavour, 00184 Roma RM, Italia", "Via Appia Antica, 00179 Roma RM, Italia",
				"Via Roma, 00012 Guidonia Montecelio RM, Italia"), Arrays.asList(shadowOf(matches).getItems()));

		// Picking a match saves its text and its coordinates as strings, writes the text back into
		// the field, and sets the user location in PositionManager, with no further waiting.
		shadowOf(matches).clickOnItem(2);
		SharedPreferences prefs = Utils.getDefaultSharedPreferences(settings);
		assertEquals("Via Cavour, 00184 Roma RM, Italia", prefs.getString("indirizzo", null));
		assertEquals("41.8966", prefs.getString("latitude", null));
		assertEquals("12.497", prefs.getString("longitude", null));
		assertEquals("Via Cavour, 00184 Roma RM, Italia", field.getText().toString());
		// The same point is read back through PositionManager and compared as doubles with a 1e-9
		// tolerance.
		Location position = PositionManager.getInstance().getUserLocation(settings);
		assertEquals(41.8966, position.getLatitude(), 1e-9);
		assertEquals(12.497, position.getLongitude(), 1e-9);
		assertEquals("Indirizzo salvato con successo", ShadowToast.getTextOfLatestToast());

		// An empty field means clearing: the three keys stay in the preferences with empty strings
		// rather than being removed, and the user location becomes null.
		field.setText("");
		settings.findViewById(R.id.saveSettingsButton).performClick();
		// Only the address key is awaited; latitude and longitude are checked after it, so they
		// must be cleared by the same time.
		AppTestSupport.waitFor("the clearing", () -> "".equals(prefs.getString("indirizzo", null)));
		assertEquals("", prefs.getString("latitude", null));
		assertEquals("", prefs.getString("longitude", null));
		assertNull(PositionManager.getInstance().getUserLocation(settings));
		assertEquals("Indirizzo cancellato con successo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAccentedMatchKeepsItsLetters() throws Exception {
		SettingsActivity settings = openSettings(AppTestSupport.startApp());

		((EditText) settings.findViewById(R.id.editIndirizzo)).setText("san pietro");
		settings.findViewById(R.id.saveSettingsButton).performClick();
		AppTestSupport.waitFor("the matches", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// The accented letter of the only match must reach the dialog item unchanged.
		assertEquals(Arrays.asList("Piazza San Pietro, 00120 Città del Vaticano"),
				Arrays.asList(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()));
	}

	@Test
	public void anAddressTheGeocoderCannotFindSavesNothing() throws Exception {
		SettingsActivity settings = openSettings(AppTestSupport.startApp());

		((EditText) settings.findViewById(R.id.editIndirizzo)).setText("Topolinia");
		settings.findViewById(R.id.saveSettingsButton).performClick();
		// The expected toast is a fixed prefix plus the app's no-mapping message, read from
		// resources so the test follows that string.
		String error = "Errore durante la risoluzione della localita': "
				+ settings.getString(R.string.error_no_mapping_geocoding);
		AppTestSupport.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		Dialog latest = ShadowDialog.getLatestDialog();
		// The latest dialog is still the dismissed progress dialog, which shows that no match list
		// was ever opened.
		assertTrue(latest instanceof ProgressDialog);
		assertFalse(latest.isShowing());
		// contains is used rather than an empty-string check, so the test fails if a failed lookup
		// writes the key at all.
		assertFalse(Utils.getDefaultSharedPreferences(settings).contains("indirizzo"));
	}

	@Test
	public void theGpsSwitchIsStoredReachesPositionManagerAndLocksTheAddress() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		SettingsActivity settings = openSettings(activity);
		CheckBox gps = (CheckBox) settings.findViewById(R.id.checkGps);
		// With no stored preference the box starts unchecked.
		assertFalse(gps.isChecked());

		// Nothing is awaited after the click, so storing the flag, telling PositionManager and
		// disabling the address controls must all happen synchronously.
		gps.performClick();
		assertTrue(Utils.getDefaultSharedPreferences(settings).getBoolean("gps", false));
		assertTrue(PositionManager.getInstance().isGpsPositionEnabled());
		assertFalse(settings.findViewById(R.id.editIndirizzo).isEnabled());
		assertFalse(settings.findViewById(R.id.saveSettingsButton).isEnabled());

		// A second settings screen from the same activity reads the stored flag, so its box starts
		// checked; unchecking it there reverses all three effects.
		SettingsActivity reopened = openSettings(activity);
		CheckBox gpsAgain = (CheckBox) reopened.findViewById(R.id.checkGps);
		assertTrue(gpsAgain.isChecked());
		gpsAgain.performClick();
		// With a default of true, this passes only if the key is stored as false, not if it is
		// missing.
		assertFalse(Utils.getDefaultSharedPreferences(settings).getBoolean("gps", true));
		assertFalse(PositionManager.getInstance().isGpsPositionEnabled());
		assertTrue(reopened.findViewById(R.id.editIndirizzo).isEnabled());
		assertTrue(reopened.findViewById(R.id.saveSettingsButton).isEnabled());
	}

	@Test
	public void theLogoutsShowWhileSignedInAndTheirButtonsSignOut() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		// Without tokens both logout containers are hidden; each is read from its own freshly
		// opened screen.
		assertEquals(View.GONE, openSettings(activity).findViewById(R.id.container_fb_logout).getVisibility());
		assertEquals(View.GONE, openSettings(activity).findViewById(R.id.container_tw_logout).getVisibility());

		SharedPreferences prefs = Utils.getDefaultSharedPreferences(activity);
		// commit is synchronous, so the tokens are written before the next settings screen reads
		// them.
		prefs.edit().putString("access_token", "fb-token").putString(TwIntegrationManager.ACCESS_TOKEN_PREF, "tw-token")
				.putString(TwIntegrationManager.ACCESS_TOKEN_SECRET_PREF, "tw-secret").commit();
		// Any stored token for a service makes that service's logout container visible.
		SettingsActivity settings = openSettings(activity);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.container_fb_logout).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.container_tw_logout).getVisibility());

		// The Facebook logout sets its token to null, hides its container and confirms with a
		// toast, all without waiting.
		settings.findViewById(R.id.btn_fb_logout).performClick();
		assertNull(prefs.getString("access_token", null));
		assertEquals(View.GONE, settings.findViewById(R.id.container_fb_logout).getVisibility());
		assertEquals("Account facebook scollegato", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.btn_tw_logout).performClick();
		// The Twitter logout is checked through TwIntegrationManager and by the secret key being
		// removed outright.
		assertFalse(TwIntegrationManager.getInstance().isAlreadyLoggedOnTwitter());
		assertFalse(prefs.contains(TwIntegrationManager.ACCESS_TOKEN_SECRET_PREF));
		assertEquals(View.GONE, settings.findViewById(R.id.container_tw_logout).getVisibility());
		assertEquals("Account twitter scollegato", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the settings from the options menu, as the user does. */
	private static SettingsActivity openSettings(MainActivity activity) {
		// clickMenuItem returns whether the item was handled, so a missing menu entry fails here.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_it_settings));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// setup drives the activity through creation and resume, so its views and their initial
		// state exist before it is returned.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}
}
