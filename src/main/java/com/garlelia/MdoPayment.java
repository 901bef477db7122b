/*
 * Builds the request for a third payment type by merging caller-supplied item and code fields with
 * content, business, price and channel values read from mapping, plus an order ID. The object is
 * returned directly with no network step, from one shared instance.
 */
package com.garlelia;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MdoPayment extends PaymentSdk{
    private static MdoPayment INSTANCE = new MdoPayment();
	  
    private MdoPayment(){}

    static MdoPayment getInstance(){
        return INSTANCE;
    }

    //params:
    //1,content_id
    //2,bussiness_index
    //3,pay_code_index
    //4,itemName
    //5,itemPrice
    //6,itemNumber
    @Override
    JSONObject pay(Map<String, String> map) throws JSONException{
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("content_index", mapping.getMDOContentIndex());
        jsonObj.put("content_name", mapping.getMDOContentName());
        jsonObj.put("content_id", map.get("content_id"));
        jsonObj.put("bussiness_index", map.get("bussiness_index"));
        jsonObj.put("bussiness_name", mapping.getMDOBusinessName());
        jsonObj.put("pay_code_index", map.get("pay_code_index"));
        jsonObj.put("expenses", mapping.getMDOExpenses());
        jsonObj.put("pay_number", mapping.getMDODeductionNum());
        jsonObj.put("channel", mapping.getMDOChannel());
        // Keeps the generated order ID from index 20 to the end; an ID shorter than 20 characters
        // throws StringIndexOutOfBoundsException.
        jsonObj.put("order_id", ckApi.getUniOrderID().substring(20));
        jsonObj.put("itemName", map.get("itemName"));
        jsonObj.put("itemPrice", map.get("itemPrice"));
        jsonObj.put("itemNumber", map.get("itemNumber"));

        return jsonObj;
    }
}
