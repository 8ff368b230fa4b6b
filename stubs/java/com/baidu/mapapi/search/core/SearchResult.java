/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core.SearchResult): the base of
 * search results; error tells whether the search found something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
