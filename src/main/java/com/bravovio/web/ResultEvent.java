package com.bravovio.web;

import java.util.List;

/**
 * Posted on an EventBus for a paged request (HttpRequest.setGetMore): data holds every item
 * loaded so far for that request, or null when the request failed.
 */
public class ResultEvent<T> {
	public List<T> data;
	public boolean hasMore;
	public int total;
	public int requestId;
	public Object tag;

	public ResultEvent(List<T> data, boolean hasMore, int total, int requestId, Object tag) {
		this.data = data;
		this.hasMore = hasMore;
		this.total = total;
		this.requestId = requestId;
		this.tag = tag;
	}
}
