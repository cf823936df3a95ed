/*
 * Converts the terminal's free-text input exchange. The request carries a register id, an auth key
 * and a UserInput element whose attributes describe the prompt. From the reply, the RegisterId,
 * UserInput and Message values are read back. Parsing pairs each closing tag with the text seen
 * just before it, and every parser failure yields null.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioUserInputRequest;
import com.welrador.dejapay.models.JalvarioUserInputResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserInputConvertor {


    /**
     * The caller must pass non-null XML; a null result means the pull parser could not be built,
     * given input or advanced.
     */
    public JalvarioUserInputResponse deserialize(String xmlToDeserialize) {
        JalvarioUserInputResponse response = new JalvarioUserInputResponse();
        HashMap<String, String> extDatas = new HashMap<>();

        // Without this collapse, a newline between two elements would be reported as a text event
        // and would replace the pending value before its end tag.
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
            // getName is null for text events, which is why only the end-tag branch compares
            // tagName.
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    currentTag = tagName;
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (tagName.equalsIgnoreCase("RegisterId")) {
                        response.setRegisterId(lastText);
                    } else if (tagName.equalsIgnoreCase("UserInput")) {
                        response.setUserInput(lastText);
                    } else if (tagName.equalsIgnoreCase("Message")) {
                        response.setMessage(lastText);
                    }

                    // Reset so that an element like <UserInput></UserInput> after a filled sibling
                    // is stored as an empty string, not the sibling's text.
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

    public String serialize(JalvarioUserInputRequest request) {
        // RegisterId is always written; a null id becomes empty text, which toXml renders as the
        // self-closing <RegisterId/>.
        XmlElement root = new XmlElement("request");

        // RegisterId
        root.addChild(new XmlElement("RegisterId", request.getRegisterId() != null ? request.getRegisterId() : ""));

        // Auth Key
        if(!StringUtils.isNullOrEmpty(request.getAuthKey()))
            root.addChild(new XmlElement("AuthKey", request.getAuthKey()));

        XmlElement userInput = new XmlElement("UserInput");

        if(!StringUtils.isNullOrEmpty(request.getTitle()))
            userInput.addAttribute("title", request.getTitle());
        if(request.getTimeout() != null)
            userInput.addAttribute("timeout", String.valueOf(request.getTimeout()));
        // Each attribute is added only when the request sets that value; maxlen carries the input
        // length, and type carries the string from getType().getValue().
        if(request.getInputLength() != null)
            userInput.addAttribute("maxlen", String.valueOf(request.getInputLength()));
        if(request.getType() != null)
            userInput.addAttribute("type", request.getType().getValue());
        if(!StringUtils.isNullOrEmpty(request.getMask()))
            userInput.addAttribute("mask", request.getMask());
        // A non-null hide flag is spelled out as yes or no; for example, true gives hide="yes".
        if(request.getHide() != null)
            userInput.addAttribute("hide", request.getHide() ? "yes" : "no");
        if(!StringUtils.isNullOrEmpty(request.getDefaultValue()))
            userInput.addAttribute("default", request.getDefaultValue());

        root.addChild(userInput);

        return root.toXml();
    }
}
