// Stand-in for Baidu search's PoiIndoorResult (the stand-in never sends one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
