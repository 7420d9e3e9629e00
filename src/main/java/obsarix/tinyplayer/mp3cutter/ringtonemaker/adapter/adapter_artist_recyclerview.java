/*
 * Lists artists from a media cursor, showing each artist's name and track count. The cover turns
 * into a tick on black when the artist is in the caller's selection list. The menu button forwards
 * taps, with the row view and position, to an optional menuClick listener. The color for
 * unselected covers is set from outside.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class adapter_artist_recyclerview extends CursorRecyclerViewAdapter<adapter_artist_recyclerview.ViewHolder> {

    /**
     * Matched by artist name. The caller's list is kept by reference and read on each bind.
     */
    private ArrayList<String> selectedArtists;
    private final Context context;
    private menuClick menuListener;
    private int folderColor = Color.parseColor("#ffd387");

    public adapter_artist_recyclerview(Context context, Cursor cursor, ArrayList<String> selectedArtists) {
        super(cursor);
        this.context = context;
        this.selectedArtists = selectedArtists;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, final int position) {

        if(cursor != null) {
            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
            // Each branch sets both the image and the background, so recycled rows never keep a
            // previous row's tick.
            if (selectedArtists != null && selectedArtists.contains(artistName)){
                viewHolder.coverView.setImageResource(R.drawable.tick);
                viewHolder.coverView.setBackgroundColor(Color.BLACK);
            }else{
                viewHolder.coverView.setImageResource(R.drawable.def_img_sml);
                viewHolder.coverView.setBackgroundColor(folderColor);
            }
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null)
                        menuListener.menuClicked(viewHolder.itemView, position);
                }
            });

            viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST)));
            // The count is read as text and joined to the tracks string with a space; for example,
            // 12 and a tracks string of "tracks" give "12 tracks".
            viewHolder.trackCountView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS)) + " " + context.getString(R.string.tracks));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_artist, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rebinds one row after its artist was added to or removed from the selection list.
     */
    public void refreshPos(int pos){
        notifyItemChanged(pos);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView,trackCountView;
        final ImageView coverView,menuButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_artist);
            trackCountView = (TextView) itemView.findViewById(R.id.txt_no_track);
            coverView = (ImageView) itemView.findViewById(R.id.img_cover);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }
    /**
     * Only stores the color. Rows already shown update when they are rebound.
     */
    public void setFolderColor(int color) {
        if(folderColor != color) {
            folderColor = color;
        }
    }


    public void setMmenuClick(menuClick menuListener) {
        this.menuListener = menuListener;
    }

    public interface menuClick{
        void menuClicked(View itemView, int pos);
    }
}
