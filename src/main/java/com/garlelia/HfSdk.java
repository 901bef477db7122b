/*
 * Plugin for a bill-payment SDK: it forwards payment requests and reports outcomes as
 * PaymentResult objects of type 2. initialize must run first to get the payment handler and create
 * the SDK object, with this class as its listener. execute passes the request fields on and
 * remembers the order ID, which onError uses when it reports a failure. onResult uses the ID the
 * SDK passes back instead. A separate static helper polls a server for an order's status and keeps
 * the outcome in static fields.
 */
package com.garlelia;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HfSdk extends CkSdkPlugin implements HuafubaoListener{

    private PaymentSdk mPaymentSdk;
    private Huafubao mHf;
    /**
     * Passed to setRequest on every request; initialize sets it to false and nothing here changes
     * it.
     */
    private boolean isNetQuery;
    /**
     * Order ID of the latest request sent by execute. onError reports against it, so a second
     * request made before the first fails replaces it.
     */
    private String orderId;
    
    /** Pause before a pending order is queried again. */
    private static final long PAY_RESULT_QUERY_DELAY = 5000;

    //static variables
    private static String payOrderId;
    private static boolean payRelult;
	
	@Override
    public void initialize(CkSdkInterface ckinc){
        super.initialize(ckinc);
        // HF_TYPE (2) matches the first argument of every PaymentResult this class builds.
        mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk(PaymentSdkType.HF_TYPE);
	 	mHf = new Huafubao(ckinc.getActivity(), this);
	 	isNetQuery = false;
    }
	 
    @Override
    public boolean execute(String action, CkSdkArgs args) throws JSONException{
        if(action.equals("do_payment")){
            if(args == null){
                return false;
            }
            JSONObject jo = args.getJSONObject(0);

            // Every field must exist in the first argument. getString throws JSONException on a
            // missing key, which leaves the request unsent and orderId unchanged.
            Map<String, String> map = new HashMap<String, String>();
            map.put("merId", jo.getString("merId"));
            map.put("goodsId", jo.getString("goodsId"));
            map.put("orderId", jo.getString("orderId"));
            map.put("merDate", jo.getString("merDate"));
            map.put("amount", jo.getString("amount"));
            map.put("merPriv", jo.getString("merPriv"));
            map.put("expand", jo.getString("expand"));
            map.put("goodsInf", jo.getString("goodsInf"));
            mHf.setRequest(map, isNetQuery);

            orderId = jo.getString("orderId");
        }
        
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CkSdkPlugin", "onActivityResult(): requestCode="+requestCode);
        if(requestCode==5554 && data!=null){
            data.getExtras().getBoolean("succ");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override 
    public boolean onError(int code, String msg){
        boolean flag=false;
        // Only codes 5, 6 and 7 report a failure result and show a dialog with the SDK's message.
        // Codes 1, 2 and 4, and any other code, return false without reporting.
        switch(code)
        {
            case 1:
                flag=false;
                break;
            case 2:
                flag=false;
                break;
            case 4:
                flag=false;
                break;
            case 5:
                flag=true;
                break;
            case 6:
                flag=true;
                break;
            case 7:
                flag=true;
                break;
            default:
                break;
        }
        
        if(flag){
             // Status 1 is the same one onResult reports for "1". The dialog's only button just
             // dismisses it, since its listener is null.
             PaymentResult result = new PaymentResult(2, orderId, 1);
             mPaymentSdk.setPayResult(result);     
             AlertDialog.Builder builder = new AlertDialog.Builder(ckinc.getActivity());
             builder.setTitle("商户提示").setMessage(msg).setPositiveButton("确定", null);
             builder.create().show();
        }
        
        return flag;
    }
	 
    @Override
    public void onResult(String result, String orderId){
         PaymentResult feeResult = null;
         // Result strings "0", "1" and "2" map to statuses 0, 1 and 2; any other string, including
         // null, reports nothing. The orderId parameter comes from the SDK and shadows the field.
         if("0".equals(result)){
             feeResult = new PaymentResult(2, orderId, 0);
             mPaymentSdk.setPayResult(feeResult);        
         }else if("1".equals(result)){     
             feeResult = new PaymentResult(2, orderId, 1);
             mPaymentSdk.setPayResult(feeResult);             
         }else if("2".equals(result)){
             feeResult = new PaymentResult(2, orderId, 2);
             mPaymentSdk.setPayResult(feeResult);                  
         }
    }
    
    //Query the pay result to the cmob.
    protected static boolean doCheckPayResult(String orderId){
        // The method returns false straight away, before any response arrives; the outcome lands
        // later in payRelult. Command 2 is sent with the order as payid.
        payOrderId = orderId;
        
        RequestParams paras = new RequestParams();
        paras.put("payid", orderId);
        
        CkSdkHttpClient.doCommand(2,
                                  paras,
                                  new AsyncHttpResponseHandler() {
                                      @Override
                                      public void onSuccess(String response){
                                          try {
                                              JSONObject payStatus = new JSONObject(response);
                                              // The status is read from the payid key of the
                                              // response. A response that is not JSON, or has no
                                              // integer there, is only logged: payRelult stays
                                              // unchanged and polling stops.
                                              int pay = payStatus.getInt("payid");
                                              // Status 0 re-issues the query for this order after
                                              // a pause, with no limit on attempts. Status 1 sets
                                              // true, and anything else sets false.
                                              switch (pay){
                                                  case 0:                                                                           
                                                      // Posted to the main looper, so the repeat query
                                                      // starts on the UI thread after the delay, whichever
                                                      // thread ran this handler.
                                                      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              doCheckPayResult(orderId);
                                                          }
                                                      }, PAY_RESULT_QUERY_DELAY);
                                                      break;
                                                  case 1:
                                                      payRelult = true;
                                                      break;
                                                  case 2:
                                                      payRelult = false;
                                                      break;
                                                  default:
                                                      payRelult = false;
                                                      break;
                                              }
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                          }
                                      }
                                      @Override
                                      public void onFailure(Throwable e){
                                          // A failed request ends polling and marks the payment as
                                          // not made.
                                          payRelult = false;
                                      }
                                  }
                                 );

        return false;
    }
}
