/*
 * Collects what one payment needs: payee, account, deal token, a pay and fee amount for each of
 * five order types, and a list of KJ cards. fromJson reads the top-level keys first. It then walks
 * the payments array, copying payAmount and feeAmount into the field pair that matches each
 * entry's orderType, and finally builds one BankCard per kjCards entry.
 */
package app.finance.model;

import app.ui.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSummary extends BaseModel {
	
	/**
	 * WX 类型的支付金额
	 */
	private String wxPayAmount;
	
	/**
	 * WX 类型的手续费
	 */
	private String wxFeeAmount;
	
	/**
	 * BB 类型的支付金额
	 */
	private String bbPayAmount;

	/**
	 * BB 类型的手续费
	 */
	private String bbFeeAmount;
	
	/**
	 * KJ 类型的支付金额
	 */
	private String kjPayAmount;
	
	/**
	 * KJ 类型的手续费
	 */
	private String kjFeeAmount;
	
	/**
	 * DEBIT 类型的支付金额
	 */
	private String debitPayAmount;
	
	/**
	 * DEBIT 类型的手续费
	 */
	private String debitFeeAmount;
	
	/**
	 * CREDIT 类型的支付金额
	 */
	private String creditPayAmount;
	
	/**
	 * CREDIT 类型的手续费
	 */
	private String creditFeeAmount;
	
	/**
	 * 收款人
	 */
	private String payee;
	
	/**
	 * 账号
	 */
	private String accounts;
	
	/**
	 * 交易令牌
	 */
	private String dealToken;
	
	/**
	 * kjCards 卡列表
	 */
	private ArrayList<BankCard> kjCards;
	
	
	public PaymentSummary() {

	}

	public String getAccounts() {
		return accounts;
	}

	public String getBbFeeAmount() {
		return bbFeeAmount;
	}

	public String getBbPayAmount() {
		return bbPayAmount;
	}

	public String getCreditPayAmount() {
		return creditPayAmount;
	}

	public String getDealToken() {
		return dealToken;
	}
	
	
	public String getDebitPayAmount() {
		return debitPayAmount;
	}

	public String getPayee() {
		return payee;
	}

	public String getKjFeeAmount() {
		return kjFeeAmount;
	}

	public String getWxFeeAmount() {
		return wxFeeAmount;
	}

	public String getWxPayAmount() {
		return wxPayAmount;
	}


	public ArrayList<BankCard> getKjCards() {
		return kjCards;
	}

	/**
	 * payee, accounts, dealToken and payments must all be present. A missing one stops parsing
	 * there, leaving kjCards null and the later amounts unset, and false is returned.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		try {
			payee = json.getString("payee");
			accounts = json.getString("accounts");
			dealToken = json.getString("dealToken");
			JSONArray payments = json.getJSONArray("payments");
			
			if(payments instanceof JSONArray){
				// An entry lacking payAmount or feeAmount throws and makes the call return false,
				// after earlier entries have already set their fields.
				for(int i=0; i<payments.length(); i++){
					JSONObject jsonObject = payments.getJSONObject(i);
					// The raw orderType value is compared, so an entry matching none of WX, BB,
					// KJ, DEBIT or CREDIT is skipped. When two entries share a type, the later
					// one's amounts win.
					if("WX".equals(jsonObject.get("orderType"))){
						wxPayAmount = jsonObject.getString("payAmount");
						wxFeeAmount = jsonObject.getString("feeAmount");
					}
					if("BB".equals(jsonObject.get("orderType"))){
						bbPayAmount = jsonObject.getString("payAmount");
						bbFeeAmount = jsonObject.getString("feeAmount");
					}
					if("KJ".equals(jsonObject.get("orderType"))){
						kjPayAmount = jsonObject.getString("payAmount");
						kjFeeAmount = jsonObject.getString("feeAmount");
					}
					if("DEBIT".equals(jsonObject.get("orderType"))){
						debitPayAmount = jsonObject.getString("payAmount");
						debitFeeAmount = jsonObject.getString("feeAmount");
					}
					if("CREDIT".equals(jsonObject.get("orderType"))){
						creditPayAmount = jsonObject.getString("payAmount");
						creditFeeAmount = jsonObject.getString("feeAmount");
					}
				}
			}
			
			// kjCards is required. If it is absent the call throws here, before the list is
			// replaced, so kjCards keeps its previous value and false is returned.
			JSONArray cards = json.getJSONArray("kjCards");
			// A fresh list replaces the old one, so calling fromJson again does not pile up cards.
			this.kjCards = new ArrayList<BankCard>();
			if(cards instanceof JSONArray){
				for(int i=0; i<cards.length(); i++){
					JSONObject jsonObject = cards.getJSONObject(i);
					BankCard card = new BankCard(); 
					// The card's result is not checked; each entry is added whatever its parse
					// left in its fields.
					card.fromJson(jsonObject);
					this.kjCards.add(card);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
