/*
 * Shows the gallery's bundled asset photos as a grid of thumbnails and lets the user open one,
 * share it, or set it as wallpaper. onCreate sizes the thumbnails from the display and attaches a
 * PhotoAdapter to the RecyclerView. Each PhotoViewHolder sends taps to openContent and builds a
 * long-press menu whose group id picks the action and whose item id carries the adapter position.
 * onContextItemSelected sends wallpaper requests through a storage-permission check, keeping the
 * position in selectedPosition so onRequestPermissionsResult can resume. setAsWallpaper copies the
 * asset to public storage with exportPhoto and offers it through a chooser, with a direct
 * WallpaperManager write as the last resort; wallpaperPending links that write to the
 * WallpaperChangeReceiver registered in onCreate.
 */
package com.belvolio.nfootbalt11;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery154325 extends AndromoActivity implements PhotoClickListener
{
    /**
     * Static and shared by every instance. The static PhotoViewHolder and onContextItemSelected
     * both read it, and together with wallpaperEnabled it decides whether a long press builds a
     * context menu at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is loaded, so it does not follow later changes reported by
     * WallpaperSupport.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Static, so whatever the helper tracks is shared by all instances of this screen.
     */
    private static AndromoActivity.InterstitialHelper interstitialHelper = new AndromoActivity.InterstitialHelper();
    PhotoAdapter photoAdapter;
    /**
     * Request code that the rationale dialog passes to requestPermissions. It is set to 2 so that
     * the result lands in case 2 of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * True from just before a direct WallpaperManager write until the next wallpaper-changed
     * broadcast, or until that write fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed in onCreate from the display size. thumbnailSize is the side of
     * each square cell in pixels.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Carries the long-pressed position across the asynchronous permission request to
     * onRequestPermissionsResult.
     */
    private int selectedPosition;

    /**
     * 0 gives a vertical list and 1 gives a grid; any other value falls back to the list. Item
     * spacing is added only in grid mode.
     */
    private int layoutMode = 1;

    @Override
    public final void openContent(int position)
    {
        try
        {
            Class<?> contentClazz = Class.forName("com.belvolio.nfootbalt11.Gallery154325_Content");
            Intent intent = new Intent(this, contentClazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException ignored)
        {
        }
    }

    private Uri exportPhoto(int position, boolean wallpaper)
    {
        Uri result = null;
        File resultFile = null;
        String photoPath = photoPath(position);
        if (photoPath != "")
        {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null)
            {
                // The extension is taken from the last dot of the file name; for example, the
                // segment "photo12.jpg" gives ".jpg".
                String fileNameWithExtension = assetUri.getLastPathSegment();
                String extension =
                        fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
                String fileName = fileNameWithExtension;
                // For wallpaper the base name becomes "wallpaper", giving wallpaper.jpg,
                // wallpaper1.jpg and so on; a share export keeps the asset's own file name.
                if (wallpaper)
                {
                    if (fileNameWithExtension != null && !"".equals(fileNameWithExtension))
                    {
                        extension = fileNameWithExtension
                                .substring(fileNameWithExtension.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileNameWithExtension == null || "".equals(fileNameWithExtension))
                {
                    extension = ".jpg";
                    fileName = "image";
                }
                File targetLocation = null;
                // getExternalStoragePublicDirectory exists only from API 8 on, so older builds
                // build the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    targetLocation = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "New Orleans Saints");
                }
                else
                {
                    targetLocation = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                                    File.separator + "New Orleans Saints");
                }
                // mkdirs also creates any missing parent directories before the unique-name check
                // looks inside the folder.
                if (!targetLocation.exists())
                {
                    targetLocation.mkdirs();
                }
                String targetPath = targetLocation.getAbsolutePath();
                if (targetPath != null)
                {
                    targetPath = uniqueFileUri(targetPath, fileName, extension);
                }
                if (targetPath != null)
                {
                    Uri fileURI = Uri.parse(targetPath);
                    if (fileURI != null)
                    {
                        resultFile = new File(fileURI.getPath());
                    }
                    result = fileURI;
                }
                if (resultFile != null)
                {
                    try
                    {
                        // Any IOException from opening the asset descriptor or from copying it
                        // lands in the catch below, after copyAsset has logged it.
                        copyAsset(getResources().getAssets().openFd(photoPath), resultFile);
                        // Asks the media scanner to index the new file, so that it appears in
                        // galleries and the MediaStore lookup in setAsWallpaper can find its row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A missing or partial copy is removed, so setAsWallpaper offers nothing.
                        resultFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUri(String path, String filePrefix, String fileExtension)
    {
        String fileName = filePrefix + fileExtension;
        File file = new File(path, fileName);
        int counter = 0;
        while (file.exists())
        {
            counter++;
            fileName = filePrefix + counter + fileExtension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the asset into the destination in 8192-byte chunks, closing both streams in finally.
     * Exceptions are logged and rethrown so that exportPhoto can react to a failed copy.
     */
    private static void copyAsset(AssetFileDescriptor fd, File destinationFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] data = new byte[8192];
            int read = 0;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            // read returns -1 at end of stream. Only the bytes actually read are written, so a
            // shorter last chunk is handled correctly.
            while ((read = in.read(data)) != -1)
            {
                out.write(data, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset-relative path through R.array.Gallery154325_photo_files.
     * Callers treat the "" result as "no photo". Grid positions come from the adapter's
     * photo_index_files array, so both arrays must keep the same length and order.
     */
    private String photoPath(int position)
    {
        String photoPath = "";
        String[] photoFiles = getResources()
                .getStringArray(R.array.Gallery154325_photo_files);
        if (photoFiles[position] != "")
        {
            photoPath = "Gallery154325/gallery_806992_182190_154325/" + photoFiles[position];
        }
        return photoPath;
    }

    /**
     * From Gingerbread on, or when WallpaperCompat asks for a chooser, exports the photo, finds or
     * creates its MediaStore row and offers a "set as" chooser. Direct writes through
     * WallpaperManager are used only when nothing handles the chooser and there is no
     * WallpaperCompat fallback, or on older releases.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            String photoPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.useChooser())
            {
                if (wallpaperEnabled)
                {
                    photoPath = photoPath(position);
                    if (photoPath != "")
                    {
                        Uri photoUri = exportPhoto(position, wallpaperEnabled);
                        File targetFile = new File(photoUri.getPath());
                        String filePath = targetFile.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();

                        Uri contentUri = null;
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported path; a new row is inserted only if none is found and the file
                        // exists.
                        Cursor cursor = contentResolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            // Builds the content Uri from the row id; for example, id 42 gives
                            // EXTERNAL_CONTENT_URI with "/42" appended.
                            int idIndex =
                                    cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                            int id = cursor.getInt(idIndex);
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else
                        {
                            if (targetFile.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                contentUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        if (contentUri != null)
                        {
                            // ACTION_ATTACH_DATA is the standard "use this image as" request. The
                            // URI grant flags let the chosen app open the content Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent dialogIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // FLAG_ACTIVITY_NEW_TASK makes the chooser start in its own task.
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try
                            {
                                startActivity(dialogIntent);
                                // Leaving here once the chooser starts skips the fallbacks below;
                                // ActivityNotFoundException falls through to them.
                                return;
                            }
                            catch (ActivityNotFoundException e)
                            {
                            }


                            // A WallpaperCompat fallback, when one is available, takes priority
                            // over writing the wallpaper directly.
                            if (WallpaperCompat.hasFallback())
                            {
                                WallpaperCompat.showFallback(this);
                                return;
                            }

                            try
                            {
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        // Set before setStream because the change broadcast can
                                        // arrive as soon as the wallpaper changes. Clearing it on
                                        // failure stops a later, unrelated change from showing the
                                        // success toast.
                                        wallpaperPending = true;
                                        InputStream in =
                                                getResources().getAssets().open(photoPath);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        }
                                        finally
                                        {
                                            // The asset stream is closed even when setStream
                                            // throws.
                                            in.close();
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // ignored
                            }
                        }
                    }
                }
            }
            else
            {
                // On releases before Gingerbread without the chooser, the asset stream goes
                // straight to WallpaperManager, with no copy to storage and no MediaStore row.
                photoPath = photoPath(position);
                if (photoPath != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        // Returns the activity class names from R.array.activity_000_classes.
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName()
    {
        return "Photo Index";
    }

    @Override
    protected final String getTitleText()
    {
        return getString(R.string.Gallery154325_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitial()
    {
        // Delegates to the shared static helper, so its decision state spans all instances of this
        // screen.
        return interstitialHelper.shouldShow(this, "none");
    }

    @Override
    protected final void setupContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void initAdBanner()
    {
        // Runs the superclass setup first, then loads a banner into contentAdLayout. onCreate
        // issues the same load call.
        super.initAdBanner();
        BannerAds.load(this,
                findViewById(R.id.contentAdLayout));
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;

        // The context menu stores the adapter position as the item id and the action as the group
        // id. RecyclerView.NO_POSITION comes from a holder that was not bound when the menu opened,
        // so it goes to the superclass.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION)
        {
            result = super.onContextItemSelected(item);
        }
        else
        {
            // Group ids: 1 = set as wallpaper, 3 = share
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 1:
                {
                    result = true;
                    if (wallpaperEnabled)
                    {
                        // Code 2 matches case 2 in onRequestPermissionsResult. The position is
                        // saved in a field because the result comes back in a separate callback.
                        pendingRequestCode = 2;
                        selectedPosition = position;
                        // The permission is checked because exportPhoto writes into the public
                        // Pictures directory.
                        if (ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // The rationale is shown after an earlier denial. The request is made
                            // only if the user confirms the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        // Cancel closes the dialog without requesting the
                                        // permission, so the wallpaper is not set.
                                        if (which != DialogInterface.BUTTON_POSITIVE)
                                        {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery154325.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestCode);
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                return true;
                            }
                            // Handled by onRequestPermissionsResult()
                            ActivityCompat.requestPermissions(this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            return true;
                        }
                        // The permission is already granted, so the wallpaper flow starts at once.
                        setAsWallpaper(selectedPosition);
                    }
                    break;
                }

                // The context menu built in PhotoViewHolder adds no group 2 item. Such an id is
                // consumed with no action.
                case 2:
                {
                    result = true;
                    break;
                }

                case 3:
                {
                    result = true;
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (shareEnabled)
                        {
                            // Shares through a content Uri made of the provider authority plus the
                            // asset path, so no copy is written to storage. The MIME type is fixed
                            // to image/jpeg whatever the file's extension.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = photoPath(position);
                            if (photoPath != "")
                            {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://com.belvolio.nfootbalt11.provider.FileAssetProvider/" +
                                                photoPath));
                                intent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                        }
                        // intent stays null when the position has no photo path, so nothing is
                        // started and the item still counts as handled.
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                default:
                {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the screen can start a wallpaper change, so the broadcast that
        // confirms a direct write is received.
        registerReceiver(wallpaperReceiver, filter);

        // The theme is resolved only while themeId still holds -1.
        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }

        setupLayout();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The cell side starts at a third of the shorter screen side. Example portrait
            // 1080×1920: min(360,640)=360, spanCount=3, 3<3.0 is false, size stays 360. Landscape
            // 1920×1080: min(640,360)=360, spanCount=5, 5<5.33 so 6, size becomes 1920/6=320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Compares the truncated column count with the exact ratio and rounds up. Recomputing
            // the size from spanCount then makes the columns fill the width, with slightly smaller
            // cells instead of a gap.
            if (spanCount < (double) display.getWidth() / thumbnailSize)
            {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;
            // Changes to the items do not resize the RecyclerView, so it can skip some layout
            // passes.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the final, width-fitted size and this activity as the click
            // listener that receives openContent calls.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1)
            {
                // Spacing of 4.0f is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        BannerAds.load(this,
                findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults)
    {
        // Code 2 is the one both wallpaper permission requests use. On a grant, the flow resumes
        // with the stored selectedPosition; an empty or denied result does nothing.
        switch (requestCode)
        {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Static adapter that lists R.array.Gallery154325_photo_index_files and loads each thumbnail
     * through the shared ThumbnailCache instance. Every holder it creates reports back to the
     * PhotoClickListener it was given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
    {

        Resources resources;
        String[] photoFiles;
        /**
         * Names the thumbnail file list. Its length sets the item count, and its order must match
         * the photo list used for export and sharing.
         */
        int fileArrayId = R.array.Gallery154325_photo_index_files;
        private final LayoutInflater inflater;
        private int thumbSize;
        private PhotoClickListener clickListener;
        private ThumbnailCache thumbnailLoader = null;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            thumbnailLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(fileArrayId);
            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position)
        {
            // The asset name is stored as the view's tag while the target may still deliver the
            // image. A non-null drawable from load means the thumbnail is ready now, so it is set
            // directly and the tag is cleared.
            if (holder != null && holder.thumbnail != null)
            {
                String assetFileName =
                        "Gallery154325/gallery_806992_182190_154325/" + photoFiles[position];
                ThumbnailTarget target = new ThumbnailTarget(holder.thumbnail, assetFileName);
                holder.thumbnail.setTag(assetFileName);
                BitmapDrawable thumbDrawable = thumbnailLoader.load(assetFileName, target);
                if (thumbDrawable != null)
                {
                    holder.thumbnail.setImageDrawable(thumbDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the same square size and listener; the size is applied to the
            // thumbnail's layout params in the holder constructor.
            return new PhotoViewHolder(itemView, thumbSize, clickListener);
        }

        /**
         * Each holder sizes its thumbnail to a thumbSize square, sends taps to the listener and,
         * when either action is enabled, builds the long-press menu. Both paths use
         * getAdapterPosition at the time of the event, not the position at bind time.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbSize,
                                   final PhotoClickListener listener)
            {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // Without either action the holder registers no context menu listener, so a long
                // press builds no menu.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize,
                            thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (listener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while a layout is
                    // pending. It is passed on as is.
                    int clickedPosition = getAdapterPosition();
                    listener.openContent(clickedPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo info)
            {
                // The item id carries this position to onContextItemSelected. A NO_POSITION value
                // there goes to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    // Both items use order 0, so they keep the order in which they are added:
                    // wallpaper first, then share.
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0,
                      R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static class so that it can read and clear the activity's wallpaperPending. The
     * success toast appears only for direct WallpaperManager writes made by this screen; the
     * chooser path never sets the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Any wallpaper change is accepted as confirmation, because the broadcast does not say
            // who made it. Clearing the flag limits the toast to the first change that follows.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
