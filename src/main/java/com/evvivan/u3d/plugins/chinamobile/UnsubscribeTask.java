/*
 * Asks manager.purchase to unsubscribe the given paycode, with the outcome sent to
 * manager.purchaseListener; exceptions are not caught here.
 */
package com.evvivan.u3d.plugins.chinamobile;

class UnsubscribeTask implements Runnable {

    final IapAgent manager;

    private final String paycode;

    UnsubscribeTask(IapAgent manager, String paycode) {
        this.manager = manager;
        this.paycode = paycode;
    }


    @Override
    public void run() {
        manager.purchase.unsubscribe(manager.activity, paycode, manager.purchaseListener);
    }
}
