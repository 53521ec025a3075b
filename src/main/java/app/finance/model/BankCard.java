/*
 * Holds one bank card's code, id, number and type, filled from a JSON object by fromJson;
 * PaymentSummary builds one for each entry of its kjCards array.
 */
package app.finance.model;

import app.ui.BaseModel;
import app.ui.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCard extends BaseModel {

	/**
	 * 银行代码
	 */
	private String bankCode;
	
	/**
	 * 银行卡ID
	 */
	private String cardId;
	
	/**
	 * 卡号
	 */
	private String cardNum;
	
	/**
	 * 银行卡类型
	 */
	private String cardType;
	
	
	public BankCard() {

	}

	
	public String getBankCode() {
		return bankCode;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getCardType() {
		return cardType;
	}

	/**
	 * Null input gives false. Keys are read in field order, and the first missing key stops
	 * reading, so that field and later ones keep their previous values.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		try {
			DebugLog.log("...........");
			bankCode = json.getString("bankCode");
			cardId = json.getString("cardId");
			cardNum = json.getString("cardNum");
			cardType = json.getString("cardType");
			DebugLog.log("cardType=" + cardType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
}
