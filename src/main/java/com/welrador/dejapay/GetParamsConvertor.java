/*
 * Converts GetParam exchanges. serialize writes request XML naming a settings file and a parameter
 * list. deserialize reads the reply and collects every element nested in GetParam as a parameter
 * tagged with that element's Param attribute. Parse errors make deserialize return null.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioGetParamsRequest;
import com.welrador.dejapay.models.JalvarioGetParamsResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * From very specific response XML get_param_request and response {@link JalvarioGetParamsResponse} data
 */
@SuppressWarnings("DanglingJavadoc")
public class GetParamsConvertor {
	public JalvarioGetParamsResponse deserialize(String xml) {
		JalvarioGetParamsResponse response = new JalvarioGetParamsResponse();

		HashMap<String, String> map = new HashMap<>();
		String text = xml.replaceAll(">\\s*<", "><");
		int eventType = XmlPullParser.START_DOCUMENT;
		String name = "";
		String tag = "";
		String value = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new ByteArrayInputStream(text.getBytes()), null);
			ArrayList<JalvarioGetParamsResponse.Param> params = new ArrayList<>();
			// isParam marks being inside a GetParam element, and group holds that element's Param
			// attribute, which is copied into each parameter found.
			boolean isParam = false;
			String group = "";
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("GetParam")) {
							isParam = true;
							group = parser.getAttributeValue(null, "Param");
						} else if (isParam) {
							JalvarioGetParamsResponse.Param param = new JalvarioGetParamsResponse.Param();
							param.setFile(group);
							param.setName(name);
							param.setPerm(parser.getAttributeValue(null, "perm"));
							param.setValue(parser.getAttributeValue(null, "value"));
							params.add(param);
						}
						tag = name;
						break;

					case XmlPullParser.TEXT:
						value = parser.getText();
						map.put(tag, value);
						break;

					case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("RegisterId")) response.setRegisterId(value);
						else if (name.equalsIgnoreCase("GetParam")) isParam = false;
						value = "";
						break;

					default:
						break;
				}

				eventType = parser.next();
			}

			// The list is set even when empty, so a reply without GetParam gives an empty
			// parameter list rather than none.
			response.setParameters(params);
		} catch (XmlPullParserException ignored) {
			return null;
		} catch (IOException ignored) {
			return null;
		}

		return response;
	}

	public String serialize(JalvarioGetParamsRequest getParamsRequest) {
		XmlElement root = new XmlElement("request");

		// RegisterId is always written, as an empty string when null, while AuthKey and the File
		// and params attributes are left out when empty.
		root.addChild(new XmlElement("RegisterId", getParamsRequest.getRegisterId() != null ? getParamsRequest.getRegisterId() : ""));

		if (!StringUtils.isNullOrEmpty(getParamsRequest.getAuthKey())) {
			root.addChild(new XmlElement("AuthKey", getParamsRequest.getAuthKey()));
		}

		XmlElement cmd = new XmlElement("GetParam");
		if (!StringUtils.isNullOrEmpty(getParamsRequest.getFile())) {
			cmd.addAttribute("File", getParamsRequest.getFile());
		}
		if (!StringUtils.isNullOrEmpty(getParamsRequest.getParams())) {
			cmd.addAttribute("params", getParamsRequest.getParams());
		}

		root.addChild(cmd);

		return root.toXml();
	}
}
