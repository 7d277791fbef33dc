/*
 * Builds, off the main thread, a map from language ISO code to that language's strings, keyed by
 * group and then by name, by parsing each bundled raw XML resource listed in eLczDefault with
 * eLczParser. doInBackground creates one pull-parser factory and passes it, with the empty result
 * map, to LoadDefaultLocalizations, which fills the map in place. If the factory can't be created,
 * or a resource can't be opened or parsed, the task ends with an IllegalStateException rather than
 * returning a partial result.
 */
package com.app.stealthmail.api.controls.localization;

import com.app.stealthmail.eApplication;
import com.app.stealthmail.utils.generic.eAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Loads the bundled default localizations in the background
class eAsyncTaskLczLoader extends eAsyncTask<Void, Void, Map<String,
  Map<String, Map<String, String>>>>
{
  @Override
  protected Map<String, Map<String, Map<String, String>>> doInBackground(Void... voids) {
    final Map<String, Map<String, Map<String, String>>> loadedLcz = new HashMap<>();
    final XmlPullParserFactory factory;
    try {
      factory = XmlPullParserFactory.newInstance();
    }
    catch (final XmlPullParserException e) {
      e.printStackTrace();
      throw new IllegalStateException("Can't instantiate xml parser factory", e);
    }

    LoadDefaultLocalizations(loadedLcz, factory);
    return loadedLcz;
  }

  private void LoadDefaultLocalizations(Map<String, Map<String, Map<String, String>>> loadedLcz,
                                        XmlPullParserFactory factory)
  {
    // An ISO code already in the map is skipped, so if two entries shared a code, only the first
    // in declaration order would be loaded.
    for (final eLczDefault lcz : eLczDefault.values()) {
      final String iso = lcz.GetISO();
      if (loadedLcz.containsKey(iso))
        continue;
      // Try-with-resources closes the raw stream even when parsing fails.
      try (final InputStream stream = OpenRaw(lcz.GetRawXmlId())) {
        // Parse reports bad XML by returning null, which is turned into an exception here.
        final Map<String, Map<String, String>> map = eLczParser.Parse(factory, stream);
        if (map == null)
          throw new IllegalStateException("Invalid default localization");
        loadedLcz.put(iso, map);
      }
      catch (final IOException e) {
        throw new IllegalStateException("Can't load default localization", e);
      }
    }
  }

  private void LoadLocalizations(Map<String, Map<String, Map<String, String>>> loadedLcz,
                                 XmlPullParserFactory factory)
  {
  }

  private InputStream OpenRaw(int id) {
    return eApplication.Instance().getResources().openRawResource(id);
  }
}
