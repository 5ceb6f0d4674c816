/*
 * Caches the hosting activity as a ThemeActivity in onCreate, so subclasses reach its colours and
 * context through the activity field.
 */
package app.theme;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ThemeFragment extends Fragment {

    public ThemeActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless getActivity() is a ThemeActivity.
        this.activity = (ThemeActivity) getActivity();
    }
}
