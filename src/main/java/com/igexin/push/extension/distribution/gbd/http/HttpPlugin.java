/*
 * Holds the settings for one HTTP request in public mutable fields with defaults: url, timeouts,
 * redirect, input, gzip and SSL flags, a header map and a byte body. Subclasses receive the
 * outcome by overriding onResponse, onError and onComplete, which do nothing here. The finished,
 * ready and ignoreErrors flags are plain fields; nothing in this class changes them except their
 * setters.
 */
package com.igexin.push.extension.distribution.gbd.http;

import com.igexin.push.extension.distribution.gbd.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for an HTTP request: holds the url, headers, body and connection
 * options, and receives the response through overridable hooks.
 */
public abstract class HttpPlugin {
    public String url;
    public int connectTimeout = 20 * 1000;
    public int readTimeout = 20 * 1000;
    public boolean followRedirects = true;
    public boolean doInput = true;
    public boolean gzip = false;
    public boolean verifySsl = true;
    /**
     * setHeader writes into this map, so setting an existing key replaces its value, including the
     * Content-Type added by the url constructor.
     */
    public HashMap<String, String> headers = new HashMap<String, String>();
    public byte[] body;
    public HttpCallback callback;
    public boolean finished;
    public boolean ready ;
    public boolean ignoreErrors;



    /**
     * Leaves url null and adds no headers, unlike the url constructor, so Content-Type stays unset
     * until setHeader is called.
     */
    public HttpPlugin() {

    }

    public HttpPlugin(String url) {
        LogUtil.log("HttpPlugin","http url:"+url);
        this.url = url;
        setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setRetry(int retry) {
    }

    public void setCallback(HttpCallback cb) {
        callback = cb;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeader(String key, String val) {
        headers.put(key, val);
    }

    public void onComplete() {
    }

    public void onError(Throwable throwable) {
    }

    public void onResponse(Map<String, List<String>> responseHeaders, byte[] responseBody) {
    }

    public void setFinished(boolean finished){
        this.finished=finished;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isFinished(){
       return finished;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public boolean isIgnoreErrors() {
        return this.ignoreErrors;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isVerifySsl() {
        return verifySsl;
    }
    public boolean isGzip() {
        return gzip;
    }

    public int getConnectTimeout(){
        return connectTimeout;
    }

    public int getReadTimeout(){
        return readTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isDoInput() {
        return doInput;
    }

    /**
     * Returns the same map instance, not a copy, so edits made through it change this request's
     * headers.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isReady() {
        return ready;
    }
    public String getUrl(){
        return url;
    }

    /**
     * Returns the array reference stored by setBody, or null if no body was set.
     */
    public byte[] getBody(){
        return body;
    }
}
