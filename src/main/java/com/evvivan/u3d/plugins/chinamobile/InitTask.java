/*
 * Starts in-app purchasing for the manager. It stores the trimmed app credentials and rebuilds the
 * manager's three paycode lists from the given arrays. Then it obtains the purchase SDK singleton,
 * registers the credentials and starts initialization with the manager's activity and listener.
 * The SDK reports the outcome to manager.purchaseListener, so this task only starts the process
 * and shows a waiting dialog. Nothing at all changes unless both appId and appKey are non-empty.
 */
package com.evvivan.u3d.plugins.chinamobile;

import mm.purchasesdk.Purchase;

class InitTask implements Runnable {

    final IapAgent manager;

    private final String appId;
    private final String appKey;
    private final String channelId;

    private final String[] firstPaycodes;
    private final String[] secondPaycodes;
    private final String[] thirdPaycodes;

    InitTask(IapAgent manager, String appId, String appKey, String channelId, String[] firstPaycodes, String[] secondPaycodes, String[] thirdPaycodes) {
        this.manager = manager;
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.firstPaycodes = firstPaycodes;
        this.secondPaycodes = secondPaycodes;
        this.thirdPaycodes = thirdPaycodes;
    }

    @Override
    public void run() {
        if (!UiHelper.isEmpty(appId)) {
            if (!UiHelper.isEmpty(appKey)) {
                // appId and appKey are kept in the manager, both trimmed.
                // These two fields are the pair passed to setAppInfo below.
                manager.appId = appId.trim();
                manager.appKey = appKey.trim();
                // channelId is optional. An empty value leaves the previous channelId
                // unchanged.
                if (!UiHelper.isEmpty(channelId)) {
                    manager.channelId = channelId.trim();
                }
                // The three lists are emptied before they are refilled, so each run replaces
                // earlier paycodes instead of adding to them; clearing an empty list would do
                // nothing anyway.
                if (manager.requestIds.size() > 0) {
                    manager.requestIds.clear();
                }
                if (manager.processedIds.size() > 0) {
                    manager.processedIds.clear();
                }
                if (manager.pendingIds.size() > 0) {
                    manager.pendingIds.clear();
                }
                // Each array feeds only its own list, and null entries and entries that are blank
                // after trimming are skipped; for example {" A1 ", null, "  "} adds only "A1" to
                // requestIds.
                if (firstPaycodes != null && firstPaycodes.length > 0) {
                    for (int i = 0; i < firstPaycodes.length; i++) {
                        String paycode = firstPaycodes[i];
                        if (paycode != null) {
                            String trimmed = paycode.trim();
                            if (trimmed.length() > 0) {
                                manager.requestIds.add(trimmed);
                            }
                        }

                    }
                }
                if (secondPaycodes != null && secondPaycodes.length > 0) {
                    for (int i = 0; i < secondPaycodes.length; i++) {
                        String paycode = secondPaycodes[i];
                        if (paycode != null) {
                            String trimmed = paycode.trim();
                            if (trimmed.length() > 0) {
                                manager.processedIds.add(trimmed);
                            }
                        }

                    }
                }
                if (thirdPaycodes != null && thirdPaycodes.length > 0) {
                    for (int i = 0; i < thirdPaycodes.length; i++) {
                        String paycode = thirdPaycodes[i];
                        if (paycode != null) {
                            String trimmed = paycode.trim();
                            if (trimmed.length() > 0) {
                                manager.pendingIds.add(trimmed);
                            }
                        }

                    }
                }
                // manager.purchase is assigned before the try, so it stays set even if the calls
                // below throw.
                manager.purchase = Purchase.getInstance();
                try {
                    // Credentials are set before init is called, and showProgress runs only if
                    // both calls return without throwing.
                    manager.purchase.setAppInfo(manager.appId, manager.appKey);
                    manager.purchase.init(manager.activity, manager.purchaseListener);
                    manager.showProgress("com.evvivan.chinamobile.iap.waitingtext", "Please wait...");
                } catch (Exception e) {
                    // On any exception, purchase and query are both disabled with the reason
                    // ERROR_INIT, and no waiting dialog is shown.
                    e.printStackTrace();
                    manager.setPurchaseEnabled(false, "ERROR_INIT");
                    manager.setQueryEnabled(false, "ERROR_INIT");
                }
            }
        }
    }
}
