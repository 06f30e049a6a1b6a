/*
 * Horizontal row of small traffic icons built from a list of traffic levels: setTraffico adds one
 * ImageView per entry, and setTrafficImage maps each level to its drawable.
 */
package it.matrix.comunediroma.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.parser.ItinerariXmlParser;

import java.util.List;

public class PercorrenzaArrow extends LinearLayout{

	private Context ctx;
	
	public PercorrenzaArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public void setTraffico(List<ItinerariXmlParser.TRAFFICO_ENUM> traffico) {
		// One params object of 30 by 30 pixels with a 5 pixel right gap is shared by all the
		// icons. Views are only ever added, so calling setTraffico again appends to the icons
		// already there.
		LayoutParams lp = new LayoutParams(30,30);
		lp.setMargins(0, 0, 5, 0);
		for(ItinerariXmlParser.TRAFFICO_ENUM traf : traffico){
			ImageView ivTrafficLight = new ImageView(ctx);
			ivTrafficLight.setLayoutParams(lp);
			setTrafficImage(ivTrafficLight, traf);
			addView(ivTrafficLight);
		}
	}
	
	public static void setTrafficImage(ImageView ivTrafficLight, ItinerariXmlParser.TRAFFICO_ENUM traf) {
		
		switch (traf) {
		case scorrevole:
			ivTrafficLight.setImageResource(R.drawable.auto_scorrevole);
			break;
		case congestionato:
			ivTrafficLight.setImageResource(R.drawable.auto_congestionato);
			break;
		case intenso:
			ivTrafficLight.setImageResource(R.drawable.auto_difficoltoso);
			break;
		case non_disponibile:
	    // non_disponibile and any other level get the fallback image.
	    default:
	    	ivTrafficLight.setImageResource(R.drawable.auto_nonperventuto);
			break;
		}
	}
}
