package com.gartetec.utils.http;

/**
 * The fields of a request of HttpRequestClient.
 */
public class RequestParameters extends PostParams {
}
