/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search) for this project, written from
 * the app's calls. The real SDK is not available here.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of an address-to-point search. This stand-in makes no such searches.
 */
public class GeoCodeResult extends SearchResult {
}
