/*
 * Queries the purchase SDK for every paycode in manager.processedIds followed by
 * manager.pendingIds, with results sent to manager.purchaseListener; requestIds are not queried.
 */
package com.evvivan.u3d.plugins.chinamobile;

import java.util.ArrayList;

class QueryAllTask implements Runnable {
    final IapAgent manager;

    QueryAllTask(IapAgent manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.processedIds.size() > 0 || manager.pendingIds.size() > 0) {
            // Copying both sources into one list lets a single loop cover them, so a paycode
            // present in both is queried twice and null entries are skipped.
            ArrayList<String> list = new ArrayList<String>();
            if (manager.processedIds.size() > 0) {
                list.addAll(manager.processedIds);
            }
            if (manager.pendingIds.size() > 0) {
                list.addAll(manager.pendingIds);
            }
            for (int i = 0; i < list.size(); i++) {
                String paycode = list.get(i);
                if (paycode != null) {
                    manager.purchase.query(manager.activity, paycode, manager.purchaseListener);
                }
            }
        }
    }
}
