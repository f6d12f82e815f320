/*
 * Shows an equalizer screen that drives Android audio effects on the playback service's
 * MediaPlayer: five vertical band sliders, a horizontal list of the equalizer's presets, an on/off
 * switch, and two dials for virtualizer and bass boost strength. Views are wired in
 * onActivityCreated, but the effects exist only after the service connects, when attachPlayer
 * creates them on the player's audio session, so the effect handlers check for null or catch
 * exceptions. A slider's progress is the band level minus the lowest level of the band range,
 * which is held in minBandLevel and refreshed whenever a preset is applied. The preset index, dial
 * strengths and on/off state persist through PreferenceHelper, and slider positions are mirrored
 * into EqualizerSettings.
 */
package com.ixrovel.music.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.Descriptor;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.ixrovel.equilizer.effect.ControlPanelEffect;
import com.ixrovel.music.R;
import com.ixrovel.music.EqualizerSettings;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.themelibrary.OnTagClickListener;
import com.ixrovel.themelibrary.TagItem;
import com.ixrovel.themelibrary.adapter.TagAdapter;
import com.ixrovel.themelibrary.AnalyticsHelper;
import com.ixrovel.utils.Constants;
import com.ixrovel.utils.EqualizerProvider;
import com.ixrovel.utils.PreferenceHelper;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The class is its own service connection, slider listener and preset-tag listener, so all five
 * sliders and the preset list call back into this one instance.
 */
