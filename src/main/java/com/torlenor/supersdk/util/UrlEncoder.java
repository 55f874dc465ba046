/*
 * URL-encodes a parameter with the platform default charset, and turns null or empty input into
 * "".
 */
package com.torlenor.supersdk.util;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlEncoder {
	public static String encode(String urlParam) {
		if (TextUtils.isEmpty(urlParam)) {
			return "";
		} else {
			// Spaces become "%20" instead of "+": "a b" becomes "a+b" and then "a%20b", while a
			// literal "+" was already encoded as "%2B".
			return URLEncoder.encode(urlParam).replace("+", "%20");
		}
	}
}
