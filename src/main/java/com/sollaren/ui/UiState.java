package com.sollaren.ui;

/**
 * Screen state kept while a form is filled in; reset() is called once the form is sent or
 * discarded and closes the dialogs left open.
 */
public class UiState {

    /**
     * Only dialogs tracked by Dialogs are closed; dialogs that screens build themselves stay open.
     */
    public static void reset() {
        Dialogs.dismissAll();
    }
}
