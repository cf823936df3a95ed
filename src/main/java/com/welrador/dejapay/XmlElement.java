/*
 * Builds XML as plain strings. Each element holds a tag, attributes, children and text, and toXml
 * renders the tree recursively, escaping text and attribute values.
 */
package com.welrador.dejapay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmlElement {
    final String tagName;
    final HashMap<String, String> attributes;
    final ArrayList<XmlElement> children;
    String text;

    /**
     * Empty text lets the element render its children, or self-close when it has none.
     */
    public XmlElement(String tagName) {
        this(tagName, "");

    }

    public XmlElement(String tagName, Integer text) {
        this(tagName, text != null ? String.valueOf(text) : "");
    }

    public XmlElement(String tagName, String text) {
        this.tagName = tagName;
        this.text = text;
        this.children = new ArrayList<XmlElement>();
        this.attributes = new HashMap<>();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addChild(XmlElement child) {
        this.children.add(child);
    }

    public void addAttribute(String key, String value) {
        this.attributes.put(key, value);
    }

    /**
     * Text takes precedence over children, so an element with both prints only its text. Attribute
     * order follows HashMap iteration, not insertion order. Example: UserChoice with count=2 and
     * two Choice children renders as <UserChoice
     * count="2"><Choice>A</Choice><Choice>B</Choice></UserChoice>.
     */
    public String toXml() {
        String returnString = "";

        returnString += "<" + tagName;

        for (Map.Entry<String, String> item : this.attributes.entrySet()) {
            returnString += " " + item.getKey() + "=" + "\"" + TransactionConvertor.escapeXml(item.getValue()) + "\"";
        }

        if (!StringUtils.isNullOrEmpty(this.text))
        {
            returnString += ">" + TransactionConvertor.escapeXml(text) + "</" + tagName + ">";
        }
        else if (this.children.size() > 0)
        {
            returnString += ">";
            for (XmlElement child : this.children) {
                returnString += child.toXml();
            }
            returnString += "</" + tagName + ">";
        }
        else
        {
            returnString += "/>";
        }

        return returnString;
    }
}
