package obsarix.tinyplayer.mp3cutter.ringtonemaker.cutter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the cut files: each shows the file's name, the list holds full paths.
 */
public class SongAdapter extends ArrayAdapter<String> {

	public SongAdapter(Activity context, ArrayList songs) {
		super(context, android.R.layout.simple_list_item_1, songs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(new File(getItem(position)).getName());
		return view;
	}
}
