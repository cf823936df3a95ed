/*
 * Converts between transaction-record XML and model objects. serialize builds a Get request for a
 * range of transaction numbers. deserialize turns a response into a
 * JalvarioResponseTransactionRecords holding one JalvarioTransactionRecord per Record element. It
 * walks pull-parser events, keeping the latest text in value and applying it when the matching end
 * tag arrives, and parseExtData expands an ExtData element's comma list into a map. Parser and IO
 * failures make deserialize return null instead of throwing.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioCardHolderVerificationMethod;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioResponseExtData;
import com.welrador.dejapay.models.JalvarioTransactionRecord;
import com.welrador.dejapay.models.JalvarioTransactionType;
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetTransactionRecordsConvertor {

    public JalvarioResponseTransactionRecords deserialize(String xmlString) {
        JalvarioResponseTransactionRecords.Builder response = JalvarioResponseTransactionRecords.builder();
        HashMap<String, String> inputMap = new HashMap<>();
        // Anything after the last </xmp> is dropped, and the +6 keeps the closing tag itself, so
        // "a</xmp>junk" becomes "a</xmp>" and trailing content never reaches the parser.
        int sliceIndex = xmlString.lastIndexOf("</xmp>");
        if (sliceIndex != -1) {
            xmlString = xmlString.substring(0, sliceIndex + 6);
        }
        // Whitespace between tags is stripped so indentation produces no text events that would
        // overwrite value before an end tag reads it.
        String compactXml = xmlString.replaceAll(">\\s*<", "><");
        String value = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(compactXml.getBytes()), null);
            int eventType = xpp.getEventType();
            JalvarioTransactionRecord.Builder record = null;
            String currentTag = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // A Record start tag begins a fresh builder; until the first one, record is
                    // null and end tags fill response-level fields instead.
                    if (name.equalsIgnoreCase("Record")) {
                        record = JalvarioTransactionRecord.builder();
                    }
                    currentTag = name;
                } else if (eventType == XmlPullParser.TEXT) {
                    value = xpp.getText();
                    inputMap.put(currentTag, value);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (record == null) {
                        if (name.equals("ResultCode")) {
                            // Only a code other than "0" changes the response; "0" leaves whatever
                            // success the builder already holds.
                            if (!value.equalsIgnoreCase("0")) {
                                response.setSuccess(false);
                            }
                        } else if (name.equals("Message")) {
                            response.setMessage(value);
                        } else if (name.equals("RespMSG")) {
                            // URLDecoder.decode with a charset name declares
                            // UnsupportedEncodingException, an IOException, so that case lands in
                            // the null-returning catch; malformed % escapes throw
                            // IllegalArgumentException, which no catch here handles.
                            response.setResponseMessage(URLDecoder.decode(value, "UTF-8"));
                        }
                    } else if (name.equalsIgnoreCase("Record")) {
                        // The finished record is built and added to the response when its Record
                        // element closes.
                        response.addRecord(record.build());
                    } else if (name.equals("ResultCode")) {
                        // A record counts as successful only when its code is exactly "0".
                        record.setSuccess(value.equalsIgnoreCase("0"));
                    } else if (name.equals("Message")) {
                        record.setMessage(value);
                    } else if (name.equals("InvNum")) {
                        record.setInvoiceId(value);
                    } else if (name.equals("ExtData")) {
                        parseExtData(record, value);
                    } else if (name.equals("Receipt")) {
                        // receipt content is not stored
                    } else if (name.equals("PNRef")) {
                        record.setPnRef(value);
                    } else if (name.equals("SN")) {
                        record.setSn(value);
                    } else if (name.equals("ApprovalCode")) {
                        record.setApprovalCode(value);
                    } else if (name.equals("RefId")) {
                        record.setRefId(value);
                    } else if (name.equals("RegisterId")) {
                        record.setRegisterId(value);
                    } else if (name.equals("RespMSG")) {
                        record.setResponseMessage(URLDecoder.decode(value, "UTF-8"));
                    } else if (name.equals("Sign")) {
                        // signature content is not stored
                    } else if (name.equals("CVMResult")) {
                        // Starting from Unknown's number means empty or non-numeric text such as
                        // "abc" still reaches fromNumber, while "3" parses to 3.
                        int cvmResult = JalvarioCardHolderVerificationMethod.Unknown.getNumber();
                        if (value != null && !value.isEmpty()) {
                            try {
                                cvmResult = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }
                        }
                        record.setCvmResult(JalvarioCardHolderVerificationMethod.fromNumber(cvmResult));
                    } else if (name.equals("Voided")) {
                        // Only "true", in any letter case, marks the record voided; any other text
                        // sets false.
                        record.setVoided(value.equalsIgnoreCase("true"));
                    } else if (name.equals("PaymentType")) {
                        // The enum constant whose name matches the text, ignoring case, is chosen;
                        // with no match paymentType is left unset.
                        for (JalvarioPaymentType paymentTypeItem : JalvarioPaymentType.values()) {
                            if (paymentTypeItem.name().equalsIgnoreCase(value)) {
                                record.setPaymentType(paymentTypeItem);
                                break;
                            }
                        }
                    } else if (name.equals("TransType")) {
                        // The voucher flag is set whenever the text contains "voucher" in any
                        // case, independent of the type picked below.
                        if (value.toUpperCase().contains("Voucher".toUpperCase())) {
                            record.setVoucher(true);
                        }
                        // "Purchase Correction" in any case, or text starting with "Void"
                        // (case-sensitive), such as "VoidSale", maps to Void; other text needs an
                        // enum name match, ignoring case, or the type stays unset.
                        if (value.equalsIgnoreCase("Purchase Correction") || value.startsWith("Void")) {
                            record.setTransactionType(JalvarioTransactionType.Void);
                        } else {
                            for (JalvarioTransactionType typeItem : JalvarioTransactionType.values()) {
                                if (typeItem.name().equalsIgnoreCase(value)) {
                                    record.setTransactionType(typeItem);
                                    break;
                                }
                            }
                        }
                    }
                    // Resetting after every end tag gives an element with no text, such as
                    // <Message/>, an empty value instead of the previous element's text.
                    value = "";
                }
                eventType = xpp.next();
            }
            return response.build();
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Splits the text on commas, then each item on "=", trimming names and values into an
     * insertion-ordered map. "App=EBT, Bal = 10.00, Flag" gives {App=EBT, Bal=10.00, Flag=""}.
     */
    private static void parseExtData(JalvarioTransactionRecord.Builder record, String ext) {
        try {
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            List<String> items = new ArrayList<>(Arrays.asList(ext.split(",")));
            String separator = "=";
            Iterator<String> it = items.iterator();
            while (it.hasNext()) {
                String item = it.next();
                String[] propertyValue = item.split(separator);
                String propName = propertyValue[0].trim();
                // Items with no "=" or more than one, such as "a=b=c", keep their name with an
                // empty value; a repeated name overwrites the earlier value.
                if (propertyValue.length == 2) {
                    data.put(propName, propertyValue[1].trim());
                } else {
                    data.put(propName, "");
                }
            }
            // The App entry, when present, becomes the ext data's first argument; otherwise an
            // empty string is passed, and the full map is passed either way.
            if (data.containsKey("App")) {
                record.setExtData(new JalvarioResponseExtData(data.get("App"), data));
            } else {
                record.setExtData(new JalvarioResponseExtData("", data));
            }
        } catch (Exception ex) {
            // Any failure, such as null text, is only printed, and the record gets no ext data
            // from this call.
            ex.printStackTrace();
        }
    }

    /**
     * Fills the template positionally. paymentType must be non-null for name(), from and to go
     * through %d, and from=1, to=10 yields <FromTransNo>1</FromTransNo> and
     * <ToTransNo>10</ToTransNo>.
     */
    public String serialize(String tpn, JalvarioPaymentType paymentType, String registerId, String authKey, int from, int to) {
        return String.format("<request>\n<PaymentType>%s</PaymentType>\n<TransType>Get</TransType>\n<RegisterId>%s</RegisterId>\n<AuthKey>%s</AuthKey>\n<FromTransNo>%d</FromTransNo>\n<ToTransNo>%d</ToTransNo>\n<TPN>%s</TPN>\n</request>", paymentType.name(), registerId, authKey, from, to, tpn);
    }
}
