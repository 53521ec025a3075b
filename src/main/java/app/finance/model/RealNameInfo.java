/*
 * Holds real-name data: certificate type, certificate code and customer name for both the Leg and
 * Real groups, plus enterprise name, licence number, mobile, province, city, district and dealer.
 * fromJson fills every field through BaseModel's readString. It then derives legComplete,
 * realComplete and enterComplete from the letters in noComplete, the same way FinanceProduct does.
 */
package app.finance.model;

import app.ui.BaseModel;

import org.json.JSONObject;

public class RealNameInfo extends BaseModel {

	private String certTypeLeg;
	private String certCodeLeg;
	private String custNameLeg;
	
	private String certTypeReal;
	private String certCodeReal;
	private String custNameReal;

	private String custMobile;
	
	private String enterCustName;
	private String enterName;
	private String licNo;
	
	private String provincesCode;
	private String provincesName;
	private String cityCode;
	private String cityName;
	private String districtCode;
	private String districtName;
	
	private String dealerName;
	
	private String noComplete;
	
	/**
	 * Not read from JSON; fromJson sets it to false when noComplete contains L.
	 */
	private boolean legComplete;
	
	private boolean realComplete;
	
	private boolean enterComplete;
	
	public RealNameInfo() {

	}

	public String getCertCodeLeg() {
		return certCodeLeg;
	}

	public String getCertCodeReal() {
		return certCodeReal;
	}

	public String getCertTypeLeg() {
		return certTypeLeg;
	}

	public String getCertTypeReal() {
		return certTypeReal;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCustMobile() {
		return custMobile;
	}

	public String getCustNameLeg() {
		return custNameLeg;
	}

	public String getCustNameReal() {
		return custNameReal;
	}
	
	public String getDealerName() {
		return dealerName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getEnterCustName() {
		return enterCustName;
	}

	public String getEnterName() {
		return enterName;
	}

	public String getLicNo() {
		return licNo;
	}

	public String getProvincesCode() {
		return provincesCode;
	}

	public String getProvincesName() {
		return provincesName;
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
	 * Null input gives false. Otherwise every field is overwritten in the order shown and true is
	 * returned, with no check here that any key was present.
	 */
	public Boolean fromJson(JSONObject json) {
		if(json == null){
			return false;
		}
		
		certTypeLeg = readString(json, "certTypeLeg");
		certCodeLeg = readString(json, "certCodeLeg");
		custNameLeg = readString(json, "custNameLeg");
		
		
		certTypeReal = readString(json, "certTypeReal");
		certCodeReal = readString(json, "certCodeReal");
		custNameReal = readString(json, "custNameReal");
		
		custMobile = readString(json, "custMobile");
		
		enterName = readString(json, "enterName");
		licNo  = readString(json, "licNo");
		enterCustName = readString(json, "enterCustName");
		
		provincesCode = readString(json, "provincesCode");
		provincesName = readString(json, "provincesName");
		cityCode = readString(json, "cityCode");
		cityName = readString(json, "cityName");
		districtCode = readString(json, "districtCode");
		districtName  = readString(json, "districtName");
		dealerName = readString(json, "dealerName");
		
		// noComplete 中含 L、R、E 时，对应部分视为未完成
		noComplete = readString(json, "noComplete");
		// Worked case: noComplete "RE" gives legComplete true, realComplete false and
		// enterComplete false. indexOf is case-sensitive, so a lowercase "l" leaves legComplete
		// true.
		if(noComplete.indexOf("L") != -1){
			this.legComplete = false;
		}else{
			this.legComplete = true;
		}
		if(noComplete.indexOf("R") != -1){
			this.realComplete = false;
		}else{
			this.realComplete = true;
		}
		if(noComplete.indexOf("E") != -1){
			this.enterComplete = false;
		}else{
			this.enterComplete = true;
		}
		
		return true;
	}
	
}
