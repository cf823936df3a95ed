/*
 * Plain mutable holder for the card input of a transaction, covering the entry method, raw card
 * and track data, verification inputs and a card-present flag. Values are set and read through
 * accessors with no validation, and each field stays null until set.
 */
package com.welrador.dejapay.models;

public class JalvarioTransactionCardData {
  Type entType;
  String pan;
  String track1;
  String track2;
  /**
   * Boxed, so an unset expiry stays null; no format for the integer is enforced here.
   */
  Integer expiryDate;
  String avs;
  String zip;
  String cvv;
  Boolean cardPresent;


  /**
   * Each entry type carries a fixed string code, read through getValue; Swipe, for example, gives
   * "2".
   */
  public enum Type {
    Manual("1"),
    Swipe("2"),
    Contactless("3");

    final String value;

    Type(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  public Type getEntType() {
    return entType;
  }

  public void setEntType(Type entType) {
    this.entType = entType;
  }

  public String getPAN() {
    return pan;
  }

  public void setPAN(String PAN) {
    this.pan = PAN;
  }

  public String getTrack1() {
    return track1;
  }

  public void setTrack1(String track1) {
    this.track1 = track1;
  }

  public String getTrack2() {
    return track2;
  }

  public void setTrack2(String track2) {
    this.track2 = track2;
  }

  public Integer getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Integer expiryDate) {
    this.expiryDate = expiryDate;
  }

  public String getAVS() {
    return avs;
  }

  public void setAVS(String AVS) {
    this.avs = AVS;
  }

  public String getZIP() {
    return zip;
  }

  public void setZIP(String ZIP) {
    this.zip = ZIP;
  }

  public String getCVV() {
    return cvv;
  }

  public void setCVV(String CVV) {
    this.cvv = CVV;
  }

  public Boolean getCardPresent() {
    return cardPresent;
  }

  public void setCardPresent(Boolean cardPresent) {
    this.cardPresent = cardPresent;
  }
}
