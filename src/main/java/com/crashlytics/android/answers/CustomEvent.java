package com.crashlytics.android.answers;

public class CustomEvent extends int_<CustomEvent> {
    private String eventName;

    @Override
    public String toString() {
        // The attributes come from the inherited afg field. A null eventName prints as null.
        return "{eventName:\"" +
                eventName +
                "\", customAttributes:" +
                afg +
                "}";
    }
}
