/*
 * One introduction page whose image, heading and subtitle depend on a FragmentType. newInstance
 * puts the type into the arguments bundle, onCreate reads it back into fragmentType, and
 * onCreateView inflates the shared page layout and fills it through bindViews. The type therefore
 * has to be supplied through newInstance before the view is created.
 */
package com.ixrovel.music.appDetails;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.music.videoplayer.R;

import java.io.Serializable;

public class AppDetailFragment extends Fragment {

    /**
     * Serializable so a constant can be stored in a Bundle with putSerializable and read back with
     * getSerializable.
     */
    public enum FragmentType implements Serializable {
        VIDEOS, PHOTOS, MUSIC, ONLINE_VIDEOS
    }

    public AppDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Set only in onCreate from the arguments and read by bindViews.
     */
    private FragmentType fragmentType;

    /**
     * Passing the type through arguments instead of a field lets the framework restore it when it
     * recreates the fragment through the empty constructor.
     */
    public static AppDetailFragment newInstance(FragmentType fragmentType) {
        AppDetailFragment fragment = new AppDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_fragment_type", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in newInstance.
            fragmentType = (FragmentType) getArguments().getSerializable("key_fragment_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.adapter_item_introduction_content, container, false);
        bindViews(v);
        return v;
    }

    /**
     * Every type fills the same three views (featured image, heading, subtitle) with its own
     * drawable and strings; the default branch leaves the layout's own content in place.
     */
    private void bindViews(View view) {
        switch (fragmentType) {
            case VIDEOS:
                ((ImageView) view.findViewById(R.id.iv_featured_image)).setImageResource(R.drawable.ic_rooxplayer_s1_product_tile);
                ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.key_intro_1_v1_heading);
                ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.key_intro_1_v1_detail);
                break;
            case PHOTOS:
                ((ImageView) view.findViewById(R.id.iv_featured_image)).setImageResource(R.drawable.ic_rooxplayer_s6_product_tile);
                ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.key_intro_2_v1_heading);
                ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.key_intro_2_v1_detail);
                break;
            case MUSIC:
                ((ImageView) view.findViewById(R.id.iv_featured_image)).setImageResource(R.drawable.ic_rooxplayer_s4_product_tile);
                ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.main_screen_header_s1);
                ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.main_screen_msg_s1);
                break;
            case ONLINE_VIDEOS:
                ((ImageView) view.findViewById(R.id.iv_featured_image)).setImageResource(R.drawable.ic_rooxplayer_s5_product_tile);
                ((TextView) view.findViewById(R.id.tv_heading)).setText(R.string.key_intro_4_v1_heading);
                ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.key_intro_4_v1_detail);
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates to the superclass, as onDetach does.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
