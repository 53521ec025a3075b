/*
 * Holds one loan's receipt number, image, start and end dates, amount and product name and id, all
 * as strings filled by fromJson from a JSON object.
 */
package app.finance.model;

import app.ui.BaseModel;

import org.json.JSONObject;

public class LoanInfo extends BaseModel {
	
	/**
	 * 借据编号
	 */
	private String debitNumber;
	
	/**
	 * 图片地址
	 */
	private String imgUrl;
	
	/**
	 * 开始日期
	 */
	private String loanStartDate;
	
	/**
	 * 结束日期
	 */
	private String loanEndDate;
	
	/**
	 * 贷款金额
	 */
	private String loanAmount;
	
	/**
	 * 产品名称
	 */
	private String productName;
	
	/**
	 * 产品ID
	 */
	private String productId;


	public LoanInfo() {

	}
	

	public String getDebitNumber() {
		return debitNumber;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLoanAmount() {
		return loanAmount;
	}

	public String getLoanEndDate() {
		return loanEndDate;
	}

	public String getLoanStartDate() {
		return loanStartDate;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}
	
	/**
	 * Null input gives false. Otherwise each field is overwritten with what BaseModel's readString
	 * yields for its key and true is returned, so no field keeps a value from an earlier call.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		this.debitNumber = this.readString(json, "debitNumber");
		this.imgUrl = this.readString(json, "imgUrl");
		this.loanStartDate = this.readString(json, "loanStartDate");
		this.loanEndDate = this.readString(json, "loanEndDate");
		this.loanAmount = this.readString(json, "loanAmount");
		this.productName = this.readString(json, "productName");
		this.productId = this.readString(json, "productId");
		
		return true;
	}
	
}
