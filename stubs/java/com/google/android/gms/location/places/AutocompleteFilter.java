// Stand-in for Google Places (not served by the package registries): a search filter; the stand-in
// server takes no filter, so it holds nothing.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static class Builder {
        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
