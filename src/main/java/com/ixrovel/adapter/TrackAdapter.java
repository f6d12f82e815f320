/*
 * Binds rows of a MediaStore audio cursor to list items showing title, artist, duration and album
 * art, and gives each row a popup menu to play, queue, add to a playlist, share, set as ringtone
 * or delete the track. Column indices are looked up by bindColumns at construction and again on
 * every swapCursor, then reused by each bind. Click, long-click and check handlers read the row
 * position from the item view's tag, which each bind rewrites, and pass it to the item listener
 * or, in selection mode, to the ViewActionListener. lastAudioId carries the track id from the menu
 * button's click into the menu actions. On Android M and later the ringtone action asks for the
 * write-settings permission through a dialog when it is missing.
 */
package com.ixrovel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.R;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.listeners.MenuClickListener;
import com.ixrovel.music.DeleteItems;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ViewActionListener;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.utils.AppUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Also supplies the fast scroller's bubble text from the first letter of each title.
 */
public class TrackAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {

  /**
   * Set from the audio id column when a row's menu button is clicked, and again by the queue and
   * ringtone actions; the delete and ringtone actions read it afterwards.
   */
  long lastAudioId = 0;
  /**
   * Shared by every bind, which clears it before building the artist text, so no new builder is
   * made per row.
   */
  private final StringBuilder textBuffer = new StringBuilder();
  private final RequestOptions albumArtOptions;
  MenuClickListener permissionCallback;
  private boolean showCheckBoxes = false;
  ItemClickListener itemClickListener;
  Activity activity;
  private String songTitle;
  /**
   * Positions marked as checked; while it is null, binding leaves the check mark and the row
   * background as the recycled view had them.
   */
  private SparseBooleanArray checkedItems;
  private boolean selectionMode = false;
  ViewActionListener selectionListener;
  /**
   * Set only by the constructor that takes a ViewActionListener, so with the other constructor
   * both colors stay 0.
   */
  int highlightColor = 0;
  int transparentColor = 0;

    /**
     * Leaves selectionListener null, so long presses and check taps do nothing, and taps in
     * selection mode go to itemClickListener.
     */
    public TrackAdapter(ItemClickListener itemClickListener, Activity activity, Cursor cursor, MenuClickListener listener) {
        super(cursor);
        this.itemClickListener = itemClickListener;
        this.permissionCallback = listener;
        this.activity = activity;
        bindColumns(cursor);
        albumArtOptions = new RequestOptions();
        albumArtOptions.placeholder(com.ixrovel.music.R.drawable.ic_placeholder_small)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

  /**
   * Also wires the selection callbacks and loads the background colors for checked and unchecked
   * rows.
   */
  public TrackAdapter(ItemClickListener itemClickListener, Activity activity, Cursor cursor, MenuClickListener listener, ViewActionListener viewListener) {
    super(cursor);
    this.itemClickListener = itemClickListener;
    this.permissionCallback = listener;
    this.activity = activity;
    bindColumns(cursor);
    albumArtOptions = new RequestOptions();
    albumArtOptions.placeholder(com.ixrovel.music.R.drawable.ic_placeholder_small)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    this.selectionListener = viewListener;
    initColors();
    transparentColor = this.activity.getResources().getColor(R.color.transparent);
  }

  /**
   * Indices into the current cursor, filled by bindColumns; a null cursor leaves the previous
   * values in place.
   */
  int titleColumn;
  int artistColumn;
  int durationColumn;
  int audioIdColumn;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createTrackViewHolder(parent, viewType);
  }

