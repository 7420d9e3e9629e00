/*
 * Shows playlists from an in-memory list of playlistobj entries, one row per entry, with its name
 * over a colored cover. The list is kept as passed, so the row count and row text follow whatever
 * the caller puts in it once the adapter is notified. The menu button turns a tap into a long
 * click on the row.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.playlistobj;

public class adapter_playlist_recyclerview extends RecyclerView.Adapter<adapter_playlist_recyclerview.ViewHolder> {

   private int folderColor = Color.parseColor("#ffd387");
   private final ArrayList<playlistobj> playlists;
   public adapter_playlist_recyclerview(Activity context, ArrayList<playlistobj> list) {
      this.playlists = list;
   }
   @Override
   public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.row_playlist, null);
      return new ViewHolder(view);
   }
   @Override
   public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
      viewHolder.txt_playlist.setText(playlists.get(position).getName());
      viewHolder.img_cover.setBackgroundColor(folderColor);
      viewHolder.img_menu.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Lets the row's long-click handler serve the menu button too, so both reach the same
            // handler.
            viewHolder.itemView.performLongClick();
         }
      });
   }
   @Override
   public int getItemCount() {
      // Reads the shared list each time, so its current size is the row count.
      return playlists.size();
   }
   /**
    * Stores the color only. Rows already drawn keep the old color until they are rebound.
    */
   public void setFolderColor(int color) {
      if(folderColor != color) {
         folderColor = color;
      }
   }

   public static class ViewHolder extends RecyclerView.ViewHolder {
      public final TextView txt_playlist;
      public final ImageView img_menu,img_cover;
      public ViewHolder(View view) {
         super(view);
         txt_playlist = (TextView) view.findViewById(R.id.txt_playlist);
         img_menu = (ImageView) view.findViewById(R.id.img_menu);
         img_cover = (ImageView) view.findViewById(R.id.img_cover);
      }
   }
}
