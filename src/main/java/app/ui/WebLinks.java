/*
 * Encodes strings to Base64 and opens a URL carrying dealer and product query parameters through a
 * VIEW intent.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebLinks {
	public static String encodeBase64(String value) {
		// getBytes uses the platform default charset; NO_WRAP keeps the output on one line.
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
	}

	public static void openUrl(Context context, String url, String prodId,
			String dealerCode) {
		try {
			String encodeDealerCode = URLEncoder.encode(dealerCode, "UTF-8");

			StringBuffer sb = new StringBuffer();
			// Always starts the query with ?, so url must not already have one; only dealerCode is
			// URL-encoded, prodId is appended unchanged.
			sb.append(url).append("?dealerCode=").append(encodeDealerCode)
					.append("&productId=").append(prodId);
			url = sb.toString();
			DebugLog.log("url=" + url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		context.startActivity(intent);
	}
	
}
