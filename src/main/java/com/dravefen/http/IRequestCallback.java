/*
 * Receives each finished ResponseData together with the integer tag supplied when sending.
 */
package com.dravefen.http;

public interface IRequestCallback {
	/**
	 * 解析网络请求返回
     */
	void callback(ResponseData data, int requestTag);
}
