package com.igexin.push.extension.distribution.gbd.http;

/**
 * Told of an HttpPlugin request's outcome.
 */
public interface HttpCallback {
}
