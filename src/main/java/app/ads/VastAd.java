/*
 * Turns one VAST Ad element into media renditions, tracking URLs grouped by event and impression
 * URLs, all gathered once in the constructor. The wrapper and tag URI queries read the stored
 * element each time they are called. toString rebuilds a one-ad document from the element so it
 * can be parsed again.
 */
package app.ads;

import com.valvozo.android.model.MediaRendition;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One parsed VAST Ad element: an InLine ad with media files or a Wrapper pointing at the next tag.
 */
public class VastAd {

    private final Element adElement;
    private final List<MediaRendition> mediaFiles = new ArrayList<>();
    private final Map<TrackingEvent, List<String>> trackingEvents = new HashMap<>();
    private final List<String> impressions = new ArrayList<>();

    VastAd(Element adElement) {
        this.adElement = adElement;
        // getElementsByTagName searches all descendants, so MediaFile, Tracking and Impression
        // elements are gathered at any depth under the Ad, in document order.
        NodeList nodes = adElement.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            mediaFiles.add(new MediaRendition(nodes.item(i)));
        }
        nodes = adElement.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            // Events outside TrackingEvent and empty URLs are skipped.
            TrackingEvent event = findEvent(((Element) nodes.item(i)).getAttribute("event"));
            String url = nodes.item(i).getTextContent().trim();
            if (event != null && !url.isEmpty()) {
                // The first URL for an event creates its list and later ones append to it, so two
                // start trackers give a list of two URLs.
                if (!trackingEvents.containsKey(event)) {
                    trackingEvents.put(event, new ArrayList<String>());
                }
                trackingEvents.get(event).add(url);
            }
        }
        nodes = adElement.getElementsByTagName("Impression");
        for (int i = 0; i < nodes.getLength(); i++) {
            String url = nodes.item(i).getTextContent().trim();
            if (!url.isEmpty()) {
                impressions.add(url);
            }
        }
    }

    /**
     * Matches the attribute exactly against the enum constant names, case included, so an absent
     * or differently cased event name returns null.
     */
    private static TrackingEvent findEvent(String name) {
        for (TrackingEvent event : TrackingEvent.values()) {
            if (event.name().equals(name)) {
                return event;
            }
        }
        return null;
    }

    public List<MediaRendition> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * True if a Wrapper element sits anywhere under the Ad.
     */
    public boolean hasWrapper() {
        return adElement.getElementsByTagName("Wrapper").getLength() > 0;
    }

    /**
     * Empty when the ad has no VASTAdTagURI.
     */
    public String getVastAdTagUri() {
        NodeList nodes = adElement.getElementsByTagName("VASTAdTagURI");
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    /**
     * Returns the map itself rather than a copy, so callers share it with this ad.
     */
    public Map<TrackingEvent, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    /**
     * A VAST document holding only this ad, under a copy of the original root element and its
     * attributes. VastParser.parseFirstAd reads it back.
     */
    @Override
    public String toString() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The parent is copied shallowly, keeping its name and attributes but none of its
            // children, so the new root holds only this ad.
            Node root = document.importNode(adElement.getParentNode(), false);
            root.appendChild(document.importNode(adElement, true));
            document.appendChild(root);
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
