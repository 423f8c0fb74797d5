/*
 * Stand-in for svg-android's parser (no build of that library is served): it hands the drawing
 * on to androidsvg. Like the old parser, which only acts on the SVG elements it knows, it skips
 * the elements around the <svg> element.
 */
package com.larvalabs.svgandroid;

import com.caverock.androidsvg.SVGParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class SVGParser {

    /**
     * Null when the string holds no <svg> element or it can't be parsed.
     */
    public static SVG getSVGFromString(String svgData) {
        int start = svgData.indexOf("<svg");
        int end = svgData.lastIndexOf("</svg>");
        if (start < 0 || end < start) {
            return null;
        }
        byte[] drawing = svgData.substring(start, end + "</svg>".length()).getBytes(StandardCharsets.UTF_8);
        try {
            return new SVG(new NameParser().parse(new ByteArrayInputStream(drawing)).renderToPicture());
        } catch (SVGParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * androidsvg reads element and attribute names as local names, which only a namespace-aware
     * XML reader gives (Android's is; the JVM's default one is not): names without one are handed
     * on as their qualified names.
     */
    private static class NameParser extends com.caverock.androidsvg.SVGParser {

        com.caverock.androidsvg.SVG parse(ByteArrayInputStream in) throws SVGParseException {
            return super.parse(in);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            AttributesImpl named = new AttributesImpl(attributes);
            for (int i = 0; i < named.getLength(); i++) {
                if (named.getLocalName(i).isEmpty()) {
                    named.setLocalName(i, named.getQName(i));
                }
            }
            super.startElement(uri, localName.isEmpty() ? qName : localName, qName, named);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName.isEmpty() ? qName : localName, qName);
        }
    }
}
