/*
 * Dispatches a float_ record to the Java or native sender, chosen by the type its Report gives
 * from ll(), and returns true once one sender has been called.
 */
package com.crashlytics.android.core;

class case_ implements short_ {

    private final throw_ agM;
    private final boolean_ agN;

    public case_(throw_ javaSender, boolean_ nativeSender) {
        this.agM = javaSender;
        this.agN = nativeSender;
    }

    @Override
    public boolean do__4(final float_ record) {
        switch (record.aif.ll()) {
            case JAVA: {
                agM.do__4(record);
                return true;
            }
            case NATIVE: {
                agN.do__4(record);
                return true;
            }
            default:
                break;
        }
        // Other report types are left unsent.
        return false;
    }

}
