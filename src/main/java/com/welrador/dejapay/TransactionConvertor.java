/*
 * Converts between the terminal's XML packets and the transaction model objects. serialize walks a
 * JalvarioTransactionRequest field by field and joins XML fragments, built mostly through
 * toXmlElement, inside a single request element. deserialize pull-parses a reply and, on each
 * closing tag, routes the text last seen to a setter on a new JalvarioTransactionResponse. Some
 * tags go through helpers: ExtData and TransReport are comma-separated key=value lists, and
 * Receipt holds URL-encoded receipt sections. The instance keeps the app name found in ExtData and
 * uses it for a TransReport met later, so calls on one instance share that state.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.Amount;
import com.welrador.dejapay.models.CustomInfo;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionCardData;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.JalvarioTransactionType;
import com.welrador.dejapay.models.IJalvarioPrintoutItem;
import com.welrador.dejapay.models.Item;
import com.welrador.dejapay.models.Modifier;
import com.welrador.dejapay.models.Option;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TransactionConvertor {


    /**
     * App name taken from the most recent ExtData element. It is passed to parseTransReport, so a
     * TransReport only gets the right name if ExtData closes before it. It is never cleared
     * between deserialize calls, so a reply with no ExtData reuses the name from an earlier reply.
     */
    private String appName = "";
    /**
     * Base64 coder used in both directions: it decodes the Sign and msg replies and encodes the
     * outgoing signature and tethering message.
     */
    private final Base64Coder coder;

    public TransactionConvertor() {
        coder = new Base64Coder();
    }


    /**
     * Splits the value on commas and then on '=', storing trimmed pairs in insertion order. For
     * "Batch=3, Total" the result is {Batch=3, Total=""}. A piece with more than one '=' also gets
     * an empty value, so "a=b=c" gives {a=""}. Because String.split drops trailing empty strings,
     * "x,,y," gives {x="", ""="", y=""}. Any exception is printed and swallowed, and in that case
     * the trans report is never set.
     */
    private static void parseTransReport(String appName, JalvarioTransactionResponse jalvarioTransactionResponse, String value) {
        try {
            Map<String, String> transReports = new LinkedHashMap<>();
            List<String> splitted = new ArrayList<>(Arrays.asList(value.split(",")));


            for (String s : splitted) {
                String[] keyValue = s.split("=");

                if (keyValue.length > 0) {
                    String key = keyValue[0];

                    if (key != null) {
                        key = key.trim();

                        String val;

                        if (keyValue.length == 2) {
                            val = keyValue[1];

                            if (val != null) {
                                val = val.trim();
                                transReports.put(key, val);
                            }
                        } else {
                            transReports.put(key, "");
                        }
                    }
                }
            }

            jalvarioTransactionResponse.setTransReport(appName, transReports);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses ExtData the same way as parseTransReport, trimming keys and values and giving an
     * empty value to pieces with zero or several '='. The App entry becomes both the key for
     * setExtData and the return value, which deserialize stores in appName. For "App=Pay, Fee=1"
     * the method returns "Pay". With no App key, or if parsing throws, it returns "", which clears
     * appName for later TransReport elements.
     */
    private static String parseExtData(JalvarioTransactionResponse jalvarioTransactionResponse, String value) {
        try {
            Map<String, String> extData = new LinkedHashMap<>();
            List<String> splitted = new ArrayList<>(Arrays.asList(value.split(",")));


            for (String s : splitted) {
                String[] keyValue = s.split("=");

                if (keyValue.length > 0) {
                    String key = keyValue[0];

                    if (key != null) {
                        key = key.trim();

                        String val;

                        if (keyValue.length == 2) {
                            val = keyValue[1];

                            if (val != null) {
                                val = val.trim();
                                extData.put(key, val);
                            }
                        } else {
                            extData.put(key, "");
                        }
                    }
                }
            }

            if (extData.containsKey("App")) {
                jalvarioTransactionResponse.setExtData(extData.get("App"), extData);
                return extData.get("App");
            } else {
                jalvarioTransactionResponse.setExtData("", extData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Cuts the receipt string into Merchant and Customer sections at the first occurrence of each
     * marker. Each section runs from its marker to the end of whatever text is still left. For
     * "xCustomer=c1Merchant=m1", the Merchant part at index 12 is taken first and gives "m1". That
     * leaves "xCustomer=c1", from which the Customer part gives "c1". The marker text is removed
     * and the rest is URL-decoded as UTF-8. A marker that is missing leaves that receipt type out
     * of the map.
     */
    private static void parseReceipts(JalvarioTransactionResponse jalvarioTransactionResponse, String value) {
        // Sections are cut off the end of the receipt string, so the later one is handled first
        TreeMap<Integer, String> tagSearch = new TreeMap<Integer, String>(new ReverseIntComparator());
        Map<JalvarioTransactionResponse.ReceiptType, String> receipts = new HashMap<>();

        String receipt = value;
        int marker = receipt.indexOf("Customer=");

        if (marker != -1) {
            tagSearch.put(marker, "Customer=");
        }

        marker = receipt.indexOf("Merchant=");

        if (marker != -1) {
            tagSearch.put(marker, "Merchant=");
        }

        for (Integer startIndex : tagSearch.keySet()) {
            String data = receipt.substring(startIndex);
            String tag = tagSearch.get(startIndex);
            receipt = receipt.replace(data, "");

            if (tag.equals("Merchant=")) {
                try {
                    data = data.replace(tag, "");
                    String result = URLDecoder.decode(data, "UTF-8");
                    receipts.put(JalvarioTransactionResponse.ReceiptType.Merchant, result);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported
                }
            } else if (tag.equals("Customer=")) {
                try {
                    data = data.replace(tag, "");
                    String result = URLDecoder.decode(data, "UTF-8");
                    receipts.put(JalvarioTransactionResponse.ReceiptType.Customer, result);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported
                }
            }
        }

        // Only the copy is passed on, and it holds whichever of the two types were found; it may
        // be empty.
        Map<JalvarioTransactionResponse.ReceiptType, String> receiptsCopy = new HashMap<>(receipts);

        jalvarioTransactionResponse.setRawReceipts(receiptsCopy);
    }

    /**
     * Shared null-or-empty test; serialize relies on it to drop blank values and register entries.
     */
    static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Escapes the five XML predefined entity characters. All other characters pass through
     * unchanged, so "a<b & c" becomes "a&lt;b &amp; c".
     */
    static String escapeXml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Renders one element followed by a newline. A null object, or an empty String, yields "", so
     * optional request fields simply vanish. A Float is always written with exactly two decimals
     * and a dot separator: 5f gives "5.00", 3.456f gives "3.46", and a locale that writes "3,46"
     * is turned back to "3.46". Any other type, such as Integer, Boolean or Double, uses
     * toString() and is escaped.
     */
    static String toXmlElement(Object object, String elementName) {
        if (object == null) {
            return "";
        }

        if (object instanceof String) {
            String value = (String) object;

            if (!isNullOrEmpty(value)) {
                return "<" + elementName + ">" + escapeXml(value) + "</" + elementName + ">\n";
            }
            return "";
        } else if (object instanceof Float) {
            DecimalFormat df = new DecimalFormat("0.##");
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            // The pattern has no grouping, so the only comma possible is a locale decimal
            // separator, and replacing it is enough to force a dot.
            String value = df.format(object).replace(",", ".");
            return "<" + elementName + ">" + value + "</" + elementName + ">\n";
        } else {
            return "<" + elementName + ">" + escapeXml(object.toString()) + "</" + elementName + ">\n";
        }
    }

    /**
     * Parses a terminal reply into a response object, or returns null if the XML parser throws or
     * an IOException occurs. Exceptions that extend neither of those, such as
     * NumberFormatException from the port tag or IllegalArgumentException from URLDecoder on a bad
     * % sequence, propagate to the caller. Tags that are not recognised are ignored, and fields
     * whose tags are absent keep their defaults.
     */
    public JalvarioTransactionResponse deserialize(String xml) {
        JalvarioTransactionResponse jalvarioTransactionResponse = new JalvarioTransactionResponse();
        Map<String, String> keyValuePair = new HashMap<>();

        int index;

        // Drops anything after the last closing xmp tag; adding 6, the length of "</xmp>", keeps
        // the tag itself.
        if ((index = xml.lastIndexOf("</xmp>")) != -1) {
            xml = xml.substring(0, index + 6);
        }

        // Removes whitespace between tags so no whitespace-only TEXT event replaces the value of
        // the element that just ended.
        xml = xml.replaceAll(">\\s*<", "><");
        String value = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // getBytes() uses the platform default charset, and the null encoding passed to
            // setInput leaves charset detection to the parser.
            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            xpp.setInput(stream, null);

            // The raw packet is stored after trimming and whitespace collapsing, so it is not the
            // exact string that was received.
            jalvarioTransactionResponse.setPacketRaw(xml);

            String tagName = "";
            int eventId = xpp.getEventType();

            while (eventId != XmlPullParser.END_DOCUMENT) {
                String nodeName = xpp.getName();

                switch (eventId) {
                    case XmlPullParser.START_TAG:
                        tagName = nodeName;

                        break;
                    // Text is filed under the last opened tag name, and keyValuePair keeps the
                    // latest text seen for each tag name across the whole document.
                    case XmlPullParser.TEXT:
                        value = xpp.getText();

                        keyValuePair.put(tagName, value);
                        break;
                    case XmlPullParser.END_TAG:
                        // Result codes other than "0", "1" and "2" leave the result code unset.
                        if (nodeName.equals("ResultCode")) {
                            if (value.equalsIgnoreCase("0")) {
                                jalvarioTransactionResponse.setResultCode(JalvarioTransactionResponse.ResultCode.Succeded);
                            } else if (value.equalsIgnoreCase("1")) {
                                jalvarioTransactionResponse.setResultCode(JalvarioTransactionResponse.ResultCode.Failed);
                            } else if (value.equalsIgnoreCase("2")) {
                                jalvarioTransactionResponse.setResultCode(JalvarioTransactionResponse.ResultCode.NonTerminalFail);
                            }
                        } else if (nodeName.equals("Message")) {
                            jalvarioTransactionResponse.setMessage(value);
                        } else if (nodeName.equals("InvNum")) {
                            jalvarioTransactionResponse.setInvoiceNumber(value);
                        } else if (nodeName.equals("ExtData")) {
                            // Returning the app name here is what lets a later TransReport be
                            // stored under it.
                            appName = parseExtData(jalvarioTransactionResponse, value);
                        } else if (nodeName.equals("TransReport")) {
                            parseTransReport(appName, jalvarioTransactionResponse, value);
                        } else if (nodeName.equals("Receipt")) {
                            parseReceipts(jalvarioTransactionResponse, value);
                        } else if (nodeName.equals("PNRef")) {
                            jalvarioTransactionResponse.setPnReference(value);
                        } else if (nodeName.equals("AuthCode")) {
                            jalvarioTransactionResponse.setAuthenticationCode(value);
                        } else if (nodeName.equals("RefId")) {
                            jalvarioTransactionResponse.setReferenceId(value);
                        } else if (nodeName.equals("RegisterId")) {
                            jalvarioTransactionResponse.setRegisterId(value);
                        } else if (nodeName.equals("RespMSG")) {
                            String result = URLDecoder.decode(value, "UTF-8");
                            jalvarioTransactionResponse.setResponseMessage(result);
                        } else if (nodeName.equals("hostname")) {
                            jalvarioTransactionResponse.setTetheringHost(value);
                        } else if (nodeName.equals("port")) {
                            jalvarioTransactionResponse.setTetheringPort(Integer.parseInt(value));
                        } else if (nodeName.equals("security")) {
                            jalvarioTransactionResponse.setTetheringSecurity(value);
                        } else if (nodeName.equals("protocol")) {
                            jalvarioTransactionResponse.setTetheringProtocol(value);
                        } else if (nodeName.equals("SignatureTimeout")) {
                            // 120.0 is used when the timeout text is not a number. An empty
                            // element arrives as "" and also falls back to 120.0.
                            Double signature = 120.0;

                            try {
                                signature = Double.parseDouble(value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            jalvarioTransactionResponse.setSignatureTimeout(signature);
                        } else if (nodeName.equals("SignatureRequired")) {
                            // Only a case-insensitive "true" counts; anything else, including an
                            // empty element, gives false.
                            boolean signatureRequired = (value == null) ? false : value.equalsIgnoreCase("true");
                            jalvarioTransactionResponse.setSignatureRequired(signatureRequired);
                        } else if (nodeName.equals("EMVData")) {
                            jalvarioTransactionResponse.setEmvData(value);
                        } else if (nodeName.equals("iPOSToken")) {
                            if (!StringUtils.isNullOrEmpty(value)) {
                                jalvarioTransactionResponse.setIposToken(value);
                            }
                        } else if (nodeName.equals("Sign")) {
                            if (!StringUtils.isNullOrEmpty(value)) {
                                jalvarioTransactionResponse.setSign(coder.decode(value));
                            }
                        } else if (nodeName.equals("msg")) {
                            if (!StringUtils.isNullOrEmpty(value)) {
                                byte[] msgDecoded = coder.decode(value);
                                jalvarioTransactionResponse.setTetheringMessage(msgDecoded);
                            }
                        } else if (nodeName.equals("error")) {
                            // Reads error and code from keyValuePair rather than value, so an
                            // element that never produced a TEXT event sets nothing.
                            String error = "";

                            if (keyValuePair.containsKey(nodeName)) {
                                error = keyValuePair.get(nodeName);
                                String result = URLDecoder.decode(error, "UTF-8");
                                jalvarioTransactionResponse.setError(result);
                            }
                        } else if (nodeName.equals("code")) {
                            if (keyValuePair.containsKey(nodeName)) {
                                String code = keyValuePair.get(nodeName);
                                jalvarioTransactionResponse.setErrorCode(code);
                            }
                        } else if (nodeName.equals("Voided")) {
                            // An empty Voided element gives false, because value was reset to ""
                            // at the previous closing tag.
                            boolean isVoid = value.equalsIgnoreCase("true");
                            jalvarioTransactionResponse.setVoided(isVoid);
                        } else if (nodeName.equals("PaymentType")) {
                            // Matches enum names case-insensitively; an unknown name leaves the
                            // payment type unset.
                            for (JalvarioPaymentType paymentType : JalvarioPaymentType.values()) {
                                if (paymentType.name().equalsIgnoreCase(value)) {
                                    jalvarioTransactionResponse.setPaymentType(paymentType);
                                    break;
                                }
                            }
                        } else if (nodeName.equals("TransType")) {
                            // The voucher flag is set by any case-insensitive "voucher" substring,
                            // independently of the type chosen below.
                            if (value.toUpperCase().contains("Voucher".toUpperCase())) {
                                jalvarioTransactionResponse.setVoucher(true);
                            }

                            // "Purchase Correction" and anything starting with "Void"
                            // (case-sensitive, e.g. "VoidReturn") map to Void. Other values need
                            // an exact case-insensitive enum name, otherwise the type stays unset.
                            if (value.equalsIgnoreCase("Purchase Correction") || value.startsWith("Void")) {
                                jalvarioTransactionResponse.setTransactionType(JalvarioTransactionType.Void);
                            } else {
                                for (JalvarioTransactionType transactionType : JalvarioTransactionType.values()) {
                                    if (transactionType.name().equalsIgnoreCase(value)) {
                                        jalvarioTransactionResponse.setTransactionType(transactionType);
                                        break;
                                    }
                                }
                            }
                        } else if (nodeName.equals("TID")) {
                            jalvarioTransactionResponse.setTerminalId(value);
                        } else if (nodeName.equals("MID")) {
                            jalvarioTransactionResponse.setMerchantId(value);
                        } else if (nodeName.equals("SN")) {
                            jalvarioTransactionResponse.setSerialNumber(value);
                        } else if (nodeName.equals("HostSpecific")) {
                            jalvarioTransactionResponse.setHostSpecific(value);
                        }

                        // Clearing value after each closing tag stops a parent element's closing
                        // tag from seeing its last child's text.
                        value = "";
                        break;
                    default:
                        break;
                }

                eventId = xpp.next();
            }
        } catch (XmlPullParserException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }

        return jalvarioTransactionResponse;
    }

    /**
     * Builds the request body as a fixed sequence of optional elements and wraps them in a request
     * element. Null or empty values are usually skipped. SignCapable is always written. The output
     * has no XML declaration and no whitespace other than the newline after each element.
     */
    public String serialize(JalvarioTransactionRequest jalvarioTransactionRequest) {
        String concat = "";

        if (jalvarioTransactionRequest.getPaymentType() != null) {
            concat += "<PaymentType>" + jalvarioTransactionRequest.getPaymentType().name() + "</PaymentType>\n";
        }

        if (jalvarioTransactionRequest.getTransactionType() != null) {
            // Sale, Return and Void always add EBT_Voucher=Yes next to the type name; every other
            // transaction type writes just its enum name.
            switch (jalvarioTransactionRequest.getTransactionType()) {
                case Sale:
                    concat += "<TransType>Sale</TransType>\n";
                    concat += "<EBT_Voucher>Yes</EBT_Voucher>\n";
                    break;
                case Return:
                    concat += "<TransType>Return</TransType>\n";
                    concat += "<EBT_Voucher>Yes</EBT_Voucher>\n";
                    break;
                case Void:
                    concat += "<TransType>Void</TransType>\n";
                    concat += "<EBT_Voucher>Yes</EBT_Voucher>\n";
                    break;
                default:
                    concat += "<TransType>" + jalvarioTransactionRequest.getTransactionType().name() + "</TransType>\n";
                    break;
            }
        }

        // The order of these calls sets the element order in the packet. Float amounts come out
        // with two decimals through toXmlElement.
        concat = concat + toXmlElement(jalvarioTransactionRequest.getAuthenticationKey(), "AuthKey");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getAmount(), "Amount");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getTip(), "Tip");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getPoints(), "Points");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getInvoiceNumber(), "InvNum");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getReferenceId(), "RefId");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getAuthenticationCode(), "AuthCode");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getClerkId(), "ClerkId");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getTableNumber(), "TableNum");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getTickerNumber(), "TicketNum");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getAcntLast4(), "AcntLast4");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getRegisterId(), "RegisterId");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getParameter(), "Param");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getToken(), "Token");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getTpn(), "TPN");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getTransNum(), "TransNum");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getCustomFee(), "CustomFee");
        concat = concat + toXmlElement(jalvarioTransactionRequest.getHideAmount(), "HideAmount");

        String receiptData;

        // Each printout item's data() string is appended verbatim, one per line, with no escaping.
        // Items must therefore already form valid content for the enclosing element, and empty or
        // null lists produce no element at all.
        if (jalvarioTransactionRequest.getExtReceiptData() != null && jalvarioTransactionRequest.getExtReceiptData().size() > 0) {
            receiptData = "";

            for (IJalvarioPrintoutItem jalvarioPrintoutItem : jalvarioTransactionRequest.getExtReceiptData()) {
                receiptData = receiptData + jalvarioPrintoutItem.data() + "\n";
            }

            concat = concat + "<ExtReceiptData>" + receiptData + "</ExtReceiptData>\n";
        }

        if (jalvarioTransactionRequest.getPrintout() != null && jalvarioTransactionRequest.getPrintout().size() > 0) {
            receiptData = "";

            for (IJalvarioPrintoutItem jalvarioPrintoutItem : jalvarioTransactionRequest.getPrintout()) {
                receiptData = receiptData + jalvarioPrintoutItem.data() + "\n";
            }

            concat = concat + "<Printer>" + receiptData + "</Printer>\n";
        }

        if (jalvarioTransactionRequest.getFrequency() != null) {
            concat = concat + toXmlElement(jalvarioTransactionRequest.getFrequency().name(), "Frequency");
        }

        if (jalvarioTransactionRequest.getReceiptType() != null) {
            concat = concat + "<GetReceipt>" + jalvarioTransactionRequest.getReceiptType().name() + "</GetReceipt>\n";
        }

        if (jalvarioTransactionRequest.getPrintReceipt() != null) {
            concat = concat + "<PrintReceipt>" + jalvarioTransactionRequest.getPrintReceipt().name() + "</PrintReceipt>\n";
        }

        // SignCapable is the only element written unconditionally, as true or false.
        concat = concat + "<SignCapable>" + ((jalvarioTransactionRequest.isSignatureCapable()) ? "true" : "false") + "</SignCapable>\n";

        // SigCapture is written only when bypassing; false bypass writes nothing at all.
        if (jalvarioTransactionRequest.isBypassSignature()) {
            concat = concat + "<SigCapture>No</SigCapture>\n";
        }


        // Every non-null list produces its wrapper tags even when empty, so an empty item list
        // becomes an Items element with nothing inside. Each element inside a cart entry is still
        // dropped when its value is null or an empty string.
        if (jalvarioTransactionRequest.getCart() != null) {
            concat = concat + "<Cart>\n";

            if (jalvarioTransactionRequest.getCart().getAmounts() != null) {
                concat = concat + "<Amounts>\n";

                for (Amount amount : jalvarioTransactionRequest.getCart().getAmounts()) {
                    concat = concat + "<Amount>\n";
                    concat = concat + toXmlElement(amount.getName(), "Name");
                    concat = concat + toXmlElement(amount.getValue(), "Value");
                    concat = concat + "</Amount>\n";
                }

                concat = concat + "</Amounts>\n";
            }

            if (jalvarioTransactionRequest.getCart().getCashAmounts() != null) {
                concat = concat + "<CashPrices>\n";

                for (Amount amount : jalvarioTransactionRequest.getCart().getCashAmounts()) {
                    concat = concat + "<CashPrice>\n";
                    concat = concat + toXmlElement(amount.getName(), "Name");
                    concat = concat + toXmlElement(amount.getValue(), "Value");
                    concat = concat + "</CashPrice>\n";
                }

                concat = concat + "</CashPrices>\n";
            }

            if (jalvarioTransactionRequest.getCart().getItems() != null) {
                concat = concat + "<Items>\n";

                for (Item item : jalvarioTransactionRequest.getCart().getItems()) {
                    concat = concat + "<Item>\n";

                    concat = concat + toXmlElement(item.getName(), "Name");
                    concat = concat + toXmlElement(item.getPrice(), "Price");
                    concat = concat + toXmlElement(item.getUnitPrice(), "UnitPrice");
                    concat = concat + toXmlElement(item.getQuantity(), "Quantity");

                    if (item.getCustomInfos() != null) {
                        concat = concat + "<CustomInfos>\n";

                        for (CustomInfo customInfo : item.getCustomInfos()) {
                            concat = concat + "<CustomInfo>\n";

                            concat = concat + toXmlElement(customInfo.getName(), "Name");
                            concat = concat + toXmlElement(customInfo.getValue(), "Value");

                            concat = concat + "</CustomInfo>\n";
                        }

                        concat = concat + "</CustomInfos>\n";
                    }

                    if (item.getModifiers() != null) {
                        concat = concat + "<Modifiers>\n";

                        for (Modifier modifier : item.getModifiers()) {
                            concat = concat + "<Modifier>\n";

                            concat = concat + toXmlElement(modifier.getName(), "Name");

                            if (modifier.getOptions() != null) {
                                concat = concat + "<Options>\n";

                                for (Option option : modifier.getOptions()) {
                                    concat = concat + "<Option>\n";

                                    concat = concat + toXmlElement(option.getName(), "Name");
                                    concat = concat + toXmlElement(option.getPrice(), "Price");
                                    concat = concat + toXmlElement(option.getQuantity(), "Quantity");

                                    concat = concat + "</Option>\n";
                                }

                                concat = concat + "</Options>\n";
                            }

                            concat = concat + "</Modifier>\n";
                        }

                        concat = concat + "</Modifiers>\n";
                    }

                    concat = concat + "</Item>\n";
                }

                concat = concat + "</Items>\n";
            }

            concat = concat + "</Cart>\n";
        }

        if (jalvarioTransactionRequest.isRepeatRequest()) {
            concat = concat + toXmlElement("true", "Repeat");
        }

        // Entries are skipped unless both key and value are non-empty. The key becomes part of the
        // element name unescaped, so {Lane: 4} is written as a Register_Lane element containing 4.
        if (jalvarioTransactionRequest.getRegisterData() != null) {
            for (Map.Entry<String, String> entry : jalvarioTransactionRequest.getRegisterData().entrySet()) {
                if (!isNullOrEmpty(entry.getKey()) && !isNullOrEmpty(entry.getValue())) {
                    concat = concat + toXmlElement(entry.getValue(), "Register_" + entry.getKey());
                }
            }
        }

        // Card data is sent as one comma-joined "key=value" string, and the whole string is then
        // XML-escaped. The pair order follows HashMap iteration, not the order the puts were made.
        if (jalvarioTransactionRequest.getCardData() != null) {
            JalvarioTransactionCardData data = jalvarioTransactionRequest.getCardData();

            Map<String, String> methods = new HashMap<>();
            // EntType is always present, so the map is never empty and the final comma-stripping
            // substring always has at least one character to remove.
            methods.put("EntType", data.getEntType().getValue());

            // Manual entry adds only the fields that are set, with CardPresent as "1" or "0".
            // Track data is added only when non-empty.
            if (data.getEntType() == JalvarioTransactionCardData.Type.Manual) {
                if (data.getPAN() != null) {
                    methods.put("PAN", data.getPAN());
                }

                if (data.getExpiryDate() != null) {
                    methods.put("ExpDate", String.valueOf(data.getExpiryDate()));
                }

                if (data.getAVS() != null) {
                    methods.put("AVS", data.getAVS());
                }

                if (data.getZIP() != null) {
                    methods.put("ZIP", data.getZIP());
                }

                if (data.getCVV() != null) {
                    methods.put("CVV", data.getCVV());
                }

                if (data.getCardPresent() != null) {
                    if (data.getCardPresent()) {
                        methods.put("CardPresent", "1");
                    } else {
                        methods.put("CardPresent", "0");
                    }
                }

                if (!StringUtils.isNullOrEmpty(data.getTrack1())) {
                    methods.put("Track1", data.getTrack1());
                }

                if (!StringUtils.isNullOrEmpty(data.getTrack2())) {
                    methods.put("Track2", data.getTrack2());
                }
            } else {
                // Non-manual entry always sends both track keys, with an empty value when a track
                // is null, for example "EntType=…,Track1=,Track2=abc".
                methods.put("Track1", data.getTrack1() != null ? data.getTrack1() : "");
                methods.put("Track2", data.getTrack2() != null ? data.getTrack2() : "");
            }

            String values = "";

            for (Map.Entry<String, String> method : methods.entrySet()) {
                values = values + method.getKey() + "=" + method.getValue() + ",";
            }

            // Strips the trailing comma left by the loop, so "EntType=M,PAN=1," becomes
            // "EntType=M,PAN=1".
            values = values.substring(0, values.length() - 1);

            concat = concat + "<CardData>" + escapeXml(values) + "</CardData>\n";
        }

        if (jalvarioTransactionRequest.getSignature() != null) {
            // The signature is encoded by the Base64 coder and written only if the result is
            // non-empty.
            String sign = coder.encode(jalvarioTransactionRequest.getSignature());

            if (!isNullOrEmpty(sign)) {
                concat = concat + "<Sign>" + sign + "</Sign>\n";
            }
        }

        if (jalvarioTransactionRequest.getTetheringMessage() != null) {
            // Newlines are removed from the encoded message before it is placed in the msg
            // element.
            String msg = coder.encode(jalvarioTransactionRequest.getTetheringMessage()).replace("\n", "");

            if (!isNullOrEmpty(msg)) {
                concat = concat + "<msg>" + msg + "</msg>\n";
            }
        }

        // Custom fields are numbered from 1 in the map's iteration order. {Table: 5, Guest: Ann}
        // gives Cust1=Table, Cust1Value=5, Cust2=Guest, Cust2Value=Ann. An empty key or value
        // drops only that element, and the number is still used up.
        if (jalvarioTransactionRequest.getCustomFields() != null) {
            int id = 1;

            for (Map.Entry<String, String> entry : jalvarioTransactionRequest.getCustomFields().entrySet()) {
                concat = concat + toXmlElement(entry.getKey(), String.format("Cust%d", id));
                concat = concat + toXmlElement(entry.getValue(), String.format("Cust%dValue", id));

                id++;
            }
        }

        // Each option's key is used unescaped as the element name and its value as the text;
        // entries with an empty value are omitted by toXmlElement.
        if (jalvarioTransactionRequest.getCustomOptions() != null) {
            for (Map.Entry<String, String> entry : jalvarioTransactionRequest.getCustomOptions().entrySet()) {
                concat = concat + toXmlElement(entry.getValue(), entry.getKey());
            }
        }

        return "<request>" + concat + "</request>";
    }
}
