/*
 * Hosts the library pages in a ViewPager whose page count and titles come from the page_titles
 * array, creating each page from its index.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;

/**
 * The library: songs, albums, artists, genres, folders, recently added and mini songs, one page
 * each.
 */
public class Fragment_library extends Fragment {
	private ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pager = (ViewPager) inflater.inflate(R.layout.fragment_library, container, false);
		final String[] titles = getResources().getStringArray(R.array.page_titles);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 5 are fixed and any higher index gives the mini songs page, so
				// the titles array must list the pages in this order.
				switch (position) {
					case 0:
						return new Fragment_lib_songs_list();
					case 1:
						return new Fragment_lib_album_grid();
					case 2:
						return new Fragment_lib_artist_list();
					case 3:
						return new Fragment_lib_genre_list();
					case 4:
						return new Fragment_lib_folder_list();
					case 5:
						return new Fragment_recent_songs();
					default:
						return new Fragment_lib_mini_songs_list();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		return pager;
	}

	/**
	 * The page shown, as FragmentPagerAdapter tags it; null before the pager has made it.
	 */
	public Fragment getCurrentPagerFragment() {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager's view id and the
		// item id, which defaults to the position. pager must already be set by onCreateView, and
		// the layout's pager must carry R.id.pager for the tag to match.
		return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
	}
}
