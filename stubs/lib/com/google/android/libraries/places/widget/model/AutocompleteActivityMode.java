// Stand-in for Google Places (com.google.android.libraries.places), which is not served: how the autocomplete
// screen is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
