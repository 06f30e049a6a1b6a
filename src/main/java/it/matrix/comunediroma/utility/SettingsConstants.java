package it.matrix.comunediroma.utility;

/**
 * Raggruppa le costanti relative alle SharedPreferences dell'applicazione
 *
 */
public interface SettingsConstants {

	/** Il name di default delle shared preferences */
	String DEFAULT_SETTINGS_NAME = "Roma_Capitale";
	/**
	 * Keys inside the preferences file named DEFAULT_SETTINGS_NAME, opened through
	 * Utils.getDefaultSharedPreferences.
	 */
	String SETTINGS_KEY_GPS = "gps";
	String SETTINGS_KEY_INDIRIZZO = "indirizzo";
	String SETTINGS_KEY_CITTA = "citta";
	String SETTINGS_KEY_LATITUDE = "latitude";
	String SETTINGS_KEY_LONGITUDE = "longitude";
}
