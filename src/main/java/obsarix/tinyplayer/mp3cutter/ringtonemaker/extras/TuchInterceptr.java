/*
 * A ListView whose rows can be dragged to reorder or removed. A press near the left edge snapshots
 * the row into a bitmap shown in a floating window, then onTouchEvent moves that window, resizes
 * rows to open a gap at the target, and auto-scrolls near the edges. On release, the result goes
 * to the drop or remove listener. The remove mode comes from the "deletemode" preference unless
 * setTrashcan forces mode 2, and mode 0 adds a fling detector. The drag state (dragView,
 * dragBitmap, positions and offsets) is torn down by clearDragState before each new drag and at
 * release.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.extras;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

public class TuchInterceptr extends ListView {


	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	/**
	 * Adapter position the dragged row would land on; it changes as the finger moves and is
	 * reported to the listeners.
	 */
	private int dragPosition;
	/**
	 * Adapter position of the row picked up on press; it stays fixed for the whole drag.
	 */
	private int sourcePosition;
	/**
	 * Touch point relative to the row's top-left, so the floating image keeps the same grip point
	 * under the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	/**
	 * Difference between raw screen coordinates and list coordinates, used to place the floating
	 * window in screen space.
	 */
	private int rawOffsetX;
	private int rawOffsetY;
	// 0: fling to remove, 1: slide to vanish, 2: trashcan
	private int removeMode = -1;
	private GestureDetector gestureDetector;
	/**
	 * Auto-scroll starts only when the finger goes above upperScrollBound or below
	 * lowerScrollBound.
	 */
	private int upperScrollBound;
	private int lowerScrollBound;
	private int listHeight;

	private DragListener dragListener;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private Bitmap dragBitmap;
	private Drawable trashcanDrawable;

	private final int touchSlop;
	private final int normalHeight;
	private final int halfNormalHeight;
	private final int expandedHeight;

	private final Rect hitRect = new Rect();

	public TuchInterceptr(Context context, AttributeSet attrs) {

		super(context, attrs);

		removeMode = context
				.getSharedPreferences("Music", Context.MODE_PRIVATE).getInt(
						"deletemode", -1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		final Resources res = getResources();
		normalHeight = res.getDimensionPixelSize(R.dimen.normal_height);
		halfNormalHeight = normalHeight / 2;
		expandedHeight = res.getDimensionPixelSize(R.dimen.expanded_height);
	}

	/**
	 * Maps a point in list coordinates to an adapter position by hit-testing the visible children
	 * from last to first, returning -1 on a miss. For y above the top, it retries one row lower
	 * and subtracts one, so a point just above the first visible row maps to the row before it
	 * when that retried position is above 0.
	 */
	private int findPosition(int x, final int y) {

		if (y < 0) {
			final int pos = findPosition(x, y + normalHeight);

			if (pos > 0)
				return pos - 1;
		}

		final Rect r = hitRect;
		final int childCount = getChildCount();
		View child;
		for (int i = childCount - 1; i >= 0; i--) {
			child = getChildAt(i);
			child.getHitRect(r);
			if (r.contains(x, y))
				return i + getFirstVisiblePosition();
		}
		return -1;
	}

	/**
	 * Each part is skipped when its field is already null, so it can run before every new drag as
	 * well as at release.
	 */
	private void clearDragState() {
		if (dragView != null) {
			dragView.setVisibility(GONE);
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);

			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}

		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (trashcanDrawable != null) {
			trashcanDrawable.setLevel(0);
		}
	}

	/**
	 * Restores every child to normalHeight and VISIBLE. On reaching the end, it runs
	 * layoutChildren to pick up any rows that appeared, and stops when still no child exists at i.
	 * With relayout, it first re-sets the adapter and restores the first visible position and its
	 * top offset, so rows are rebuilt after a removal.
	 */
	private void resetItemHeights(boolean relayout) {

		View item;
		for (int i = 0;; ++i) {
			if ((item = getChildAt(i)) == null) {

				if (relayout) {
					int currentFirstPos = getFirstVisiblePosition();
					int firstTop = getChildAt(0).getTop();

					setAdapter(getAdapter());

					setSelectionFromTop(currentFirstPos, firstTop);
				}
				try {

					// IllegalStateException from layout is ignored; the null check below then ends
					// the loop.
					layoutChildren();
					item = getChildAt(i);

				} catch (IllegalStateException e) {

				}
				if (item == null)
					break;
			}
			ViewGroup.LayoutParams lps = item.getLayoutParams();
			lps.height = normalHeight;
			item.setLayoutParams(lps);
			item.setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		// The fling detector is built once, lazily, and only when a remove listener exists and the
		// mode is 0.
		if (removeListener != null && gestureDetector == null) {
			if (removeMode == 0) {
				gestureDetector = new GestureDetector(getContext(),
						new GestureDetector.SimpleOnGestureListener() {
							@Override
							public boolean onFling(MotionEvent e1,
									MotionEvent e2, final float velocityX,
									final float velocityY) {
								if (dragView != null) {
									// A fling faster than 1000 px/s to the right that ends past
									// two thirds of the image width removes the row. For a 900 px
									// wide image, the release must be beyond x 600.
									if (velocityX > 1000) {
										Rect r = hitRect;
										dragView.getDrawingRect(r);
										if (e2.getX() > r.right * 2 / 3) {

											clearDragState();
											removeListener
													.remove(sourcePosition);
											resetItemHeights(true);
										}
									}
									// Consumes any fling while a drag image exists, even one that
									// does not remove.
									return true;
								}
								return false;
							}
						});
			}
		}

		if (dragListener != null || dropListener != null) {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemnum = pointToPosition(x, y);
				if (itemnum == AdapterView.INVALID_POSITION)
					break;
				// Child index is the adapter position minus the first visible position.
				ViewGroup item = (ViewGroup) getChildAt(itemnum
						- getFirstVisiblePosition());

				touchOffsetX = x - item.getLeft();
				touchOffsetY = y - item.getTop();
				rawOffsetX = (int) ev.getRawX() - x;
				rawOffsetY = (int) ev.getRawY() - y;

				// Only presses with x below 120 pixels start a drag; any other press clears
				// leftover drag state and gets normal list handling.
				if (x < 120) {

					item.setDrawingCacheEnabled(true);

					// Copies the drawing cache, so the floating image does not depend on the cache
					// later.
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					clearDragState();
					dragParams = new WindowManager.LayoutParams();
					dragParams.gravity = Gravity.TOP | Gravity.LEFT;
					// x - touchOffsetX is the row's left edge, and adding rawOffsetX converts it
					// to the screen, so the image starts exactly over the row.
					dragParams.x = x - touchOffsetX + rawOffsetX;
					dragParams.y = y - touchOffsetY + rawOffsetY;

					dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// A non-focusable, non-touchable window keeps every touch going to the list.
					dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					dragParams.format = PixelFormat.TRANSLUCENT;
					dragParams.windowAnimations = 0;

					Context context = getContext();
					ImageView v = new ImageView(context);

					v.setBackgroundColor(Color.WHITE);
					v.setPadding(0, 0, 0, 0);
					v.setImageBitmap(bitmap);
					dragBitmap = bitmap;

					windowManager = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(v, dragParams);
				

					dragView = v;

					dragPosition = itemnum;
					sourcePosition = dragPosition;

					listHeight = getHeight();
					// The upper bound is the smaller of a third of the height and just above the
					// press. With height 900, y 200 and slop 16, upper = min(184, 300) = 184, so
					// pressing near the top does not scroll at once.
					upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
					lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
					// Returns false without calling the ListView's own intercept logic for this
					// press.
					return false;

				} else {
					
					clearDragState();
				}

				break;
			}
		}

		return super.onInterceptTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	

		// The fling detector sees every event before drag handling.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}

		// While a drag image exists, every event is consumed here and the list's own touch
		// scrolling is bypassed.
		if ((dragListener != null || dropListener != null)
				&& dragView != null) {

			int action = ev.getAction();

			switch (action) {
			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_CANCEL:

				// The image bounds are read before clearDragState nulls dragView.
				Rect r = hitRect;
				dragView.getDrawingRect(r);
				clearDragState();

				if (removeMode == 1) {

					// In mode 1, a release past three quarters of the image width removes the row
					// and skips the drop. For an 800 px image that means x above 600.
					if (ev.getX() > r.right * 3 / 4) {

						if (removeListener != null) {
							removeListener.remove(sourcePosition);
						}
						resetItemHeights(true);
						break;
					}

				}

				// Drop is reported only for a target inside the adapter's range.
				if (dropListener != null && dragPosition >= 0
						&& dragPosition < getCount()) {
					dropListener.drop(sourcePosition, dragPosition);
				}

				resetItemHeights(false);
				break;

			// DOWN and MOVE share this path; DOWN forces the drag callback and row resizing even
			// when the target is unchanged.
			case MotionEvent.ACTION_DOWN:

			case MotionEvent.ACTION_MOVE:

				int x = (int) ev.getX();
				int y = (int) ev.getY();

				if (removeMode == 1) {
					float alpha = 1.0f;
					int width = dragView.getWidth();
					// In mode 1 the image fades from full opacity at half the width to 0 at full
					// width. With width 800 and x 600, alpha = 200 / 400 = 0.5.
					if (x > width / 2) {
						alpha = ((float) (width - x)) / (width / 2);
					}
					dragParams.alpha = alpha;
				}
				// Modes 0 and 2 let the image follow the finger sideways; other modes pin it to x
				// 0.
				if (removeMode == 0
						|| removeMode == 2) {
					dragParams.x = x - touchOffsetX + rawOffsetX;
				} else {
					dragParams.x = 0;
				}
				dragParams.y = y - touchOffsetY + rawOffsetY;
				windowManager.updateViewLayout(dragView, dragParams);

				if (trashcanDrawable != null) {
					int width = dragView.getWidth();
					// Trashcan level 2 in the bottom quarter of the list, 1 past a quarter of the
					// image width, otherwise 0.
					if (y > getHeight() * 3 / 4) {
						trashcanDrawable.setLevel(2);
					} else if (width > 0 && x > width / 4) {
						trashcanDrawable.setLevel(1);
					} else {
						trashcanDrawable.setLevel(0);
					}
				}

				// Hit-tests half a row above the image's top edge. Hits at or above the source
				// shift down one: with source 5 and a hit on 2, the target becomes 3. A point
				// above the list with no hit targets 0.
				int targetY = y - touchOffsetY - halfNormalHeight;
				int itemnum = findPosition(0, targetY);
				if (itemnum >= 0) {
					if (itemnum <= sourcePosition) {
						itemnum++;
					}
				} else if (targetY < 0) {
					itemnum = 0;
				}
				if (itemnum >= 0) {
					if (action == MotionEvent.ACTION_DOWN || itemnum != dragPosition) {

						if (dragListener != null) {
							dragListener.drag(dragPosition, itemnum);
						}

						dragPosition = itemnum;
						// Child index of the row that gets the gap; it moves one further when the
						// target is below the source, because the source row still holds a child
						// slot.
						int num = dragPosition - getFirstVisiblePosition();
						if (dragPosition > sourcePosition) {
							num++;
						}

						int headerViewsCount = getHeaderViewsCount();
						View moveitem = getChildAt(sourcePosition
								- getFirstVisiblePosition());

						for (int i = 0;; i++) {
							View item = getChildAt(i);
							if (item == null) {
								break;
							}

							int newHeight = normalHeight;
							int visibility = View.VISIBLE;
							// With the target among the header views, the first row after the
							// headers expands, unless that row is the dragged one.
							if (dragPosition < headerViewsCount
									&& i == headerViewsCount) {

								if (item.equals(moveitem)) {
									visibility = View.INVISIBLE;
								} else {
									newHeight = expandedHeight;
								}

							} else if (item.equals(moveitem)) {

								// The source row is hidden when unmoved or when it is the last
								// item; otherwise it shrinks to 1 pixel.
								if (dragPosition == sourcePosition
										|| getPositionForView(item) == getCount() - 1) {
									visibility = View.INVISIBLE;
								} else {
									newHeight = 1;
								}

							} else if (i == num) {

								// The gap row expands only for a target past the headers and
								// before the last position.
								if (dragPosition >= headerViewsCount
										&& dragPosition < getCount() - 1) {
									newHeight = expandedHeight;
								}
							}

							ViewGroup.LayoutParams params = item
									.getLayoutParams();
							params.height = newHeight;
							item.setLayoutParams(params);
							item.setVisibility(visibility);
						}
					}

					// Once the finger enters the middle third, the bounds relax to the thirds.
					// Below the lower bound, scrolling is 50 px in the lower half of the remaining
					// strip and 4 px otherwise. With height 900 and bound 600, y above 750 gives
					// 50. When the last item is already visible, it scrolls 1 px.
					int scrollspeed = 0;
					if (y >= listHeight / 3) {
						upperScrollBound = listHeight / 3;
					}
					if (y <= listHeight * 2 / 3) {
						lowerScrollBound = listHeight * 2 / 3;
					}

					if (y > lowerScrollBound) {

						if (getLastVisiblePosition() < getCount() - 1) {
							if (y > (lowerScrollBound + listHeight) / 2) {
								scrollspeed = 50;
							} else {
								scrollspeed = 4;
							}
						} else {
							scrollspeed = 1;
						}

					} else if (y < upperScrollBound) {

						if (y < upperScrollBound / 2) {
							scrollspeed = -50;
						} else {
							scrollspeed = -4;
						}

						// Upward scrolling stops once the first row sits at the top padding.
						if (getFirstVisiblePosition() == 0
								&& getChildAt(0).getTop() >= getPaddingTop()) {
							scrollspeed = 0;
						}
					}

					if (scrollspeed != 0) {
						// Scrolls by the chosen pixel distance over 10 ms on each event.
						smoothScrollBy(scrollspeed, 10);
					}
				}
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setTrashcan(Drawable trash) {
		trashcanDrawable = trash;
		// Forces trashcan mode, overriding the preference.
		removeMode = 2;
	}

	public interface DragListener {

		/**
		 * Called with the previous and new target each time the target changes, and on the first
		 * DOWN.
		 */
		void drag(int from, int to);

	}

	public interface DropListener {

		/**
		 * Called on release with the source and final target.
		 */
		void drop(int from, int to);
	}

	public interface RemoveListener {

		/**
		 * Receives the source position of the removed row.
		 */
		void remove(int which);
	}
}
