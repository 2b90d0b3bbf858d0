/*
 * Orders one unit of a paycode through manager.purchase, passing true as the fifth argument where
 * OrderTask passes false; exceptions from order are not caught here.
 */
package com.evvivan.u3d.plugins.chinamobile;

class OrderWithConfirmTask implements Runnable {

    final IapAgent manager;

    private final String description;
    private final String paycode;

    OrderWithConfirmTask(IapAgent manager, String description, String paycode) {
        this.manager = manager;
        this.description = description;
        this.paycode = paycode;
    }


    @Override
    public void run() {
        // Uses the same normalization as OrderTask: null becomes empty and each whitespace
        // character becomes "_".
        String trimmedDesc = description != null ? description.trim().replaceAll("\\s", "_") : "";
        manager.purchase.order(manager.activity, paycode, 1, trimmedDesc, true, manager.purchaseListener);
    }
}
