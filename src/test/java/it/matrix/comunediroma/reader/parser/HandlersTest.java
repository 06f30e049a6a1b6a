/*
 * Gives each of the app's XML parsers a small document and checks the items it builds. One
 * in-process HTTP server serves every document from an in-memory map, because the parsers take a
 * URL rather than a string. The server starts lazily and stops after the class. Each test builds a
 * parser with the Robolectric application context, calls its parse method on the served URL, then
 * reads the results through the parser's getters or the returned list. The assertions pin down
 * trimming, element order, nested lists, upper-case tags, and missing elements that stay null.
 */
package it.matrix.comunediroma.reader.parser;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import it.matrix.comunediroma.reader.CategoryRSS;
import it.matrix.comunediroma.reader.CiceromaItem;
import it.matrix.comunediroma.reader.CiceromaLuogoItem;
import it.matrix.comunediroma.reader.CiceromaTappaItem;
import it.matrix.comunediroma.reader.DettaglioLuogoItem;
import it.matrix.comunediroma.reader.EventiItem;
import it.matrix.comunediroma.reader.ItinerarioItem;
import it.matrix.comunediroma.reader.MobilitaBikesharingItem;
import it.matrix.comunediroma.reader.MobilitaItem;
import it.matrix.comunediroma.reader.RSSFeed;
import it.matrix.comunediroma.reader.UtilitaDettaglioItem;
import it.matrix.comunediroma.reader.UtilitaItem;
import it.matrix.comunediroma.reader.parser.ItinerariXmlParser.TRAFFICO_ENUM;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each feed format read through the app's own parser entry points, from XML served over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	/**
	 * Maps request paths to document bodies. A concurrent map is used because the server thread
	 * reads it while the test thread adds to it.
	 */
	private static final Map<String, String> documents = new ConcurrentHashMap<String, String>();
	/**
	 * Created on the first serve call and shared by every test in the class.
	 */
	private static HttpServer http;

	private final Context context = RuntimeEnvironment.getApplication();

	/** Serves the XML on a free local port and returns its URL. */
	private static synchronized String serve(String xml) throws Exception {
		if (http == null) {
			// Port 0 lets the system pick a free port, which is read back through getAddress when
			// the URL is built.
			http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			http.createContext("/", ex -> {
				// The body is found by the request path alone, so any query part in a served URL
				// has no effect on which document is returned.
				byte[] body = documents.get(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
				// The length sent is the UTF-8 byte count rather than the character count, so
				// non-ASCII text still gets a matching Content-Length.
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
		}
		// The path number is the map size at that moment, so the first document is /doc0.xml and
		// the next is /doc1.xml. Entries are never removed, so every path stays unique.
		String path = "/doc" + documents.size() + ".xml";
		// Every document gets a prolog declaring UTF-8, which matches the bytes the handler sends.
		documents.put(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
		return "http://localhost:" + http.getAddress().getPort() + path;
	}

	@AfterClass
	public static void stopServer() {
		if (http != null) {
			// A delay of zero closes the server at once, without waiting for open exchanges.
			http.stop(0);
		}
	}

	@Test
	public void rssFeedTakesChannelTitleBeforeItemsAndItemFieldsAfter() throws Exception {
		NewsRSSXmlParser parser = new NewsRSSXmlParser(context);
		// The second title, which comes after the items, checks that only a title read before any
		// item is taken as the channel title.
		parser.parsingFeed(serve("<rss><channel><title>Canale</title><lastBuildDate>11/06/2012</lastBuildDate>"
				+ "<item><title>Primo</title><summary>Breve</summary><pubdate>10/06/2012</pubdate>"
				+ "<link>  http://x/1  </link><thumbimage url=\"http://x/t.png\"/><enclosure url=\"http://x/l.png\"/></item>"
				+ "<item><title>Secondo</title><link>   </link></item>"
				+ "<title>Dopo gli item</title></channel></rss>"));

		RSSFeed feed = parser.getRssFeed();
		assertEquals("Canale", feed.getTitle());
		assertEquals("11/06/2012", feed.getLastBuildDate());
		assertEquals(2, feed.getList().size());
		assertEquals("Primo", feed.getItem(0).getTitle());
		assertEquals("Breve", feed.getItem(0).getSummary());
		// The spaces around the link text are trimmed away.
		assertEquals("http://x/1", feed.getItem(0).getUrl());
		assertEquals("http://x/t.png", feed.getItem(0).getImageSmall());
		assertEquals("http://x/l.png", feed.getItem(0).getImageLarge());
		// a blank link leaves the url unset
		assertNull(feed.getItem(1).getUrl());

		EventiRSSXmlParser eventi = new EventiRSSXmlParser(context);
		// The events parser reads extra per-item elements (event date, address and coordinates),
		// each with its surrounding spaces trimmed.
		eventi.parsingFeed(serve("<rss><channel><title>Eventi</title><item><title>Mostra</title>"
				+ "<data_evento> 2012-06-12T10:00:00 </data_evento><indirizzo> Via Roma 1 </indirizzo>"
				+ "<latitudine>41.89</latitudine><longitudine>12.47</longitudine></item></channel></rss>"));
		EventiItem evento = (EventiItem) eventi.getRssFeed().getItem(0);
		assertEquals("2012-06-12T10:00:00", evento.getDataEvento());
		assertEquals("Via Roma 1", evento.getIndirizzo());
		// Coordinates stay as the text from the document and are not parsed into numbers.
		assertEquals("41.89", evento.getLat());
		assertEquals("12.47", evento.getLon());
	}

	@Test
	public void categoriesTakeUrlAttributeAndName() throws Exception {
		NewsRSSXmlParser parser = new NewsRSSXmlParser(context);
		// The first name contains an escaped ampersand, and the second item has no url attribute.
		parser.parsingCategory(serve("<categorie><item url=\"http://x/a.xml\"><name>Sport &amp; Tempo libero</name></item>"
				+ "<item><name>Senza url</name></item></categorie>"));

		List<CategoryRSS> categories = parser.getCategoryList();
		assertEquals(2, categories.size());
		// the parser hands the name over in pieces, split at the entity
		assertEquals("Sport & Tempo libero", categories.get(0).getName());
		assertEquals("http://x/a.xml", categories.get(0).getUrl());
		assertEquals("Senza url", categories.get(1).getName());
		// An item with no url attribute gives a null url.
		assertNull(categories.get(1).getUrl());
	}

	@Test
	public void ciceromaTempoStimatoGoesToItsLuogoOrToItsItem() throws Exception {
		// The first item has luoghi and comes out as a CiceromaTappaItem. The second has only a
		// time and a link_itinerario, and is read through the base CiceromaItem.
		List<CiceromaItem> items = new CiceromaXmlParser(context).parseXml(serve("<ciceroma>"
				+ "<item id=\"11\"><name>Primo</name><summary>S1</summary><tempo_stimato>3 ore</tempo_stimato><luoghi>"
				+ "<luogo id=\"101\"><titolo>Colosseo</titolo><indirizzo>Piazza del Colosseo</indirizzo>"
				+ "<immagine>http://x/i.png</immagine><url>http://x/l.xml</url>"
				+ "<latitudine>41.89</latitudine><longitudine>12.49</longitudine><tempo_stimato>1 ora</tempo_stimato></luogo>"
				+ "</luoghi></item>"
				+ "<item><name>Secondo</name><tempo_stimato>2 ore</tempo_stimato>"
				+ "<link_itinerario>http://x/t.xml</link_itinerario></item></ciceroma>"));

		assertEquals(2, items.size());
		CiceromaTappaItem first = (CiceromaTappaItem) items.get(0);
		assertEquals("Primo", first.getName());
		assertEquals("S1", first.getSummary());
		assertEquals("3 ore", first.getTempoStimato());
		CiceromaLuogoItem luogo = first.getCiceromaLuogoItems().get(0);
		assertEquals("101", luogo.getId());
		assertEquals("Colosseo", luogo.getTitolo());
		assertEquals("Piazza del Colosseo", luogo.getIndirizzo());
		assertEquals("http://x/i.png", luogo.getImgUrl());
		assertEquals("http://x/l.xml", luogo.getUrl());
		assertEquals("41.89", luogo.getLat());
		assertEquals("12.49", luogo.getLon());
		// The luogo's own tempo_stimato becomes its duration, while the enclosing item keeps its
		// own time.
		assertEquals("1 ora", luogo.getDurata());

		// the later item's own time stays with it, not with the previous item's last luogo
		CiceromaItem second = items.get(1);
		assertEquals("2 ore", second.getTempoStimato());
		assertEquals("http://x/t.xml", second.getUrl());
	}

	@Test
	public void itinerariReadsStatesTimesAndDescriptionsPerTratta() throws Exception {
		// The itinerario's time has spaces around it, and one descrizione sits inside a tratta
		// rather than in the itinerario's own list.
		List<MobilitaItem> list = new ItinerariXmlParser(context).parseXml(serve("<itinerari>"
				+ "<data_creazione>2012-06-11 08:25:00</data_creazione>"
				+ "<itinerario id=\"1\"><tempo_percorrenza> -1 </tempo_percorrenza>"
				+ "<descrizioni><descrizione>Termini</descrizione><descrizione> San Pietro </descrizione></descrizioni>"
				+ "<tratta id=\"11\"><descrizioni><descrizione>Repubblica</descrizione></descrizioni>"
				+ "<tempo_percorrenza>480</tempo_percorrenza><stato>scorrevole</stato>"
				+ "<orario><is_date>1</is_date><hour>08</hour><minute>21</minute></orario></tratta>"
				+ "<tratta id=\"12\"><tempo_percorrenza>-1</tempo_percorrenza><stato>non disponibile</stato>"
				+ "<orario><is_date>0</is_date></orario></tratta>"
				+ "</itinerario></itinerari>"));

		ItinerarioItem item = (ItinerarioItem) list.get(0);
		assertEquals("2012-06-11 08:25:00", item.getDataCreazione());
		// The value is trimmed but kept as text, so -1 survives as the string "-1".
		assertEquals("-1", item.getTempoPercorrenza());
		// Only the itinerario's own descriptions are listed, not the one inside the first tratta.
		assertEquals(Arrays.asList("Termini", "San Pietro"), item.getDescrizioni());
		// getTraffico lists each tratta's state in document order. The state text with a space
		// maps to the non_disponibile constant.
		assertEquals(Arrays.asList(TRAFFICO_ENUM.scorrevole, TRAFFICO_ENUM.non_disponibile), item.getTraffico());

		ItinerarioItem.Tratta first = item.getTratte().get(0);
		// Each tratta keeps its own description list, apart from the itinerario's.
		assertEquals(Arrays.asList("Repubblica"), first.getDescrizioni());
		assertEquals("480", first.getTempoPercorrenza());

		ItinerarioItem.Tratta second = item.getTratte().get(1);
		assertEquals("-1", second.getTempoPercorrenza());
		assertEquals(TRAFFICO_ENUM.non_disponibile, second.getStato());
	}

	@Test
	public void ztlGroupsZonesAndFasceByDay() throws Exception {
		// The calendar has two days, and each day holds its ztl zones with their time bands.
		ZTLCalendarioItem calendario = new ZtlXmlParser(context).parseXml(serve("<ztlCalendario>"
				+ "<data_creazione> 2012-06-11 07:00:00 </data_creazione>"
				+ "<giorno id=\"oggi\" nome=\"Oggi\">"
				+ "<ztl><id_ztl>1</id_ztl><toponimo> Centro Storico </toponimo><url>http://x/z.png</url>"
				+ "<fasce><fascia> 06:30 - 18:00 </fascia><fascia>21:00 - 03:00</fascia></fasce></ztl>"
				+ "<ztl><id_ztl>2</id_ztl><toponimo>Trastevere</toponimo><fasce/></ztl></giorno>"
				+ "<giorno id=\"1\" nome=\"Domenica\"><ztl><id_ztl>1</id_ztl><toponimo>Centro Storico</toponimo>"
				+ "<fasce><fascia>14:00 - 18:00</fascia></fasce></ztl></giorno></ztlCalendario>"));

		assertEquals("2012-06-11 07:00:00", calendario.getDataCreazione());
		List<ZtlGiornoItem> giorni = calendario.getGiornoList();
		assertEquals(2, giorni.size());
		assertEquals("Oggi", giorni.get(0).getNome());
		// Both zones of the first day are collected before the second day starts.
		assertEquals(2, giorni.get(0).getListZtl().size());
		assertEquals("1", giorni.get(0).getListZtl().get(0).getId());
		assertEquals("Centro Storico", giorni.get(0).getListZtl().get(0).getToponimo());
		assertEquals("http://x/z.png", giorni.get(0).getListZtl().get(0).getUrlZtlImage());
		// The bands are trimmed and kept in document order.
		assertEquals(Arrays.asList("06:30 - 18:00", "21:00 - 03:00"), giorni.get(0).getListZtl().get(0).getFasce());
		// An empty fasce element gives an empty list, not null.
		assertTrue(giorni.get(0).getListZtl().get(1).getFasce().isEmpty());
		assertEquals("Domenica", giorni.get(1).getNome());
		assertEquals(1, giorni.get(1).getListZtl().size());
		// The second day's zone starts a fresh list of bands instead of adding to the first day's.
		assertEquals(Arrays.asList("14:00 - 18:00"), giorni.get(1).getListZtl().get(0).getFasce());
	}

	@Test
	public void bikesharingReadsEachStationTrimmed() throws Exception {
		// The second station uses upper-case tags, and it is still read as a station.
		List<MobilitaItem> stations = new MobilitaBikesharingParser(context).parseXml(serve("<bikesharing>"
				+ "<item><nome> Popolo </nome><indirizzo>Piazza del Popolo</indirizzo><bici_disponibili> 2 </bici_disponibili>"
				+ "<bici_totali>12</bici_totali><latitudine>41.9102</latitudine><longitudine>12.4766</longitudine></item>"
				+ "<ITEM><NOME>Venezia</NOME><BICI_DISPONIBILI>0</BICI_DISPONIBILI></ITEM></bikesharing>"));

		assertEquals(2, stations.size());
		MobilitaBikesharingItem popolo = (MobilitaBikesharingItem) stations.get(0);
		assertEquals("Popolo", popolo.getName());
		// The available-bikes count is trimmed but stays a string.
		assertEquals("2", popolo.getBiciDisponibili());
		assertEquals("12", popolo.getBiciTotali());
		assertEquals("41.9102", popolo.getLatitudine());
		assertEquals("12.4766", popolo.getLongitudine());
		MobilitaBikesharingItem venezia = (MobilitaBikesharingItem) stations.get(1);
		assertEquals("Venezia", venezia.getName());
		assertEquals("0", venezia.getBiciDisponibili());
		// A station with no coordinates leaves its latitude null.
		assertNull(venezia.getLatitudine());
	}

	@Test
	public void utilitaListTakesIdAndUrlAndDetailTakesTheChannel() throws Exception {
		UtilitaXmlParser parser = new UtilitaXmlParser(context);
		// The list document puts id and url as attributes on each item, with the other fields as
		// child elements.
		parser.parseUtilitaXml(serve("<rss><channel><lastBuildDate>11/06/2012</lastBuildDate>"
				+ "<item id=\"11\" url=\"http://x/d.xml?id=11\"><name>Farmacia</name><indirizzo>Viale di Trastevere 126</indirizzo>"
				+ "<latitudine>41.8826</latitudine><longitudine>12.4689</longitudine></item>"
				+ "<item id=\"13\" url=\"http://x/d.xml?id=13\"><name>Senza coordinate</name></item></channel></rss>"));

		List<UtilitaItem> items = parser.getItemList();
		assertEquals(2, items.size());
		// The id attribute is parsed into an int.
		assertEquals(11, items.get(0).getId());
		assertEquals("http://x/d.xml?id=11", items.get(0).getUrl());
		assertEquals("Farmacia", items.get(0).getName());
		assertEquals("Viale di Trastevere 126", items.get(0).getIndirizzo());
		assertEquals("41.8826", items.get(0).getLatitudine());
		assertEquals("12.4689", items.get(0).getLongitudine());
		assertEquals(13, items.get(1).getId());
		// An item with no coordinates leaves its latitude null.
		assertNull(items.get(1).getLatitudine());

		// The same parser reads the detail document, taking its fields from the channel element
		// itself rather than from items.
		parser.parseUtilitaDettaglioXml(serve("<rss><channel><title>Farmacia</title><indirizzo>Viale 1</indirizzo>"
				+ "<latitudine>41.88</latitudine><longitudine>12.46</longitudine><telefono>06 5812345</telefono>"
				+ "<email>f@example.it</email><description><![CDATA[<p>Aperta</p>]]></description>"
				+ "<link>  http://x/p.html  </link></channel></rss>"));

		UtilitaDettaglioItem detail = parser.getUtilitaDettaglioItem();
		assertEquals("Farmacia", detail.getName());
		assertEquals("Viale 1", detail.getIndirizzo());
		assertEquals("41.88", detail.getLatitudine());
		assertEquals("12.46", detail.getLongitudine());
		assertEquals("06 5812345", detail.getTelefono());
		assertEquals("f@example.it", detail.getEmail());
		// The CDATA body is kept as raw HTML text.
		assertEquals("<p>Aperta</p>", detail.getDescrizione());
		// The link is trimmed, just as it is in the news feed.
		assertEquals("http://x/p.html", detail.getUrlLink());
	}

	@Test
	public void dettaglioLuogoCollectsItsImages() throws Exception {
		DettaglioLuogoXmlParser parser = new DettaglioLuogoXmlParser(context);
		// One item holds the place fields and a list of images, each image with a small and a
		// large URL.
		parser.parseDettaglioLuogoXml(serve("<dettaglio_luogo><item><title>Colosseo</title>"
				+ "<description>Anfiteatro</description><tempo_stimato>1 ora</tempo_stimato>"
				+ "<latitudine>41.8902</latitudine><longitudine>12.4922</longitudine><immagini>"
				+ "<immagine><small>http://x/s1.png</small><large>http://x/l1.png</large></immagine>"
				+ "<immagine><small>http://x/s2.png</small><large>http://x/l2.png</large></immagine>"
				+ "</immagini></item></dettaglio_luogo>"));

		DettaglioLuogoItem luogo = parser.getDettaglioLuogoItem();
		assertEquals("Colosseo", luogo.getTitle());
		assertEquals("Anfiteatro", luogo.getDescription());
		assertEquals("1 ora", luogo.getTempo());
		assertEquals("41.8902", luogo.getLat());
		assertEquals("12.4922", luogo.getLon());
		// Each immagine element becomes one entry in order, pairing its small and large URLs.
		assertEquals(2, luogo.getImageList().size());
		assertEquals("http://x/s1.png", luogo.getImageList().get(0).getImgSmall());
		assertEquals("http://x/l1.png", luogo.getImageList().get(0).getImgLarge());
		assertEquals("http://x/s2.png", luogo.getImageList().get(1).getImgSmall());
		assertEquals("http://x/l2.png", luogo.getImageList().get(1).getImgLarge());
	}
}
