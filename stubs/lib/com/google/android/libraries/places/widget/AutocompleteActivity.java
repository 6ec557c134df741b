// Stand-in for Google Places (com.google.android.libraries.places), which is not served: only the result code the
// autocomplete screen returns on error. No such activity runs here; Autocomplete.IntentBuilder names it.
package com.google.android.libraries.places.widget;

public class AutocompleteActivity {
    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
