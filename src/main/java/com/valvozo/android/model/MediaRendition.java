/*
 * Reads the bitrate, width, height and URL of one media rendition from a DOM node on each call. A
 * missing attribute throws NullPointerException, and a non-numeric one throws
 * NumberFormatException.
 */
package com.valvozo.android.model;

import org.w3c.dom.Node;

public class MediaRendition {

    private final Node node;

    public MediaRendition(Node node) {
        this.node = node;
    }

    public int getBitrate() {
        return Integer.valueOf(node.getAttributes().getNamedItem("bitrate").getNodeValue());
    }

    public int getWidth() {
        return Integer.valueOf(node.getAttributes().getNamedItem("width").getNodeValue());
    }

    public int getHeight() {
        return Integer.valueOf(node.getAttributes().getNamedItem("height").getNodeValue());
    }

    public String getUrl() {
        // The URL is the text of the node's first child.
        return node.getFirstChild().getNodeValue();
    }

}
