/*
 * Shows the music library as a swipeable set of six titled tabs under a tab strip, but only once
 * storage permission is held. If permission is missing at start it asks through EasyPermissions,
 * and the tabs are built when the grant arrives or when the user returns from the app settings
 * screen with the permission on. Activity results that reach it are passed to the tab currently
 * shown. The host activity must implement the nested listener interface or attaching fails.
 */
package com.ixrovel.music.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ixrovel.adapter.TabPagerAdapter;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.utils.AppUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LibraryTabFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Set in onAttach and cleared in onDetach; no code here calls into it.
     */
    private OnFragmentInteractionListener listener;
    private View rootView;
    private ViewPager viewPager;
    /**
     * Stays null until the tabs are built; onActivityResult uses that null to tell whether a build
     * is still pending.
     */
    private TabPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;

    public LibraryTabFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle, so getArguments() returns non-null.
     */
    public static LibraryTabFragment newInstance() {
        LibraryTabFragment fragment = new LibraryTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_tab, container, false);


        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.viewpagertab);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without every storage permission the pager gets no adapter and the tab strip stays
        // unbound until a grant.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {

            // Tab order follows this array; the last title is a literal, not a string resource.
            String[] titles = new String[]{getResources().getString(R.string.tracks_menu), getResources().getString(R.string.artists_title), getResources().getString(R.string.albums_title), getResources().getString(R.string.genres), getResources().getString(R.string.playlists_title),"Folders"};

            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles);
            viewPager.setCurrentItem(0, false);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);

        } else {

            // Request code 120; the system's answer comes back through onRequestPermissionsResult
            // below.
            EasyPermissions.requestPermissions(LibraryTabFragment.this, getResources().getString(R.string.read_extrenal),
                    120,
                    PermissionUtils.storageAllPermissions);

        }


        AppUtils.logScreenView(getActivity(), "MUSIC");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the interface throws, so a host must implement it even
        // though it declares no methods.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached host.
        listener = null;
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same setup as the granted branch of onActivityCreated; it reads neither requestCode nor
        // perms, which lets onActivityResult call it with null.
        String [] titles=new String[]{getResources().getString(R.string.tracks_menu),getResources().getString(R.string.artists_title),getResources().getString(R.string.albums_title),getResources().getString(R.string.genres),getResources().getString(R.string.playlists_title),"Folders"};

        pagerAdapter =new TabPagerAdapter(getChildFragmentManager(),titles);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog is offered only for a permanent denial, because a new request would
        // then be refused without a prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Back from the settings screen: storage may have been allowed there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE && pagerAdapter == null
                && EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAllPermissions)) {
            // The null-adapter check keeps a later return from settings from building the tabs a
            // second time.
            onPermissionsGranted(requestCode, null);
        }
        // The result is handed to the tab that is shown, which started the request, and the tab
        // checks the request code itself.
        if (pagerAdapter != null) {
            ((Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem()))
                    .onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public interface OnFragmentInteractionListener {
    }
}
