/*
 * Receives SearchSource outcomes on the main thread: result pages with zero-based index, or error
 * codes.
 */
package com.vd.vshining.search.video;

import java.util.List;

public interface SearchSourceListener {

  void onSearchResult(int index, List<SearchItem> results);

  void onSearchError(int code, String url);
}
