/*
 * Shows the account-permission layout and forwards a tap on its link button to the hosting
 * activity. onAttach takes the host as the listener, the click handler calls it with 0, and
 * onDetach drops the reference. Clicks therefore only reach a host that is still attached.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.music.videoplayer.R;

/**
 * Explains why the Google account is needed; its button asks the host to choose an account.
 */
public class GoogleAccountPermissionFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public static GoogleAccountPermissionFragment newInstance() {
        return new GoogleAccountPermissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_account_permission, container, false);
        view.findViewById(R.id.link_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after onDetach has cleared the listener.
                if (mListener != null) {
                    mListener.onFragmentInteraction(0);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other context makes onAttach throw a
        // RuntimeException, so the fragment cannot be attached to such an activity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int uri);
    }
}