@SuppressLint("NewApi")
public class EqualizerFragment extends Fragment
        implements ServiceConnection, SeekBar.OnSeekBarChangeListener, OnTagClickListener {

    View rootView;
    /**
     * Session of the service's player, set in createEqualizer; the dial handlers pass it to
     * ControlPanelEffect along with packageName.
     */
    int audioSessionId;
  	/**
  	 * Lowest band level from getBandLevelRange, in millibels; adding it to a slider's progress
  	 * gives the level to set. With a range of -1500..1500, progress 1500 maps to level 0.
  	 */
  	short minBandLevel;
    public Equalizer equalizer=null;
    protected MediaPlaybackService service = null;


    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    private boolean hasEqualizer;
    private boolean hasBassBoost;
    private boolean hasPresetReverb;
    private boolean hasVirtualizer, hasVirtualizerUuid;

    private MediaPlayer mediaPlayer;

    private SwitchCompat customizedCheckBox;
    private RecyclerView tabRecyclerView;

    private MusicUtils.MusicServiceBinder managerHandle;

    private VerticalSeekBar band50Hz;
    private VerticalSeekBar band130Hz;
    private VerticalSeekBar band320Hz;
    private VerticalSeekBar band800Hz;
    private VerticalSeekBar band2kHz;

    /**
     * Slider ids by band index: equalizer band i is driven by the view bandIds[i], so the loops
     * over getNumberOfBands index this array directly.
     */
    int[] bandIds = {
            R.id.equalizer50Hz,
            R.id.equalizer130Hz,
            R.id.equalizer320Hz,
            R.id.equalizer800Hz,
            R.id.equalizer2kHz
    };;

    ArrayList<String> presetNames=new ArrayList<>();
    private String packageName="com.ixrovel.music";

    private final SeekBar[] seekBars = new SeekBar[32];
    private int tempIndex=1;
    private boolean initialized=false;
    /**
     * Preset shown as selected; attachPlayer replaces it with the saved equilizer_INDEX before
     * applyPreset uses it.
     */
    private int presetIndex=2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust the music stream while this screen's activity is
        // in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        rootView= inflater.inflate(R.layout.fragment_equalizer, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Binding is asynchronous: the effects are built later in onServiceConnected, so
            // initControls only finds views and attaches listeners. The returned handle is kept
            // for unbinding in onDestroy.
            managerHandle = MusicUtils.bindToService(getActivity(), this, true);
            initControls();
        }
        catch (Exception e)
        {
            // Reached when binding or initControls throws; the activity may already be gone, hence
            // the check before showing the toast.
            if (getActivity()!= null) {
                Toast.makeText(getActivity(), "Equalizer not supported ...", Toast.LENGTH_SHORT).show();
            }

        }

        AnalyticsHelper.logEvent(getActivity(),"EQUALIZER","EQUALIZER");
    }

    /**
     * Copies a slider's progress, not its millibel level, into the matching EqualizerSettings
     * field chosen by view id; an id outside the five band ids changes nothing.
     */
    private void saveBandLevel(int id,int progress){

        if (id==R.id.equalizer50Hz)
            EqualizerSettings.getInstance().band50Hz = progress;
        else if (id==R.id.equalizer130Hz)
            EqualizerSettings.getInstance().band130Hz = progress;
        else if (id==R.id.equalizer320Hz)
            EqualizerSettings.getInstance().band320Hz = progress;
        else if (id==R.id.equalizer800Hz)
            EqualizerSettings.getInstance().band800Hz = progress;
        else if (id==R.id.equalizer2kHz)
            EqualizerSettings.getInstance().band2kHz = progress;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Registers this fragment on the five sliders, probes which effects the device offers, then
     * sets up the two dials. Runs before any effect exists, so dial moves made before the service
     * connects reach only the saved preferences and ControlPanelEffect.
     */
    private void initControls(){
      try{
            tabRecyclerView=(RecyclerView) rootView.findViewById(R.id.tab_rv);
            band50Hz = ((VerticalSeekBar) rootView.findViewById(R.id.equalizer50Hz));
            band50Hz.setOnSeekBarChangeListener(this);
            band130Hz = ((VerticalSeekBar) rootView.findViewById(R.id.equalizer130Hz));
            band130Hz.setOnSeekBarChangeListener(this);
            band320Hz = ((VerticalSeekBar) rootView.findViewById(R.id.equalizer320Hz));
            band320Hz.setOnSeekBarChangeListener(this);
            band800Hz = ((VerticalSeekBar) rootView.findViewById(R.id.equalizer800Hz));
            band800Hz.setOnSeekBarChangeListener(this);
            band2kHz = ((VerticalSeekBar) rootView.findViewById(R.id.equalizer2kHz));
            band2kHz.setOnSeekBarChangeListener(this);
          // Must run before the dials are restored below, since the has* flags it sets decide
          // whether saved strengths are shown.
          checkEffects();

          Croller croller=((Croller) rootView.findViewById(R.id.vertualize));
          croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
              @Override
              public void onProgressChanged(Croller croller, int progress) {
                  try{
                     // Each dial step is worth 20 strength units, so step 3 gives 60. A strength
                     // of 0 also turns the effect off through setEnabled(v>0).
                     int v=progress* 20;
                      if (virtualizer != null) {
                          virtualizer.setEnabled(v>0);
                          virtualizer.setStrength((short)v);
                      }

                  }
                  catch (Exception ex)
                  {
                      Log.e("Error in V", ex.toString());
                  }
              }

              @Override
              public void onStartTrackingTouch(Croller croller) {
                  // At step 0 this body writes virt_enabled as true to ControlPanelEffect;
                  // onStopTrackingTouch below writes it as false at step 0.
                  if (croller.getProgress()==0)
                  {

                      ControlPanelEffect.setParameterBoolean(getActivity(), packageName, audioSessionId, ControlPanelEffect.Key.virt_enabled, true);
                  }
              }

              @Override
              public void onStopTrackingTouch(Croller croller) {
                  int v = croller.getProgress()* 20;
                  // The strength is saved only on release, not on each step. Because the stored
                  // value is a strength, reading it back divides by 20.
                  PreferenceHelper.saveInt(getActivity(), Constants.virtualizerStrengthKey, v);
                  if (croller.getProgress()==0)
                  {
                      ControlPanelEffect.setParameterBoolean(getActivity(), packageName, audioSessionId, ControlPanelEffect.Key.virt_enabled, false);
                  }
              }
          });
          // Restores the dial step from the saved strength, e.g. 60 / 20 = step 3. Integer
          // division drops any remainder.
          if (hasVirtualizer || hasVirtualizerUuid)
              croller.setProgress(PreferenceHelper.getInt(getActivity(), Constants.virtualizerStrengthKey) / 20);

          Croller bassboost=((Croller) rootView.findViewById(R.id.bassboost));
          if (hasBassBoost)
              bassboost.setProgress(PreferenceHelper.getInt(getActivity(), Constants.bassBoostStrengthKey) / 20);

          bassboost.setOnCrollerChangeListener(new OnCrollerChangeListener() {
              @Override
              public void onProgressChanged(Croller croller, int progress) {
                  try{
                      // Uses the same 20-units-per-step mapping as the virtualizer dial. The catch
                      // logs a rejected strength instead of letting it escape the listener.
                      int v=progress* 20;
                      if (bassBoost != null) {
                          bassBoost.setEnabled(v>0);
                          bassBoost.setStrength((short)v);
                      }

                  }
                  catch (Exception ex)
                  {
                      Log.e("Error in E", ex.toString());
                  }
              }

              @Override
              public void onStartTrackingTouch(Croller croller) {
                  if (croller.getProgress()==0)
                  {
                      ControlPanelEffect.setParameterBoolean(getActivity(), packageName, audioSessionId, ControlPanelEffect.Key.bb_enabled, true);
                  }
              }

              @Override
              public void onStopTrackingTouch(Croller croller) {
                  // Unlike the virtualizer dial, this one clears bb_enabled before saving the
                  // strength. The saved value is again the step times 20.
                  if (croller.getProgress()==0)
                  {
                      ControlPanelEffect.setParameterBoolean(getActivity(), packageName, audioSessionId, ControlPanelEffect.Key.bb_enabled, false);
                  }
                  PreferenceHelper.saveInt(getActivity(), Constants.bassBoostStrengthKey, croller.getProgress()* 20);
              }
          });
      }
      catch (Exception e)
      {
          Log.e("ERROR BASS",e.toString());
      }
    }

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void createEqualizer() {
        audioSessionId = mediaPlayer.getAudioSessionId();
        equalizer = EqualizerProvider.getEqualizer(mediaPlayer);
		equalizer.setEnabled(true);
		createBassBoost(mediaPlayer.getAudioSessionId());
        createVirtualizer(mediaPlayer.getAudioSessionId());
		presetNames.clear();
		short presetCount = equalizer.getNumberOfPresets();
		for(short i = 0; i < presetCount; i++) {
			String name = equalizer.getPresetName(i);
			presetNames.add(name);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Sliders can move before the service connects. Such moves are dropped here and not saved
		// either, because the return comes before saveBandLevel.
		if (equalizer == null) {
			return;
		}
		Log.e("From User ",fromUser+"");
		if(seekBar.getId() == R.id.equalizer50Hz) {
            try {
                // The band index matches the slider's position in bandIds. Any exception from
                // setBandLevel is swallowed, leaving the slider where it was moved.
                equalizer.setBandLevel((short) 0, (short) (minBandLevel + progress));
            } catch (Exception e) {
            }
		}
		if(seekBar.getId() == R.id.equalizer130Hz) {
            try {
                equalizer.setBandLevel((short) 1, (short) (minBandLevel + progress));
            } catch (Exception e) {
            }
        }
		if(seekBar.getId() == R.id.equalizer320Hz) {
            try {
                equalizer.setBandLevel((short) 2, (short) (minBandLevel + progress));
            } catch (Exception e) {
            }
        }
		if(seekBar.getId() == R.id.equalizer800Hz) {
            try {
                equalizer.setBandLevel((short) 3, (short) (minBandLevel + progress));
            } catch (Exception e) {
            }
        }
		if(seekBar.getId() == R.id.equalizer2kHz) {
            try {
                equalizer.setBandLevel((short) 4, (short) (minBandLevel + progress));
            } catch (Exception e) {
            }
        }

     // Programmatic setProgress calls made while loading a preset arrive with fromUser false, and
     // their callers save them explicitly, so only user moves are stored here.
     if (fromUser)
         saveBandLevel(seekBar.getId(),progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}


	@Override
	public void onDestroy() {
		super.onDestroy();
        // managerHandle stays null when bindToService threw in onActivityCreated, so nothing is
        // unbound in that case.
        if (managerHandle != null) {
            MusicUtils.unbindFromService(managerHandle);
        }
	}

    /**
     * Builds the effects for the player, loads the saved preset, sizes and positions each slider
     * from the engine's levels, then sets the switch. Any exception is logged and the rest of the
     * setup is skipped, so the switch can stay without its listener.
     */
    private void attachPlayer(MediaPlayer player){
        try {
            mediaPlayer = player;
            createEqualizer();

            presetIndex = PreferenceHelper.getInt(getActivity(), "equilizer_INDEX");
            equalizer.usePreset((short) presetIndex);
            short[] bandLevelRange = equalizer.getBandLevelRange();
            short lowerEqualizerBandLevel = bandLevelRange[0];
			short upperEqualizerBandLevel = bandLevelRange[1];
			// Set before the slider loop because setProgress fires onProgressChanged, which adds
			// minBandLevel back; a stale value would write wrong levels into the equalizer.
			minBandLevel=lowerEqualizerBandLevel;
            short numberOfBands = equalizer.getNumberOfBands();
            for (int i = 0; i < numberOfBands; i++) {

                short band = (short) i;
                VerticalSeekBar seekbar = (VerticalSeekBar) rootView.findViewById(bandIds[i]);
                // The slider span equals the width of the level range. For example, -1500..1500
                // gives max 3000, and a level of 300 gives progress 1800, which onProgressChanged
                // turns back into -1500 + 1800 = 300.
                seekbar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
                seekbar.setProgress(equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
                seekbar.setOnSeekBarChangeListener(this);
                saveBandLevel(bandIds[i],equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
            }
            // Applies the same index again and builds the preset tab list. It also saves the index
            // and the preset's name.
            applyPreset();

            int eqSettings=PreferenceHelper.getInt(getActivity().getApplicationContext(),"EQ_SETTINGS");
            customizedCheckBox=(SwitchCompat) rootView.findViewById(R.id.checkBoxCustomized);
            if (equalizer != null) {
                // An EQ_SETTINGS value of 1 means off and other values mean on. The switch
                // listener below writes 0 or 1 to match.
                if (eqSettings == 1) {
                    equalizer.setEnabled(false);
                    customizedCheckBox.setChecked(false);
                } else {
                    equalizer.setEnabled(true);
                    customizedCheckBox.setChecked(true);
                }
            } else {
                customizedCheckBox.setChecked(false);
            }
            customizedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Keeps the engine and the stored EQ_SETTINGS in step: checked enables the
                    // equalizer and stores 0, unchecked disables it and stores 1.
                    if (isChecked) {
                        if (equalizer != null) {
                            equalizer.setEnabled(true);
                            PreferenceHelper.saveInt(getActivity().getApplicationContext(), "EQ_SETTINGS", 0);
                        }
                    } else {
                        if (equalizer != null) {
                            equalizer.setEnabled(false);
                            PreferenceHelper.saveInt(getActivity().getApplicationContext(), "EQ_SETTINGS", 1);
                        }
                    }
                }
            });

        }
        catch (Exception e){
            Log.e("Error",e.toString());
        }

    }

    private void updateState() {

    }


    @Override
    public void onResume() {
        super.onResume();
        updateState();
        // Re-reads EQ_SETTINGS so a change stored while the fragment was paused takes effect.
        // Before attachPlayer has run, the switch field is still null and nothing happens.
        int eqSettings=PreferenceHelper.getInt(getActivity().getApplicationContext(),"EQ_SETTINGS");
        // The trailing else pairs with this outer if, so a switch without an equalizer is shown
        // unchecked.
        if (customizedCheckBox!=null && equalizer!=null)
        if (eqSettings==1) {
            equalizer.setEnabled(false);
            customizedCheckBox.setChecked(false);
        }
        else
        {
            equalizer.setEnabled(true);
            customizedCheckBox.setChecked(true);
        }
        else if (customizedCheckBox!=null)
        {
            customizedCheckBox.setChecked(false);
        }


    }

    private void createBassBoost(int id) {
        // Priority 10000 is far above the normal priority of 0, which asks for control of the
        // engine when it is shared with other apps. The starting strength is the dial's saved one,
        // of 0..1000.
        bassBoost = new BassBoost(10000, id);
        int strength = PreferenceHelper.getInt(getActivity(), Constants.bassBoostStrengthKey);
        bassBoost.setStrength((short) strength);
        bassBoost.setEnabled(true);
    }

    /**
     * Same setup as createBassBoost, using the saved virtualizer strength. The effect is enabled
     * even when that strength is 0.
     */
    private void createVirtualizer(int id) {
        virtualizer = new Virtualizer(10000, id);
        int strength = PreferenceHelper.getInt(getActivity(), Constants.virtualizerStrengthKey);
        virtualizer.setStrength((short) strength);
        virtualizer.setEnabled(true);
    }

    /**
     * Sets the has* flags from the platform's effect descriptors. Flags are only ever set to true
     * here, and an exception leaves the remaining flags as they were.
     */
    private void checkEffects() {
        try {
            Descriptor[] effects = AudioEffect.queryEffects();

            // Determine available/supported effects
            for (Descriptor effect : effects) {
                if (effect.type.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER)) {
                    hasVirtualizer = true;

                    // hasVirtualizerUuid is set only for a virtualizer whose implementation uuid
                    // equals this fixed value.
                    if (effect.uuid.equals(
                            UUID.fromString("1d4033c0-8557-11df-9f2d-0002a5d5c51b")))
                        hasVirtualizerUuid = true;
                } else if (effect.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST)) {
                    hasBassBoost = true;
                } else if (effect.type.equals(AudioEffect.EFFECT_TYPE_EQUALIZER)) {
                    hasEqualizer = true;
                } else if (effect.type.equals(AudioEffect.EFFECT_TYPE_PRESET_REVERB)) {
                    hasPresetReverb = true;
                }
            }
        } catch (Exception e) {
        }
    }

    public static EqualizerFragment newInstance() {
           return new EqualizerFragment();
    }

    /**
     * Applies presetIndex, stores it and its name, and resyncs the sliders. It then shows the
     * preset list with that entry selected and scrolled into view. An index with no preset name
     * lands in the catch, which switches the equalizer off, yet the list is still built.
     */
    private void applyPreset() {
        try {
            equalizer.usePreset((short) presetIndex);
            short numberOfBands = this.equalizer.getNumberOfBands();
            short[] bandLevelRange = this.equalizer.getBandLevelRange();
            short lowerEqualizerBandLevel=bandLevelRange[0];
            minBandLevel=lowerEqualizerBandLevel;
            short upperEqualizerBandLevel= bandLevelRange[1];

            PreferenceHelper.saveString(getActivity(),"equilizer",presetNames.get(presetIndex));
            PreferenceHelper.saveInt(getActivity(), "equilizer_INDEX", presetIndex);
            for (int i = 0; i < numberOfBands; i++) {
                short band =(short) i;
                VerticalSeekBar seekbar = (VerticalSeekBar) rootView.findViewById(bandIds[i]);
                seekbar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
                seekbar.setProgress(this.equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
                seekbar.setOnSeekBarChangeListener(this);
                saveBandLevel(bandIds[i],equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
            }

        }
        catch (Exception e){
           if (equalizer!=null)
           equalizer.setEnabled(false);
        }

        // Runs whether or not the block above failed.
        tabRecyclerView.setVisibility(View.VISIBLE);
        tabRecyclerView.setHasFixedSize(true);
        List<TagItem> items = buildPresetList();
        if (items !=null) {
            TagAdapter adapter = new TagAdapter(getActivity(), this, items,false);
            adapter.setSelectedPosition(presetIndex);
            tabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            tabRecyclerView.setAdapter(adapter);
            tabRecyclerView.scrollToPosition(presetIndex);
        }
    }

    /**
     * Each tag's value is its preset index as text, which onTagClick parses back. The entry at
     * presetIndex starts selected.
     */
    private List<TagItem> buildPresetList() {
        List<TagItem> items = null;
        if (presetNames != null) {
            items = new ArrayList<>();
            for (int i = 0; i < presetNames.size(); i++) {
                TagItem item = new TagItem();
                item.value = i + "";
                item.name = presetNames.get(i);
                if (presetIndex == i) {
                    item.selected = true;
                }
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onTagClick(TagItem tagItem) {
        try {
            equalizer.usePreset(Short.parseShort(tagItem.value));
            short numberOfBands = this.equalizer.getNumberOfBands();
            short[] bandLevelRange = this.equalizer.getBandLevelRange();
            short lowerEqualizerBandLevel=bandLevelRange[0];
            minBandLevel=lowerEqualizerBandLevel;
            short upperEqualizerBandLevel= bandLevelRange[1];

            PreferenceHelper.saveString(getActivity(),"equilizer",presetNames.get(Integer.parseInt(tagItem.value)));
            PreferenceHelper.saveInt(getActivity(), "equilizer_INDEX", Integer.parseInt(tagItem.value));
            for (int i = 0; i < numberOfBands; i++) {
                short band =(short) i;
                VerticalSeekBar seekbar = (VerticalSeekBar) rootView.findViewById(bandIds[i]);
                seekbar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
                seekbar.setProgress(this.equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
                seekbar.setOnSeekBarChangeListener(this);
                saveBandLevel(bandIds[i],equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
            }

        }
        catch (Exception e){
            if (equalizer!=null)
                equalizer.setEnabled(false);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Expects the binder to be MediaPlaybackService.LocalBinder. The service's player becomes
        // the audio session for every effect.
        service = ((MediaPlaybackService.LocalBinder)iBinder).getService();
        mediaPlayer = service.getMediaPlayer();
        attachPlayer(mediaPlayer);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Only the service reference is cleared. The player and the effects built on it stay in
        // their fields.
        service = null;

    }
}
