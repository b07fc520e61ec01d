/*
 * Callback pair telling a caller whether the user accepted or declined an offered option.
 */
package com.ixvetec.util.listener;

public interface OnOptionSubmitListener {

    void onAccept();

    void onDecline();
}
