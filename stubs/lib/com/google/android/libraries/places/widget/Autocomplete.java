// Stand-in for Google Places (com.google.android.libraries.places), which is not served: IntentBuilder builds an
// intent naming the autocomplete activity (it only gets recorded when started under Robolectric), and the result
// readers take a Place / Status back from a result intent's extras EXTRA_PLACE / EXTRA_STATUS.
package com.google.android.libraries.places.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    /** The chosen Place (Parcelable) in a RESULT_OK intent. */
    public static final String EXTRA_PLACE = "places/selected_place";
    /** The Status (Parcelable) in an AutocompleteActivity.RESULT_ERROR intent. */
    public static final String EXTRA_STATUS = "places/status";
    private static final String EXTRA_MODE = "places/mode";
    private static final String EXTRA_FIELDS = "places/fields";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) names.add(field.name());
            return new Intent()
                    .setComponent(new ComponentName(context, AutocompleteActivity.class.getName()))
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
