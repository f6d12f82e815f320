/*
 * Shows the gradient theme grid. On a tap, it saves the choice to preferences and notifies the
 * host activity through OnThemeChangedListener. The listener is taken from the activity in
 * onAttach and cleared in onDetach, so the host must implement the interface or attaching throws.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class ThemeFragment extends Fragment {

    private OnThemeChangedListener listener;

    public ThemeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gr_fragment_theme,
                container, false);
        GridView gridView = (GridView) view.findViewById(R.id.themecolor);
        // ThemeUtils.themeResIds supplies each cell's drawable, and its length sets the number of
        // cells.
        gridView.setAdapter(new GradientGridAdapter(getActivity(), ThemeUtils.themeResIds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event name is THEME_ plus the stored index, so position 2 logs THEME_27.
                AnalyticsHelper.logEvent(getActivity(),"GRADIENT_THEME","THEME_"+(position+25));
                // Choosing a gradient turns night mode off. Both branches store GRADIANT_THEME as
                // true and THEME as position + 25, the index GradientGridAdapter checks for its
                // tick.
                if (PreferenceUtils.getBoolean(getActivity(), "NIGHT_MODE")) {
                    PreferenceUtils.putBoolean(getActivity(),"NIGHT_MODE",false);
                    PreferenceUtils.putBoolean(getActivity(), "GRADIANT_THEME", true);
                    PreferenceUtils.putInt(getActivity(), "THEME",position + 25);
                    listener.onGradientThemeChanged();
                } else {
                    PreferenceUtils.putBoolean(getActivity(), "GRADIANT_THEME", true);
                    PreferenceUtils.putInt(getActivity(), "THEME",position + 25);
                    if (listener != null) {
                        listener.onGradientThemeChanged();
                        return;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(),"GRADIENT_SCREEN");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException rather than later on a tap.
        if (context instanceof OnThemeChangedListener) {
            listener = (OnThemeChangedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its former activity.
        listener = null;
    }


    /**
     * Only gradient selections use this callback; ThemeActivity answers it by finishing with
     * RESULT_OK.
     */
    public interface OnThemeChangedListener {
        void onGradientThemeChanged();
    }

}
