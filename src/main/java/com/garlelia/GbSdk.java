/*
 * Plugin that turns the do_payment and exit_game actions into calls on the GameInterface billing
 * API. initialize must run first: it stores the payment handler and sets up the billing API for
 * the activity. A do_payment request reads billing_index and is_repeated from the first argument
 * and starts billing. The callback then reports the outcome as a PaymentResult through the stored
 * handler. exit_game shows the exit prompt and finishes the activity on confirmation.
 */
package com.garlelia;

import cn.cmgame.billing.api.GameInterface;

import org.json.JSONException;
import org.json.JSONObject;

class GbSdk extends CkSdkPlugin {

    private PaymentSdk mPaymentSdk;

    @Override
    public void initialize(CkSdkInterface ckinc){
        super.initialize(ckinc);
        // GB_TYPE (0) matches the first argument of every PaymentResult built below. It must be set
        // before any billing callback fires.
        mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk(PaymentSdkType.GB_TYPE);
        GameInterface.initializeApp(ckinc.getActivity());
    }

    @Override
    public boolean execute(String action, CkSdkArgs args) throws JSONException {
        // A null argument list makes any action return false. Otherwise the method returns true
        // for any action that does not throw, unknown ones included.
        if(args == null){
            return false;
        }
    
        if(action.equals("do_payment")){
            JSONObject jo = args.getJSONObject(0);
            String billingIndex = jo.getString("billing_index");
            // The comparison ignores case, so "TRUE" and "True" also count; any other value gives
            // false. getString throws JSONException when a key is missing, and that exception
            // propagates to the caller.
            boolean isRepeat = jo.getString("is_repeated").equalsIgnoreCase("true");

            // Billing runs asynchronously: execute returns true before the callback fires, so the
            // caller learns the outcome only through the payment handler.
            GameInterface.doBilling(ckinc.getActivity(),
                                    true,
                                    isRepeat,
                                    billingIndex,
                                    null,
                                    new GameInterface.IPayCallback(){
                                        @Override
                                        public void onResult(int resultCode, String billingIndex, Object reason){
                                            // Result code 1 maps to status 0 and code 2 to status
                                            // 1; any other code maps to status 2. The result
                                            // carries the billing index the callback passes back,
                                            // not the requested one.
                                            switch (resultCode) {
                                                case 1:{
                                                    PaymentResult result = new PaymentResult(0, 
                                                                                             billingIndex, 
                                                                                             0);   
                                                    mPaymentSdk.setPayResult(result);   
                                                }
                                                break;
                                                case 2:{        
                                                    PaymentResult result = new PaymentResult(0, 
                                                                                             billingIndex, 
                                                                                             1);   
                                                    mPaymentSdk.setPayResult(result);    
                                                }     
                                                break;     
                                                default: {
                                                    PaymentResult result = new PaymentResult(0, 
                                                                                             billingIndex, 
                                                                                             2);   
                                                    mPaymentSdk.setPayResult(result);   
                                                }
                                            }            
                                        }
                                     }
                                   );
        }else if(action.equals("exit_game")){
            exitGame(args);
        }

        return true;
    }
    
    /**
     * The args value is not read. Confirming finishes the activity; cancelling does nothing and
     * leaves the game running.
     */
    private void exitGame(CkSdkArgs args){
        GameInterface.exit(ckinc.getActivity(), new GameInterface.GameExitCallback() {
                                                    @Override
                                                    public void onConfirmExit() {
                                                        ckinc.getActivity().finish();
                                                    }
                                             
                                                    @Override
                                                    public void onCancelExit() {
                                                    }
                                                }
                                            );
    }

}
