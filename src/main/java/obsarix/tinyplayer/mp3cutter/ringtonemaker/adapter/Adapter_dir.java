/*
 * Shows a folder browser list: each entry in a string array becomes a row with either a folder
 * icon or a thumbnail, and a special "..." entry becomes a navigation row with pin and home
 * buttons. The owner pushes new data through refresh and rebinds single rows through refreshPos.
 * Selection is a list of highlighted positions shared with the caller. Taps on the row buttons go
 * to one stickyListener; while it is null, taps do nothing.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Fragment_lib_folder_list;

public class Adapter_dir extends RecyclerView.Adapter<Adapter_dir.ViewHolder> {

   /**
    * Receives the row button taps. Every click handler checks it for null at tap time, so it can
    * be set after the rows are bound.
    */
   private stickyListener listener;
   private String[] folders;
   private ArrayList<Integer> selectedPositions;
   private int folderColor = Color.parseColor("#ffd387");
   /**
    * Drawable shown on the pin button of the "..." row. A new value set through setStickyIcon only
    * shows once that row is rebound.
    */
   int stickyIcon = R.drawable.ic_unpinned;
   int selectedColor = Color.parseColor("#5087CEE6");
   /**
    * Replaces both arrays and rebinds every row. The selection list is kept by reference, so later
    * edits by the caller show at the next bind of the affected row.
    */
   public void refresh(String[] folders, ArrayList<Integer> selectedPositions){
      this.folders = folders;
      this.selectedPositions = selectedPositions;
      notifyDataSetChanged();
   }
   public void setListener(stickyListener listener){
      this.listener = listener;
   }
   public void setStickyIcon(int stickyIcon){
      this.stickyIcon = stickyIcon;
   }
   /**
    * Rebinds one row, for example after its position is added to or removed from the selection
    * list, so its background is recomputed.
    */
   public void refreshPos(int pos){
      notifyItemChanged(pos);
   }

   public Adapter_dir(String[] folders, ArrayList<Integer> selectedPositions) {
      this.folders = folders;
      this.selectedPositions = selectedPositions;
   }

   @Override
   public int getItemCount() {
      // Falls back to 0 when folders is null, since reading the length then throws and the
      // exception is caught.
      int count = 0;
      try {
         count = folders.length;
      }
      catch (Exception e){e.printStackTrace();}
      return count;
   }

   @Override
   public void onBindViewHolder(ViewHolder viewHolder, final int position) {
      viewHolder.text1.setText(folders[position]);
      try {
         viewHolder.folder.setBackgroundColor(folderColor);
         viewHolder.img_thumb.setBackgroundColor(folderColor);
         // The "..." entry is the navigation row: the menu is hidden, the folder icon is switched
         // to the back drawable, and pin and home are shown.
         if (folders[position].equals("...")){
            viewHolder.img_menu.setVisibility(View.INVISIBLE);
            viewHolder.folder.setVisibility(View.VISIBLE);
            viewHolder.img_sticky.setVisibility(View.VISIBLE);
            viewHolder.img_home.setVisibility(View.VISIBLE);
            viewHolder.img_sticky.setImageResource(stickyIcon);
            viewHolder.folder.setImageResource(R.drawable.def_dir_back);
            viewHolder.img_thumb.setVisibility(View.GONE);
         }
         else {
            // Entries for which checkFileExtension returns false get the folder icon, and the rest
            // show the thumbnail view instead. Both branches set every view's visibility, because
            // a recycled holder may still carry the "..." row's state.
            if (!Fragment_lib_folder_list.checkFileExtension(folders[position])) {
               viewHolder.img_thumb.setVisibility(View.GONE);
               viewHolder.folder.setVisibility(View.VISIBLE);
               viewHolder.folder.setImageResource(R.drawable.def_dir);
               viewHolder.img_sticky.setVisibility(View.INVISIBLE);
               viewHolder.img_home.setVisibility(View.INVISIBLE);
               viewHolder.img_menu.setVisibility(View.VISIBLE);
            } else {
               viewHolder.img_thumb.setVisibility(View.VISIBLE);
               viewHolder.folder.setVisibility(View.GONE);
               viewHolder.img_sticky.setVisibility(View.INVISIBLE);
               viewHolder.img_home.setVisibility(View.INVISIBLE);
               viewHolder.img_menu.setVisibility(View.VISIBLE);
            }
         }
         // Highlighting is by position. With selectedPositions [2, 5], rows 2 and 5 get
         // selectedColor and every other row is reset to transparent.
         if (selectedPositions.contains(position))
            viewHolder.itemView.setBackgroundColor(selectedColor);
         else
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

         // The handler captures the position this row was bound at, and the callback reports that
         // value. It stays correct as long as rows are rebound after the data changes.
         viewHolder.img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null)
                   listener.rightMenuClicked(v,position);
            }
         });
         viewHolder.img_sticky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null)
                   listener.stickyClicked(v);
            }
         });
         viewHolder.img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null)
                   listener.homeClicked(v);
            }
         });
         viewHolder.text1.setText(folders[position]);

      } catch (Exception e){}
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.row_folder, null);
      return new ViewHolder(view);
   }

   /**
    * Holds the row views, looked up once from row_folder, so binding does not search the layout
    * again.
    */
   public static class ViewHolder extends RecyclerView.ViewHolder {
      public final TextView text1;
      public final ImageView img_menu,folder,img_sticky,img_thumb,img_home;
      public ViewHolder(View view) {
         super(view);
         text1 = (TextView) view.findViewById(R.id.txt_title);
         img_menu = (ImageView) view.findViewById(R.id.img_menu);
         folder = (ImageView) view.findViewById(R.id.img_folder);
         img_sticky = (ImageView) view.findViewById(R.id.img_sticky);
         img_home = (ImageView) view.findViewById(R.id.img_home);
         img_thumb = (ImageView) view.findViewById(R.id.img_thumb);
      }
   }
   /**
    * Callbacks for the three row buttons. Only the menu tap carries a position, since pin and home
    * are shown only on the "..." row.
    */
   public interface stickyListener{
      void stickyClicked(View v);
      void homeClicked(View v);
      void rightMenuClicked(View v, int position);
   }
   /**
    * Only stores the color. Rows already shown keep the old color until they are rebound, for
    * example through refresh.
    */
   public void setFolderColor(int color) {
      if(folderColor != color) {
         folderColor = color;
      }
   }
}
