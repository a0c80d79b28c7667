/*
 * Gives XML pull parsers a helper that steps over an unwanted element and all its descendants by
 * counting nested tags.
 */
package com.ixmevex.animatedwidgets.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Base of the XML parsers: skips elements they do not read.
 */
public abstract class XmlParserBase {

    /**
     * Skips the element the parser is on (a START_TAG) with all its children; the parser is left
     * on its END_TAG.
     */
    protected final void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException("The parser is not on a start tag.");
        }
        // depth counts the elements still open. Example: starting at <a> in <a><b/></a>, START b
        // makes 2, END b makes 1, and END a makes 0, stopping on a's END_TAG.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document.");
                // Text, comments and other events do not change the depth.
                default:
                    break;
            }
        }
    }
}
