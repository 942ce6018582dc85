/*
 * Drives the launched gallery under Robolectric with native graphics and checks the grid, the
 * thumbnails, the context menu and the handling of late thumbnails. Photos are compared by their
 * centre pixel: assetColour decodes the asset file and shownColour reads the bitmap an ImageView
 * holds, so equal values mean the right file was shown. cell finds the thumbnail at an adapter
 * position. choose long-presses a cell and clicks a menu entry, and chosen unpacks a started
 * chooser intent and checks it. ShareTest, ContentTest and WallpaperTest reuse these helpers.
 */
package com.belvolio.nfootbalt11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
    /**
     * Asset folder of the gallery's photos; the names from the resource arrays are appended to it.
     */
    static final String FOLDER = "Gallery154325/gallery_806992_182190_154325/";

    /** The centre pixel of the asset, decoded as the app's files hold it. */
    static int assetColour(Activity activity, String name) throws Exception
    {
        Bitmap bitmap = BitmapFactory.decodeStream(activity.getAssets().open(FOLDER + name));
        // For a 100 x 60 bitmap this reads pixel (50, 30).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int shownColour(ImageView view)
    {
        // A view that holds no drawable yet, as before its thumbnail arrives, makes getBitmap
        // throw NullPointerException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static ImageView cell(Activity activity, int position)
    {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this works only for cells on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** Long-presses the cell and picks the context menu entry; returns the menu dialog. */
    static AlertDialog choose(Activity activity, int position, int entry)
    {
        cell(activity, position).performLongClick();
        // The context menu shows up as the latest dialog, so it is read through ShadowDialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // entry is the list row: 0 is the wallpaper entry and 1 the share entry, as the menu test
        // checks.
        shadowOf(menu.getListView()).performItemClick(entry);
        return menu;
    }

    /** The intent inside the chooser that was started, once the chooser's title and its action and type are checked. */
    static Intent chosen(Activity activity, int title, String action, String type)
    {
        // Takes the next recorded started activity, so each call uses up one; if nothing was
        // started, the next line throws on null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, wrapped.getAction());
        assertEquals(type, wrapped.getType());
        return wrapped;
    }

    @Test
    public void galleryShowsEveryPhotoInTheComputedGrid() throws Exception
    {
        Activity activity = RunApp.launch();
        assertEquals(activity.getString(R.string.Gallery154325_activity_title),
                ((Gallery154325) activity).getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The default 320 x 470 screen: min(106, 156) = 106, 320 / 106 rounds up to 4 columns.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The grid shows the photo_index_files thumbnails, while the content screen and sharing
        // use photo_files.
        String[] names = activity.getResources().getStringArray(R.array.Gallery154325_photo_index_files);
        // Every thumbnail must have a laid-out child, so the whole list has to fit on the default
        // screen.
        assertEquals(names.length, recycler.getChildCount());
        for (int i = 0; i < names.length; i++)
        {
            // Thumbnails arrive asynchronously; RunApp.launch waits for them, so each cell already
            // holds its bitmap here.
            assertEquals(assetColour(activity, names[i]), shownColour(cell(activity, i)));
        }
    }

    @Test
    public void longPressOpensThePhotoMenuWithThePositionAsItemId() throws Exception
    {
        Activity activity = RunApp.launch();
        cell(activity, 2).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.photo_context_menu_title),
                shadowOf(menu).getTitle().toString());
        ListAdapter entries = menu.getListView().getAdapter();
        assertEquals(2, entries.getCount());
        // The group id tells the entries apart (1 for wallpaper, 3 for share), and the item id
        // carries the long-pressed position, here 2.
        int[] groups = {1, 3};
        int[] titles = {R.string.photo_context_menu_wallpaper, R.string.photo_context_menu_share};
        for (int i = 0; i < 2; i++)
        {
            MenuItem entry = (MenuItem) entries.getItem(i);
            assertEquals(activity.getString(titles[i]), entry.getTitle().toString());
            assertEquals(groups[i], entry.getGroupId());
            assertEquals(2, entry.getItemId());
        }
    }

    @Test
    public void menuItemWithoutPositionGoesToTheSuperclass() throws Exception
    {
        Activity activity = RunApp.launch();
        // Item id -1 carries no position; in group 1, the wallpaper group, the activity must
        // decline it, return false and request no permission.
        RoboMenuItem item = new RoboMenuItem(-1);
        item.setGroupId(1);
        assertFalse(activity.onContextItemSelected(item));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void thumbnailOfARecycledViewIsIgnored() throws Exception
    {
        Activity activity = RunApp.launch();
        // A view tagged for photo2 is handed photo1's late thumbnail, as happens to a cell that
        // was rebound before the decode finished.
        ImageView view = new ImageView(activity);
        view.setTag(FOLDER + "photo2.jpg");
        // Any decoded bitmap will do, so cell 0's drawable is borrowed.
        new ThumbnailTarget(view, FOLDER + "photo1.jpg").onLoaded((BitmapDrawable) cell(activity, 0).getDrawable());
        assertNull(view.getDrawable());
        // The tag stays as well, so the view still waits for its own thumbnail.
        assertEquals(FOLDER + "photo2.jpg", view.getTag());
    }
}
