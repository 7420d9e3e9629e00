/*
 * Static helpers shared across the app: preference key strings, a shared image-loader option set,
 * bitmap blurring through RenderScript, grid column counts, directory lookup from environment
 * variables, content URI to file path resolution, dp to pixel conversion, asset reading, runtime
 * permission checks and audio tag editing through jaudiotagger. The class keeps no mutable state
 * of its own apart from the non-final sortdetails field. The permission checks all depend on the
 * static flag MediaPlaybackService.ismarshmallowLater. The tag editor writes the file first, then
 * clears cached artwork, then asks for a media rescan. Several methods catch their own exceptions
 * and report failure as null, false or a default value.
 */
package obsarix.tinyplayer.mp3cutter.ringtonemaker;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.Activity_permission;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.activity.MediaPlaybackService;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.ArtworkUtils;
import obsarix.tinyplayer.mp3cutter.ringtonemaker.extras.MusicMetaData;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;

public class abyutils {
	public static final String TAG = "ABY";
	public static final String Scroble="key_scrobble";

	public static final String artistsort="key_artistsort";
	public static final String albumsort="key_albumsort";
	public static final String songsort="key_songsort";
	public static String sortdetails= "sortstorage";

	public static final String shake="key_shake";
	public static final String SHAKE_TOGGLE ="key_shake_toggle";
	public static final String SHAKE_THRESHOLD ="shake_force" ;

	public static final String Broadcast="key_broadcast";
    public static final String COLORPICK="key_primarycolor";
	public static final String openkey="openkey";
	public static final String openLib="openLib";
	public static final String openPlaylist="openPlaylist";
	public static final String openSettings="openSettings";

	public static final String time_out="time_out";
	public static final String timeout_enabled="timeout_enabled";

