/*
 * Wraps the string key/value extension data of a payment response, tagged with an app name, and
 * turns its entries into typed values when read. Each getter looks up a fixed key and falls back
 * to a default (0, -1, an empty string or UNKNOWN) when the map is null or the key is absent.
 * Money keys go through parseAmount, and getAmount derives an amount from the total, tip and fees
 * when no explicit one exists. The map crosses component boundaries in the Parcel layout that
 * writeToParcel writes and the Parcel constructor reads back.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.util.Pair;

public class JalvarioResponseExtData implements Serializable, Parcelable {
  private final String app;
  /**
   * Stored as the caller passed it and returned as-is by getData, so later changes to that map
   * show up in every getter.
   */
  private final Map<String, String> data;

  public JalvarioResponseExtData(String app, Map<String, String> data) {
    this.app = app;
    this.data = data;
  }

  /**
   * Commas become dots, then every character but digits and dots is removed, so "USD 12,50"
   * becomes "12.50" and gives 12.5. Null or empty input gives 0, as does text that does not reduce
   * to one valid number, such as "abc" (empty after filtering) or one with two dots.
   */
  private static double parseAmount(String amount) {
    double result = 0;
    if (amount != null && !amount.isEmpty()) {
      try {
        result = Double.valueOf(amount.replace(",", ".").replaceAll("[^0-9.]", ""));
      } catch (NumberFormatException e) {

      }
    }
    return result;
  }

  public String getApp() {
    return app;
  }

  public Map<String, String> getData() {
    return data;
  }

  /**
   * Compares the CardType entry with the JalvarioCardType constant names, ignoring case. A null or
   * empty entry, or one that matches no name, gives UNKNOWN.
   */
  public JalvarioCardType getCardType() {
    String cardTypeStr = getCardTypeString();
    if (cardTypeStr != null && cardTypeStr.length() > 0) {
      for (JalvarioCardType cardType : JalvarioCardType.values()) {
        if (cardType.name().equalsIgnoreCase(cardTypeStr)) {
          return cardType;
        }
      }
    }
    return JalvarioCardType.UNKNOWN;
  }

  /**
   * Returns "" when the map or key is missing, but a key mapped to null returns null, which
   * getCardType checks for.
   */
  public String getCardTypeString() {
    String cardType = "";
    if (data != null) {
      if (data.containsKey("CardType")) {
        cardType = data.get("CardType");
      }
    }
    return cardType;
  }

  /**
   * Gives -1 when the map, key or value is missing or empty, or when the value is not a plain
   * integer; "7" gives 7, while "7 " fails to parse and gives -1.
   */
  public int getBatchNumber() {
    int batchNumber = -1;
    if (data != null) {
      if (data.containsKey("BatchNum")) {
        String batchNumberStr = data.get("BatchNum");
        if (batchNumberStr != null && !batchNumberStr.isEmpty()) {
          try {
            batchNumber = Integer.valueOf(batchNumberStr);
          } catch (NumberFormatException e) {

          }
        }
      }
    }
    return batchNumber;
  }

  public double getTip() {
    double tipAmount = 0;
    if (data != null) {
      if (data.containsKey("Tip")) {
        tipAmount = parseAmount(data.get("Tip"));
      }
    }
    return tipAmount;
  }

  /**
   * An explicit Amount entry wins. Otherwise the amount is total minus tip minus both fees:
   * TotalAmt "10.00", Tip "1.50", Fee "0.25" and no SHFee give 10 - 1.5 - 0.25 = 8.25. A null map
   * gives 0.
   */
  public double getAmount() {
    double amount = 0.0;
    if (data != null) {
      if (data.containsKey("Amount")) {
        amount = parseAmount(data.get("Amount"));
      } else {
        amount = getTotalAmount() - getTip() - getFee();
      }
    }

    return amount;
  }

  /**
   * Adds the Fee and SHFee entries, each 0 when absent, so a lone Fee of "0.25" gives 0.25.
   */
  public double getFee() {
    double merchantFee = getMerchantFee();
    double serviceFee = getServiceFee();

    return merchantFee + serviceFee;
  }

  public double getTotalAmount() {
    double totalAmount = 0.00;
    if (data != null) {
      if (data.containsKey("TotalAmt")) {
        totalAmount = parseAmount(data.get("TotalAmt"));
      }
    }
    return totalAmount;
  }

  /**
   * The Name entry is URL-decoded as UTF-8, so "A%20B" or "A+B" becomes "A B". A missing map or
   * key, or a null value, gives an empty string.
   */
  public String getCardHolder() {
    String cardHolderStr = "";
    if (data != null) {
      if (data.containsKey("Name")) {
        cardHolderStr = data.get("Name");
        if (cardHolderStr != null) {
          try {
            cardHolderStr = URLDecoder.decode(cardHolderStr, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            cardHolderStr = "";
          }
        } else {
          cardHolderStr = "";
        }
      }
    }
    return cardHolderStr;
  }

  public String getAcntLast4() {
    String acntLast4 = "";
    if (data != null) {
      if (data.containsKey("AcntLast4")) {
        acntLast4 = data.get("AcntLast4");
      }
    }
    return acntLast4;
  }

  public String getAcntFirst4() {
    String acntFirst4 = "";
    if (data != null) {
      if (data.containsKey("AcntFirst4")) {
        acntFirst4 = data.get("AcntFirst4");
      }
    }
    return acntFirst4;
  }

  public double getMerchantFee() {
    double merchantFee = 0.0;
    if (data != null) {
      if (data.containsKey("Fee")) {
        merchantFee = parseAmount(data.get("Fee"));
      }
    }
    return merchantFee;
  }

  public double getServiceFee() {
    double serviceFee = 0;
    if (data != null) {
      if (data.containsKey("SHFee")) {
        serviceFee = parseAmount(data.get("SHFee"));
      }
    }
    return serviceFee;
  }

  public double getTaxAmount() {
    double taxAmount = 0.0;
    if (data != null) {
      if (data.containsKey("TaxAmount")) {
        taxAmount = parseAmount(data.get("TaxAmount"));
      }
    }
    return taxAmount;
  }

  public double getTaxCity() {
    double taxCity = 0.0;
    if (data != null) {
      if (data.containsKey("TaxCity")) {
        taxCity = parseAmount(data.get("TaxCity"));
      }
    }
    return taxCity;
  }

  public double getTaxState() {
    double taxState = 0.0;
    if (data != null) {
      if (data.containsKey("TaxState")) {
        taxState = parseAmount(data.get("TaxState"));
      }
    }
    return taxState;
  }

  public double getCashBack() {
    double cashBack = 0;
    if (data != null) {
      if (data.containsKey("CashBack")) {
        cashBack = parseAmount(data.get("CashBack"));
      }
    }
    return cashBack;
  }

  public String getEntryTypeString() {
    String entryType = "";
    if (data != null) {
      if (data.containsKey("EntryType")) {
        entryType = data.get("EntryType");
      }
    }
    return entryType;
  }

  /**
   * Collects up to three label/value pairs from Cust1 to Cust3, in that order. A pair is added
   * only when both its label key and its value key exist, so numbers can be skipped; a null map
   * gives an empty list.
   */
  public List<Pair<String, String>> getPromptValues() {
    List<Pair<String, String>> keyValues = new ArrayList<>();
    if (data != null) {
      if (data.containsKey("Cust1") && data.containsKey("Cust1Value")) {
        keyValues.add(new Pair<>(data.get("Cust1"), data.get("Cust1Value")));
      }
    }
    if (data != null) {
      if (data.containsKey("Cust2") && data.containsKey("Cust2Value")) {
        keyValues.add(new Pair<>(data.get("Cust2"), data.get("Cust2Value")));
      }
    }
    if (data != null) {
      if (data.containsKey("Cust3") && data.containsKey("Cust3Value")) {
        keyValues.add(new Pair<>(data.get("Cust3"), data.get("Cust3Value")));
      }
    }
    return keyValues;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the app, then the entry count, then each key followed by its value. The Parcel
   * constructor reads in exactly this order, so the two must change together.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.app);
    if (this.data != null) {
      dest.writeInt(this.data.size());
      for (Map.Entry<String, String> kv : data.entrySet()) {
        dest.writeString(kv.getKey());
        dest.writeString(kv.getValue());
      }
    } else {
      // A null map is written as zero entries, so it comes back as an empty HashMap rather than
      // null.
      dest.writeInt(0);
    }
  }

  /**
   * Rebuilds the map as a new HashMap sized by the stored count, reading key/value pairs in the
   * order writeToParcel wrote them.
   */
  protected JalvarioResponseExtData(Parcel in) {
    this.app = in.readString();
    int size = in.readInt();
    data = new HashMap<>(size);
    for (int i = 0; i < size; i++) {
      String key = in.readString();
      String val = in.readString();
      data.put(key, val);
    }
  }

  public static final Creator<JalvarioResponseExtData> CREATOR =
      new JalvarioResponseExtDataCreator();
}
