/*
 * Routes taps and long presses on a RecyclerView's rows to two listeners that receive the row's
 * adapter position. The support object is stored in the list's tag, so addTo returns the same
 * instance for the same list. Its two shared view listeners are installed on each child as the
 * child attaches to the window. The listener fields are read at click time, so a setter replaces
 * the previous listener without reattaching anything.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

/**
 * Item click and long-click listeners for a RecyclerView's rows. addTo returns the support already
 * attached to that list, so listeners set through separate addTo calls add up.
 */
public class ItemClickSupport {
	private final RecyclerView recyclerView;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows being removed or not yet bound report NO_POSITION, and such clicks are dropped.
			int position = recyclerView.getChildAdapterPosition(v);
			if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
				onItemClickListener.onItemClicked(recyclerView, position, v);
		}
	};

	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = recyclerView.getChildAdapterPosition(v);
			// With no listener this returns false, so the long press is not consumed and the view
			// handles it as usual.
			return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
					&& onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
		}
	};

	private ItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.setTag(R.id.item_click_support, this);
		// Only children attached after this point get the listeners, so addTo belongs before the
		// rows are laid out.
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				view.setOnClickListener(clickListener);
				view.setOnLongClickListener(longClickListener);
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	public static ItemClickSupport addTo(RecyclerView view) {
		// The tag key is an id resource, as setTag with a key requires.
		ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
		return support != null ? support : new ItemClickSupport(view);
	}

	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		return this;
	}

	public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
		return this;
	}

	public interface OnItemClickListener {
		void onItemClicked(RecyclerView recyclerView, int position, View v);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
	}
}
