/*
 * Shows the app's saved thumbnail images in a two-column staggered grid, lets the user select and
 * flag them, and adds or deletes images. The thumbnail path list mFilenames is shared by the view,
 * its adapter and the background AddingTask. changeDirectory rebuilds it from the files ending in
 * _thumb.jpg in the app's files directory, newest first. Selection lives in the adapter as
 * thumbnail paths and is turned into current positions on demand, while flags live in mFlagArray
 * and are persisted to flag.txt. onPause and onResume save the flags and stop or restart the
 * directory watch, and progress and selection changes go out through OnSelectionChangeListener.
 */
package com.pellevan.inmage.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pellevan.inmage.ImageTools;
import com.pellevan.inmage.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumView extends RecyclerView {
    private static final String TAG = "Album";

    private ImageAdapter mImageAdapter;
    /**
     * Watches the current directory for create, delete and move events. It is replaced on each
     * successful changeDirectory, and onPause and onResume stop and restart it.
     */
    private FileObserver mFileObserver;

    /**
     * Last directory listed successfully; refreshDirectory lists it again.
     */
    private File mSelectedDir;
    /**
     * Full thumbnail paths, newest first, indexed by adapter position. The adapter and AddingTask
     * both read and change this list, so its order must match what the RecyclerView has been
     * notified about.
     */
    private ArrayList<String> mFilenames = new ArrayList<String>();

    /**
     * Flagged thumbnail paths, matched by string equality and stored one per line in flag.txt.
     */
    private ArrayList<String> mFlagArray = new ArrayList<String>();


    /**
     * Set while paused so that refreshDirectory does nothing.
     */
    private boolean mDontRefresh = false;


    public AlbumView(Context context) {
        super(context, null);
        init();
    }

    public AlbumView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public AlbumView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Writes the flags to flag.txt, then blocks refreshes and stops the watcher. The null check
     * covers the case where no directory was ever listed.
     */
    public void onPause() {
        saveFlagArray();

        mDontRefresh = true;

        if (mFileObserver!=null) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * Reverses onPause. Flags are not reloaded because mFlagArray stays in memory.
     */
    public void onResume() {
        mDontRefresh = false;

        if (mFileObserver != null) {
            mFileObserver.startWatching();
        }
    }

    /**
     * The files directory is listed before the adapter exists, which is why changeDirectory checks
     * mImageAdapter for null; the adapter then sees the filled list at once. Flags are loaded
     * last, replacing mFlagArray with the saved contents.
     */
    private void init() {
        changeDirectory(getContext().getFilesDir());

        setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mImageAdapter = new ImageAdapter(mFilenames);
        setAdapter(mImageAdapter);
        setHasFixedSize(true);

        loadFlagArray();
    }


    // Callback interface
    private OnSelectionChangeListener mOnSelectionChangeListener ;
    /**
     * Callbacks to the host: the selection count after each change, the start, percentage progress
     * and end of an add run, and the thumbnail path of a long-pressed item.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int count);
        void onProcessStarted(int count);
        void onProcessUpdated(int progress);
        void onProcessFinished();

        void onLongClick(String thumb_filename);
    }

    public void setOnValueChangeListener(OnSelectionChangeListener listener) {
        mOnSelectionChangeListener = listener;
    }

    public List<AlbumItem> getSelectedItems() {
        return mImageAdapter.getSelectedItems();
    }

    /**
     * Toggles each selected item's flag, so a mixed selection swaps flagged and unflagged items
     * rather than flagging them all. Each item is rebound so its flag mark updates.
     */
    public void flagSelectedItems() {
        List<AlbumItem> list = mImageAdapter.getSelectedItems();
        for (AlbumItem item : list) {
            if (mFlagArray.contains(item.mThumbFilename)) {
                mFlagArray.remove(item.mThumbFilename);
            } else {
                mFlagArray.add(item.mThumbFilename);
            }
            mImageAdapter.notifyItemChanged(item.mPosition);
        }
    }

    /**
     * Returns the thumbnail path only when exactly one item is selected; zero or several selected
     * items give null.
     */
    public String getSelectedItem() {

        List<AlbumItem> list = getSelectedItems();

        return (list.size() == 1) ? list.get(0).mThumbFilename : null;
    }

    /**
     * Maps each selected thumbnail to its full image filename through AlbumHelper, in selection
     * order.
     */
    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> files_list = new ArrayList<>();

        List<AlbumItem> list = getSelectedItems();

        for (AlbumItem item : list) {
            files_list.add(item.filename());
        }

        return files_list;
    }


    /**
     * Snapshot of a selected item: its position in mFilenames when it was built, and its thumbnail
     * path. The position goes stale once the list changes.
     */
    public class AlbumItem {
        public int mPosition;
        public String mThumbFilename;

        AlbumItem(int pos, String thumb_filename) {
            mPosition = pos;
            mThumbFilename = thumb_filename;
        }

        /**
         * Deletes the item's files through AlbumHelper and returns its result.
         */
        boolean delete() {
            return AlbumHelper.deleteItem(mThumbFilename);
        }

        String filename() {
            return AlbumHelper.getImageFilename(mThumbFilename);
        }
    };

    ///////////////////
    // Adding items

    private class AddingTask extends AsyncTask<Object, Object, Integer> {
        /**
         * Screen size and context are captured on the UI thread in onPreExecute, so doInBackground
         * reads only these fields and its parameter.
         */
        private Context mContext;
        int mScreenWidth;
        int mScreenHeight;

        @Override
        protected void onPreExecute() {
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException here.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            mContext = getContext();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // params[0] is the list built by addItems.
            List<Uri> uris = (List<Uri>)params[0];

            int count = 0;

            for (Uri uri : uris) {

                // An empty returned name means the copy failed; that URI is skipped and not
                // counted. The thumbnail is sized to half the screen width, which is one grid
                // column.
                String filename = AlbumHelper.copyFile(mContext, uri.toString());

                if (!filename.isEmpty()) {
                    // create thumbnail
                    String thumb_filename = AlbumHelper.saveJpegThumbnail(filename, mScreenWidth / 2, mScreenHeight);

                    // Progress is computed before count is incremented, so four URIs report 0, 25,
                    // 50 and 75. 100 is not reported here; onPostExecute signals the end instead.
                    publishProgress(thumb_filename, count*100/uris.size());
                    count++;

                }
            }

            // onPostExecute does not use the result.
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
            if (mOnSelectionChangeListener != null) {
                mOnSelectionChangeListener.onProcessFinished();
            }
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            // Runs on the UI thread, so mFilenames is changed there. Inserting at 0 keeps the
            // newest image first, matching changeDirectory's order, and the scroll brings the new
            // item into view.
            mFilenames.add(0, (String)values[0]);
            int progress = (Integer)values[1];

            scrollToPosition(0);
            mImageAdapter.notifyItemInserted(0);

            if (mOnSelectionChangeListener != null) {
                mOnSelectionChangeListener.onProcessUpdated(progress);
            }
        }
    }

    /**
     * Copies the array into a list for the task and reports the full URI count, including URIs
     * that later fail to copy. The copy then runs in the background, and items appear one by one
     * as each thumbnail is ready.
     */
    public void addItems(final Uri[] uris) {
        List<Uri> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(uri);
        }

        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onProcessStarted(uris.length);
        }

        new AddingTask().execute(list);
    }

    public boolean deleteSelectedItems() {

        List<AlbumItem> list = getSelectedItems();

        // Sort it from higher to lower position
        Collections.sort(list, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem item1, AlbumItem item2)
            {
                // Returns -1 when item1 has the higher position, so larger positions come first.
                return item1.mPosition > item2.mPosition ? -1 : (item1.mPosition < item2.mPosition) ? 1 : 0;
            }
        });

        // Clears the selection first so that no paths of removed items stay selected.
        mImageAdapter.resetSelectedItems();

        // Removing from the highest position down keeps the remaining positions valid. With items
        // at 2 and 5, removing 5 first leaves 2 in place, whereas removing 2 first would shift 5
        // to 4.
        for (AlbumItem item : list) {
            item.delete();
            // mPosition is an int, so this call removes by index, not by value.
            mFilenames.remove(item.mPosition);
            mImageAdapter.notifyItemRemoved(item.mPosition);
            // Deleted items also lose their flag, so their paths are dropped from flag.txt on the
            // next save.
            if (mFlagArray.contains(item.mThumbFilename)) {
                mFlagArray.remove(item.mThumbFilename);
            }
        }

        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged(0);
        }

        // Returns true in every case; the result of item.delete() is not checked.
        return true;
    }

    //////////////////////
    // Adapter
    //

    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds selected thumbnail paths rather than positions, so a selection still points at the
         * same image after items are inserted at index 0.
         */
        private List<String> mSelectedItems = new ArrayList<>();
        /**
         * Used only by the Universal Image Loader branch: no memory or disk cache, and EXIF
         * orientation applied.
         */
        private DisplayImageOptions options;

        /**
         * Half of this width is the side of each cell.
         */
        private int mScreenWidth;

        /**
         * The itemList argument is not stored; the adapter reads the outer mFilenames list
         * directly.
         */
        public ImageAdapter(List<String> itemList) {

            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.album_item, parent, false);

            // AlbumItemViewHolder supplies the container, image, flag, check mark and progress bar
            // views used below.
            return AlbumItemViewHolder.newInstance(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final AlbumItemViewHolder holder = (AlbumItemViewHolder) viewHolder;
            // Captured at bind time and used for the flag and check marks below.
            final String filename = mFilenames.get(position);

            holder.getImageView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's current layout position instead of the bound one, because
                    // insertions at 0 shift items without rebinding them.
                    int pos = holder.getLayoutPosition();
                    Log.d(TAG, "Click : " + pos);
                    String filename = mFilenames.get(pos);
                    // Toggles selection by path, rebinds the item so its check mark shows or
                    // hides, then reports the new count.
                    if (mSelectedItems.contains(filename)) {
                        mSelectedItems.remove(filename);
                        Log.d(TAG, "REMOVE: " + pos);
                    }
                    else {
                        mSelectedItems.add(filename);
                        Log.d(TAG, "ADD: " + pos);
                    }
                    notifyItemChanged(pos);
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
                    }
                }
            });

            holder.getImageView().setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Reports the long-pressed path, then deselects the item if it was selected.
                    // Returning false leaves the long click unconsumed.
                    int pos = holder.getLayoutPosition();
                    if (mOnSelectionChangeListener != null) {
                        mOnSelectionChangeListener.onLongClick(mFilenames.get(pos));
                    }

                    if (mSelectedItems.contains(filename)) {
                        mSelectedItems.remove(filename);
                        if (mOnSelectionChangeListener != null) {
                            mOnSelectionChangeListener.onSelectionChanged(mSelectedItems.size());
                        }
                        notifyItemChanged(pos);

                    }

                    return false;
                }
            });

            // Flag
            holder.getFlag().setVisibility(mFlagArray.contains(filename) ? View.VISIBLE : View.GONE);

            // Check
            holder.getSelect().setVisibility(mSelectedItems.contains(filename) ? View.VISIBLE : View.GONE);



            // Load image
            if (filename != null) {
                // The image info only feeds the height shown in the log, because the cell is
                // forced square below.
                ImageTools.Info image_info = ImageTools.getInfo(getContext(), Uri.fromFile(new File(filename)));

                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.getContainer().getLayoutParams();

                int w = mScreenWidth / 2;
                // The height is scaled to the column width. On a 1080-pixel-wide screen w is 540,
                // so a 4000 by 3000 image gives 3000*540/4000 = 405. Without info, h equals w.
                int h = (image_info == null) ? w : image_info.height*w / image_info.width;

                Log.d(TAG, "Load " + position + ": " + w + " " + h);

                // cells are always square
                h = w;

                // New layout params replace the inflated ones, so every cell is w by w.
                lp = new StaggeredGridLayoutManager.LayoutParams(w, h);

                holder.getContainer().setLayoutParams(lp);
                // A 1x1 placeholder clears any image left in a recycled holder while the new one
                // loads.
                holder.getImageView().setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));


                // use picasso or Nostra image loader
                final boolean usePicasso = true;
                // usePicasso is a constant true, so Picasso loads every thumbnail cropped to the
                // cell. Its callback hides the progress bar on both success and error.
                if (usePicasso) {
                    holder.getProgressBar().setProgress(0);
                    holder.getProgressBar().setVisibility(View.VISIBLE);

                    Picasso.with(getContext())
                            .load("file://"+filename)
                            .resize(w, h)
                            .centerCrop()
                            .into(holder.getImageView(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }
                            });
                }
                else {
                    // In the Universal Image Loader branch, the bar is shown when loading starts,
                    // updated as a percentage, and hidden on completion or failure.
                    ImageLoader.getInstance().displayImage("file://" + filename, holder.getImageView(), options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.getProgressBar().setProgress(0);
                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }

                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    // For example, current 300 of total 1200 gives round(25.0) =
                                    // 25.
                                    holder.getProgressBar().setProgress(Math.round(100.0f * current / total));
                                }
                            });
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFilenames == null ? 0 : mFilenames.size();
        }


        /**
         * Turns each selected path into its current position. Paths no longer in mFilenames are
         * skipped, and indexOf gives the first match if a path appears twice.
         */
        public List<AlbumItem> getSelectedItems() {
            List<AlbumItem> list = new ArrayList<>();

            for (String thumb_filename : mSelectedItems) {

                int pos = mFilenames.indexOf(thumb_filename);

                if (pos >= 0) {
                    list.add(new AlbumItem(pos, thumb_filename));
                }
            }

            return list;
        }

        /**
         * Does not notify the adapter. deleteSelectedItems calls it just before removing the
         * selected items themselves.
         */
        public void resetSelectedItems() {
            mSelectedItems.clear();
        }
    }




    ///////////////////
    // Folder


    private void changeDirectory(File dir) {
        // Each failure only logs, leaving the current list, directory and watcher unchanged.
        if (dir == null) {
            Log.d(TAG, "Could not change folder: dir was null");
        } else {
            if (!dir.isDirectory()) {
                Log.d(TAG, "Could not change folder: dir is no directory");
            } else {
                final File[] files = dir.listFiles();
                if (files == null) {
                    Log.d(TAG, "Could not change folder: contents of dir were null");
                } else {

                    // Sorts newest first: diff is positive when f2 is newer, so f2 sorts before
                    // f1. Comparing the long difference avoids casting it to int.
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            long diff = f2.lastModified() - f1.lastModified();
                            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                        } });

                    // The list is cleared only once the listing has succeeded.
                    mFilenames.clear();

                    for (int i=0; i<files.length; ++i) {
                        // Only regular files ending in _thumb.jpg become grid items; full images
                        // are reached through AlbumHelper.
                        if (!files[i].isDirectory() && files[i].getName().endsWith("_thumb.jpg")) {
                            mFilenames.add(dir.getPath() + File.separator + files[i].getName());
                        }
                    }

                    mSelectedDir = dir;
                    // mImageAdapter is still null during init, before the adapter is built.
                    if (mImageAdapter!=null) {
                        mImageAdapter.notifyDataSetChanged();
                    }

                    // A new observer is created and started on every successful change.
                    mFileObserver = createFileObserver(dir.getAbsolutePath());
                    mFileObserver.startWatching();

                    Log.d(TAG, "Changed directory to " + dir.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Lists the current directory again, unless paused or no directory has been listed yet.
     */
    private void refreshDirectory() {
        if (mSelectedDir != null) {
            if (!mDontRefresh) {
                changeDirectory(mSelectedDir);

                if (mFilenames.size() == 0) {
                }
            }
        }
    }

    /**
     * Watches creates, deletes and moves in the directory. onEvent runs on the FileObserver's own
     * thread and here only logs the event code.
     */
    private FileObserver createFileObserver(String path) {
        return new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO) {

            @Override
            public void onEvent(int event, String path) {
                Log.d(TAG, "FileObserver received event " + event);
            }
        };
    }




    //////////////////////////
    // Flag Array

    private void loadFlagArray() {
        // Starts empty, so a missing or unreadable flag.txt leaves no flags. openFileInput throws
        // FileNotFoundException, a kind of IOException, when the file does not exist yet.
        mFlagArray = new ArrayList<String>();

        try {
            FileInputStream in = getContext().openFileInput("flag.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            // One thumbnail path per line, the same format saveFlagArray writes.
            while ((line = br.readLine()) != null) {
                mFlagArray.add(line);
            }

            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveFlagArray() {
        try {
            // MODE_PRIVATE overwrites the whole file on each save, so it mirrors mFlagArray
            // exactly.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput("flag.txt", Context.MODE_PRIVATE));
            for (String filename : mFlagArray) {
                outputStreamWriter.write(filename + "\n");
            }
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

}
