/*
 * Lists albums from a media cursor. Each row shows the album name, cover art loaded by album id
 * through Universal Image Loader, and a check box that is visible when the album's name is in the
 * caller's selection list. Taps on the row's menu button go to an optional menuClick listener,
 * together with the row view and position.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class adapter_album_recyclerview extends CursorRecyclerViewAdapter<adapter_album_recyclerview.ViewHolder> {
    private menuClick menuListener;
    /**
     * Selection is matched by album name, not by position, so it still holds when the cursor's
     * order changes. The list is kept by reference.
     */
    ArrayList<String> selectedAlbums;
    public adapter_album_recyclerview(Context context, Cursor cursor,ArrayList<String> selectedAlbums) {
        super(cursor);
        this.selectedAlbums = selectedAlbums;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, final int position) {
        if(cursor != null) {
            final String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null)
                        menuListener.menuClicked(viewHolder.itemView, position);
                }
            });
            // Both branches set the check box's visibility, so a recycled row never keeps an
            // earlier album's check.
            if (selectedAlbums != null && selectedAlbums.contains(albumName)){
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }else
               viewHolder.checkBox.setVisibility(View.INVISIBLE);
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + id, viewHolder.coverView);

            viewHolder.titleView.setText(albumName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_albm, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final ImageView coverView,menuButton;
        final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_album);
            coverView = (ImageView) itemView.findViewById(R.id.img_cover);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }

    public void setMmenuClick(menuClick menuListener) {
        this.menuListener = menuListener;
    }
    /**
     * Rebinds one row, for example after the selection list changed, so its check box is
     * recomputed.
     */
    public void refreshPos(int pos){
        notifyItemChanged(pos);
    }
    public interface menuClick{
        void menuClicked(View itemView, int pos);
    }

}
