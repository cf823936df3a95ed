/*
 * Holds the string map of a transaction report response and reads its amount totals from fixed
 * keys: total, sale, return, void and auth. Each amount is parsed by parseAmount and is 0 when the
 * map or key is missing. It uses the same Parcel layout as the extension data class, writing the
 * app, then the entry count, then the key/value pairs. Unlike that class, it is not Serializable.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class JalvarioResponseTransReport implements Parcelable {
  private final String app;
  private final Map<String, String> data;

  public JalvarioResponseTransReport(String app, Map<String, String> data) {
    this.app = app;
    this.data = data;
  }
  /**
   * Commas become dots and everything but digits and dots is dropped before parsing, so "1,5"
   * gives 1.5. Null, empty or unparsable text such as "a.b.c", which reduces to "..", gives 0.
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

  public double getTotalAmount() {
    double totalAmount = 0.00;
    if (data != null) {
      if (data.containsKey("TotalAmt")) {
        totalAmount = parseAmount(data.get("TotalAmt"));
      }
    }
    return totalAmount;
  }

  public double getSaleAmount() {
    double saleAmount = 0.00;
    if (data != null) {
      if (data.containsKey("SaleAmt")) {
        saleAmount = parseAmount(data.get("SaleAmt"));
      }
    }
    return saleAmount;
  }

  public double getReturnAmount() {
    double returnAmount = 0.00;
    if (data != null) {
      if (data.containsKey("ReturnAmt")) {
        returnAmount = parseAmount(data.get("ReturnAmt"));
      }
    }
    return returnAmount;
  }

  public double getVoidAmount() {
    double voidAmount = 0.00;
    if (data != null) {
      if (data.containsKey("VoidAmt")) {
        voidAmount = parseAmount(data.get("VoidAmt"));
      }
    }
    return voidAmount;
  }

  public double getAuthAmount() {
    double authAmount = 0.00;
    if (data != null) {
      if (data.containsKey("AuthAmt")) {
        authAmount = parseAmount(data.get("AuthAmt"));
      }
    }
    return authAmount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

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
      dest.writeInt(0);
    }
  }

  /**
   * Reads the app, the count and then the key/value pairs in the order writeToParcel wrote them,
   * always producing a non-null HashMap.
   */
  protected JalvarioResponseTransReport(Parcel in) {
    this.app = in.readString();
    int size = in.readInt();
    data = new HashMap<>(size);
    for (int i = 0; i < size; i++) {
      String key = in.readString();
      String val = in.readString();
      data.put(key, val);
    }
  }

  public static final Creator<JalvarioResponseTransReport> CREATOR =
      new JalvarioResponseTransReportCreator();
}
