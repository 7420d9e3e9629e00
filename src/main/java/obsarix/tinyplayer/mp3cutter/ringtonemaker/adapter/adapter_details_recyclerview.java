/*
 * Lists tracks from a cursor whose columns are read by index. Column 1 is the title, column 2 the
 * subtitle, and column 3 the id appended to the album art path. Rows whose position is in the
 * caller's selection list show a tick instead of the art. Menu taps go to an optional menuClick
 * listener with the row view and position.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class adapter_details_recyclerview extends CursorRecyclerViewAdapter<adapter_details_recyclerview.ViewHolder> {

    private menuClick menuListener;
    private int folderColor = Color.parseColor("#ffd387");
    /**
     * Selection is by position, so it matches the intended tracks only while the cursor keeps the
     * order it had when the positions were recorded.
     */
    private ArrayList<Integer> selectedPositions;

    public adapter_details_recyclerview(Context context, Cursor cursor,ArrayList<Integer> selectedPositions) {
        super(cursor);
        this.selectedPositions = selectedPositions;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, final int position) {

        if(cursor != null) {

            // The position is captured at bind time. refreshPos or a cursor change rebinds rows,
            // which renews the captured value.
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null)
                        menuListener.menuClicked(viewHolder.itemView, position);
                }
            });

            if (selectedPositions != null && selectedPositions.contains(position)){
                // Selected rows show a tick on black. Otherwise the row shows the album art on
                // folderColor. Both branches set the background, so recycled rows don't keep a
                // stale state. An art load still pending for this view is cancelled, so it can't
                // replace the tick later.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.thumbView);
                viewHolder.thumbView.setImageResource(R.drawable.tick);
                viewHolder.backgroundView.setBackgroundColor(Color.BLACK);
            }else{
                // The image loader fetches the art asynchronously. A later bind of the same view
                // as selected cancels this request.
                ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + cursor.getString(3), viewHolder.thumbView);
                viewHolder.backgroundView.setBackgroundColor(folderColor);
            }
            // Reading by index relies on the query placing the title at index 1 and the subtitle
            // at index 2. A query with another column order shows other fields here.
            viewHolder.titleView.setText(cursor.getString(1));

            viewHolder.subtitleView.setText(cursor.getString(2));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_track, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rebinds one row, for example after its position joined or left the selection.
     */
    public void refreshPos(int pos){
        notifyItemChanged(pos);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View backgroundView;
        private final TextView titleView, subtitleView;
        private final ImageView thumbView,menuButton;

        public ViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.img_thumb_background);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            subtitleView = (TextView) itemView.findViewById(R.id.txt_subtitle);
            thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
            menuButton = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }

    public void setMmenuClick(menuClick menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Only stores the color. Unselected rows pick it up at their next bind.
     */
    public void setFolderColor(int color) {
        if(folderColor != color) {
            folderColor = color;
        }
    }

    public interface menuClick{
        void menuClicked(View itemView, int pos);
    }
}
