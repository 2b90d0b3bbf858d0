/*
 * Receives the purchase SDK's callbacks and turns their result codes into reports through
 * IapAgent.getInstance(), while the stored manager supplies the activity and the enable flags. The
 * four download and apply hooks do nothing.
 */
package com.evvivan.u3d.plugins.chinamobile;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

final class PurchaseCallback implements OnPurchaseListener {

    final IapAgent manager;

    PurchaseCallback(IapAgent manager) {
        this.manager = manager;
    }

    @Override
    public void onAfterApply() {
    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    @Override
    public void onBillingFinish(int resultCode, HashMap info) {
        if (info != null) {
            String pc = (String) info.get("Paycode");
            String oid = (String) info.get("OrderId");
            String orderType = (String) info.get("OrderType");
            String tradeID = (String) info.get("TradeID");
            String leftDay = (String) info.get("LeftDay");

            if (pc == null) pc = "";
            if (oid == null) oid = "";
            if (tradeID == null) tradeID = "";

            // Code 104 goes to sendInitMessage, and 102 goes to sendPaymentResult with 0L, 0, the
            // app's package name and two empty strings. Every other code goes to sendQueryResult
            // as text, so 401 becomes "401".
            if (resultCode == 104) {
                IapAgent.getInstance().sendInitMessage(pc);
            } else if (resultCode == 102) {
                IapAgent.getInstance().sendPaymentResult(pc, 0L, oid, tradeID, 0, manager.activity.getPackageName(), "", "");
            } else {
                IapAgent.getInstance().sendQueryResult(pc, String.valueOf(resultCode));
            }
        }
    }

    @Override
    public void onInitFinish(int code) {
        // Only 100 enables purchase and query, sets initialized and hides progress. Any other code
        // disables both with the code as the reason.
        if (code == 100) {
            manager.setPurchaseEnabled(true, String.valueOf(code));
            manager.setQueryEnabled(true, String.valueOf(code));
            manager.initialized = true;
            manager.hideProgress();
            manager.dismissPurchase();
        } else {
            manager.setPurchaseEnabled(false, String.valueOf(code));
            manager.setQueryEnabled(false, String.valueOf(code));
        }
    }

    @Override
    public void onQueryFinish(int code, HashMap info) {
        // A result is reported only when Paycode is present and the code is 104 or 102, in both
        // cases through sendErrorMessage; every other result is dropped.
        if (info != null) {
            String pc = (String) info.get("Paycode");
            if (pc != null) {
                if (code == 104) {
                    IapAgent.getInstance().sendErrorMessage(pc);
                } else if (code == 102) {
                    IapAgent.getInstance().sendErrorMessage(pc);
                }
            }
        }
    }

    @Override
    public void onUnsubscribeFinish(int code) {
        // Code 103 sends an empty SMS result; any other code is passed as text to sendOrderInfo
        // with an empty first argument.
        if (code == 103) {
            IapAgent.getInstance().sendSmsResult("");
        } else {
            IapAgent.getInstance().sendOrderInfo("", String.valueOf(code));
        }
    }
}
