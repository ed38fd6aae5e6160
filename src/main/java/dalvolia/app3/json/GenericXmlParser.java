package dalvolia.app3.json;

import dalvolia.app3.Models.XmlNode;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a gate reply into the XmlNode tree of its root element.
 */
public class GenericXmlParser {

    /**
     * The replies carry their data in attributes and the models read nothing else, so text is
     * never kept and ignoreWhitespace changes nothing. Returns null when the input holds no
     * element.
     */
    public XmlNode parseXML(KXmlParser parser, boolean ignoreWhitespace)
            throws XmlPullParserException, IOException {
        int event = parser.next();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT)
                return null;
            event = parser.next();
        }
        return readElement(parser);
    }

    private XmlNode readElement(KXmlParser parser) throws XmlPullParserException, IOException {
        XmlNode node = new XmlNode();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG)
                node.children.addElement(readElement(parser));
            event = parser.next();
        }
        return node;
    }
}
