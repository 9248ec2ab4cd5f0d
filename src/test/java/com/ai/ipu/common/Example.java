package com.ai.ipu.common;

import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.log.impl.IpuLevel;
import com.ai.ipu.common.http.UnirestUtil;
import com.ai.ipu.common.log.Log4j2Logger;
import com.mashape.unirest.http.Unirest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's example: a GET and a POST against the base URL given as the argument.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Log4j2Logger log = (Log4j2Logger) IpuLoggerFactory.createLogger(Example.class);
		log.setLevel(IpuLevel.INFO);
		log.info("Requesting " + args[0]);

		UnirestUtil.setHeaders(Collections.singletonMap("X-Example", "1"));
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("name", "example");
		param.put("count", "2");
		System.out.println("GET:  " + UnirestUtil.requestByGet(args[0], param));
		System.out.println("POST: " + UnirestUtil.requestByPost(args[0], param));
		Unirest.shutdown();
	}
}
