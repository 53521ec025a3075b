/*
 * Wrapper for a service reply whose data object stays null until it is assigned.
 */
package model;

import com.alibaba.fastjson.JSONObject;

/**
 * The e-sign service's answer; only its data object is read.
 */
public class ApiResponse {
    public JSONObject data;

    public JSONObject getData() {
        return data;
    }
}
