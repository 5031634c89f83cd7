/*
 * Holds the arguments passed to SaveFormTask and SendFormTask: whether to create a new form, the
 * form name, and whether to back up the database.
 */
package com.sollaren.ui.activity;

class SaveFormParams {
    final TaskActivity activity;
    boolean createNew;
    String formName;
    boolean backupDb;
    
    SaveFormParams(final TaskActivity activity, final boolean createNew, final String formName, final boolean backupDb) {
        this.activity = activity;
        this.createNew = createNew;
        this.formName = formName;
        this.backupDb = backupDb;
    }
}
