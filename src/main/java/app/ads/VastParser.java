package app.ads;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a VAST document with the DOM parser; each Ad element becomes one VastAd.
 */
public final class VastParser {

    private VastParser() {
    }

    /**
     * All ads in document order, in a mutable list that is empty when the document holds none.
     */
    public static List<VastAd> parseAds(String xml) throws ParserConfigurationException, SAXException, IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        NodeList adNodes = document.getElementsByTagName("Ad");
        List<VastAd> ads = new ArrayList<>();
        for (int i = 0; i < adNodes.getLength(); i++) {
            ads.add(new VastAd((Element) adNodes.item(i)));
        }
        return ads;
    }

    /**
     * Null when the document holds no ad.
     */
    public static VastAd parseFirstAd(String xml) throws ParserConfigurationException, SAXException, IOException {
        List<VastAd> ads = parseAds(xml);
        return ads.isEmpty() ? null : ads.get(0);
    }
}
