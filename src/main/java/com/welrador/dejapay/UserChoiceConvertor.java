/*
 * Converts between the terminal's user-choice XML and model objects. deserialize walks the reply
 * with an XmlPullParser and keeps the most recent text node. When the closing RegisterId,
 * UserChoice or Message tag arrives, it copies that text into the response. serialize builds a
 * request tree of XmlElement nodes and renders it with toXml. Any failure to set up or advance the
 * parser makes deserialize return null rather than throw.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioUserChoiceRequest;
import com.welrador.dejapay.models.JalvarioUserChoiceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserChoiceConvertor {


    /**
     * Returns a filled response, or null if the parser cannot be created, given input or advanced;
     * the input string must be non-null.
     */
    public JalvarioUserChoiceResponse deserialize(String xmlToDeserialize) {
        JalvarioUserChoiceResponse response = new JalvarioUserChoiceResponse();
        HashMap<String, String> extDatas = new HashMap<>();

        // Strips whitespace between tags so indentation never arrives as a text event that would
        // overwrite lastText; for example "</A>\n  <B>" becomes "</A><B>".
        xmlToDeserialize = xmlToDeserialize.replaceAll(">\\s*<", "><");

        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException exception) {
            return null;
        }

        XmlPullParser parser;
        try {
            parser = factory.newPullParser();
        } catch (XmlPullParserException exception) {
            return null;
        }

        try {
            // The bytes use the platform default charset, and the null encoding leaves detection
            // to the parser.
            parser.setInput(new ByteArrayInputStream(xmlToDeserialize.getBytes()), null);
        } catch (XmlPullParserException exception) {
            return null;
        }

        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException exception) {
            return null;
        }

        String currentTag = "";
        String lastText = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    currentTag = tagName;
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // Matching ignores case and nesting, so a matching element anywhere in the
                    // document sets the field, and a later one overwrites an earlier one.
                    if (tagName.equalsIgnoreCase("RegisterId")) {
                        response.setRegisterId(lastText);
                    } else if (tagName.equalsIgnoreCase("UserChoice")) {
                        response.setUserChoice(lastText);
                    } else if (tagName.equalsIgnoreCase("Message")) {
                        response.setMessage(lastText);
                    }

                    // Clearing here keeps an empty element from inheriting a sibling's text: in
                    // <RegisterId>7</RegisterId><Message></Message> the message becomes "" rather
                    // than "7".
                    lastText = "";
                    break;
                }
                case XmlPullParser.TEXT: {
                    lastText = parser.getText();
                    extDatas.put(currentTag, lastText);
                    break;
                }
            }

            try {
                eventType = parser.next();
            } catch (XmlPullParserException exception) {
                return null;
            } catch (IOException exception) {
                return null;
            }
        }


        return response;
    }

    public String serialize(JalvarioUserChoiceRequest request) {
        XmlElement root = new XmlElement("request");

        // TPN
        if(!StringUtils.isNullOrEmpty(request.getTpn()))
            root.addChild(new XmlElement("TPN", request.getTpn()));

        // Auth Key
        if(!StringUtils.isNullOrEmpty(request.getAuthKey()))
            root.addChild(new XmlElement("AuthKey", request.getAuthKey()));

        XmlElement userChoice = new XmlElement("UserChoice");
        if(!StringUtils.isNullOrEmpty(request.getTitle()))
            userChoice.addAttribute("title", request.getTitle());
        if(request.getTimeout() != null)
            userChoice.addAttribute("timeout", String.valueOf(request.getTimeout()));
        // count always equals the number of Choice children added below; the choices list is
        // dereferenced without a null check, so it must be non-null.
        userChoice.addAttribute("count", String.valueOf(request.getChoices().size()));

        for(String choice : request.getChoices()){
            userChoice.addChild(new XmlElement("Choice", choice));
        }

        root.addChild(userChoice);

        return root.toXml();
    }
}
