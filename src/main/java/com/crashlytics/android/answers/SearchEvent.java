package com.crashlytics.android.answers;

/**
 * Adds nothing to public_ except the fixed type string from jI.
 */
public class SearchEvent extends public_<SearchEvent> {

    @Override
    String jI() {
        return "search";
    }
}
