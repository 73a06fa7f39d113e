package com.quarito.promo;

import java.util.HashMap;

class PopupDataItem {

  public final byte[] icon;
  public final String url;
  public final String description;
  public final byte[][] screenshots;
  public final String comingSoon;
  public final String moreOnFacebook;

  /**
   * Each field is cast straight from the map: a missing key leaves it null, and a value of another
   * type throws ClassCastException.
   */
  PopupDataItem(HashMap source) {
    icon = (byte[]) source.get("Icon");
    url  = (String) source.get("Url");
    description = (String) source.get("Description");
    screenshots = (byte[][]) source.get("Screenshots");
    comingSoon = (String) source.get("ComingSoon");
    moreOnFacebook = (String) source.get("MoreOnFacebook");
  }
}
