/*
 * Assembles the request for another payment type and gets it an order ID. Merchant fields come
 * from the caller's map, optional ones default to empty strings, and the merchant date is today's
 * date. Offline, the ID is generated locally and the finished object is returned at once. Online,
 * the method asks the server for a payment ID and completes the object in the response handler,
 * which hands it to execPayment. If that request fails, it falls back to a local ID.
 */
package com.garlelia;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HfPayment extends PaymentSdk{
     
    private static HfPayment INSTANCE = new HfPayment();
	  
    private HfPayment(){}

    static HfPayment getInstance(){
        return INSTANCE;
    }
    
    //Pay:
    //params:
    //1,merId:          String
    //2,goodsId:        String
    //3,amount:         String
    //4,merPriv:        String
    //5,expand:         String
    //6,goodsInf:       String
    @Override
    JSONObject pay(Map<String, String> map) throws JSONException{
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("merId", map.get("merId"));
        jsonObj.put("goodsId", map.get("goodsId"));
        jsonObj.put("merDate", getDate());
        jsonObj.put("amount", map.get("amount"));
        // Missing optional fields become empty strings so their keys are always present. The
        // required fields above are put as they come, and JSONObject.put with a null value leaves
        // no key, so a missing merId, goodsId or amount is simply absent.
        jsonObj.put("merPriv", map.get("merPriv")
                                       ==null ? "": map.get("merPriv"));
        
        jsonObj.put("expand", map.get("expand")
                                      ==null ? "": map.get("expand"));
        
        jsonObj.put("goodsInf", map.get("goodsInf")
                                        ==null ? "": map.get("goodsInf"));

        //query orderId
        if(!ckApi.isNetworkConnected()){
            //can not get orderId from net, so generate it by sdk.
            String orderId = ckApi.getUniOrderID();
            jsonObj.put("orderId", orderId); 
        }else{
            // Online, this method returns null before orderId is set. The key is added later on
            // the response thread, and only then is execPayment called.
            RequestParams paras = new RequestParams();
            // Device information goes as the uapinfo parameter, next to the JSON text of the
            // request as built so far, which has no orderId yet.
            CkLogUtilities ckLogUtilities = new CkLogUtilities(ckApi.getContext());
            String uap = ckLogUtilities.getUAPInfoURLParas().toString();
            paras.put("uapinfo", uap);
            paras.put("payinfo", jsonObj.toString());
            CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_PAY_ID,
                                      paras,
                                      new AsyncHttpResponseHandler() {
                                          @Override
                                          public void onSuccess(String response){
                                              try {
                                                  JSONObject payIDInfo = new JSONObject(response);
                                                  jsonObj.put("orderId", payIDInfo.getString("payid"));
                                                  //use payment id to pay.                             
                                                  execPayment(jsonObj);
                                              } catch (JSONException e) {
                                                  // A response that lacks payid or is not JSON is
                                                  // taken as a failed request.
                                                  e.printStackTrace();
                                                  onFailure(e);
                                              }
                                          }                                 
                
                                          @Override
                                          public void onFailure(Throwable e){
                                              // Whatever the failure, payment still goes ahead,
                                              // with a locally generated ID in place of the server
                                              // one.
                                              String orderId = ckApi.getUniOrderID();
                                              try {
                                                  jsonObj.put("orderId", orderId);    
                                              } catch (JSONException e1) {
                                                  e1.printStackTrace();
                                              }
                                              execPayment(jsonObj);
                                          }
                                      }
                                    );
            return null;
        }

        return jsonObj;
    }

    private String getDate(){
        // Formats the current date in the default time zone as eight digits: year, month and day
        // with no separators.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
