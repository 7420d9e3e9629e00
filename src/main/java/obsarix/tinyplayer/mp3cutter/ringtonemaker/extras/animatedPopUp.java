/*
 * Shows a dropdown of text items in a PopupWindow just below an anchor view. Each showPopUp call
 * inflates a fresh layout and adds one TextView per item, with the item's index as its view id. A
 * click forwards that index to the optional listener and then dismisses the window. Nothing is
 * shown for a null or empty item array.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class animatedPopUp {

	private final String[] items;

	private final Context context;
	private final View anchorView;
	private OnPopupClickListener listener;

	public animatedPopUp(Context context, View anchorListenerView,
			String[] popupItems) {
		anchorView = anchorListenerView;
		items = popupItems;
		this.context = context;

	}

	public void setOnPopupClickListener(OnPopupClickListener listener) {
		this.listener = listener;

	}

	public void showPopUp() {
		if (items == null || items.length == 0)
			return;
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View popupView = inflater.inflate(R.layout.pop_layout, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final LinearLayout container = (LinearLayout) popupView
				.findViewById(R.id.menu_container);

		final int color = Color.WHITE;
		for (int i = 0; i < items.length; i++) {
			TextView tv = (TextView) inflater.inflate(R.layout.pop_item, null);
			tv.setText(items[i]);
			// The view id carries the item index, which onClick passes on as the position.
			tv.setId(i);

			tv.setTextColor(color);

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after showing still receives
					// clicks.
					if (listener != null)
						listener.onPopUpClicked(v, v.getId());
					popupWindow.dismiss();
				}
			});
			container.addView(tv);
		}

		// Focusable with a non-null background, so the window can close on outside touches and the
		// back key.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		int[] location = new int[2];
		// Screen coordinates: the popup sits 20 px right of the anchor's left edge, directly under
		// its bottom.
		anchorView.getLocationOnScreen(location);
		 popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
				location[0] + 20, location[1] + anchorView.getHeight());

	}
	public interface OnPopupClickListener {
		void onPopUpClicked(View clicked, int position);
	}
}