  @Override
  public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
    bindItem((TrackViewHolder) holder, cursor);
  }

  /**
   * Must run before any bind, because bindItem reads these indices without checking them. A cursor
   * without title, artist or duration makes getColumnIndexOrThrow throw IllegalArgumentException.
   */
  private void bindColumns(Cursor cursor) {
    if (cursor != null) {
      titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
      artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
      durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);

      // Fall back to _id when the cursor has no audio_id column
      try {
        audioIdColumn = cursor.getColumnIndexOrThrow(
            MediaStore.Audio.Playlists.Members.AUDIO_ID);
      } catch (IllegalArgumentException ex) {
        audioIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
      }
    }
  }

  @NonNull
  @Override
  public String getSectionName(final int position) {
    String sectionName = "";
    // Returns "" when no row has been bound yet or the title is null. Otherwise returns the
    // title's first character. Moving the shared cursor here changes the position later reads see.
    if (currentCursor != null) {
      currentCursor.moveToPosition(position);
      String s = currentCursor.getString(titleColumn);
      if (s != null) {
        sectionName = s.substring(0, 1);
      }
    }
    return sectionName;
  }

  /**
   * Every row inflates the same layout; viewType is not used.
   */
  public TrackViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.track_list_item_search, parent, false);
    return new TrackViewHolder(v);
  }

  Cursor currentCursor;

  /**
   * Stores the cursor in currentCursor so getSectionName reads the same cursor the rows were bound from.
   * Reuses the holder's buffers and the shared textBuffer, so nothing is allocated per row unless
   * a value outgrows them.
   */
  public void bindItem(final TrackViewHolder holder, final Cursor cursor) {
    currentCursor = cursor;
    // Captured now because later cursor moves by getSectionName or the menu change what
    // getPosition returns.
    final int pos = cursor.getPosition();

    cursor.copyStringToBuffer(titleColumn, holder.titleBuffer);
    holder.titleView.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);

    // Duration is stored in milliseconds, so 185400 becomes 185 seconds. Anything under 1000 ms
    // gives 0, which shows an empty duration.
    int secs = cursor.getInt(durationColumn) / 1000;

    if (secs == 0) {
      holder.durationView.setText("");
    } else {
      holder.durationView.setText(MusicUtils.formatDuration(activity, secs));
    }

    final StringBuilder builder = textBuffer;
    builder.delete(0, builder.length());

    String name = cursor.getString(artistColumn);

    // A null artist and MediaStore's unknown marker both display as "Unknown".
    if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
      builder.append("Unknown");
    } else {
      builder.append(name);
    }

    int len = builder.length();
    // artistChars only grows and never shrinks.
    if (holder.artistChars.length < len) {
      holder.artistChars = new char[len];
    }
    builder.getChars(0, len, holder.artistChars, 0);
    holder.artistView.setVisibility(View.VISIBLE);
    holder.artistView.setText(holder.artistChars, 0, len);

    // Used for the album-art URI; it comes from audio_id or _id, whichever bindColumns found.
    final int audioId = cursor.getInt(audioIdColumn);

    // The tag holds this row's position. Recycled holders get a new tag on each bind, so the
    // handlers below read the position of the latest bind.
    holder.itemView.setTag(pos);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In selection mode a tap selects the row; otherwise it goes to itemClickListener, and the
        // instanceof test is false when that listener is null.
        if (selectionListener != null && selectionMode) {
          selectionListener.onPositionSelected((int) holder.itemView.getTag());
        } else if (itemClickListener instanceof ItemClickListener) {
          itemClickListener.onItemClick((int) holder.itemView.getTag());
        }
      }
    });

    holder.menuButton.setTag(cursor.getPosition());
    holder.menuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int pos = (int) holder.menuButton.getTag();
        // Checks for a cursor that was closed or shortened since this row was bound; failures are
        // logged to Crashlytics and the app does not crash.
        if (cursor != null && !cursor.isClosed() && pos < cursor.getCount()) {
          try {
            showPopupMenu(holder.menuButton, cursor, pos);
            // Read after showPopupMenu has moved the cursor to pos, so this is the id of the row
            // whose menu is open.
            lastAudioId = cursor.getLong(audioIdColumn);
          } catch (Exception ex) {
            Crashlytics.logException(new Throwable("Cursor Index issue in Track", ex));
          }
        } else {
          Crashlytics.logException(new Throwable("Cursor Index issue in Track"));
        }
      }
    });

    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returns true even without a selectionListener, so a long press never also counts as a
        // click.
        if (selectionListener != null) {
          selectionListener.onViewAction(holder.itemView, (int) holder.itemView.getTag());
        }
        return true;
      }
    });

    holder.checkView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (selectionListener != null) {
          // Passes the check view's isSelected() value as it stands at the tap, together with the
          // row position.
          selectionListener.onToggle(holder.checkView.isSelected(), (int) holder.itemView.getTag());
        }
      }
    });

    loadArt(audioId, holder);

    if (showCheckBoxes) {
      // Visibility is changed only when it differs from the wanted state.
      if (holder.checkView.getVisibility() == View.GONE) {
        holder.checkView.setVisibility(View.VISIBLE);
      }
    } else if (holder.checkView.getVisibility() == View.VISIBLE) {
      holder.checkView.setVisibility(View.GONE);
    }

    // In selection mode the menu button and duration are hidden; leaving selection mode shows both
    // again.
    if (selectionMode) {
      holder.menuButton.setVisibility(View.GONE);
      holder.durationView.setVisibility(View.GONE);
    } else {
      holder.menuButton.setVisibility(View.VISIBLE);
      holder.durationView.setVisibility(View.VISIBLE);
    }


    // Both the check mark and the background come from checkedItems at this row's position.
    if (checkedItems != null) {
      setCheckedState(checkedItems.get(cursor.getPosition()), holder.checkView);
      if (checkedItems.get(pos)) {
        holder.itemView.setBackgroundColor(highlightColor);
      } else {
        holder.itemView.setBackgroundColor(transparentColor);
      }
    }
  }

  private void loadArt(int audioId, TrackViewHolder holder) {
    Uri sArtworkUri = Uri.parse("content://media/external/audio/media/"
        + audioId + "/albumart");

    if (sArtworkUri != null) {
      Glide.with(activity)
          .load(sArtworkUri)
          .apply(albumArtOptions)
          .thumbnail(0.3f)
          .into(holder.albumArtView);
    } else {
      holder.albumArtView.setImageResource(0);
    }
  }


  @Override
  public Cursor swapCursor(Cursor cursor) {
    super.swapCursor(cursor);
    bindColumns(cursor);
    return cursor;
  }

  /**
   * position is the adapter position taken from the menu button's tag; the menu listener keeps
   * both cursor and position.
   */
  void showPopupMenu(View v, final Cursor cursor, final int position) {


    // Positions the cursor so the menu handlers read this row. Binding and the fast scroller move
    // the shared cursor meanwhile, so it is positioned again when an item is clicked.
    cursor.moveToPosition(position);

    PopupMenu popupMenu = new PopupMenu(activity, v);
    popupMenu.getMenuInflater().inflate(com.ixrovel.music.R.menu.menu_all_track_list, popupMenu.getMenu());

    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (!cursor.isClosed()) cursor.moveToPosition(position);


        if (id == com.ixrovel.music.R.id.action_play) {
          // Plays the whole cursor, starting at this row.
          MusicUtils.playAll(activity, cursor, position);
        } else if (id == com.ixrovel.music.R.id.action_addtolist) {
          // Title and id are read from the repositioned cursor, and the id is sent as a string.
          songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
          openAddToPlaylist(songTitle,""+cursor.getInt(audioIdColumn));
        } else if (id == com.ixrovel.music.R.id.action_share) {
          if (cursor != null) {
            // DATA holds the file path handed to the share helper.
            String path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            shareTrack(path);
          }
        } else if (id == com.ixrovel.music.R.id.action_addtoque) {
          // audio_id when the cursor has it, else _id.
          lastAudioId = cursor.getLong(audioIdColumn);

          long[] que = { lastAudioId };
          MusicUtils.addToQueue(activity, que);
        }  else if (id == com.ixrovel.music.R.id.action_ringtone) {
          try

          {
            // Like the queue action, this reads audio_id when present, else _id.
            lastAudioId = cursor.getLong(audioIdColumn);
          } catch (IllegalArgumentException ex) {
            // If reading the column throws IllegalArgumentException, the row position is used as
            // the id instead.
            lastAudioId = position;
          }
          ensureWriteSettingsPermission(activity);
        }


        else if (id == com.ixrovel.music.R.id.action_delete) {
          // A closed cursor ends this action after logging, and the click still counts as handled.
          if (cursor == null || cursor.isClosed()) {
            Crashlytics.logException(new Throwable("Cursor has closes"));
            return true;
          }
          songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
          // Deletes the track whose id the menu button click stored in lastAudioId; no id is read
          // from the cursor here.
          long[] list = { (int) lastAudioId };
          Bundle b = new Bundle();
          String desc;

          // The description text depends on whether external storage is removable, and the song
          // title fills its format placeholder.
          if (Environment.isExternalStorageRemovable()) {
            desc = activity.getString(R.string.delete_song_desc);
          } else {
            desc = activity.getString(R.string.delete_song_desc_nosdcard);
          }
          String message = String.format(desc, songTitle);

          b.putString("description", message);
          b.putLongArray("items", list);
          Intent intent = new Intent();
          intent.setClass(activity, DeleteItems.class);
          intent.putExtras(b);
          // DeleteItems gets the description and the id array through the intent extras.
          activity.startActivityForResult(intent, -1);
        }



        // Every menu item is reported as handled.
        return true;
      }
    });

    popupMenu.show();
  }

  /**
   * Starts the playlist picker with request code 1, with the title in the NAME extra and the id as
   * a string in ID.
   */
  private void openAddToPlaylist(String title, String seelcted_id) {
    Intent intent = new Intent(activity, AddToPlayListActivity.class);
    intent.putExtra("NAME", title);
    intent.putExtra("ID", seelcted_id);
    activity.startActivityForResult(intent, 1);
  }

  /**
   * Any exception from the share helper is logged with the path and shown to the user as a toast.
   */
  private void shareTrack(String path) {
    try {
      AppUtils.shareSong(activity, path);
    } catch (Exception e) {
      Crashlytics.logException(new Throwable(" Issue in share - " + path, e));
      Toast.makeText(activity, "Error ! sending failed", Toast.LENGTH_LONG).show();
    }
  }

  // Returns true only when the ringtone was set on a device that requires the write-settings permission
  private boolean ensureWriteSettingsPermission(Activity callingActivity) {
    boolean result = false;
    // Below Android M no permission check is made and the ringtone is set directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.System.canWrite(callingActivity)) {
        // Hands lastAudioId to permissionCallback with code 2, then asks the user for the
        // permission.
        permissionCallback.onMenuItemClickListener(lastAudioId, 2);
        showWritePermissionDialog(callingActivity);
      } else {
        MusicUtils.setRingtone(callingActivity, lastAudioId);
        result = true;
      }
    } else {
      MusicUtils.setRingtone(callingActivity, lastAudioId);
    }
    return result;
  }

  private void showWritePermissionDialog(final Activity callingActivity) {
    new MaterialDialog.Builder(callingActivity)
        .theme(Theme.LIGHT)
        .content(R.string.write_permisson_dialog_content)
        .positiveText(R.string.allow)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Opens the system write-settings screen for this app's package; the result returns to
            // the activity with request code 543.
            Intent intentSetting = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intentSetting.setData(Uri.fromParts("package", callingActivity.getPackageName(), null));
            callingActivity.startActivityForResult(intentSetting, 543);
          }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        Toast.makeText(callingActivity.getApplicationContext(), "Sorry for the inconvenience!", Toast.LENGTH_SHORT)
            .show();
      }
    }).show();
  }

  /**
   * Only stores the flag; rows show the change when they are next bound, since nothing here asks
   * for a rebind.
   */
  public void setShowCheckBoxes(boolean shouldShow) {
    showCheckBoxes = shouldShow;
  }

  /**
   * Keeps the array by reference, so later changes to it show on the next bind.
   */
  public void setCheckedItems(SparseBooleanArray checkedItems) {
    this.checkedItems = checkedItems;
  }

  private void setCheckedState(boolean checked, CheckView checkView) {
    if (checked) {
      checkView.setChecked(true);
    } else {
      checkView.setChecked(false);
    }
  }

  /**
   * Takes effect at the next bind and also changes what a tap does, selecting the row instead of
   * opening it.
   */
  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
  }

  /**
   * Day mode uses light gray, or a semi-transparent color with a gradient theme; night mode uses
   * its own checked background.
   */
  private void initColors() {
    if (!ThemeUtils.isNightMode(activity)) {
      highlightColor = activity.getResources().getColor(com.ixrovel.music.R.color.material_gray_200);
      if (ThemeUtils.isGradientTheme(activity)) {
        highlightColor = activity.getResources().getColor(com.ixrovel.music.R.color.semi_transparent_c);
      }
    } else {
      highlightColor = activity.getResources().getColor(R.color.night_mode_bg_checkednav);
    }
  }



  /**
   * Holds the row's views plus title and artist buffers that are reused each time the holder is
   * bound.
   */
  public static class TrackViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView artistView;
    public TextView durationView;
    ImageView playIndicator;
    ImageView albumArtView;
    ImageView menuButton;
    CheckView checkView;
    CharArrayBuffer titleBuffer;
    char[] artistChars;

    public TrackViewHolder(View itemView) {
      super(itemView);

      titleView = itemView.findViewById(com.ixrovel.music.R.id.line1);
      artistView = itemView.findViewById(com.ixrovel.music.R.id.line2);
      durationView = itemView.findViewById(com.ixrovel.music.R.id.duration);
      playIndicator = itemView.findViewById(com.ixrovel.music.R.id.play_indicator);
      albumArtView = itemView.findViewById(com.ixrovel.music.R.id.image);
      menuButton = itemView.findViewById(com.ixrovel.music.R.id.menu);
      checkView = itemView.findViewById(com.ixrovel.music.R.id.item_check_view);
      // Starts with room for 100 title chars and 200 artist chars; bindItem replaces artistChars
      // when an artist name is longer.
      titleBuffer = new CharArrayBuffer(100);
      artistChars = new char[200];
    }
  }
}
