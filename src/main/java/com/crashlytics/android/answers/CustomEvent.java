/*
 * Holds a custom event's name and renders it with the inherited attributes; new CustomEvent("x")
 * prints as {eventName:"x", customAttributes:...}, with no escaping of the name.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends int_<CustomEvent> {
    private String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        // The attributes come from the inherited afg field.
        return "{eventName:\"" +
                eventName +
                "\", customAttributes:" +
                afg +
                "}";
    }
}
