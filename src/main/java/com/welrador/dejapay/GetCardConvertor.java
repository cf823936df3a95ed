/*
 * Converts GetCard exchanges: serialize builds request XML from a JalvarioGetCardRequest, and
 * deserialize pull-parses a reply into a JalvarioGetCardResponse, returning null when the XML
 * cannot be parsed.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioGetCardRequest;
import com.welrador.dejapay.models.JalvarioGetCardResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * From very specific response XML {@link JalvarioGetCardRequest} and {@link JalvarioGetCardResponse} data
 */
@SuppressWarnings("DanglingJavadoc")
public class GetCardConvertor {
	public JalvarioGetCardResponse deserialize(String xml) {
		JalvarioGetCardResponse.Builder builder = JalvarioGetCardResponse.builder();

		HashMap<String, String> map = new HashMap<>();
		// Whitespace between tags is stripped so the parser reports no text events for
		// indentation, which would otherwise overwrite value.
		String text = xml.replaceAll(">\\s*<", "><");
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = "";
		String tag = "";
		String value = "";
		String data = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new ByteArrayInputStream(text.getBytes()), null);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						tag = name;
						data = parser.getAttributeValue(null, "data");
						break;
					case XmlPullParser.TEXT:
						value = parser.getText();
						map.put(tag, value);
						break;

					case XmlPullParser.END_TAG:
						// Tags that carry text take the last text seen, while Track1, Track2 and
						// Account take the data attribute of their start tag instead. RespMSG is matched
						// case-sensitively and URL-decoded as UTF-8, so Approved%20OK becomes
						// Approved OK.
						if (name.equalsIgnoreCase("RegisterId")) builder.setRegisterId(value);
						else if (name.equalsIgnoreCase("Track1")) builder.setTrack1(data);
						else if (name.equalsIgnoreCase("Track2")) builder.setTrack2(data);
						else if (name.equalsIgnoreCase("Account")) builder.setAccount(data);
						else if (name.equalsIgnoreCase("Message")) builder.setMessage(value);
						else if (name.equals("RespMSG")) builder.setResponseMessage(URLDecoder.decode(value, "UTF-8"));
						// Clearing value after each end tag keeps one element's text from carrying
						// into the next, so an empty RegisterId yields an empty string.
						value = "";
						break;

					default:
						break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException ignored) {
			return null;
		} catch (IOException ignored) {
			return null;
		}

		return builder.build();
	}

	public String serialize(JalvarioGetCardRequest request) {
		XmlElement root = new XmlElement("request");

		// TPN, AuthKey and RegisterId appear only when non-empty, in that order, before the
		// GetCard element.
		if (!StringUtils.isNullOrEmpty(request.getTpn())) {
			root.addChild(new XmlElement("TPN", request.getTpn() != null ? request.getTpn() : ""));
		}

		if (!StringUtils.isNullOrEmpty(request.getAuthenticationKey())) {
			root.addChild(new XmlElement("AuthKey", request.getAuthenticationKey()));
		}

		if (!StringUtils.isNullOrEmpty(request.getRegisterId())) {
			root.addChild(new XmlElement("RegisterId", request.getRegisterId()));
		}

		XmlElement cmd = new XmlElement("GetCard");
		if (!StringUtils.isNullOrEmpty(request.getPrompt())) {
			cmd.addAttribute("prompt", request.getPrompt());
		}
		// A timeout of zero or less is left out, while a timeout of 30 is written as the attribute
		// timeout with value 30.
		if (request.getTimeout() > 0)
			cmd.addAttribute("timeout", String.valueOf(request.getTimeout()));

		root.addChild(cmd);

		return root.toXml();
	}
}
