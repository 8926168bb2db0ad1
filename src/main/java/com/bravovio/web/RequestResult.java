package com.bravovio.web;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Base of the JSON models whose answer carries {"status": "success"|..., "message": ...}.
 */
public class RequestResult {
	@JSONField(name = "status")
	public String status;
	@JSONField(name = "message")
	public String message;

	public boolean isSuccess() {
		return "success".equals(status);
	}
}
