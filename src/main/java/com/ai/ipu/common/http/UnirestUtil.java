/*
 * Static helpers that send HTTP POST and GET requests through Unirest and return the body as a
 * string or stream, plus setters for Unirest's process-wide timeouts, default headers and proxy.
 * POST calls build their request in getUnirestRequest, which turns the param map into form fields.
 * GET calls build theirs in getUnirestGetRequest, which turns it into a query string. Timeouts,
 * default headers and proxy live in Unirest's static state, so changing them affects every later
 * request from any caller; a temporary setTimeout should be followed by restoreDefaultTimeout.
 */
package com.ai.ipu.common.http;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.async.Callback;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.GetRequest;
import com.mashape.unirest.request.HttpRequestWithBody;
import org.apache.http.HttpHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UnirestUtil {

	protected final static transient ILogger log = IpuLoggerFactory
			.createLogger(UnirestUtil.class);
	
	/**
	 * Saved timeouts in milliseconds that restoreDefaultTimeout reapplies; only setDefaultTimeout
	 * changes them, not setTimeout.
	 */
	private static long defaultConnTimeout = 5000L;
	private static long defaultReadTimeout = 60000L;

	/**
	 * Headers are applied only when the map is non-null, and params become form fields only when
	 * the map has at least one entry, so an empty or null map yields a POST with no form body.
	 */
	private static HttpRequestWithBody getUnirestRequest(String url,
			Map<String, Object> param, Map<String, String> headers) {
		HttpRequestWithBody request = Unirest.post(url);

		if (headers != null) {
			request.headers(headers);
		}
		if (param != null && param.size() > 0) {
			request.fields(param);
		}
		return request;
	}

	public static String requestByPost(String url, Map<String, Object> param,
			Map<String, String> headers) throws UnirestException {
		HttpRequestWithBody request = getUnirestRequest(url, param, headers);
		HttpResponse<String> response = request.asString();
		return response.getBody();
	}

	public static String requestByPost(String url, Map<String, Object> param)
			throws UnirestException {
		return requestByPost(url, param, null);
	}

	public static void requestByPostAsync(String url, Map<String, Object> param,
			Callback<String> callback, Map<String, String> headers) {
		HttpRequestWithBody request = getUnirestRequest(url, param, headers);
		request.asStringAsync(callback);
	}

	public static void requestByPostAsync(String url, Map<String, Object> param,
			Callback<String> callback) {
		requestByPostAsync(url, param, callback, null);
	}

	public static InputStream downloadByPost(String url,
			Map<String, Object> param, Map<String, String> headers)
			throws UnirestException {
		HttpRequestWithBody request = getUnirestRequest(url, param, headers);
		HttpResponse<InputStream> response = request.asBinary();
		return response.getRawBody();
	}

	public static InputStream downloadByPost(String url, Map<String, Object> param)
			throws UnirestException {
		return downloadByPost(url, param, null);
	}

	/**
	 * Builds and sends exactly the same request as requestByPost, so anything uploaded must come
	 * in through the param map as form field values.
	 */
	public static String uploadByPost(String url, Map<String, Object> param,
			Map<String, String> headers) throws UnirestException {
		HttpRequestWithBody request = getUnirestRequest(url, param, headers);
		HttpResponse<String> response = request.asString();
		return response.getBody();
	}

	public static String uploadByPost(String url, Map<String, Object> param)
			throws UnirestException {
		return uploadByPost(url, param, null);
	}

	/**
	 * Changes the live timeouts only; after setTimeout(1000, 2000), a call to
	 * restoreDefaultTimeout puts back 5000 and 60000 unless setDefaultTimeout changed them.
	 */
	public static void setTimeout(long connTimeout, long readTimeout) {
		Unirest.setTimeouts(connTimeout, readTimeout);
	}

	public static void setDefaultTimeout(long connTimeout, long readTimeout) {
		defaultConnTimeout = connTimeout;
		defaultReadTimeout = readTimeout;
		Unirest.setTimeouts(connTimeout, readTimeout);
	}
	
	public static void restoreDefaultTimeout() {
		Unirest.setTimeouts(defaultConnTimeout, defaultReadTimeout);
	}

	/**
	 * Adds each entry to Unirest's global default headers without removing earlier ones, and
	 * clearHeaders drops them all; a null map throws NullPointerException.
	 */
	public static void setHeaders(Map<String, String> headers) {
		for (String key : headers.keySet()) {
			Unirest.setDefaultHeader(key, headers.get(key));
		}
	}

	public static void clearHeaders() {
		Unirest.clearDefaultHeaders();
	}

	@NonJavaDoc
    public static void setProxy(String host, int port) {
		Unirest.setProxy(new HttpHost(host, port));
	}

	private static GetRequest getUnirestGetRequest(String url,
			Map<String, Object> param, Map<String, String> headers) {
		GetRequest request = Unirest.get(url);

		if (headers != null) {
			request.headers(headers);
		}
		if (param != null && param.size() > 0) {
			request.queryString(param);
		}
		return request;
	}

	/**
	 * Reads the whole raw body and decodes it as UTF-8 whatever the response charset is.
	 * UnirestException propagates, but an I/O error while reading is only logged and the method
	 * returns null; the stream is closed in finally either way.
	 */
	public static String requestByGet(String url, Map<String, Object> param,
			Map<String, String> headers) throws UnirestException {
		InputStream in = null;
		String resultStr = null;
		try {
			in = requestStreamByGet(url, param, headers);
			resultStr = new String(getBytes(in), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
		return resultStr;
	}

	public static String requestByGet(String url, Map<String, Object> param)
			throws UnirestException {
		return requestByGet(url, param, null);
	}

	public static InputStream requestStreamByGet(String url,
			Map<String, Object> param, Map<String, String> headers)
			throws UnirestException {
		GetRequest request = getUnirestGetRequest(url, param, headers);
		// The response is read as a string, but the raw body stream is returned, so callers get
		// the response bytes undecoded.
		HttpResponse<String> response = request.asString();
		return response.getRawBody();
	}

	public static InputStream requestStreamByGet(String url,
			Map<String, Object> param) throws UnirestException {
		return requestStreamByGet(url, param, null);
	}
	
	/**
	 * For a ByteArrayInputStream, available() equals the remaining byte count, so one read of that
	 * size takes everything, and an empty stream gives a zero-length array; other streams are
	 * copied in 1024-byte chunks until read returns -1.
	 */
	private static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;
		if (is instanceof ByteArrayInputStream) {
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			buf = bos.toByteArray();
		}
		return buf;
	}
	
}
