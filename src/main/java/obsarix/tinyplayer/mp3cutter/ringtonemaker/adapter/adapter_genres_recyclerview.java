/*
 * Lists genres from a media cursor, showing each genre's name, and its _id in a separate text
 * view, over a colored cover. The row's menu button has no callback of its own: it fires a long
 * click on the whole row, so whatever long-click handler the owner attaches to row views also
 * handles the menu button.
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

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class adapter_genres_recyclerview extends CursorRecyclerViewAdapter<adapter_genres_recyclerview.ViewHolder> {
    private int folderColor = Color.parseColor("#ffd387");
    public adapter_genres_recyclerview(Context context, Cursor cursor) {
        super(cursor);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, final int position) {

        if(cursor != null) {

            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Routes the tap to the row's long-click listener, so the menu button and a long
                  // press reach the same handler.
                  viewHolder.itemView.performLongClick();
                }
            });
            viewHolder.coverView.setBackgroundColor(folderColor);
            viewHolder.titleView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME)));
            // The genre _id is shown as text in its own view on the row.
            viewHolder.idView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres._ID)));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_genre, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView, idView;
        final ImageView coverView, menuButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_genre);
            idView = (TextView) itemView.findViewById(R.id.txt_genre_id);
            coverView = (ImageView) itemView.findViewById(R.id.img_cover);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }


    /**
     * Only stores the color. Covers pick it up at their next bind.
     */
    public void setFolderColor(int color) {
        if(folderColor != color) {
            folderColor = color;
        }
    }


}
