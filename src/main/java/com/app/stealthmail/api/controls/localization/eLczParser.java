/*
 * Reads a localization XML stream with a resources root holding string elements into a map of
 * group, then name, then text. For example, <string group="General" name="save">Saved</string>
 * yields {"General": {"save": "Saved"}}. Parse returns null instead of throwing on any XML or IO
 * error.
 */
package com.app.stealthmail.api.controls.localization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class eLczParser
{
  static Map<String, Map<String, String>> Parse(XmlPullParserFactory factory,
                                                InputStream inputStream)
  {
    final Map<String, Map<String, String>> stringsMap = new HashMap<>();
    try {
      final XmlPullParser parser = factory.newPullParser();
      // The reader decodes bytes with the platform default charset.
      parser.setInput(new InputStreamReader(inputStream));

      boolean isResourceTag = false;

      String curGroup = null;
      String curName = null;

      int curType = parser.next();
      while (curType != XmlPullParser.END_DOCUMENT)
      {
        switch (parser.getEventType()) {
          case XmlPullParser.START_TAG:
            final String tagName = parser.getName();
            // Tag and attribute names are compared ignoring case. A nested resources element is
            // rejected.
            if (tagName.equalsIgnoreCase(RESOURCE_TAG)) {
              if (isResourceTag)
                throw new XmlPullParserException(
                  "<" + RESOURCE_TAG + "> can't be in <" + RESOURCE_TAG + ">");
              isResourceTag = true;
            } else if (isResourceTag && tagName.equalsIgnoreCase(STRING_TAG)) {
              for (int i = 0; i < parser.getAttributeCount(); ++i) {
                final String attrName = parser.getAttributeName(i);

                if (attrName.equalsIgnoreCase(STRING_ATTR_GROUP)) {
                  // The group and name captured here stay pending until the next text event, so a
                  // second string tag that arrives before any text is reported as a duplicate.
                  if (curGroup != null)
                    throw new XmlPullParserException(
                      "<" + STRING_ATTR_GROUP + "> attribute duplication");
                  curGroup = parser.getAttributeValue(i);
                }
                else if (attrName.equalsIgnoreCase(STRING_ATTR_NAME)) {
                  if (curName != null)
                    throw new XmlPullParserException(
                      "<" + STRING_ATTR_GROUP + "> attribute duplication");
                  curName = parser.getAttributeValue(i);
                }
              }
            }
            break;
          case XmlPullParser.TEXT:
            // Every text event clears the pending group and name, including whitespace between
            // tags. Text is stored only when both were set.
            if (curGroup != null && curName != null) {
              SafeAdd(stringsMap, curGroup, curName, parser.getText());
            }
            curGroup = null;
            curName = null;
            break;
          case XmlPullParser.END_TAG:
            // A closing resources tag with none open is reported as an error.
            if (parser.getName().equalsIgnoreCase(RESOURCE_TAG)) {
              if (isResourceTag)
                isResourceTag = false;
              else
                throw new XmlPullParserException(
                  "no <" + RESOURCE_TAG + "> tag");
            }
            break;
        }
        curType = parser.next();
      }
    }
    catch (XmlPullParserException | IOException e) {
      e.printStackTrace();
      return null;
    }

    return stringsMap;
  }

  /**
   * Creates the group's inner map on first use. A later entry with the same group and name
   * replaces the earlier text.
   */
  private static void SafeAdd(Map<String, Map<String, String>> map, String group,
                              String attrName, String text)
  {
    Map<String, String> mapGroup = map.get(group);
    if (mapGroup == null) {
      mapGroup = new HashMap<>();
      map.put(group, mapGroup);
    }
    mapGroup.put(attrName, text);
  }

  private static final String RESOURCE_TAG = "resources";
  private static final String STRING_TAG = "string";
  private static final String STRING_ATTR_GROUP = "group";
  private static final String STRING_ATTR_NAME = "name";
}
