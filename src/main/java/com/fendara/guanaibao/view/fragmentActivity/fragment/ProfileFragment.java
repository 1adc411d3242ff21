/*
 * Fragment that only inflates the profile layout against its container without attaching it,
 * leaving the host to add the returned view.
 */
package com.fendara.guanaibao.view.fragmentActivity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendara.guanaibao.R;

public class ProfileFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile,container,false);
    }
}
