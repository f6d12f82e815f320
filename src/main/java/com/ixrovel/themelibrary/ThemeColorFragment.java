/*
 * Shows the flat theme colors from ThemeUtils.themeColors in a grid and stores the tapped position
 * as the THEME preference. The host activity must implement OnThemeChangedListener. onAttach
 * captures it, each pick reports to it so the host can reapply the theme, and onDetach drops it. A
 * pick also clears the stored gradient flag, clears the night mode flag when it is set, and logs
 * an analytics event.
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

public class ThemeColorFragment extends Fragment
{
    private OnThemeChangedListener listener;

    /**
     * Factory that attaches an empty arguments Bundle; nothing in this class reads arguments back.
     */
    public static ThemeColorFragment newInstance() {
        ThemeColorFragment fragment = new ThemeColorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }




    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public ThemeColorFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_theme, container, false);



        GridView colorgrid = (GridView) view.findViewById(R.id.themecolor);

        // A cell's grid position equals its index into themeColors, and that index is what gets
        // saved as THEME and later mapped to a style by ThemeUtils.applyTheme.
        ColorGridAdapter adapter = new ColorGridAdapter(getActivity(), ThemeUtils.themeColors);
        colorgrid.setAdapter(adapter);

        colorgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // When night mode is on, a color pick also switches it off, so applyTheme takes
                // its day branch and uses the newly saved index.
                if (PreferenceUtils.getBoolean(getActivity(),"NIGHT_MODE"))
                {
                    PreferenceUtils.putInt(getActivity(),"THEME",position);

                    PreferenceUtils.putBoolean(getActivity(),"NIGHT_MODE",false);

                    PreferenceUtils.putBoolean(getActivity(),"GRADIANT_THEME",false);

                    listener.onThemeChanged();
                }
                else
                {
                    // The gradient flag is cleared in both branches, so after a flat color pick
                    // isGradientTheme reports false.
                    PreferenceUtils.putBoolean(getActivity(),"GRADIANT_THEME",false);

                    PreferenceUtils.putInt(getActivity(), "THEME", position);

                    if (listener != null)
                    {
                        listener.onThemeChanged();
                    }
                }
                // Logs the pick with the position in the label; for example, tapping the fourth
                // cell sends "THEME_3".
                AnalyticsHelper.logEvent(getActivity(),"FLAT_THEME","THEME_"+position);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host lacks the callback, since clicks report
        // to it.
        if (context instanceof OnThemeChangedListener)
        {
            listener = (OnThemeChangedListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
      // Clearing the reference stops the fragment from holding on to the detached activity.
      listener=null;
    }

    /**
     * Callback the host implements to react after the THEME preference has been rewritten.
     */
    public interface OnThemeChangedListener {
        void onThemeChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(),"FLAT_SCREEN");
    }
}
