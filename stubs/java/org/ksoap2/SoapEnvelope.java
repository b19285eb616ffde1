package org.ksoap2;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's SOAP envelope (no registry here serves ksoap2): writes a SOAP 1.1
 * envelope, the only version it knows, around the body that a subclass gives, and reads a reply's
 * body, where a Fault throws.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The version is ignored; ksoap2 also writes SOAP 1.0 and 1.2.
     */
    public SoapEnvelope(int version) {
    }

    /** The XML inside Body. */
    protected abstract String writeBody();

    /** Reads the first element inside the reply's Body, the parser standing on its start tag. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>"
                + writeBody() + "</v:Body></v:Envelope>";
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())
                || !ENV.equals(parser.getNamespace())) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
            String faultString = "SOAP fault";
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                    faultString = parser.nextText();
                }
            }
            // A plain IOException, where ksoap2 throws SoapFault.
            throw new IOException(faultString);
        }
        parseBody(parser);
    }

    /** Text with XML's special characters escaped. */
    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
