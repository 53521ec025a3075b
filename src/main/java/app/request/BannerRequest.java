/*
 * Fetches the home banners with type=1 sent as a request parameter. The reply is parsed into a
 * Gson model, and the raw reply is also written to the banner file under AppPaths.dataDir.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;

import app.config.AppPaths;
import app.util.AppHelper;
import app.util.CacheUtil;

/**
 * 获取首页banner图列表
 */
public class BannerRequest extends BaseRequest {
	
	private HttpGetBannerResponse bannerResponse;
	
	public BannerRequest(Handler handler){
		setType(6);
		setUrl(AppHelper.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryNotices.action");
		setHandler(handler);
		params.put("type", "1");
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		bannerResponse = gson.fromJson(responseStr, HttpGetBannerResponse.class);
		// Runs only after Gson has parsed the reply, so a reply Gson rejects is neither returned
		// nor written to the file.
		CacheUtil.write(AppPaths.dataDir + "banner", responseStr);
		return true;
	}
	
	@Override
	public HttpGetBannerResponse getData() {
		return bannerResponse;
	}
}
