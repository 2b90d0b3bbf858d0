/*
 * Closes the manager's progress dialog if one exists and is showing, and prints any exception
 * thrown by the check or the dismiss instead of letting it escape.
 */
package com.evvivan.u3d.plugins.chinamobile;

class DismissProgressTask implements Runnable {

    final IapAgent manager;

    DismissProgressTask(IapAgent manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            if (manager.progressDialog != null) {
                if (manager.progressDialog.isShowing()) {
                    manager.progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
