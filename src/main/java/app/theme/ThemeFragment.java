package app.theme;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ThemeFragment extends Fragment {

    public ThemeActivity activity;

    @Override
    public void n0(Bundle savedInstanceState) {
        super.n0(savedInstanceState);
        // Throws ClassCastException unless l() is a ThemeActivity.
        this.activity = (ThemeActivity) l();
    }
}
