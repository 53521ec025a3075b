package app.finance.model;

import app.ui.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalInfo extends BaseModel {
	
	/**
	 * 二维码
	 */
	private String twoDimensionCode;
	
	/**
	 * 逾期日期
	 */
	private String overdueDate;
	
	/**
	 * 展示内容
	 */
	private String showContents;
	
	private String ygJxsFee;
	
	private String ygKsfFee;
	
	private String ygArrivalAmount;
	
	/**
	 * 到达类型
	 */
	private String arrivalType;
	
	private String ygTotalFee;
	
	private String ygGoodsAmount;
	
	

	public ArrivalInfo() {

	}
	
	public String getArrivalType() {
		return arrivalType;
	}
	
	public String getOverdueDate() {
		return overdueDate;
	}

	public String getShowContents() {
		return showContents;
	}

	public String getTwoDimensionCode() {
		return twoDimensionCode;
	}
	
	

	public String getYgArrivalAmount() {
		return ygArrivalAmount;
	}

	public String getYgGoodsAmount() {
		return ygGoodsAmount;
	}

	public String getYgJxsFee() {
		return ygJxsFee;
	}

	public String getYgKsfFee() {
		return ygKsfFee;
	}

	public String getYgTotalFee() {
		return ygTotalFee;
	}

	/**
	 * Returns true once every key is read. Keys are read in field order, and the first missing one
	 * stops reading and returns false, so that field and every later one keep their previous values.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		try {
			twoDimensionCode = json.getString("twoDimensionCode");
			overdueDate = json.getString("overdueDate");
			showContents = json.getString("showContents");
			ygJxsFee = json.getString("ygJxsFee");
			ygKsfFee = json.getString("ygKsfFee");
			ygArrivalAmount = json.getString("ygArrivalAmount");
			arrivalType = json.getString("arrivalType");
			ygTotalFee = json.getString("ygTotalFee");
			ygGoodsAmount = json.getString("ygGoodsAmount");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
