/*
 * Binds rows of a MediaStore album cursor into grid cells that show the album name, the artist,
 * the cover art and a bottom bar tinted from the cover's palette. bindItem reads the row and loads
 * the cover through Glide. It then either applies colors cached in PaletteCache under the album id
 * or starts an AlbumArtTask, which decodes the file, picks swatch colors, caches them and animates
 * the cell toward them. Each holder records the album id of its latest bind, so a late task can
 * tell whether the cell was reused for another album. The static animated flag gates entrance
 * animations, task delays and cache use.
 */
package com.ixrovel.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.ixrovel.utils.BackgroundTask;
import com.ixrovel.listeners.ImageItemClickListener;
import com.ixrovel.music.R;
import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.DeleteItems;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.fragments.AlbumGridFragment;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.utils.PaletteCache;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;

/**
 * Also implements the sectioned-adapter interface, so the fast-scroll bar can show a letter bubble
 * taken from getSectionName.
 */
public class AlbumAdapter extends CursorRecyclerAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * These labels replace a null name or MediaStore's unknown marker; they are resolved once from
     * resources in the constructor.
     */
    private final String unknownAlbumName;
    private final String unknownArtistName;
    /**
     * One Glide option set is shared by every cover load: a placeholder while loading, RGB_565
     * decoding (half the pixel memory of ARGB_8888), a center crop to fill the cell, and automatic
     * disk caching.
     */
    private final com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Column indexes are resolved by bindColumns. They stay 0 until a non-null cursor is bound and
     * are looked up again on every swapCursor.
     */
    private int albumColumn;
    private int artistColumn;
    private int idColumn;
    private int albumArtColumn;
    /**
     * Holds the cursor last handed to bindItem, so getSectionName can read album names outside a
     * bind.
     */
    private Cursor currentCursor;
    /**
     * The host fragment serves as the Glide lifecycle owner, the popup and resource context, and,
     * when it implements the listener, the row click target.
     */
    private AlbumGridFragment host;
    /**
     * Static, so every AlbumAdapter instance shares it and AlbumArtTask reads it too. Once it is
     * true, entrance animations stop, tasks skip their start delay and cached palette colors are
     * applied directly.
     */
    public static boolean animated = false;

    /**
     * Exclusive upper bound on the positions that get an entrance animation while animated is
     * still false.
     */
    private static int maxAnimatedPosition = 0;

    public AlbumAdapter(Context context, AlbumGridFragment fragment, Cursor c) {
        super(c);
        host = fragment;
        unknownAlbumName = context.getString(R.string.unknown_album_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        // Resolves the columns now, so a cursor given at construction can be bound at once; a null
        // cursor leaves every index at 0 until swapCursor.
        bindColumns(c);

        requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(R.drawable.album_placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);

    }

    /**
     * Looks up the four album columns by name. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, which is printed; that index and the ones after it then keep their
     * previous values.
     */
    private void bindColumns(Cursor c) {
        if (c != null) {

            try {
                idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
                albumColumn = c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
                artistColumn = c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST);
                albumArtColumn = c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART);
            }catch (IllegalArgumentException i)
            {
                i.printStackTrace();

            }catch (Resources.NotFoundException n)
            {
                Log.e("Excep as",n.toString());
            }

        }
    }

    /**
     * Holds the views of one grid cell, plus the palette background color and the album id from
     * its latest bind.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout bottomBar;
        TextView titleText;
        TextView artistText;
        ImageView menuButton;
        ImageView albumArt;
        /**
         * Background color last applied, either from the cache or from a palette task.
         */
        public int paletteColor;
        /** Album last bound to this cell; an art task for another album leaves the cell alone. */
        long albumId;

        public AlbumViewHolder(View v) {
            super(v);
            this.rootView = v;
            this.titleText = (TextView) v.findViewById(R.id.album_name);
            this.menuButton = (ImageView) v.findViewById(R.id.menu);
            this.artistText = (TextView) v.findViewById(R.id.album_list_artist);
            this.albumArt = (ImageView) v.findViewById(R.id.albumimageView1);
            this.bottomBar = (LinearLayout) v.findViewById(R.id.album_list_bottom);

        }

        /**
         * The position is captured at bind time, so each rebind replaces the listener; the cover
         * ImageView is passed to the listener along with the position.
         */
        public void setClickListener(final int position, final ImageItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, albumArt);
                }
            });
        }

    }

    /**
     * bindItem reads the cursor without moving it, so the caller must already have placed the
     * cursor on the row.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindItem((AlbumViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Inflates the grid cell without attaching it to the parent; RecyclerView attaches it itself.
     */
    public AlbumViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_item_grid, parent, false);
        return new AlbumViewHolder(v);
    }

    /**
     * Fills one cell from the cursor's current row. The order matters: holder.albumId is set
     * before any art or palette work starts, so the asynchronous task can compare against it
     * later.
     */
    public void bindItem(final AlbumViewHolder holder, Cursor cursor) {
        currentCursor = cursor;

        String name = cursor.getString(albumColumn);
        // unknown is kept because it also decides whether cover art is loaded at all: an unknown
        // album always shows the placeholder.
        boolean unknown = name == null || name.equals(MediaStore.UNKNOWN_STRING);
        if (unknown) {
            name = unknownAlbumName;
        }
        holder.titleText.setText(name);

        name = cursor.getString(artistColumn);
        if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
            name = unknownArtistName;
        }
        holder.artistText.setText(name);

        final String artPath = cursor.getString(albumArtColumn);
        // Column 0 of the row is taken as the album id. It keys PaletteCache and is stored on the
        // holder for the reuse check.
        long albumId = cursor.getLong(0);
        holder.albumId = albumId;

        long _id = cursor.getLong(idColumn);

        // Clearing the Glide target first cancels any load still pending for the album this reused
        // cell showed before, so that cover cannot replace the placeholder.
        if (unknown || artPath == null || artPath.length() == 0) {
            Glide.with(host).clear(holder.albumArt);
            holder.albumArt.setImageResource(R.drawable.album_placeholder);
        } else {
            // thumbnail(0.4F) first shows the same file at 40% size, then the full center-cropped
            // image.
            Glide.with(host).asBitmap().thumbnail(0.4F).load(artPath).apply(requestOptions).into(holder.albumArt);

            // Animation or palette errors are swallowed so that binding continues; the cell then
            // keeps whatever colors it already had.
            try {
                maybeAnimate(holder, cursor.getPosition());
                loadPalette(holder, artPath, cursor.getPosition(), albumId);
            }catch (Exception e){

            }

        }


        // The position is stored in the tag and read back when the menu button is clicked.
        holder.menuButton.setTag(cursor.getPosition());

        // Row clicks are wired only when the host fragment also implements ImageItemClickListener.
        if (host instanceof ImageItemClickListener) {
            holder.setClickListener(cursor.getPosition(), host);
        }
        // The handler captures this bind's cursor; showPopupMenu moves that cursor to the tagged
        // position before reading it.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.menuButton, cursor, (Integer) holder.menuButton.getTag());
            }
        });

    }


    /**
     * Column indexes are refreshed for each new cursor, since a new query may order its columns
     * differently. The method returns the cursor passed in, not super's result.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        bindColumns(cursor);
        return cursor;
    }

    /**
     * Moves the given cursor to the position and reads the album id and name by column name, then
     * builds the album menu around the anchor view.
     */
    void showPopupMenu(View view, final Cursor cursor, final int position) {
        cursor.moveToPosition(position);
        final String albumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
        final String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

        PopupMenu popupMenu = new PopupMenu(host.getActivity(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();
                if (id == R.id.action_play) {
                    // Play, shuffle and add-to-queue each build the album's song id list first;
                    // play and shuffle start at index 0.
                    long[] l = MusicUtils.getSongListForAlbum(host.getActivity(), Long.parseLong(albumId));
                    MusicUtils.playAll(host.getActivity(), l, 0);
                } else if (id == R.id.action_shuffle) {
                    long[] l = MusicUtils.getSongListForAlbum(host.getActivity(), Long.parseLong(albumId));
                    MusicUtils.shuffleAll(host.getActivity(), l, 0);
                } else if (id == R.id.action_addtoque) {
                    long[] l = MusicUtils.getSongListForAlbum(host.getActivity(), Long.parseLong(albumId));
                    MusicUtils.addToQueue(host.getActivity(), l);
                } else if (id == R.id.action_creatplaylist) {
                    // The album id is stored on the host before the playlist screen starts. The
                    // result returns to the parent fragment under request code 4, or 1 for
                    // add-to-playlist.
                    if (host instanceof AlbumGridFragment)
                        host.setSelectedAlbumId(albumId);
                    Intent ins = new Intent();
                    ins.setClass(host.getActivity(), CreatePlaylist.class);
                    host.getParentFragment().startActivityForResult(ins, 4);
                } else if (id == R.id.action_addtoplaylist) {
                    if (host instanceof AlbumGridFragment)
                        host.setSelectedAlbumId(albumId);
                    Intent ins = new Intent();
                    ins.setClass(host.getActivity(), AddToPlayListActivity.class);
                    // The album id and name travel as extras keyed ID and NAME.
                    ins.putExtra("ID", albumId);
                    ins.putExtra("NAME", albumName);
                    host.getParentFragment().startActivityForResult(ins, 1);
                } else if (id == R.id.action_delete) {

                    long[] l = MusicUtils.getSongListForAlbum(host.getActivity(), Long.parseLong(albumId));
                    String format;
                    // Removable external storage selects the description naming an SD card;
                    // otherwise the variant without one is used. The album name fills the format's
                    // placeholder.
                    if (Environment.isExternalStorageRemovable()) {
                        format = host.getActivity().getString(R.string.delete_album_desc);
                    } else {
                        format = host.getActivity().getString(R.string.delete_album_desc_nosdcard);
                    }
                    String description = String.format(format, albumName);
                    // DeleteItems receives the description and the song id array. Because request
                    // code -1 is negative, no result is delivered back to the activity.
                    Bundle b = new Bundle();
                    b.putString("description", description);
                    b.putLongArray("items", l);
                    Intent intent = new Intent();
                    intent.setClass(host.getActivity(), DeleteItems.class);
                    intent.putExtras(b);
                    host.getActivity().startActivityForResult(intent, -1);
                }
                // Every item, whether matched or not, is reported as handled.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Runs the entrance animation only while animated is false and the position is below
     * maxAnimatedPosition. Any other bind sets animated to true for every instance, which also
     * ends the task start delays.
     */
    private void maybeAnimate(AlbumViewHolder holder, int position) {
        if ((!animated && position < maxAnimatedPosition)) {
            runEntranceAnimation(holder, position);
            return;
        }
        animated = true;
    }

    /**
     * Set color of holder's color views
     *
     * @param holder     Holder to set color on
     * @param artPath    String path of album art
     * @param position   position in adapter
     * @param albumId    album id used as key of the color cache
     */
    private void loadPalette(final AlbumViewHolder holder, String artPath, int position, long albumId) {

        // Cached colors are used only once animated is true; before that a task runs even on a
        // cache hit. Index 0 is the bar background, index 1 the title text and menu tint, and
        // index 2 the artist text.
        if (PaletteCache.getInstance().getColorMap().get(albumId)!=null && animated){
            final int[] colors = PaletteCache.getInstance().getColorMap().get(albumId);
            holder.bottomBar.setBackgroundColor(colors[0]);
            holder.titleText.setTextColor(colors[1]);
            holder.menuButton.setColorFilter(colors[1]);
            holder.artistText.setTextColor(colors[2]);
            holder.paletteColor = colors[0];
        } else {

            // The override only records results. The colors go into PaletteCache under the task's
            // album id even if the cell has moved on, and paletteColor is set on this holder.
            AlbumArtTask task = new AlbumArtTask(artPath, holder, albumId, position) {
                @Override
                public void onColorsReady(int[] colors, long id) {
                    PaletteCache.getInstance().getColorMap().put(id, colors);
                    holder.paletteColor = colors[0];
                }
            };

            task.execute();


        }

    }

    /**
     * Method to run item entrance animation
     * @param holder   holder to animate
     * @param position position in adapter
     */
    private void runEntranceAnimation(AlbumViewHolder holder, int position) {

        // The cell starts invisible and 800 px below its place, then slides up and fades in over
        // 500 ms. The start delay grows by 100 ms per position; for example, position 2 waits 210
        // ms, which staggers the cells.
        holder.rootView.setAlpha(0.0f);
        holder.rootView.setTranslationY(800);
        holder.rootView.animate().setInterpolator(new FastOutSlowInInterpolator()).translationY(0).alpha(1.0f).setDuration(500)
                .setStartDelay((position * 100) + 10).start();
    }


    /**
     * Fast-scroll label is the first character of the album name at that position; a null name
     * yields "". This moves the shared cursor.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        String sectionName = "";
        if (currentCursor != null) {
            currentCursor.moveToPosition(position);
            String name = currentCursor.getString(albumColumn);
            if (name != null) {
                sectionName = name.substring(0, 1);
            }
        }
        return sectionName;
    }

    /**
     * Task that decodes the album art and sets the holder's colors from its palette
     */
    class AlbumArtTask extends BackgroundTask {
        /**
         * These are inputs captured at construction; decodeAlbumArt fills albumBitmap, and
         * onPostExecute reads it later.
         */
        private String path;
        private AlbumViewHolder holder;
        private Bitmap albumBitmap;
        private long albumId;
        private int position;
        /**
         * The animators are kept as fields, and each run of animateColors replaces them.
         */
        private ValueAnimator bgAnimator;
        private ValueAnimator textAnimator;
        private ValueAnimator subtitleAnimator;

        public AlbumArtTask(String path, AlbumViewHolder holder, long albumId, int position) {
            super();
            this.path = path;
            this.holder = holder;
            this.albumId = albumId;
            this.position = position;
        }

        @Nullable
        @Override
        protected Object doInBackground() throws InterruptedException {
            // Let the itemView enter animation complete if it's the first time the user is in this position
            if (!animated) {
                // For example, position 3 sleeps 800 ms, about when its entrance ends: a 310 ms
                // start delay plus 500 ms of motion.
                Thread.sleep(500 + (100 * position));
            }

            decodeAlbumArt();
            if (albumBitmap!=null) {
                // The listener form of generate runs asynchronously, so doInBackground returns
                // before any colors are applied.
                Palette.from(albumBitmap).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        final int[] colors = pickSwatchColors(palette);
                        onColorsReady(colors, albumId);
                        // The colors were cached just above even if the cell was reused; the views
                        // are touched only while the holder still carries this album id.
                        if (holder.albumId != albumId) return;
                        // The final colors are set directly. animateColors then restarts each view
                        // from a default color and ends on the same values over 800 ms.
                        holder.bottomBar.setBackgroundColor(colors[0]);
                        holder.titleText.setTextColor(colors[1]);
                        holder.menuButton.setColorFilter(colors[1]);
                        holder.artistText.setTextColor(colors[2]);
                        animateColors(colors[0], colors[1], colors[2]);
                    }


                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable Object result) {
            // Replaces the Glide-loaded art with the decoded bitmap. When decoding returned null,
            // or the cell now shows another album, the image stays.
            if (albumBitmap!=null && holder.albumId == albumId){
                holder.albumArt.setImageBitmap(albumBitmap);
            }
        }

        /**
         * Called with the colors picked from the album art palette
         */
        public void onColorsReady(int[] colors, long id) {}

        /**
         * Animate colors across view
         *
         * @param colorBackground color to animate to
         * @param colorText       text color to animate to
         * @param colorSubText    secondary text color to animate to
         */
        private void animateColors(int colorBackground, int colorText, int colorSubText) {
            // Any exception is logged; animators that already started keep running.
            try {

                // The background always starts from a fixed light grey, not from the bar's current
                // color.
                int oldBgColor = 0xffe5e5e5;
                bgAnimator = createColorAnimator(oldBgColor, colorBackground);
                bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.bottomBar.setBackgroundColor((Integer) animation.getAnimatedValue());
                    }
                });
                bgAnimator.start();

                // Both text animations start from the textcolor resource.
                int oldTextColor = ContextCompat.getColor(host.getContext(), R.color.textcolor);
                textAnimator = createColorAnimator(oldTextColor, colorText);
                textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.titleText.setTextColor((Integer) animation.getAnimatedValue());
                    }
                });
                textAnimator.start();

                int oldSubtitleColor = ContextCompat.getColor(host.getContext(), R.color.textcolor);
                subtitleAnimator = createColorAnimator(oldSubtitleColor, colorSubText);
                subtitleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.artistText.setTextColor((Integer) animation.getAnimatedValue());
                    }
                });
                subtitleAnimator.start();
            } catch (Exception e) {
                Log.e("COLOR ANIMATE EXCEPTION", e.toString());
            }
        }

        /**
         * Create Object Animator with argb color evaluator
         *
         * @param startColor beginning color
         * @param endColor   end color
         * @return Color Animator to animate param color values
         */
        private ValueAnimator createColorAnimator(int startColor, int endColor) {
            // ArgbEvaluator blends each channel separately; interpolating the packed int directly
            // would pass through unrelated hues.
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimator.setDuration(800);
            return colorAnimator;
        }

        /**
         * Convenience method to get background and text colors from a swatch
         *
         * @param palette palette to get swatch from
         * @return background, body text and title text colors
         */
        private int[] pickSwatchColors(Palette palette) {
            // Use vibrant swatch, otherwise dark vibrant, then dark muted, else default colors
            int[] colors = new int[3];
            // Each branch takes the bar color from getRgb, the title color from the swatch's body
            // text color and the artist color from its title text color.
            if (palette.getVibrantSwatch() != null) {
                colors[0] = palette.getVibrantSwatch().getRgb();
                colors[1] = palette.getVibrantSwatch().getBodyTextColor();
                colors[2] = palette.getVibrantSwatch().getTitleTextColor();
            } else if (palette.getDarkVibrantSwatch() != null) {
                colors[0] = palette.getDarkVibrantSwatch().getRgb();
                colors[1] = palette.getDarkVibrantSwatch().getBodyTextColor();
                colors[2] = palette.getDarkVibrantSwatch().getTitleTextColor();
            } else if (palette.getDarkMutedSwatch() != null) {
                colors[0] = palette.getDarkMutedSwatch().getRgb();
                colors[1] = palette.getDarkMutedSwatch().getBodyTextColor();
                colors[2] = palette.getDarkMutedSwatch().getTitleTextColor();
            } else {
                // When no swatch is usable, the fallback is a pagestrip background, a white title,
                // and for the artist line the same light grey the background animation starts
                // from.
                colors[0] = ContextCompat.getColor(host.getContext(), R.color.pagestrip);
                colors[1] = ContextCompat.getColor(host.getContext(), android.R.color.white);
                colors[2] = 0xffe5e5e5;

            }
            return colors;
        }

        /**
         * Decode the album art file at path to albumBitmap, or the placeholder if it is missing
         */
        public void decodeAlbumArt() {
            // A null or missing path falls back to the placeholder bitmap, so a palette is still
            // generated and applied.
            if (path != null && fileExists(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This decodes at full size with no sampling. RGB_565 takes 2 bytes per pixel, so
                // a 500x500 cover uses about 500 KB.
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                albumBitmap = BitmapFactory.decodeFile(path, options);
            } else {
                albumBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.album_placeholder);
            }
        }

        private boolean fileExists(String filePath) {
            return new File(filePath).exists();
        }

        @NonNull
        @Override
        protected String getLogTag() {
            return "AlbumListAdapter-TAG";
        }
    }

}
