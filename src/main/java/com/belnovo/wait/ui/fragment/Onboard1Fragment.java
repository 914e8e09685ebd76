/*
 * Supplies the first onboarding page: newInstance makes a fragment with no arguments, and
 * onCreateView inflates its fixed layout without attaching it, because the fragment manager adds
 * the returned view itself.
 */
package com.belnovo.wait.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovo.wait.R;

/**
 * Onboarding page 1 of 3.
 */
public class Onboard1Fragment extends Fragment {

    public static Onboard1Fragment newInstance() {
        return new Onboard1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboard1, container, false);
    }
}
