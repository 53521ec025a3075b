/*
 * Describes one finance product parsed from a JSON object: rate, image, name, id, status and
 * completeness. fromJson reads each key through BaseModel's readString and readFlag. It then
 * derives three completion flags from the letters in noComplete, and the getters expose these
 * alongside the raw values.
 */
package app.finance.model;

import app.ui.BaseModel;

import org.json.JSONObject;

public class FinanceProduct extends BaseModel {

	/**
	 * 日利率
	 */
	private String interestRateDay;
	
	/**
	 * 图片地址
	 */
	private String imgUrl;
	
	private String allottedTime;
	
	private String trust;
	
	/**
	 * 产品名称
	 */
	private String productName;
	
	/**
	 * 产品ID
	 */
	private String productId;
	
	/**
	 * 未完成项，含 L、R、E 时对应部分未完成
	 */
	private String noComplete;
	
	/**
	 * 是否完整 true-完整false-不完整
	 */
	private boolean complete;
	
	/**
	 * These three are not read from JSON; fromJson sets each one to true when its letter is absent
	 * from noComplete.
	 */
	private boolean legComplete;
	private boolean realComplete;
	private boolean enterComplete;
	
	private String financeStatus;
	
	/**
	 * 状态名称
	 */
	private String financeStatusName;
	


	public FinanceProduct() {

	}

	public String getAllottedTime() {
		return allottedTime;
	}
	
	public String getFinanceStatus() {
		return financeStatus;
	}

	public String getFinanceStatusName() {
		return financeStatusName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	
	public String getInterestRateDay() {
		return interestRateDay;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}


	public boolean isComplete() {
		return complete;
	}
	
	public boolean isLegComplete() {
		return legComplete;
	}

	public boolean isEnterComplete() {
		return enterComplete;
	}

	public boolean isRealComplete() {
		return realComplete;
	}

	/**
	 * Null input gives false. Otherwise every field is overwritten and true is returned.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		this.interestRateDay = this.readString(json, "interestRateDay");
		this.imgUrl = this.readString(json, "imgUrl");
		this.allottedTime = this.readString(json, "allottedTime");
		this.trust = this.readString(json, "trust");
		this.productName = this.readString(json, "productName");
		this.productId = this.readString(json, "productId");
		this.noComplete = this.readString(json, "noComplete");
		// Read on its own; nothing here checks it against the letters in noComplete.
		this.complete = this.readFlag(json, "complete");
		this.financeStatus = this.readString(json, "financeStatus");
		this.financeStatusName = this.readString(json, "financeStatusName");
		
		// Each letter is tested separately. For noComplete "LE", legComplete and enterComplete are
		// false and realComplete is true, and an empty string makes all three true.
		if(this.noComplete.indexOf("L") != -1){
			this.legComplete = false;
		}else{
			this.legComplete = true;
		}
		if(this.noComplete.indexOf("R") != -1){
			this.realComplete = false;
		}else{
			this.realComplete = true;
		}
		if(this.noComplete.indexOf("E") != -1){
			this.enterComplete = false;
		}else{
			this.enterComplete = true;
		}
		
		return true;
	}
	
}
