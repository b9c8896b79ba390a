/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search) for this project, written from
 * the app's calls. The real SDK is not available here.
 */
package com.baidu.mapapi.search.core;

/**
 * Base of a search answer; error tells whether the search found something.
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
