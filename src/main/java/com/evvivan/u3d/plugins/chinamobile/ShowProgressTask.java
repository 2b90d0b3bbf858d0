/*
 * Shows an untitled, indeterminate progress dialog on the manager's activity, with text obtained
 * from UiHelper for messageKey and defaultMessage, or empty if that lookup returns null.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.app.ProgressDialog;

class ShowProgressTask implements Runnable {
    final IapAgent manager;

    private final String messageKey;

    private final String defaultMessage;

    ShowProgressTask(IapAgent manager, String messageKey, String defaultMessage) {
        this.manager = manager;
        this.messageKey = messageKey;
        this.defaultMessage = defaultMessage;
    }

    @Override
    public void run() {
        String msg = UiHelper.getStringResource(messageKey, defaultMessage);
        if (msg == null) msg = "";
        // hideProgress is called while progressDialog still refers to the previous dialog, before
        // the field is replaced.
        manager.hideProgress();
        manager.progressDialog = ProgressDialog.show(manager.activity, "", msg, true);

    }

}
