/*
 * Lists the bundled default languages, pairing each raw XML resource id with the ISO code its
 * parsed strings are stored under.
 */
package com.app.stealthmail.api.controls.localization;

import com.app.stealthmail.R;

enum eLczDefault {
  EN(R.raw.en, "en"),
  RU(R.raw.ru, "ru");

  eLczDefault(int rawXmlId, String iso) {
    this.rawXmlId = rawXmlId;
    this.iso = iso;
  }

  public int GetRawXmlId() {
    return rawXmlId;
  }
  public String GetISO() {
    return iso;
  }

  private final int rawXmlId;
  private final String iso;
}
