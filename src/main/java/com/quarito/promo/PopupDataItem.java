package com.quarito.promo;

import java.util.Arrays;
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
   * type throws ClassCastException. The parser gives arrays as Object[], so screenshots is copied
   * into a byte[][].
   */
  PopupDataItem(HashMap source) {
    icon = (byte[]) source.get("Icon");
    url  = (String) source.get("Url");
    description = (String) source.get("Description");
    final Object[] shots = (Object[]) source.get("Screenshots");
    screenshots = shots == null ? null : Arrays.copyOf(shots, shots.length, byte[][].class);
    comingSoon = (String) source.get("ComingSoon");
    moreOnFacebook = (String) source.get("MoreOnFacebook");
  }
}
