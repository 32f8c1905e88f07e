/*
 * Fetches a chart feed over HTTP and turns each item element into a BillBoardAudioItem, keeping
 * document order. getChartList builds the URL from a base that the system property
 * billboard.base.url can replace, downloads the body as a string through HttpClientUtils, and
 * parses it with a DOM parser. External entities are turned off wherever the parser allows it, and
 * every item is logged before the list is returned.
 */
package valreria.vkmuz.net.billboard;

import android.util.Log;

import valreria.funtools.net.HttpClientUtils;
import valreria.funtools.net.Pairs;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BillBoardApi {
    /**
     * Default base used when the billboard.base.url property is unset.
     */
    private static String basicUrl = "http://www.billboard.com/rss/charts/";
    private static final String TAG = "BillBoardApi";

    /**
     * Runs on the calling thread; network and XML errors reach the caller as the declared
     * exceptions.
     */
    public static List<BillBoardAudioItem> getChartList(String chartname) throws IOException, ParserConfigurationException, SAXException {
        String s = HttpClientUtils.newGet(getChartUrl(chartname), new Pairs());
        List<BillBoardAudioItem> res = parseXML(s);
        for (BillBoardAudioItem i : res) {
            Log.v(TAG, "item:" + i);
        }
        return res;
    }


    private static List<BillBoardAudioItem> parseXML(String xml) throws ParserConfigurationException, IOException, SAXException {
        List<BillBoardAudioItem> res = new ArrayList<>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //Запрещаем внешние сущности; парсер может не поддерживать эти настройки
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        // Entity references stay as nodes instead of being replaced with their text.
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));
        Document doc = db.parse(is);
        // Merges adjacent text nodes, so getTextContent returns each field in one piece.
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("item");


        for (int temp = 0; temp < nList.getLength(); temp++) {
            Node nNode = nList.item(temp);
            // Nodes found by tag name are elements; the check guards the cast below.
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                BillBoardAudioItem item = new BillBoardAudioItem();
                Element eElement = (Element) nNode;
                // Each field is the first match by tag anywhere under the item, so all eight tags
                // must be present.
                item.title = parseTitle(eElement.getElementsByTagName("title").item(0).getTextContent());
                item.artist = eElement.getElementsByTagName("artist").item(0).getTextContent();
                item.chart_item_title = eElement.getElementsByTagName("chart_item_title").item(0).getTextContent();
                item.rank_this_week = eElement.getElementsByTagName("rank_this_week").item(0).getTextContent();
                item.rank_last_week = eElement.getElementsByTagName("rank_last_week").item(0).getTextContent();
                item.description = eElement.getElementsByTagName("description").item(0).getTextContent();
                item.category = eElement.getElementsByTagName("category").item(0).getTextContent();
                item.pubDate = eElement.getElementsByTagName("pubDate").item(0).getTextContent();

                res.add(item);
            }
        }
        return res;
    }

    //Оставляем только часть заголовка после ": "
    private static String parseTitle(String source) {
        String res = source;
        if (source != null) {
            int index = source.indexOf(":");
            // "Artist: Song" has its colon at 6, giving substring(8) = "Song". A title without a
            // colon, or with no more than one character after it, comes back unchanged, and null
            // stays null.
            if (index > -1 && source.length() > index + 2) {
                res = source.substring(index + 2);
            }
        }
        return res;
    }


    private static String getChartUrl(String chartName) {
        // chartName is appended as is, with no encoding: "hot-100" gives base + "hot-100".
        return System.getProperty("billboard.base.url", basicUrl) + chartName;
    }
}
