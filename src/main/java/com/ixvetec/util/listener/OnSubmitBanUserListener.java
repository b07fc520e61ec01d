/*
 * Callbacks reporting a chosen user group id and the typed ban reason.
 */
package com.ixvetec.util.listener;

public interface OnSubmitBanUserListener {

    void onUserGroupChanged(int groupId);

    void onSubmitReason(String reason);
}
