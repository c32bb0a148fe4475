/*
 * Builds a WeChat Pay unified-order request on the device and posts it. getPreOrder fills a
 * parameter map with fixed goods values, a random nonce and a time-based trade number. It signs
 * the map with the merchant API key, converts it to XML and posts it through the shared
 * HttpClient. The caller's listener receives the HTTP outcome. An exception while building the
 * request is only printed, so in that case the listener is never called.
 */
package com.xxx.sdk.pay.pay.weixin;

import android.util.Log;

import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.http.entity.ByteArrayEntity;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @预约微信订单
 */
public class WXPayOrderUtils {

	public static void getPreOrder(String appID, String parterID, String apiKey, IHttpClientListener listener) {

		try {
			String device_info = "WEB";
			// The nonce is the MD5 of the absolute value of a random long seeded with the current
			// time, so each call sends a different string.
			String nonce_str = EncryptUtils.md5(Math.abs(new Random(System
					.currentTimeMillis()).nextLong()) + "");
			String body = "test-yuanbao";
			JSONObject nObjectTest = new JSONObject();
			JSONArray aJsonArray = new JSONArray();
			JSONObject nObject1 = new JSONObject();
			nObject1.put("goods_id", "1");
			nObject1.put("goods_name", "yuanbao");
			nObject1.put("quantity", "1");
			nObject1.put("price", "100");
			aJsonArray.put(nObject1);
			nObjectTest.put("goods_detail", aJsonArray);
			String detail = nObjectTest.toString();
			String attach = "23423432";
			// The trade number is the current time in milliseconds, so two calls within the same
			// millisecond produce the same number.
			String out_trade_no = System.currentTimeMillis() + "";
			String fee_type = "CNY";
			String total_fee = "100";
			String spbill_create_ip = "192.168.18.16";
			String time_start = GUtils.format(new Date(), "yyyyMMddHHmmss");
			String time_expire = GUtils.format(new Date(), "yyyyMMddHHmmss");
			String notify_url = "http://www.baidu.com";
			String trade_type = "APP";
			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appID);
			map.put("mch_id", parterID);
			map.put("nonce_str", nonce_str);
			map.put("body", body);
			map.put("out_trade_no", out_trade_no);
			map.put("total_fee", total_fee);
			map.put("spbill_create_ip", spbill_create_ip);
			map.put("notify_url", notify_url);
			map.put("trade_type", trade_type);

			// The signature input is the helper's sorted parameter string with "&key=" and the API
			// key appended, hashed with MD5 and upper-cased. For example, appid=a and body=b
			// become "appid=a&body=b&key=K" before hashing.
			String signStr = GUtils.generateUrlSortedParamString(map, "&", true);
			Log.d("XSDK", "weixin get order sign str:" + signStr);
			signStr += "&key=" + apiKey;
			String sign = EncryptUtils.md5(signStr).toUpperCase();
			Log.d("XSDK", "weixin get order sign:" + sign);
			// The sign is added only after hashing, so it is never part of its own input.
			map.put("sign", sign);
			//发送xml格式数据到统一下单接口地址
			String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
			String pStr = GUtils.map2Xml(map);
			Log.d("XSDK", pStr);
			ByteArrayEntity entity = new ByteArrayEntity(pStr.getBytes(),
					"text/xml; charset=UTF-8");
			HttpClient.getInstance().post(url, entity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
