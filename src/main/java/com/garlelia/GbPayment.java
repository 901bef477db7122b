/*
 * Builds the request object for one payment type from a caller's map. It copies the order index
 * and turns whether the is_repeated key is present into a string flag, served from one shared
 * instance.
 */
package com.garlelia;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GbPayment extends PaymentSdk{
     
    /**
     * Created when the class loads; with the private constructor it is the only instance, and
     * getInstance hands it out.
     */
    private static GbPayment INSTANCE = new GbPayment();
	  
    private GbPayment(){}

    static GbPayment getInstance(){
        return INSTANCE;
    }

    //params:
    //1,billing_index: order index.
    //2,is_repeated: "true" when the key is absent from the map, otherwise "false".
    @Override
    JSONObject pay(Map<String, String> map) throws JSONException{
        String billingIndex = map.get("billing_index");
        String isRepeated = map.get("is_repeated") 
                                                     == null ? Boolean.TRUE.toString() 
                                                                       : Boolean.FALSE.toString();
        
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("billing_index", billingIndex);
        jsonObj.put("is_repeated", isRepeated);

        return jsonObj;
    }
}
