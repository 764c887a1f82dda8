/*
 * Picks a media rendition and turns VAST XML strings into TrackingEventSender objects.
 * pickBestResolution folds the list pairwise through pickBetterResolution. A rendition whose area
 * is exactly 1920*1080 pixels beats any other area, otherwise the larger area wins, and equal
 * areas are decided by bitrate.
 */
package app.ads;

import android.support.annotation.NonNull;

import com.valvozo.android.model.MediaRendition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ResolutionSelector {
    public static MediaRendition pickBestResolution(final List<MediaRendition> renditions) {
        // An empty list returns null; a single rendition is returned without any comparison.
        if (renditions.isEmpty()) {
            return null;
        }
        MediaRendition bestRendition = renditions.get(0);
        for (int i = 1; i < renditions.size(); i++) {
            final MediaRendition currentRendition = renditions.get(i);
            bestRendition = pickBetterResolution(currentRendition, bestRendition);
        }
        return bestRendition;
    }

    private static MediaRendition pickBetterResolution(final MediaRendition current, final MediaRendition best) {
        MediaRendition better = best;
        int currentResolution = current.getHeight() * current.getWidth();
        int bestResolution = best.getHeight() * best.getWidth();
        // 3840x2160 against 1920x1080 keeps the 1920x1080 rendition despite its smaller area. Two
        // 1280x720 renditions with bitrates 2000 and 3000 keep the 3000 one.
        if (currentResolution == 1920 * 1080 && bestResolution == 1920 * 1080) {
            better = pickHigherBitrate(current, best);
        } else if (currentResolution == 1920 * 1080) {
            better = current;
        } else if (bestResolution == 1920 * 1080) {
            better = best;
        } else if (currentResolution == bestResolution) {
            better = pickHigherBitrate(current, best);
        } else if (currentResolution > bestResolution) {
            better = current;
        }
        return better;
    }

    @NonNull
    private static MediaRendition pickHigherBitrate(final MediaRendition current, final MediaRendition best) {
        // Only a strictly greater bitrate replaces best, so on equal bitrates the earlier
        // rendition in the list is kept.
        if (current.getBitrate() > best.getBitrate()) {
            return current;
        } else {
            return best;
        }
    }

    /**
     * Produces one sender per input string, in order, so indexes line up with the input. A null
     * list throws NullPointerException.
     */
    public static List<TrackingEventSender> parseVastList(List<String> vastList) {
        List<TrackingEventSender> trackingEventSenderList = new ArrayList<>();
        for (String vast : vastList) {
            VastAd vastAd = null;
            try {
                vastAd = VastParser.parseFirstAd(vast);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                // On a parse failure a sender is still added, without an ad.
            }
            trackingEventSenderList.add(new TrackingEventSender(vastAd));
        }
        return trackingEventSenderList;
    }
}
