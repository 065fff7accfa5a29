/*
 * Gson model for a paged search response. Field names must match the JSON keys exactly, including
 * the capitalised Total and Rows.
 */
package com.renvemex.livevideo.net.http.result;

import com.renvemex.livevideo.entity.SearchEntity;
import com.renvemex.livevideo.net.http.framework.GsonResult;

import java.util.List;

/**
 * 搜索视频
 *
 */
public class SearchResult extends GsonResult {
	public int Total;
	public int currentPage;
	public int pageSize;
	public String keyWord;
	public List<SearchEntity> Rows;
	
}
