/*
 * Converts printout requests into request XML and parses the terminal's reply. serialize wraps the
 * register, key and TPN fields, then puts each item's data() inside a printer element. deserialize
 * walks pull-parser events, keeping the last text in value and applying it to the
 * JalvarioPrintoutResponse when the matching end tag closes. Parser or IO failures return null.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioPrintoutRequest;
import com.welrador.dejapay.models.JalvarioPrintoutResponse;
import com.welrador.dejapay.models.IJalvarioPrintoutItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintoutConvertor {
    /**
     * The second argument, registerId, is used as the tag name, so wrapElement("123", "TPN")
     * produces "<TPN>123</TPN>" followed by a newline. Null or empty data yields "", which leaves
     * the element out entirely.
     */
    static String wrapElement(String data, String registerId) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        return StringAppend.appendAll(new StringBuilder("<").append(registerId).append(">").append(data).append("</"), registerId, ">\n");
    }

    public JalvarioPrintoutResponse deserialize(String xmlString) {
        JalvarioPrintoutResponse response = new JalvarioPrintoutResponse();
        HashMap<String, String> inputMap = new HashMap<>();
        // Whitespace between tags is stripped so it creates no text events that would replace
        // value before an end tag reads it.
        String compactXml = xmlString.replaceAll(">\\s*<", "><");
        String value = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(compactXml.getBytes()), null);
            String currentTag = "";
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                String name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    currentTag = name;
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (name.equals("RespMSG")) {
                        // The response message is stored exactly as received, with no URL
                        // decoding.
                        response.setResponseMessage(value);
                    } else if (name.equals("Message")) {
                        response.setMessage(value);
                        // Only the text "Success", in any letter case, gives Succeded; any other
                        // message, including an empty one, gives Failed.
                        if (value.equalsIgnoreCase("Success")) {
                            response.setResultCode(JalvarioPrintoutResponse.ResultCode.Succeded);
                        } else {
                            response.setResultCode(JalvarioPrintoutResponse.ResultCode.Failed);
                        }
                    } else if (name.equals("RegisterId")) {
                        response.setRegisterId(value);
                    }
                    // Resetting after each end tag makes an element with no text yield "" instead
                    // of the previous element's text.
                    value = "";
                } else if (eventType == XmlPullParser.TEXT) {
                    value = xpp.getText();
                    inputMap.put(currentTag, value);
                }
            }
            return response;
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public String serialize(JalvarioPrintoutRequest request) {
        // Fields with empty values are omitted. Unlike the elements that follow, the printer
        // element opens directly after them, with no surrounding request tag yet.
        String xmlString = wrapElement(request.getRegisterId(), "RegisterId") + wrapElement(request.getAuthenticationKey(), "AuthKey") + wrapElement(request.getTpn(), "TPN") + String.format("<printer width=\"%d\">\n", request.getWidth());
        // Each item's data() goes on its own line, in the order getItems returns the items.
        for (IJalvarioPrintoutItem item : request.getItems()) {
            StringBuilder sb = new StringBuilder();
            sb.append(xmlString);
            sb.append(item.data());
            sb.append("\n");
            xmlString = sb.toString();
        }
        String printer = StringConcat.concat(xmlString, "</printer>");
        // The request tags are added last with no newlines of their own, so the output begins
        // "<request><RegisterId>".
        return new StringBuilder("<request>").append(printer).append("</request>").toString();
    }
}
