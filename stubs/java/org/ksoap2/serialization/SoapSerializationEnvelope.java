package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2): writes the
 * outgoing SoapObject as the Body, in the .NET form when dotNet is set, and keeps the reply's
 * result as a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's result, or null where the reply held none. */
    public Object getResponse() {
        return response;
    }

    @Override
    protected String writeBody() {
        // .NET reads the parameters in the method's namespace; otherwise they stand unqualified.
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder body = new StringBuilder("<").append(tag)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (String[] property : bodyOut.properties) {
            body.append('<').append(property[0]).append('>');
            if (property[1] != null) {
                body.append(escape(property[1]));
            }
            body.append("</").append(property[0]).append('>');
        }
        return body.append("</").append(tag).append('>').toString();
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // A result with child elements throws here; ksoap2 gives a SoapObject.
            response = new SoapPrimitive(parser.nextText());
        }
    }
}
