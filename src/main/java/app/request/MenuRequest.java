/*
 * Fetches the user's menu permissions and also merges them into the cached supplier reply.
 * parseResponse parses the menu reply, reads the supplier file under AppPaths.dataDir, sets that
 * reply's menu info from the new data and writes it back. Readers of that file then see the
 * current menu.
 */
package app.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;

import app.config.AppPaths;
import app.util.AppHelper;
import app.util.CacheUtil;

/**
 * 获取用户菜单权限
 */
public class MenuRequest extends BaseRequest {
	
	private HttpGetMenusResponse menuResponse;
	
	public MenuRequest(Handler handler){
		setType(21);
		setUrl(AppHelper.getServerUrl() + "/login/clientCheckMenuInfo.action");
		setHandler(handler);
	}

	@Override
	public boolean parseResponse(String responseStr) {
		Gson gson = new Gson();
		menuResponse = gson.fromJson(responseStr, HttpGetMenusResponse.class);

		// The cache is touched only when the reply carries data, so an empty reply leaves the
		// stored menu info as it was.
		if(menuResponse != null && menuResponse.getData() != null) {
		    try {
                String supplierJson = CacheUtil.read(AppPaths.dataDir + "supplier", BaseApplication.getInstance());
                HttpSelectSupplierResponse supplierResponse = gson.fromJson(supplierJson, HttpSelectSupplierResponse.class);
                // If the cached supplier reply or its data is absent, this line throws. The catch
                // then leaves the file unchanged, and the menu reply is still returned.
                supplierResponse.getData().setMenuInfo(menuResponse.getData());
                String newJson = gson.toJson(supplierResponse);
		        CacheUtil.write(AppPaths.dataDir + "supplier", newJson);
            } catch (Exception ex) {
		        ex.printStackTrace();
            }
        }
		return true;
	}
	
	@Override
	public HttpGetMenusResponse getData() {
		return menuResponse;
	}
}
