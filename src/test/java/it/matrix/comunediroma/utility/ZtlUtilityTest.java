package it.matrix.comunediroma.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import it.matrix.comunediroma.AppTestSupport;
import it.matrix.comunediroma.R;
import it.matrix.comunediroma.reader.parser.ZtlGiornoItem;
import it.matrix.comunediroma.reader.parser.ZtlXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZtlUtilityTest {

	/** Each day button of the ZTL page leads to the feed's day of the same name. */
	@Test
	public void dayButtonsLeadToTheirDayOfTheCalendar() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ZtlGiornoItem> giorni = new ZtlXmlParser(context)
				.parseXml(AppTestSupport.server().getBaseUrl() + "/mobilita/ztl.xml").getGiornoList();
		View page = LayoutInflater.from(context).inflate(R.layout.mobilita_ztl_giorni_fragment_beta, null);
		ViewGroup days = (ViewGroup) page.findViewById(R.id.ztl_days_container);

		int buttons = 0;
		for (int i = 0; i < days.getChildCount(); i++) {
			if (days.getChildAt(i) instanceof ToggleButton) {
				ToggleButton button = (ToggleButton) days.getChildAt(i);
				String day = giorni.get(ZtlUtility.getDayPosition(button.getId())).getNome();
				assertTrue(button.getTextOff() + " -> " + day, day.startsWith(button.getTextOff().toString()));
				buttons++;
			}
		}
		assertEquals(8, buttons);
		// any other view falls back to today
		assertEquals(0, ZtlUtility.getDayPosition(R.id.btn_ztl_aggiornadati));
	}
}
