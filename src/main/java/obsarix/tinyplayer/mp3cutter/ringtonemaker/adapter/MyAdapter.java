/*
 * Builds spinner rows for equalizer presets. Each row shows a preset name and, from a given
 * position on, a delete button whose taps go to a listener.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

final class MyAdapter extends ArrayAdapter<String> {

   private LayoutInflater inflater;
   private int deleteFromPosition;
   private MyAdapterMoreClickListener moreClickListener;
   private static ArrayList<String> presets;

   protected MyAdapter() {
      super(null, 0);
   }

   public final View getView(final int position, View convertView, ViewGroup parent) {
      return buildView(position, parent);
   }

   public final View getDropDownView(final int position, View convertView, ViewGroup parent) {
      return buildView(position, parent);
   }

   /**
    * A fresh row is inflated on every call and convertView is not reused. With deleteFromPosition
    * 3, rows 0 to 2 hide the delete button, while row 5 shows it with id 5, so the listener can
    * read the tapped position from v.getId().
    */
   private View buildView(final int position, ViewGroup parent) {
      View spinnerView = this.inflater.inflate(R.layout.row_eq_preset, parent, false);
      TextView spinnerTextView = (TextView)spinnerView.findViewById(R.id.text_title);
      ImageView deleteButton = (ImageView)spinnerView.findViewById(R.id.delete_preset);
      if (position >= this.deleteFromPosition) {
         deleteButton.setVisibility(View.VISIBLE);
         deleteButton.setId(position);
         deleteButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
               if (moreClickListener!=null)
                  moreClickListener.onItemLongClicked(v);
            }
         });
      } else {
         deleteButton.setVisibility(View.INVISIBLE);
      }
      spinnerTextView.setText(presets.get(position));
      return spinnerView;
   }
   /**
    * Receives the tapped delete button view, whose id holds the row position.
    */
   public interface MyAdapterMoreClickListener{
      void onItemLongClicked(View convertView);
   }
}
