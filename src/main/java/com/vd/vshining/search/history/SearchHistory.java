/*
 * Keeps up to ten recent search keywords plus the chosen search engine, as a process-wide
 * singleton bound to the application context. Both persist in preferences: the engine as an index
 * and the history as a JSON array of objects with a name field, rewritten on every add. getHistory
 * returns a newest-first copy, and getEngineUrl maps the index to a query prefix.
 */
package com.vd.vshining.search.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.util.Logger;
import app.common.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

  private Context context;
  private int engineIndex = 0;
  private ArrayList<String> history = new ArrayList<>();
  /**
   * Query prefixes by engine index; only 0 and 1 are registered.
   */
  private SparseArray<String> engineUrls = new SparseArray<>();
  private static SearchHistory instance;

  private SearchHistory(Context context) {
    this.context = context;
    engineUrls.put(0, "https://www.google.com/search?tbm=vid&safe=off&q=");
    engineUrls.put(1, "https://duckduckgo.com/?q=");
    // The index defaults to 1 when none has been saved.
    engineIndex = PreferenceUtils.getInt(this.context, "key_search_engine", 1);

    String json = PreferenceUtils.getString(this.context, "key_search_history");
    if (TextUtils.isEmpty(json)) {
      return;
    }

    try {
      JSONArray array = new JSONArray(json);
      // Entries with empty names are skipped; a malformed element aborts the loop but keeps the
      // entries read before it.
      for (int i = 0; i < array.length(); i++) {
        JSONObject o = array.getJSONObject(i);
        String keyword = o.optString("name");
        if (!TextUtils.isEmpty(keyword)) {
          history.add(keyword);
        }
      }
    } catch (JSONException e) {
      Logger.logError(e);
    }
  }

  public static SearchHistory getInstance(Context context) {
    // Only the first call's context is used; later ones are ignored.
    if (instance == null) {
      instance = new SearchHistory(context.getApplicationContext());
    }
    return instance;
  }

  public void clear() {
    history.clear();
    PreferenceUtils.putString(context, "key_search_history", "");
  }

  public void setEngine(int index) {
    this.engineIndex = index;
    PreferenceUtils.putInt(this.context, "key_search_engine", index);
  }

  public void add(String name) {
    // In privacy mode nothing is recorded.
    if (PreferenceUtils.getBoolean(context, "privacy_mode", false)) {
      return;
    }
    if (TextUtils.isEmpty(name)) {
      return;
    }

    // Removing first moves a repeat to the newest end, e.g. re-adding an existing keyword in a
    // full list leaves 9 entries, so nothing is evicted.
    history.remove(name);

    // Otherwise the oldest entry at index 0 is dropped to stay at ten.
    if (history.size() >= 10) {
      history.remove(0);
    }
    history.add(name);

    try {
      JSONArray array = new JSONArray();
      for (String s : history) {
        JSONObject o = new JSONObject();
        o.put("name", s);
        array.put(o);
      }
      PreferenceUtils.putString(this.context, "key_search_history", array.toString());
    } catch (JSONException e) {
      Logger.logError(e);
    }
  }

  public List<String> getHistory() {
    List<String> search = new ArrayList<>(history);
    Collections.reverse(search);
    return search;
  }

  public int getEngine() {
    return engineIndex;
  }

  public String getEngineUrl() {
    // Returns null for any index other than 0 or 1, since setEngine accepts any int.
    return engineUrls.get(engineIndex);
  }
}
