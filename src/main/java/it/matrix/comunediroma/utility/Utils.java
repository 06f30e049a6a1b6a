/*
 * Static helpers shared across the app: conversions between Location, Address and GeoPoint, where
 * GeoPoint stores degrees times 1E6 as ints; blank-string checks; display formatting of dates,
 * times and distances; alert dialogs, toasts and the app's shared preferences. ERROR and SUCCESS
 * are result codes, for example placed in a handler Message's arg1.
 */
package it.matrix.comunediroma.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	public static final String LOG_TAG = "Utils";
	
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;
	public static final double MICRO_DEGREES_FACTOR = 1E6;
	public static String ROMA_CAPITALE_PROVIDER = "Roma_Capitale";
	/**
	 * Not the page size used by UtilitaListFragment, which defines its own 50.
	 */
	public static final int PAGE_SIZE = 5;
    
    public static GeoPoint getGeoPointFromLocation(Location location) {
		// The int cast truncates toward zero and drops anything below a microdegree: 12.5 becomes
		// 12500000.
		return new GeoPoint((int) (location.getLatitude() * MICRO_DEGREES_FACTOR),
				(int) (location.getLongitude() * MICRO_DEGREES_FACTOR));
	}

	public static Location getLocationFromAddress(Address address) {
		Location userLocation = new Location(ROMA_CAPITALE_PROVIDER);
		userLocation.setLatitude(address.getLatitude());
		userLocation.setLongitude(address.getLongitude());
		return userLocation;
	}
	
	public static Location getLocationFromGeoPoint(GeoPoint geoPoint) {
		Location userLocation = new Location(ROMA_CAPITALE_PROVIDER);
		// Divides back to degrees: 12500000 becomes 12.5.
		userLocation.setLatitude(geoPoint.getLatitudeE6() / MICRO_DEGREES_FACTOR);
		userLocation.setLongitude(geoPoint.getLongitudeE6() / MICRO_DEGREES_FACTOR);
		return userLocation;
	}
	
	public static boolean isEmptyString(String str) {
		// Strings of only whitespace count as empty.
		return str == null || str.trim().length() == 0;
	}
	
	public static int getCoordinateValue6(String valueString) {
		// Throws NumberFormatException for text that is not a number; the result is truncated in
		// the same way as getGeoPointFromLocation.
		double value = Double.parseDouble(valueString);
		
		return (int) (value * MICRO_DEGREES_FACTOR);
	}

	public static String formatDate(String dateStr) {
		// Keeps only the text before the first 'T', such as the date part of an ISO-style
		// timestamp; a string without 'T' comes back whole.
		return dateStr.split("T")[0];
	}

	public static String renderDate(String dateStr) {
		String result = "";
		SimpleDateFormat sdfPataParsato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfDestinazione = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date dateParsata = null;
		try {
			// Reads 'yyyy-MM-dd HH:mm:ss' and writes 'dd/MM/yyyy HH:mm:ss'. If parsing fails, the
			// error is logged and the empty string is returned.
			dateParsata = sdfPataParsato.parse(dateStr);
		} catch (ParseException e) {
			Logger.error(LOG_TAG,"Errore nel parsin della data: "+dateStr, e);
		}
        if(dateParsata != null) {
    		result = sdfDestinazione.format(dateParsata);
        }
		return result;
	}
	
	public static class TimeDescriptor {
		
		public static final String UOM_SECONDS_SHORT = "sec";
		public static final String UOM_SECONDS_LONG = "secondi";
		public static final String UOM_MINUTES_SHORT = "min";
		public static final String UOM_MINUTES_LONG = "minuti";
		public static final String UOM_ORE_SHORT = "ore";
		public static final String UOM_ORE_LONG = "ore";
		
		public int time;
		/**
		 * The units are package-private, so only code in this package reads them; renderTime never
		 * picks the hour units.
		 */
		String shortUOM;
		String longUOM;
	}
	
	public static TimeDescriptor renderTime(int timeSeconds) {
		TimeDescriptor timeDescritor = new TimeDescriptor();
		// Under a minute stays in seconds; otherwise the result is minutes rounded to the nearest:
		// 90 seconds is 1.5, which rounds to 2 min, while 59 stays 59 sec.
		if(timeSeconds < 60) {
			timeDescritor.time = timeSeconds;
			timeDescritor.shortUOM = TimeDescriptor.UOM_SECONDS_SHORT;
			timeDescritor.longUOM = TimeDescriptor.UOM_SECONDS_LONG;
		} else {
			float tempoMinuti = timeSeconds / 60.0F;
			timeDescritor.time = Math.round(tempoMinuti);
			timeDescritor.shortUOM = TimeDescriptor.UOM_MINUTES_SHORT;
			timeDescritor.longUOM = TimeDescriptor.UOM_MINUTES_LONG;
		}
		return timeDescritor;
	}
	
	public static String renderDistance(Float distanza) {
		String result = "";
		if(distanza != null) {
			String uom;
			BigDecimal bDec;
			float distKM = distanza / 1000.0F;
			// Above one kilometre the result uses km, otherwise metres, both with two decimals
			// rounded half-even: 1500 gives "1.50 km", 800 gives "800.00 m", and exactly 1000
			// stays "1000.00 m". Null gives the empty string.
			if(distKM > 1) {
				uom = "km";
				bDec = new BigDecimal(distKM);
			} else {
				uom = "m";
				bDec = new BigDecimal(distanza);
			}
			bDec = bDec.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(bDec.toString());
	    	sb.append(" ");
	    	sb.append(uom);
	    	result = sb.toString();
		}
		return result;
	}
	
	public static void showAlert(Context context,String title, String message, DialogInterface.OnClickListener action){
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		
		builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
			.setTitle(title)
			.setPositiveButton("OK", action);

		alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static void showToastShort(Context context, String message){
		Toast toast = Toast.makeText(context,message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showToastLong(Context context, String message){
		Toast toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static SharedPreferences getDefaultSharedPreferences(Context ctx) {
		// Private preferences file named by SettingsConstants.DEFAULT_SETTINGS_NAME.
		return ctx.getSharedPreferences(SettingsConstants.DEFAULT_SETTINGS_NAME, Context.MODE_PRIVATE);
	}
}
