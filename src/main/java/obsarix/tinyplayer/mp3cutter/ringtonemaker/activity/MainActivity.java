/*
 * Hosts the player's main screen: a toolbar, a container that holds the library page, the playlist
 * page or (from API 11) the settings page, and a details list of songs laid over that container.
 * Other code opens the details list through fillDetaildata; a tap plays, a long press starts
 * selection mode, and this activity handles each row's song popup as the adapter's menu handler.
 * Toolbar items route page requests through showPage. currentTab, title, selectedItems and
 * inSelectionMode are shared by these paths, and hiding the details pane restores the page title
 * and ends selection. The activity binds to the playback service in onCreate, keeps the connection
 * in mService and finishes when the service disconnects.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.music.player.mp3player.white.IMediaPlaybackService;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.MusicUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.MyApplication;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.R;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.abyutils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.adapter.adapter_details_recyclerview;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.equalizer.EqualizerActivity;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ItemClickSupport;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.animatedPopUp;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.colorUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.parasHelp;

public class MainActivity extends AppCompatActivity implements ServiceConnection,
                MusicUtils.Defs, adapter_details_recyclerview.menuClick {
       /**
        * Request codes for startActivityForResult: CAL_EQ results go through the equalizer cancel
        * handling in onActivityResult, and ALBUMART_CHANGE results are ignored there.
        */
       public static final int CAL_EQ = 234, ALBUMART_CHANGE = 112;
       private static String className = MainActivity.class.getSimpleName();
       /**
        * True from API 11, where the settings page can be a framework PreferenceFragment placed in
        * the main container instead of a separate activity.
        */
       public static final boolean isApi11 = android.os.Build.VERSION.SDK_INT >= 11;
       /**
        * Page ids passed to showPage.
        */
       private final int tabLibrary = 0, tabPlaylist = 3;
       /**
        * Adapter positions of the checked rows in the details list. Created in onCreate and passed
        * to the details adapter when that adapter is built. Toggled by row clicks and long
        * presses, read by the toolbar selection actions, and emptied by clearSelection and by each
        * later fillDetaildata.
        */
       ArrayList<Integer> selectedItems;
       /**
        * Further showPage ids. While the playlist page is shown, currentTab holds actionTimer (4);
        * while the settings page is shown, it holds tabPlaylist (3). So the guard of one page does
        * not block the other.
        */
       private final int actionTimer = 4, actionQuit = 5;
       RecyclerView detailsRecyclerView;
       private final int actionEqualizer = 1, actionNowPlaying = 2;
       private adapter_details_recyclerview detailsAdapter;

       private View rootLayout;
       private View containerBody;
       private View shuffleAllHolder;
       private View detailsBody;
       /**
        * -1 matches no page id, so the first showPage(tabLibrary) always builds the library
        * fragment.
        */
       private int currentTab = -1;
       /**
        * Null until onServiceConnected runs and again after a disconnect. The equalizer branch of
        * showPage calls it inside a try, so a null here falls back to the app's own equalizer.
        */
       public IMediaPlaybackService mService = null;
       private MusicUtils.ServiceToken serviceToken;
       private SharedPreferences prefs;
       private String title;
       private AdView adView;
       private SystemBarTintManager tintManager;
       /**
        * True from the first long press on a details row until clearSelection. While true, taps
        * toggle rows instead of playing, and the toolbar carries the action-mode menu.
        */
       boolean inSelectionMode = false;

       private final View.OnClickListener settingsClickListener = new View.OnClickListener() {

              @Override
              public final void onClick(View v) {
                     // Closing the details pane first resets the title and ends any selection,
                     // before the settings title is set below.
                     setDetailsVisible(false);
                     // From API 11 the settings screen is a framework PreferenceFragment placed in
                     // the same container, using getFragmentManager rather than the support
                     // manager. Older devices open a separate PreferencesActivity. The support
                     // page held there leaves first, so the settings page is shown alone.
                     if (isApi11) {
                            // currentTab equal to tabPlaylist (3) marks the settings page as
                            // already shown, so a second request does nothing.
                            if (currentTab != tabPlaylist) {
                                   Fragment page = getSupportFragmentManager().findFragmentById(R.id.container_body);
                                   if (page != null)
                                          getSupportFragmentManager().beginTransaction().remove(page).commit();
                                   getFragmentManager().beginTransaction().replace(
                                           R.id.container_body, new PreferencesActivity.PrefsFragment()
                                   ).commit();
                                   getSupportActionBar().setTitle(getResources().
                                           getString(R.string.settings));
                                   currentTab = tabPlaylist;
                            }
                     } else {
                            Intent preferencesActivity = new Intent(MainActivity.this, PreferencesActivity.class);
                            startActivity(preferencesActivity);
                     }
              }
       };


       private final View.OnClickListener detailsBackClickListener = new View.OnClickListener() {
              @Override
              public void onClick(final View view) {
                     if (detailsBody == null)
                            detailsBody = findViewById(R.id.details_body);

                     // Only a visible pane is closed, so a click while it is hidden leaves the
                     // title and selection untouched.
                     if (detailsBody.getVisibility() == View.VISIBLE) {
                            setDetailsVisible(false);
                     }
              }
       };

       /**
        * Chooses the page to show from the intent extra under abyutils.openkey: the library,
        * settings or playlist page. No extras, or no such key, opens the library. A key matching
        * none of the three cases changes nothing. Runs from onCreate and again from onNewIntent
        * after setIntent.
        */
       private void handleOpenKey() {
              Intent it = getIntent();
              if (it != null && it.getExtras() != null) {
                     String key = it.getExtras().getString(abyutils.openkey);
                     if (key != null)
                            switch (key) {
                                   case abyutils.openLib:
                                          showPage(tabLibrary);
                                          break;
                                   case abyutils.openSettings:
                                          if (settingsClickListener != null)
                                                 settingsClickListener.onClick(null);
                                          break;
                                   case abyutils.openPlaylist:
                                          showPage(tabPlaylist);
                                          break;
                            }
                     else showPage(tabLibrary);
              } else showPage(tabLibrary);

       }

       /**
        * Leaves selection mode: empties selectedItems, redraws every row and invalidates the
        * options menu. AppCompat then calls onCreateOptionsMenu again, so men_main replaces the
        * action-mode menu inflated on long press. Without that refresh the selection actions would
        * stay on the toolbar. When the details list is not built yet, only the flag is reset.
        */
       final void clearSelection() {
              inSelectionMode = false;
              if (detailsRecyclerView != null) {
                     if (selectedItems != null) {
                            selectedItems.clear();
                            detailsRecyclerView.getAdapter().notifyDataSetChanged();
                     }
                     supportInvalidateOptionsMenu();
              }
       }

       /**
        * page is one of tabLibrary (0), actionEqualizer (1), actionNowPlaying (2), tabPlaylist (3),
        * actionTimer (4) or actionQuit (5). A new fragment is built only when the tab actually
        * changes, so repeating a request for the shown tab is a no-op.
        */
       private void showPage(final int page) {
              // Stays null for the requests that open another screen, show a dialog or quit, so
              // only library and playlist requests swap the container.
              Fragment fragment = null;
              switch (page) {
                     case tabLibrary:
                            if (currentTab != tabLibrary) {
                                   fragment = new Fragment_library();
                                   title = getString(R.string.library);
                                   currentTab = tabLibrary;
                            }
                            break;
                     case actionEqualizer:
                            // Below Gingerbread an equalizer request does nothing.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                                   // With the system-equalizer preference off (its default), the
                                   // app's own EqualizerActivity opens.
                                   boolean useSystemEq = prefs.getBoolean(getString(R.string.key_systemeq), false);
                                   if (useSystemEq)
                                          try {

                                                 Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                                 // resolveActivity returns null when no installed app
                                                 // handles the effect panel intent; the app's own
                                                 // equalizer opens instead.
                                                 boolean hasPanel = getPackageManager().resolveActivity(i, 0) != null;
                                                 if (hasPanel) {
                                                        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                                                        // mService is null before the service connects. A
                                                        // null service or a remote failure throws here, and
                                                        // the catch below opens EqualizerActivity instead.
                                                        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mService.getAudioSessionId());
                                                        // A cancelled result comes back to onActivityResult
                                                        // under CAL_EQ, where two quick cancels turn the
                                                        // system-equalizer preference off.
                                                        startActivityForResult(i, CAL_EQ);
                                                 } else {
                                                        Intent intent = new Intent(this, EqualizerActivity.class);
                                                        startActivity(intent);
                                                 }
                                          } catch (Exception e) {
                                                 e.printStackTrace();
                                                 Intent intent = new Intent(this, EqualizerActivity.class);
                                                 startActivity(intent);
                                          }
                                   else {
                                          Intent intent = new Intent(this, EqualizerActivity.class);
                                          startActivity(intent);
                                   }
                            }
                            break;
                     case actionNowPlaying:
                            // Opens ActivityTrack in edit mode on the now-playing queue. The
                            // return skips the fragment swap and leaves the details pane as it is.
                            Intent intent = new Intent(MainActivity.this, ActivityTrack.class);
                            intent.setAction(Intent.ACTION_EDIT);
                            intent.putExtra("playlist", "now_play_bottom");
                            startActivity(intent);
                            return;
                     case tabPlaylist:
                            // Tests and stores actionTimer (4) rather than tabPlaylist. Coming
                            // from the settings page (currentTab 3) therefore still builds the
                            // playlist fragment, while a repeat request with the playlist shown
                            // does nothing.
                            if (currentTab != actionTimer) {
                                   fragment = new Fragment_playlist();
                                   title = getString(R.string.playlist);
                                   currentTab = actionTimer;
                            }
                            break;
                     case actionTimer:

                            FragmentManager fm = getSupportFragmentManager();
                            Fragment_timer dialogFragment = new Fragment_timer();

                            // The timer is a dialog over the current page, so the return keeps the
                            // page, title and details pane unchanged.
                            dialogFragment.show(fm, "");

                            return;
                     case actionQuit:

                            // finish only schedules the close, so execution continues. fragment is
                            // null here, so nothing more happens.
                            MusicUtils.pause();
                            finish();
                            break;
              }
              if (fragment != null) {
                     // The framework settings page in the same container leaves first.
                     android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.container_body);
                     if (settings != null)
                            getFragmentManager().beginTransaction().remove(settings).commit();
                     final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                     transaction.replace(R.id.container_body, fragment);
                     transaction.commit();
                     getSupportActionBar().setTitle(title);
              }
              // A newly built page closes the details pane. A request for the page already shown
              // leaves the pane open.
              if (fragment != null) setDetailsVisible(false);
       }

       /**
        * Shows either the details pane or the page container, using INVISIBLE so the hidden view
        * keeps its layout. Hiding the pane restores the current page title, passes a null cursor
        * to the adapter and leaves selection mode. Showing it changes neither title nor selection.
        * Needs detailsBody and containerBody from onCreate.
        */
       private void setDetailsVisible(final boolean visible) {
              if (visible) {
                     detailsBody.setVisibility(View.VISIBLE);
                     containerBody.setVisibility(View.INVISIBLE);
              } else {
                     getSupportActionBar().setTitle(title);
                     detailsBody.setVisibility(View.INVISIBLE);
                     containerBody.setVisibility(View.VISIBLE);
                     if (detailsAdapter != null) detailsAdapter.changeCursor(null);
                     if (inSelectionMode)
                            clearSelection();
              }
       }

       /**
        * Opens the details pane on songCursor. The first call builds the adapter with the shared
        * selectedItems list, the secondary color and this activity as menu handler. Later calls
        * empty the selection and swap the cursor into that adapter. The toolbar shows title only
        * when the cursor has at least one row; with a null or empty cursor the previous title
        * stays. Nothing happens if the list view is not built.
        */
       public void fillDetaildata(Cursor songCursor, String title) {
              if (detailsRecyclerView != null) {
                     if (detailsAdapter == null) {
                            detailsAdapter = new adapter_details_recyclerview(this, songCursor, selectedItems);
                            detailsAdapter.setMmenuClick(this);
                            detailsAdapter.setFolderColor(MyApplication.getSecColor());
                            detailsRecyclerView.setAdapter(detailsAdapter);
                     } else {
                            selectedItems.clear();
                            detailsAdapter.changeCursor(songCursor);
                     }
                     if (songCursor != null && songCursor.getCount() > 0)
                            if (songCursor.moveToFirst()) {
                                   getSupportActionBar().setTitle(title);
                            }

                     setDetailsVisible(true);
              }
       }

       /**
        * Returns the field itself, so callers see and change the same list the click handlers
        * toggle.
        */
       public List<Integer> getSelectedItems() {
              return selectedItems;
       }

       public IMediaPlaybackService getService() {
              return mService;
       }

       @Override
       public void menuClicked(final View clickedView, final int position) {
              // Row menu of the details list: the position is resolved against the details
              // adapter's current cursor.
              menuClicked(clickedView, position, ((adapter_details_recyclerview) detailsRecyclerView.getAdapter()).getCursor());
       }

       /**
        * The same song popup for a row of any songs list, position being a row of cursor.
        */
       public void menuClicked(final View clickedView, final int position, final Cursor cursor) {
              // The order of these titles fixes the popup index handled in the switch below, from
              // 0 for play to 9 for details.
              final String[] songsMenuTitles = {getResources().getString(R.string.play),
                      getResources().getString(R.string.playnext),
                      getResources().getString(R.string.addtoqueue),
                      getResources().getString(R.string.addtoqueueall),
                      getResources().getString(R.string.addtoplaylist),
                      getResources().getString(R.string.send),
                      getResources().getString(R.string.delete),
                      getResources().getString(R.string.cut),
                      getResources().getString(R.string.setasringtone),
                      getResources().getString(R.string.details)};

              // With a null or empty cursor no popup is shown.
              if (cursor == null || cursor.getCount() <= 0) return;
              try {
                     cursor.moveToPosition(position);
              } catch (Exception e) {
                     e.printStackTrace();
                     return;
              }
              // Title and id are read now, while the cursor sits on the clicked row. The
              // single-song actions use these values; play and add-all read the whole cursor
              // later.
              final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
              final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

              final animatedPopUp popup = new animatedPopUp(this, clickedView.findViewById(R.id.img_menu), songsMenuTitles);
              popup.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
                     @Override
                     public void onPopUpClicked(View v, int index) {
                            switch (index) {
                                   case 0: //Play
                                          // Posted to this thread's looper, so the ids are read
                                          // and playback starts after the click handler returns.
                                          // playAll starts at the clicked position within the
                                          // cursor's songs.
                                          new Handler().post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                        MusicUtils.playAll(MainActivity.this, MusicUtils.getSongsIdsFromCursor(MainActivity.this, cursor), position);
                                                 }
                                          });
                                          break;
                                   case 1: //play next
                                          // PLAY_NEXT and ADD_LAST come from MusicUtils.Defs,
                                          // which this class implements.
                                          MusicUtils.addToCurrentPlaylist(MainActivity.this, new long[]{id}, PLAY_NEXT);
                                          break;
                                   case 2: //add to queue
                                          MusicUtils.addToCurrentPlaylist(MainActivity.this, new long[]{id}, ADD_LAST);
                                          break;
                                   case 3: // add all to queue

                                          // Queues every song of the cursor, not just the clicked
                                          // one, after the handler returns.
                                          new Handler().post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                        MusicUtils.addToCurrentPlaylist(MainActivity.this, MusicUtils.getSongsIdsFromCursor(MainActivity.this, cursor), ADD_LAST);
                                                 }
                                          });
                                          break;
                                   case 4: //add to playlist
                                          MusicUtils.addToPlaylist(MainActivity.this, new long[]{id});
                                          break;
                                   case 5: //share
                                          MusicUtils.sendSongbyId(MainActivity.this, new long[]{id});
                                          break;
                                   case 6: //Delete
                                          // A DELETE_REQUEST result with RESULT_OK makes
                                          // onActivityResult reload the details list and the
                                          // visible library page.
                                          MusicUtils.deleteSongsByIds(MainActivity.this, new long[]{id});
                                          break;
                                   case 7: //cut
                                          MusicUtils.cutSong(MainActivity.this, id);
                                          break;
                                   case 8: //Ring tone
                                          MusicUtils.setRingtone(MainActivity.this, id, name);
                                          break;
                                   case 9: //details
                                          MusicUtils.getSongDetailsFrmId(MainActivity.this, id);
                                          break;
                            }

                     }
              });
              popup.showPopUp();
       }

       @Override
       protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
              // Album-art results need no action here.
              if (requestCode == ALBUMART_CHANGE) {
                     return;
              }
              // The first cancel from the system effect panel only sets eqRetryPending for 2
              // seconds. A second cancel within that window shows an error and turns the
              // system-equalizer preference off, so the next request opens EqualizerActivity.
              // Example: cancels at 0 s and 1.5 s give the toast. Cancels at 0 s and 3 s are both
              // treated as first, since the flag was cleared at 2 s.
              if (requestCode == CAL_EQ) {
                     if (resultCode == RESULT_CANCELED) {
                            if (eqRetryPending) {
                                   Toast.makeText(this, R.string.eq_error, Toast.LENGTH_LONG).show();
                                   if (prefs != null)
                                          prefs.edit().putBoolean(getString(R.string.key_systemeq), false).apply();
                            } else {
                                   eqRetryPending = true;
                                   new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                                 // The flag is left set when the activity is
                                                 // finishing.
                                                 if (!isFinishing())
                                                        eqRetryPending = false;
                                          }
                                   }, 2000);
                            }

                     }
                     return;
              } else if (requestCode == MusicUtils.DELETE_REQUEST) {
                     if (resultCode == RESULT_OK) { //delete successful
                            try {
                                   // Reloads the details list when it shows (hiding it drops its
                                   // cursor), then, on the library tab, the visible page of its
                                   // pager, also under the details pane. Other pages and tabs are
                                   // left to reload on their own.
                                   if (detailsAdapter != null && detailsAdapter.getCursor() != null)
                                          detailsAdapter.getCursor().requery();
                                   // Only the library tab's current pager page is refreshed, and
                                   // only while visible. Each page class has its own
                                   // refreshAsynchTask, so a page type not listed here is not
                                   // refreshed.
                                   if (currentTab == tabLibrary) {
                                          final FragmentManager fragmentManager = getSupportFragmentManager();
                                          Fragment fragment = fragmentManager.findFragmentById(R.id.container_body);
                                          if (fragment == null)
                                                 return;
                                          if (fragment instanceof Fragment_library) {
                                                 fragment = ((Fragment_library) fragment).getCurrentPagerFragment();
                                                 if (fragment != null && fragment.isVisible()) {
                                                        if (fragment instanceof Fragment_lib_album_grid)
                                                               ((Fragment_lib_album_grid) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_lib_songs_list)
                                                               ((Fragment_lib_songs_list) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_lib_artist_list)
                                                               ((Fragment_lib_artist_list) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_recent_songs)
                                                               ((Fragment_recent_songs) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_lib_folder_list)
                                                               ((Fragment_lib_folder_list) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_lib_genre_list)
                                                               ((Fragment_lib_genre_list) fragment).refreshAsynchTask();
                                                        else if (fragment instanceof Fragment_lib_mini_songs_list)
                                                               ((Fragment_lib_mini_songs_list) fragment).refreshAsynchTask();
                                                 }
                                          }

                                   }
                            } catch (Exception e) {
                                   // A failure while reloading is logged and the remaining refresh
                                   // steps are skipped.
                                   e.printStackTrace();
                            }
                     }
              }
       }

       @Override
       public void onConfigurationChanged(Configuration newConfig) {
              super.onConfigurationChanged(newConfig);
              // Reloads the ad through parasHelp after a configuration change handled by the
              // activity itself.
              parasHelp.loadad(this, adView);
       }

       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              // Volume keys adjust the music stream while this screen is in front.
              setVolumeControlStream(AudioManager.STREAM_MUSIC);
              // Binding starts before any view exists. mService is filled later in
              // onServiceConnected, and the token is kept for unbinding in onDestroy.
              serviceToken = MusicUtils.bindToService(this, this);
              setContentView(R.layout.act_main);

              findViewById(R.id.txt_back).setOnClickListener(detailsBackClickListener);

              // prefs must be set before setColors and showPage read it.
              prefs = PreferenceManager.getDefaultSharedPreferences(this);
              // Default title until a page sets its own.
              title = getResources().getString(R.string.app_name);
              Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
              // The toolbar must be the action bar before setColors and showPage call
              // getSupportActionBar.
              setSupportActionBar(toolbar);
              getSupportActionBar().setElevation(0);
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
              getSupportActionBar().setDisplayShowHomeEnabled(true);
              // Created before handleOpenKey and before the details adapter that receives it.
              selectedItems = new ArrayList<>();
              detailsBody = findViewById(R.id.details_body);
              containerBody = findViewById(R.id.container_body);
              shuffleAllHolder = findViewById(R.id.shuffle_all_holder);
              shuffleAllHolder.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            shuffleAll();
                     }
              });
              // rootLayout is painted by setColors, so it is found before that call.
              rootLayout = findViewById(R.id.rootlayout);

              // From API 19 the status bar is translucent and tinted. Content is padded by the
              // status bar height (without the action bar) at the top and by the navigation bar
              // insets at right and bottom, so views are not drawn under the bars. If this throws
              // before the manager is built, tintManager stays null and setColors skips the tint.
              if (Build.VERSION.SDK_INT >= 19) {
                     try {
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            tintManager = new SystemBarTintManager(this);
                            tintManager.setStatusBarTintEnabled(true);
                            tintManager.setNavigationBarTintEnabled(true);

                            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                            findViewById(android.R.id.content).setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
                     } catch (Exception e) {
                            e.printStackTrace();
                     }

              }

              // Runs after prefs, the toolbar, the tint manager and rootLayout are set, since it
              // uses all four.
              setColors();

              detailsRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_details);
              final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
              detailsRecyclerView.setLayoutManager(layoutManager);


              ItemClickSupport.addTo(detailsRecyclerView)
                      .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                             @Override
                             public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                                    // In selection mode a tap toggles the row, and removing the
                                    // last checked row ends selection mode. Integer.valueOf makes
                                    // remove drop the value: for position 5, remove(5) would
                                    // delete the sixth element of the list instead.
                                    if (inSelectionMode) {
                                           if (selectedItems.contains(position)) {
                                                  selectedItems.remove(Integer.valueOf(position));

                                                  if (selectedItems.size() <= 0) {
                                                         clearSelection();
                                                  }
                                           } else selectedItems.add(position);
                                           ((adapter_details_recyclerview) detailsRecyclerView.getAdapter()).refreshPos(position);
                                    } else {
                                           // Outside selection mode a tap plays every song of the
                                           // details cursor from the tapped row, posted so it runs
                                           // after the click handler returns.
                                           final Cursor cursor = ((adapter_details_recyclerview) detailsRecyclerView.getAdapter()).getCursor();
                                           if (cursor != null)
                                                  new Handler().post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                                MusicUtils.playAll(MainActivity.this, MusicUtils.getSongsIdsFromCursor(MainActivity.this, cursor), position);
                                                         }
                                                  });
                                    }
                             }
                      });
              ItemClickSupport.addTo(detailsRecyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                     @Override
                     public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                            // The first long press enters selection mode and swaps the toolbar
                            // menu for the action-mode menu directly. clearSelection later
                            // restores men_main by invalidating the menu.
                            if (!inSelectionMode) {
                                   inSelectionMode = true;
                                   Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                   if (toolbar != null) {
                                          toolbar.getMenu().clear();
                                          toolbar.inflateMenu(R.menu.action_mode_menu_for_activity);
                                   }
                            }

                            // Every long press, including the first, also toggles the pressed row,
                            // as a tap does in selection mode.
                            if (selectedItems != null) {
                                   if (selectedItems.contains(position)) {
                                          selectedItems.remove(Integer.valueOf(position));
                                          if (selectedItems.size() <= 0) {
                                                 clearSelection();
                                          }
                                   } else selectedItems.add(position);
                                   ((adapter_details_recyclerview) detailsRecyclerView.getAdapter()).refreshPos(position);
                            }
                            return true;
                     }
              });

              // Picks the first page only after the views, prefs and toolbar it uses are ready.
              handleOpenKey();

              // The activity closes when MusicUtils.isappsathyam returns false. finish only
              // schedules that, so the ad load below still runs.
              if (!MusicUtils.isappsathyam(this))
                     finish();
              parasHelp.loadad(this, adView);
       }

       @Override
       public boolean onCreateOptionsMenu(Menu menu) {
              getMenuInflater().inflate(R.menu.men_main, menu);


              SearchManager searchManager =
                      (SearchManager) getSystemService(SEARCH_SERVICE);
              final SearchView searchView =
                      (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

              // A tapped suggestion passes its row's SUGGEST_COLUMN_INTENT_DATA value to
              // MusicUtils.handleSearchClick and drops the search view's focus, and returning true
              // replaces the default handling. onSuggestionSelect returns false, so selection by
              // keyboard keeps the default behaviour.
              searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                     @Override
                     public boolean onSuggestionSelect(int i) {
                            return false;
                     }

                     @Override
                     public boolean onSuggestionClick(int i) {
                            CursorAdapter suggestions = searchView.getSuggestionsAdapter();
                            Cursor cursor = (Cursor) suggestions.getItem(i);
                            int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
                            String intentData = cursor.getString(index);
                            MusicUtils.handleSearchClick(intentData, MainActivity.this);
                            searchView.clearFocus();
                            return true;
                     }
              });
              // Assumes current activity is the searchable activity
              searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

              return true;
       }

       @Override
       public void onDestroy() {
              if (serviceToken != null) MusicUtils.unbindFromService(serviceToken);

              if (adView != null)
                     adView.destroy();
              super.onDestroy();
       }

       @Override
       public boolean onKeyDown(int keyCode, KeyEvent event) {

              // Back first closes the details pane. Then, on the library tab, a visible folder
              // page of the pager takes the key for its own onBack. Every other case, including an
              // exception while checking, goes to the default handling.
              if (keyCode == KeyEvent.KEYCODE_BACK)
                     try {
                            if (detailsBody.getVisibility() == View.VISIBLE) {
                                   setDetailsVisible(false);
                                   return true;
                            } else if (currentTab == tabLibrary) {
                                   final FragmentManager fragmentManager = getSupportFragmentManager();
                                   Fragment fragment = fragmentManager.findFragmentById(R.id.container_body);
                                   if (fragment == null) {
                                          return super.onKeyDown(keyCode, event);
                                   } else if (fragment instanceof Fragment_library) {
                                          fragment = ((Fragment_library) fragment).getCurrentPagerFragment();
                                          if (fragment == null)
                                                 return super.onKeyDown(keyCode, event);
                                          if (fragment != null && fragment.isVisible()) {
                                                 if (fragment instanceof Fragment_lib_folder_list) {
                                                        ((Fragment_lib_folder_list) fragment).onBack();
                                                        return true;
                                                 }
                                          }
                                   } else {
                                          return super.onKeyDown(keyCode, event);
                                   }
                            }
                     } catch (Exception e) {
                            e.printStackTrace();
                     }
              return super.onKeyDown(keyCode, event);
       }


       @Override
       protected void onNewIntent(Intent intent) {
              super.onNewIntent(intent);

              // setIntent makes getIntent return this intent, so handleOpenKey reads the new
              // extras instead of those the activity started with.
              setIntent(intent);
              handleOpenKey();
       }

       /**
        * Plays all songs from a random one: the menu's Shuffle all and the shuffle row, in every
        * state of the toolbar.
        */
       private void shuffleAll() {
              // Posted so the song lookup runs after the current click or menu callback returns. A
              // null song list starts nothing. The start index comes from abyutils.randInt over
              // the song count.
              new Handler().post(new Runnable() {
                     @Override
                     public void run() {
                            final long[] allSongs = MusicUtils.getAllSongs(MainActivity.this);

                            if (allSongs != null)
                                   MusicUtils.playAll(MainActivity.this, allSongs, abyutils.randInt(allSongs.length));
                     }
              });
       }

       @Override
       public boolean onOptionsItemSelected(final MenuItem item) {
              // Handled items return true; unknown ids go to the superclass.
              switch (item.getItemId()) {
                     // Nothing to do for the search item itself; the SearchView set up in
                     // onCreateOptionsMenu handles queries and suggestions.
                     case R.id.action_search:
                            break;
                     // The home button opens the playback screen rather than navigating up.
                     case android.R.id.home:
                            startActivity(new Intent(this, MediaPlaybackActivity.class));
                            break;
                     case R.id.action_shuffle:

                            shuffleAll();
                            break;
                     // All selection-mode actions share one path. The ids at the checked positions
                     // of the details cursor and the item id go to MusicUtils.actionmodePressed,
                     // and its completion callback leaves selection mode. Nothing happens without
                     // a list or a cursor.
                     case R.id.acti_action_playselecd:
                     case R.id.acti_action_playnextc:
                     case R.id.acti_action_delete:
                     case R.id.acti_action_shareslctd:
                     case R.id.acti_action_addtoqueue:
                     case R.id.acti_action_addtoplaylist:
                            if (detailsRecyclerView == null) break;
                            final Cursor cursor = ((adapter_details_recyclerview) detailsRecyclerView.getAdapter()).getCursor();
                            if (cursor == null) break;

                            MusicUtils.actionmodePressed(this,
                                    MusicUtils.getSongsIdsFromCursorAtPostions(this, cursor, getSelectedItems())
                                    , item.getItemId(), new MusicUtils.actionmodeCompleted() {
                                          @Override
                                          public void oncomplete() {
                                                 clearSelection();
                                          }
                                   });

                            break;
                     case R.id.acti_action_modecancel:
                            clearSelection();
                            break;
                     case R.id.action_library:
                            showPage(tabLibrary);
                            break;
                     case R.id.action_equalizer:
                            showPage(actionEqualizer);
                            break;
                     case R.id.action_nowplaying:
                            showPage(actionNowPlaying);
                            break;
                     case R.id.action_playlist:
                            showPage(tabPlaylist);
                            break;
                     case R.id.action_timer:
                            showPage(actionTimer);
                            break;
                     case R.id.action_quit:
                            showPage(actionQuit);
                            break;
                     case R.id.action_settings:
                            // The listener never uses its view argument, so null is passed.
                            settingsClickListener.onClick(null);
                            break;

                     default:
                            return super.onOptionsItemSelected(item);
              }
              return true;
       }


       @Override
       public void onPause() {

              if (adView != null)
                     adView.pause();
              super.onPause();
       }

       @Override
       public void onResume() {
              super.onResume();
              // Closes when MediaPlaybackActivity.mediaPlaybackRunning is null. finish does not
              // stop this method, so the spinner state and ad still update.
              if (MediaPlaybackActivity.mediaPlaybackRunning == null)
                     finish();
              MusicUtils.setSpinnerState(this);
              if (adView != null)
                     adView.resume();
       }

       @Override
       public void onServiceConnected(ComponentName className, IBinder service) {
              // Wraps the binder in the AIDL proxy; from here on getService and the equalizer
              // branch of showPage see a connected service.
              mService = IMediaPlaybackService.Stub.asInterface(service);

       }

       @Override
       public void onServiceDisconnected(ComponentName classname) {
              // Losing the playback service closes this screen.
              mService = null;
              finish();
       }

       /**
        * Applies the saved colors. The primary color (default colorPrimary) paints the action bar
        * and root background, and colorUtils.darken with 0.20 gives the status bar tint. The
        * secondary color (default textColorPrimary) is only stored. Both go to MyApplication,
        * where fillDetaildata reads the secondary color for a new adapter. Needs prefs, the action
        * bar and rootLayout; the tint is skipped without a tint manager.
        */
       public void setColors() {
              int prim = prefs.getInt(getString(R.string.key_primarycolor),
                      getResources()
                              .getColor(R.color.colorPrimary));
              int sec = prefs.getInt(getString(R.string.key_secondarycolor),
                      getResources().
                              getColor(R.color.textColorPrimary));
              MyApplication.setPrimColor(prim);
              MyApplication.setSecColor(sec);

              final ColorDrawable cd = new ColorDrawable(prim);
              getSupportActionBar().setBackgroundDrawable(cd);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                     getSupportActionBar().setElevation(0);

              if (tintManager != null)
                     tintManager.setTintColor(colorUtils.darken(prim, .20));

              rootLayout.setBackgroundColor(prim);
       }

       /**
        * True for 2 seconds after a first cancelled system-equalizer panel, so a second cancel in
        * that window counts as repeated; see onActivityResult.
        */
       boolean eqRetryPending = false;
}
