/*
 * Renders a list of source images in the background and reports each output file as it is written.
 * doInBackground loads each file's saved effect Params, decodes optional filter and grain bitmaps,
 * picks a free output name and hands it all to MainActivity.invokeEffect, then publishes progress.
 * onProgressUpdate runs on the UI thread: an empty name marks the start and carries the total, and
 * any other value is an output path that is recorded and passed to Util.addFile. onPostExecute
 * gives the collected paths and the sharing service keyword to the listener.
 */
package com.pellevan.inmage.album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pellevan.inmage.FilenameHelper;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.SettingsHelper;
import com.pellevan.inmage.Util;
import com.pellevan.inmage.edit.EditFilterView;
import com.pellevan.inmage.edit.EditNoiseView;
import com.pellevan.inmage.edit.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavingTask extends AsyncTask<Object, Object, Integer> {

	/**
	 * Filled only from onProgressUpdate and read in onPostExecute, so it is touched only on the UI
	 * thread and needs no locking.
	 */
	private ArrayList<String> mOutputFilenames;
	/**
	 * Keyword passed through untouched to onProcessFinished; the task never inspects it.
	 */
	private String           mSharingService;
	private Context          mContext;
	private OnProcessListener mOnProcessListener;

	//the interface for components
	public interface OnProcessListener
	{
		public void onProcessStarted(int total);
		public void onProcessUpdated(int progress);
		public void onProcessFinished(String sharingService, ArrayList<String> outputFiles);
	}

	public SavingTask(Context ctx, String share_service, OnProcessListener listener) {
		super();
		mSharingService  = share_service;
		mContext         = ctx;
		mOnProcessListener = listener;
		mOutputFilenames = new ArrayList<String>();
	}


	@Override
	protected void onPreExecute()
	{

	}

	/**
	 * Builds a path under folder that does not yet exist by adding _1, _2 and so on before the
	 * extension. Folder is joined directly, so it must end with a separator. Example: photo.jpg
	 * and photo_1.jpg exist, so photo_2.jpg is returned. The search stops after suffix _9999.
	 */
	private String getFilename(String input_filename, String folder) {
		FilenameHelper filename_helper = new FilenameHelper(input_filename);
		String filename = filename_helper.filename() + "." + filename_helper.extension();
		if (new File(folder + filename).exists()) {
			for (int i = 0; i < 9999; i++) {
				filename = filename_helper.filename() + "_" + (i + 1) + "." + filename_helper.extension();
				if (!new File(folder + filename).exists())
					break;
			}
		}
		return folder + filename;
	}

	@Override
	protected Integer doInBackground(Object... args) {
		// The caller must pass a List of source paths as the only argument, or this unchecked cast
		// fails.
		List<String> filenames = (List<String>)args[0];
		// An empty name with the file count tells onProgressUpdate to report the start rather than
		// an output file.
		publishProgress("", filenames.size());
		int nb = 0;
		for (String filename : filenames)
		{
			Params params = new Params();
			AlbumHelper.loadEffect(filename, params);
			// Rescales the stored fade before rendering: 5 becomes 5 / 10 * 0.7 = 0.35.
			params.fade = params.fade / 10.0f * 0.7f;
			int quality = SettingsHelper.getOutputQuality(mContext);
			String output_filename = getFilename(filename, SettingsHelper.getOutputFolder(mContext));
			Bitmap filter_bitmap = null;
			// Index 0 means no filter. Decode failures, including running out of memory, leave the
			// bitmap null and rendering still goes ahead.
			if (params.filterIndex != 0) {
				int id = EditFilterView.getFilterId(mContext, params.filterIndex);
				try
				{
					filter_bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
				}
				catch (Exception | OutOfMemoryError e)
				{

				}
			}
			Bitmap grain_bitmap = null;
			if (params.noiseIndex != 0) {
				int id = EditNoiseView.mNoiseId[params.noiseIndex];
				try
				{
					grain_bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
				}
				catch (Exception | OutOfMemoryError e)
				{

				}
			}
			// A missing crop rectangle is sent as four zero coordinates.
			MainActivity.invokeEffect(filename, output_filename, quality,
					(params.cropRect == null ? 0.0f : params.cropRect.left), (params.cropRect == null ? 0.0f : params.cropRect.top),
					(params.cropRect == null ? 0.0f : params.cropRect.right), (params.cropRect == null ? 0.0f : params.cropRect.bottom),
					params.straightenBaseRotation, params.straightenRotation, 0, 0.0f, params.contrast, params.exposure,
					params.filterIndex, params.filterIntensity, filter_bitmap,
					params.vignette, params.fade, params.highlights, params.shadows, params.tone,
					params.noiseIntensity, grain_bitmap);
			// Both bitmaps are freed after each file so they do not pile up across the loop.
			if (filter_bitmap != null)
				filter_bitmap.recycle();
			if (grain_bitmap != null)
				grain_bitmap.recycle();
			nb++;
			// Integer percentage of files done: with 3 files the updates are 33, 66 and 100. The
			// division sits inside the loop, so an empty list never divides by zero.
			publishProgress(output_filename, nb * 100 / filenames.size());
		}
		return 0;
	}


	@Override
	protected void onPostExecute(Integer result)
	{
		if (mOnProcessListener != null)
			mOnProcessListener.onProcessFinished(mSharingService, mOutputFilenames);
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		int progress = (Integer)values[1];
		String item  = (String)values[0];
		if (item.isEmpty()) {
			if (mOnProcessListener != null)
				mOnProcessListener.onProcessStarted(progress);
		}
		else
		{
			mOutputFilenames.add(item);
      ContentResolver cr = mContext.getContentResolver();
      try
      {

          // Any failure from Util.addFile is swallowed so the listener still gets the progress
          // update.
          Util.addFile(cr, null, 0L, null, item);
      }
      catch (Exception e)
      {

      }
			if (mOnProcessListener != null)
				mOnProcessListener.onProcessUpdated(progress);
		}

	}

}