	public static final String key_systemeq="key_systemeq";
	/**
	 * Shared image-loader options with no memory or disk caching. RGB_565 uses two bytes per pixel
	 * instead of four, and IN_SAMPLE_INT lets large images be subsampled by whole-number factors.
	 * The Handler is built once, on whichever thread first initializes this class.
	 */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler())
			.build();

    public abyutils() {

    }

    /**
     * Returns a blurred copy of smallBitmap, or null if the output bitmap cannot even be
     * allocated. The ScriptIntrinsicBlur radius must lie in the range above 0 and up to 25. A
     * radius outside that range throws inside the try, and the method then returns the blank
     * output bitmap it already created.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {

        try {

            // Copy the pixels into an ARGB_8888 bitmap; on failure the original bitmap is used
            int[] pixels = new int[smallBitmap.getWidth() * smallBitmap.getHeight()];
            // ScriptIntrinsicBlur is built for Element.U8_4, i.e. four bytes per pixel, so an
            // RGB_565 input such as one decoded with the shared options is first converted to
            // ARGB_8888.
            smallBitmap.getPixels(pixels, 0, smallBitmap.getWidth(), 0, 0, smallBitmap.getWidth(), smallBitmap.getHeight());
            Bitmap copy = Bitmap.createBitmap(smallBitmap.getWidth(), smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            copy.setPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
            smallBitmap = copy;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // btmp is declared outside the try so that any bitmap already allocated is still returned
        // when a later step fails.
        Bitmap btmp = null;
        RenderScript rs = null;
        try {

            //Create the mutable bitmap, that will be the output of the renderscript intrinsic.

            btmp = Bitmap.createBitmap(smallBitmap.getWidth(), smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // Arg 1: A renderscript context. This will be passed to all created renderscript objects.

            rs = RenderScript.create(context);

            // Allocation holding the input bitmap. (args: rs context, Bitmap to blur)

            Allocation aIn = Allocation.createFromBitmap(rs, smallBitmap);

            // Allocation that represents the data storage for the output of the intrinsic.
            // (args: rs context, Bitmap represents output)

            Allocation aOut = Allocation.createFromBitmap(rs, btmp);

            // It is the intrinsic that blurs, works on 8 bit unsigned data. (args: rs context)

            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            theIntrinsic.setInput(aIn); //Sets the input of the script. (args: input)

            theIntrinsic.setRadius(radius);  // sets the radius of the blur ((args: radius)

            theIntrinsic.forEach(aOut); //to actually do the work. ((args: output)

            aOut.copyTo(btmp);  //Copy the allocation data to btmp. This is where you actually get the results of the work above.
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {        } finally {
            if (rs != null)
                rs.destroy(); //Destroys the RenderScript context, also after a failure.
        }
        return btmp;
    }




    /**
     * Chooses the number of grid columns. Landscape on a tablet gives 6, landscape on a phone
     * gives 4, and portrait always gives 2; both cases come from boolean resources.
     */
    public static int getColumnCount(Context context) {
        int col = 2;

        if (abyutils.islandscape(context)) {
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                col = 6;
            } else {
                col = 4;
            }
        } else {
            col = 2;
        }

        return col;
    }

    /**
     * Looks up a directory through an environment variable whose value may be a colon-separated
     * list of paths. For example, "/a:/b" where only /b exists returns "/b". If no listed path
     * exists, the optional paths are tried in order. Null is returned when nothing exists or any
     * exception is thrown.
     */
    public static String getDirectory(String name, String... optional) {
        String string = null;
        try {
            string = System.getenv(name);
            if (!TextUtils.isEmpty(string)) {
                if (string.contains(":")) {

                    String[] stringSplit = string.split(":");

                    for (String path : stringSplit) {
                        if (new File(path).exists()) {
                            string = path;
                            return string;
                        }

                    }
                } else {

                    if (new File(string).exists()) {
                        return string;
                    }
                }
            }

            if (optional != null && optional.length > 0) {

                for (String name1:optional) {
                    if (new File(name1).exists()) {
                        return name1;

                    }

                }
            }
            // Reached only when neither the variable nor any fallback named an existing path, so
            // the unusable variable value is not returned.
            string = null;
        } catch (Exception e) {
            e.printStackTrace();
            string = null;
        }

        return string;
    }

    /**
     * Resolves a content URI to a file path by reading its DATA column. Null is returned when the
     * query yields no cursor, when the cursor has no rows, or when any exception occurs; the
     * cursor is closed in every case.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);

        } catch (Exception e) {

            System.out.println("getRealPathFromURI error");
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Converts dp to pixels with the context's display metrics and keeps the fraction. dpToPx
     * below uses the system metrics and truncates instead.
     */
    public static float dptopx(Context context, int dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static int getApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns a value from 0 to bound-1. A bound of zero or less returns 0, because Random.nextInt
     * throws for such bounds. A new Random is created on every call.
     */
    public static int randInt(int bound) {
        if (bound <= 0) {
            return 0;
        }
        Random rand = new Random();
        return rand.nextInt(bound);
    }


    /**
     * Reads a text asset as UTF-8 and joins its lines with '\n', with no trailing newline. For
     * example, "a\r\nb\n" becomes "a\nb", and an empty file gives "". Any IOException returns
     * defValue instead.
     */
    public static String readAsset(String path, String defValue, Context context) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = context.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(in, "UTF8"));

            final StringBuilder allText = new StringBuilder();
            String line = reader.readLine();
            if (line != null) {
                allText.append(line);
                for (line = reader.readLine(); line != null; line = reader.readLine()) {
                    allText.append('\n');
                    allText.append(line);
                }
            }
            return allText.toString();
        } catch (IOException e) {
            return defValue;
        } finally {
            // Both the stream and the reader are closed. The close helper accepts null, so this
            // also works when open or the reader construction failed partway.
            close(in);
            close(reader);
        }
    }


    /**
     * Returns true only when a non-null Closeable was closed without an IOException. It returns
     * false for null or a failed close.
     */
    public static boolean close(Closeable closable) {
        try {
            if (closable != null) {
                closable.close();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the system display density and truncates toward zero. For example, 3 dp at density 1.5
     * is 4.5, which becomes 4 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    /**
     * Reports whether external storage can be read, without side effects. It returns true without
     * checking when ismarshmallowLater is false.
     */
    public static boolean isReadPermissionAvailMarshmallow(Context context){
        if(MediaPlaybackService.ismarshmallowLater) {
            if (ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //permission needed

                return false;
            }
        }

        return true;
    }

    public static Boolean isMp3(String filepath) {
        return filepath.toLowerCase(Locale.getDefault()).endsWith(".mp3");
    }

    /**
     * When storage read permission is missing, starts Activity_permission and finishes the calling
     * activity, then returns false. The caller should stop its own setup on false, since the
     * activity is already closing.
     */
    public static boolean checkPermissionMarshmallow(Activity context){
        if(MediaPlaybackService.ismarshmallowLater) {
            if (ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //permission needed

                Intent intent=new Intent(context, Activity_permission.class);
                Bundle bundle=new Bundle();
                // The what_permission extra tells Activity_permission which request started it:
                // this check passes 2424 and the record-audio check passes 2425.
                bundle.putInt("what_permission",2424);
                intent.putExtras(bundle);
                context.startActivity(intent);
                context.finish();
                return false;
            }
        }

        return true;
    }

    /**
     * Same flow as checkPermissionMarshmallow, but for RECORD_AUDIO and with its own
     * what_permission value.
     */
    public static boolean checkRecordPermissionMarshmallow(Activity context){
        if(MediaPlaybackService.ismarshmallowLater) {
            if (ContextCompat.checkSelfPermission(context, permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                //permission needed

                Intent intent=new Intent(context, Activity_permission.class);
                Bundle bundle=new Bundle();
                bundle.putInt("what_permission",2425);
                intent.putExtras(bundle);
                context.startActivity(intent);
                context.finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Side-effect-free check for RECORD_AUDIO, mirroring isReadPermissionAvailMarshmallow.
     */
    public static boolean isRecordPermissionAvailMarshmallow(Context context){
        if(MediaPlaybackService.ismarshmallowLater) {
            if (ContextCompat.checkSelfPermission(context, permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                //permission needed

                return false;
            }
        }
        return true;
    }

    /**
     * Writes edited tags into the song file and returns true only when the commit and follow-up
     * steps finish without throwing. It returns false for a missing or empty SongPath, and for any
     * exception while tagging or committing.
     */
    public static boolean updateMusicMetadata(Activity activity, MusicMetaData tag_meta) {

        if (((tag_meta == null) || (tag_meta.SongPath == null) || ("".equals(tag_meta.SongPath)))) {
            return false;
        } else {
            File file = new File(tag_meta.SongPath);
            AudioFile audioFile = null;
            Tag tag = null;
            try {
                audioFile = AudioFileIO.read(file);
            } catch (Exception e) {

                e.printStackTrace();
            }
            try {

                if (audioFile != null) {

                    // Creates a default tag when the file has none, so that getTag returns an
                    // object that fields can be set on.
                    audioFile.getTagOrCreateAndSetDefault();
                    tag = audioFile.getTag();
                    // TagOptionSingleton is process-wide, so this Android mode stays on for every
                    // later jaudiotagger call as well.
                    TagOptionSingleton.getInstance().setAndroid(true);
                }

                // Two modes: when Album_Art is set, only the artwork is replaced and the text
                // fields are left alone. Otherwise title, artist and album are written and the
                // artwork is kept.
                if (tag_meta.Album_Art != null) {
                    // Replace any existing artwork with the new one
                    Artwork artwork = new AndroidArtwork();
                    artwork.setFromFile(tag_meta.Album_Art);
                    try {
                        if (tag.getArtworkList() != null) {
                            tag.deleteArtworkField();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tag.setField(artwork);
                } else {
                    tag.setField(FieldKey.TITLE, tag_meta.New_Title);
                    tag.setField(FieldKey.ARTIST, tag_meta.New_Artist_Name);
                    tag.setField(FieldKey.ALBUM, tag_meta.New_Album_Name);

                    // Only four-digit years are written. For example, 999 is skipped while 1000
                    // and 9999 are stored.
                    if ((tag_meta.year > 999) && (tag_meta.year < 10000)) {
                        tag.setField(FieldKey.YEAR, String.valueOf(tag_meta.year));
                    }

                    // A track number of zero or less is treated as unset and not written.
                    if (tag_meta.track > 0) {
                        tag.setField(FieldKey.TRACK, String.valueOf(tag_meta.track));
                    }
                }

                // The commit must come first, so that the artwork cleanup and the media scan below
                // see the updated file.
                audioFile.commit();
                // A SongID of -1 or lower marks a song with no known media ID, so there is no
                // cached artwork to remove.
                if (tag_meta.Album_Art != null && tag_meta.SongID > -1) {
                    ArtworkUtils.deleteArtwork(activity, tag_meta.SongID);
                }
                MusicUtils.scanMedia(activity, tag_meta.SongPath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads orientation from a boolean resource instead of the current Configuration, so the
     * answer depends on which resource set the system selected.
     */
    public static boolean islandscape(Context context){


        return context.getResources().getBoolean(R.bool.islandscape);
    }
}
