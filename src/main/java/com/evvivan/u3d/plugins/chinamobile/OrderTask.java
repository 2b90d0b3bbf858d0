/*
 * Orders a paycode through manager.purchase with a normalized name and quantity, and prints any
 * exception instead of throwing it.
 */
package com.evvivan.u3d.plugins.chinamobile;

class OrderTask implements Runnable {

    final IapAgent manager;

    private final String productName;
    private final int count;
    private final String paycode;

    OrderTask(IapAgent manager, String productName, int count, String paycode) {
        this.manager = manager;
        this.productName = productName;
        this.count = count;
        this.paycode = paycode;
    }


    @Override
    public void run() {
        // A null name becomes empty, and each whitespace character becomes "_", so " Gold  Pack "
        // gives "Gold__Pack".
        String trimmedName = productName != null ? productName.trim().replaceAll("\\s", "_") : "";
        // A quantity of zero or less is sent as 1.
        int c = count > 0 ? count : 1;
        try {
            manager.purchase.order(manager.activity, paycode, c, trimmedName, false, manager.purchaseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
