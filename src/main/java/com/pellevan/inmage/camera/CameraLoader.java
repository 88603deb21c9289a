/*
 * Opens a device camera for a GPUImage renderer, chooses preview and picture sizes for the
 * screen's aspect ratio, and exposes flash, zoom, exposure and focus-area controls. onResume opens
 * the current camera through setUpCamera, which sorts the supported size lists by area, picks
 * sizes with determinePreviewSize and determinePictureSize, sets the focus mode and hands the
 * camera to GPUImage; onResume then rebuilds the flash mode list. The control methods read and
 * write parameters on mCameraInstance, which is null until a camera opens and again after onPause
 * or releaseCamera. switchCamera releases the current camera before opening the next id.
 */
package com.pellevan.inmage.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;

import com.pellevan.inmage.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CameraLoader {
	static final String LOG_TAG = "CameraLoader";
	static final boolean DEBUGGING = true;

	private Activity mActivity;

	private int mCurrentCameraId = 0;
	private boolean mFocusAreaSupported = false;
	private boolean mMeteringAreaSupported = false;
	
	/**
	 * Supported flash modes in the fixed order off, on, auto, torch, keeping only those the camera
	 * reports; rebuilt on each onResume that opens a camera.
	 */
	private List<String> mFlashAvailable = new ArrayList<String>();
	/**
	 * Index into mFlashAvailable, not a mode code; currentFlashMode and setFlashMode translate
	 * between the two.
	 */
	private int mCurrentFlash;
	
	/**
	 * Raw list from the camera parameters; it can be null when the camera reports no flash modes,
	 * which flashIsSupported checks for.
	 */
	private List<String> mSupportedFlashModes;
	private List<Size> mPreviewSizeList;
	private List<Size> mPictureSizeList;
	private Camera mCameraInstance;

	/**
	 * Picture sizes whose ratio matches the target ratio, refilled by updateSizeList on every
	 * setUpCamera; getSupportedSizeList hands out this same list.
	 */
	private ArrayList<Size> mSupportedSizeList = new ArrayList<Size>(); 
	
	/**
	 * Picture size chosen in setUpCamera and reapplied by setPictureSize.
	 */
	private int mCurrentPictureWidth;
	private int mCurrentPictureHeight;

	private CameraHelper mCameraHelper = new CameraHelper(null);
	private GPUImage mGPUImage;
	
	
	CameraLoader(Activity activity, GPUImage gpuimage, int id) {
		mCurrentCameraId = id;
		mActivity = activity;
		mGPUImage = gpuimage;
	}

	/**
	 * Each size is written as width x height followed by four spaces, e.g. "640x480    "; the list
	 * is null until setUpCamera has opened a camera.
	 */
	public String previewList() {
		String s="";
		for (Size size : mPreviewSizeList) 
			s += size.width+"x"+size.height +"    ";
		
		return s;
	}

	public String pictureList() {
		String s="";
		for (Size size : mPictureSizeList) 
			s += size.width+"x"+size.height +"    ";

		return s;
	}
	
	public int getCameraId() {
		return mCurrentCameraId;
	}
	
	public void onResume() {
		// A negative id, or one left over from a device with more cameras, falls back to camera 0
		// before opening.
		if (mCurrentCameraId < 0 || mCurrentCameraId >= mCameraHelper.getNumberOfCameras()) {
			mCurrentCameraId = 0;
		}
		setUpCamera(mCurrentCameraId, SettingsHelper.useAutoFocus(mActivity));

		if (mCameraInstance != null) {
			Camera.Parameters p = mCameraInstance.getParameters();
			List<String> flash_supported = p.getSupportedFlashModes();
			
			// A fresh list, so a camera with fewer modes than the previous one drops the old
			// entries; if no camera opened, the old list stays as it was.
			mFlashAvailable = new ArrayList<String>();
			if (flash_supported != null) {
				if (flash_supported.contains("off")) mFlashAvailable.add("off");
				if (flash_supported.contains("on")) mFlashAvailable.add("on");
				if (flash_supported.contains("auto")) mFlashAvailable.add("auto");
				if (flash_supported.contains("torch")) mFlashAvailable.add("torch");
			}
		}
		
		// The index always restarts at the first entry, which is "off" when the camera supports
		// it.
		mCurrentFlash = 0;
	}

	public void onPause() {
		releaseCamera();		
	}
	
	public void switchCamera() {
			releaseCamera();
			// Cycles through ids, e.g. with two cameras id 1 becomes 0; with zero cameras reported
			// the modulo throws ArithmeticException. The release comes first so the old camera is
			// free before onResume opens the next.
			mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
			onResume();
	}
	
	public boolean isFrontFacing() {
		CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
		mCameraHelper.getCameraInfo(mCurrentCameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}


	/**
	 * Uses the raw reported list, so a camera offering only off or torch counts as having no
	 * flash.
	 */
	public boolean flashIsSupported() {
		return mSupportedFlashModes != null && (mSupportedFlashModes.contains("auto") || mSupportedFlashModes.contains("on"));
	}
	
	public boolean zoomIsSupported() {
		if (mCameraInstance == null)
			return false;
		
		Camera.Parameters parameters = mCameraInstance.getParameters();
		return parameters.isZoomSupported();
	}
	
	public boolean isFocusAreaSupported() {
		return mFocusAreaSupported;
	}

	public boolean isMeteringAreaSupported() {
		return mMeteringAreaSupported;
	}
	
	public void changeFlash() {
		try {
			// Steps to the next available mode and wraps to 0 past the end; with an empty list get
			// throws, and the catch prints the error and leaves the parameters unchanged.
			mCurrentFlash++;
			if (mCurrentFlash >= mFlashAvailable.size())
				mCurrentFlash = 0;
			
			if (mCameraInstance != null) {
				Camera.Parameters p = mCameraInstance.getParameters();
				p.setFlashMode(mFlashAvailable.get(mCurrentFlash));
				mCameraInstance.setParameters(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the current entry to a code: 0 off, 1 on, 2 auto, 3 torch; e.g. with modes [off, torch]
	 * and index 1 it returns 3. An out-of-range index yields 0.
	 */
	public int currentFlashMode() {
		int r = 0;
		if (mCurrentFlash < mFlashAvailable.size()) {
			String s = mFlashAvailable.get(mCurrentFlash);
			if ("off".equals(s))
				r = 0;
			else if ("on".equals(s))
				r = 1;
			else if ("auto".equals(s))
				r = 2;
			else if ("torch".equals(s))
				r = 3;
		}
		return r;
	}

	public void setFlashMode(int flash_mode) {
		// A requested code whose mode the camera lacks falls back to index 0, the first available
		// mode; the chosen mode is then written to the camera, with errors printed.
		mCurrentFlash = 0;
		if (flash_mode == 0 && mFlashAvailable.contains("off")) mCurrentFlash = mFlashAvailable.indexOf("off");
		else if (flash_mode == 1 && mFlashAvailable.contains("on")) mCurrentFlash = mFlashAvailable.indexOf("on");
		else if (flash_mode == 2 && mFlashAvailable.contains("auto")) mCurrentFlash = mFlashAvailable.indexOf("auto");
		else if (flash_mode == 3 && mFlashAvailable.contains("torch")) mCurrentFlash = mFlashAvailable.indexOf("torch");
			try {
				if (mCurrentFlash >= mFlashAvailable.size())
					mCurrentFlash = 0;
				
				if (mCameraInstance != null) {
					Camera.Parameters p = mCameraInstance.getParameters();
					p.setFlashMode(mFlashAvailable.get(mCurrentFlash));
					mCameraInstance.setParameters(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void setZoom(int value) {
		if (mCameraInstance != null) {
			Camera.Parameters parameters = mCameraInstance.getParameters();
			if (parameters.isZoomSupported()) {
				// value is a percentage of the maximum zoom step, multiplied before dividing so
				// small values survive integer division, e.g. max 30 and value 50 gives 15.
				parameters.setZoom(parameters.getMaxZoom() * value / 100);
				mCameraInstance.setParameters(parameters);
			}
		}
	}

	public void setExposure(int value) {
		if (mCameraInstance != null) {
			Camera.Parameters parameters = mCameraInstance.getParameters();
			int min = parameters.getMinExposureCompensation();
			int max = parameters.getMaxExposureCompensation();
			// Maps value 0..100 linearly onto the compensation range; e.g. min -12, max 12, value
			// 50 gives -12 + 24*50/100 = 0, and value 33 gives -12 + 7 = -5 after integer
			// truncation.
			parameters.setExposureCompensation(parameters.getMinExposureCompensation() + (parameters.getMaxExposureCompensation()-parameters.getMinExposureCompensation()) * value / 100);
			mCameraInstance.setParameters(parameters);
		}
	}

	/**
	 * Fills this class's own CameraInfo2 from the platform camera info; below API 9 it assumes a
	 * back camera mounted at 90 degrees.
	 */
	@TargetApi(9)
	public void getCameraInfo(int id, CameraInfo2 info) {
		if(Build.VERSION.SDK_INT >= 9) {
			  Camera.CameraInfo infoReal = new Camera.CameraInfo();
			  Camera.getCameraInfo(id,infoReal);
			  info.facing = infoReal.facing;
			  info.orientation = infoReal.orientation;
		} else {
			info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			info.orientation = 90;
		}
	}

	/**
	 * Builds a per-camera preference key, e.g. id 1 gives "camera_1".
	 */
	public static String getCameraPreferenceKey(int id) {
		return "camera_" + id;
	}

	/**
	 * Returns the live list, not a copy, so its contents change when another camera is set up.
	 */
	public final ArrayList<Size> getSupportedSizeList() {
		return mSupportedSizeList;
	}

	private void updateSizeList(List<Size> list, float ratio) {
		// Keeps picture sizes whose width/height lies within 0.001 of ratio, in the list's
		// ascending area order; when none match, the first entry, the smallest after sorting, is
		// kept alone. list must be non-empty, or get(0) throws.
		mSupportedSizeList.clear();
		for (Size size : list) {
			float cur_ratio = (float) size.width / (float) size.height;
			final double epsilon = 0.001;
			if (cur_ratio >= ratio - epsilon && cur_ratio <= ratio + epsilon)
				mSupportedSizeList.add(size);
		}
		
		if (mSupportedSizeList.size() == 0) 
			mSupportedSizeList.add(list.get(0));
	}
	
	private void setUpCamera(int id, boolean use_autofocus) {
		mCameraInstance = getCameraInstance(id);
		if (mCameraInstance != null) {
			Camera.Parameters parameters = mCameraInstance.getParameters();
			mSupportedFlashModes = parameters.getSupportedFlashModes();
	
			mPreviewSizeList = parameters.getSupportedPreviewSizes();
			// Both lists are sorted ascending by area because the size pickers below let later,
			// larger entries replace earlier ones.
			Collections.sort(mPreviewSizeList, new MyComparator());
	
			mPictureSizeList = parameters.getSupportedPictureSizes();
			Collections.sort(mPictureSizeList, new MyComparator());
	
			// The target ratio is 4:3, or the display's height over width; e.g. a 1080x1920
			// portrait display gives about 1.778.
			float ratio = 1.33333f;
			if (!SettingsHelper.use43CameraRatio(mActivity)) {
				ratio = (float) mActivity.getResources().getDisplayMetrics().heightPixels / (float) mActivity.getResources().getDisplayMetrics().widthPixels;
			}
			updateSizeList(mPictureSizeList, ratio);
			
			int screen_width = mActivity.getResources().getDisplayMetrics().widthPixels;
			int screen_height = mActivity.getResources().getDisplayMetrics().heightPixels;
			// The width is rebuilt from the height and ratio so the requested box has the target
			// ratio; e.g. 1920 high at 1.778 gives 3413, and after the min/max below the request
			// is 1920 by 3413.
			screen_width = (int) (screen_height * ratio);

			
			int width = Math.min(screen_width, screen_height);
			int height = Math.max(screen_width, screen_height);
			
			// portrait is true, so determinePreviewSize swaps the pair into landscape hardware
			// order; the picture size is then chosen to match the preview's ratio.
			Size preview_sz = determinePreviewSize(true, width, height);
	
			Size size = determinePictureSize(preview_sz.width, preview_sz.height);

			int picture_width = size.width;
			int picture_height = size.height;
	
			parameters.setPreviewSize(preview_sz.width, preview_sz.height);
			parameters.setPictureSize(picture_width, picture_height);
			
			mCurrentPictureWidth = picture_width;
			mCurrentPictureHeight = picture_height;
				
			// Autofocus when the setting asks for it and the camera has it, otherwise continuous
			// picture focus if offered; if neither applies, the focus mode stays as the camera set
			// it.
			if (parameters.getSupportedFocusModes() != null) {
				if (use_autofocus && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				} else 	if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
			}
	
			// Reset first so flags from a previously opened camera do not carry over.
			mMeteringAreaSupported = false;
			mFocusAreaSupported = false;
	
			if (parameters.getMaxNumFocusAreas() > 0) {
				mFocusAreaSupported = true;
			}
	
			if (parameters.getMaxNumMeteringAreas() > 0) {
				mMeteringAreaSupported = true;
			}
	
			// All parameter changes are written in one call before the camera is handed to
			// GPUImage.
			mCameraInstance.setParameters(parameters);
	
			int orientation = mCameraHelper.getCameraDisplayOrientation(mActivity, mCurrentCameraId);
			CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
			mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			// Front camera output is mirrored horizontally, never vertically.
			boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			boolean flipVertical = false;
			mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, flipVertical);
		}
	}

	/**
	 * Orders sizes by pixel count, smallest first; sizes of equal area compare equal and keep
	 * their relative order under Collections.sort.
	 */
	private class MyComparator implements Comparator<Camera.Size>{
	    @Override
	    public int compare(Camera.Size s1, Camera.Size s2) {
	        return s1.width*s1.height > s2.width*s2.height ? 1 : s1.width*s1.height < s2.width*s2.height ? -1 : 0;
	    }
	}

	public Size determinePreviewSize(boolean portrait, int reqWidth, int reqHeight) {
	    // Meaning of width and height is switched for preview when portrait,
	    // while it is the same as user's view for surface and metrics.
	    // That is, width must always be larger than height for setPreviewSize.
	    int reqPreviewWidth; // requested width in terms of camera hardware
	    int reqPreviewHeight; // requested height in terms of camera hardware
	    // e.g. a portrait request of 1920x3413 becomes a hardware request 3413 wide and 1920 high.
	    if (portrait) {
	        reqPreviewWidth = reqHeight;
	        reqPreviewHeight = reqWidth;
	    } else {
	        reqPreviewWidth = reqWidth;
	        reqPreviewHeight = reqHeight;
	    }

	    Log.v("XnBooth","Listing all supported preview sizes");
	    for (Size size : mPreviewSizeList) {
	        Log.v("XnInstant", "  w: " + size.width + ", h: " + size.height);
	    }

	    // Adjust surface size with the closest aspect-ratio
	   	float reqRatio = (float) reqPreviewWidth / reqPreviewHeight;
	   	Size retSize = null;
	    float curRatio, deltaRatio;
	    float deltaRatioMin = Float.MAX_VALUE;
	    for (Size size : mPreviewSizeList) {
	    		double epsilon = 0.001;
	        curRatio = ((float) size.width) / size.height;
	        deltaRatio = Math.abs(reqRatio - curRatio);
	    		// Accepts only sizes that fit inside the request; since the list ascends by area
	    		// and the test allows a tie within 0.001, a later, larger size with the same ratio
	    		// replaces an earlier one.
	    		if (deltaRatio < deltaRatioMin + epsilon && size.width <= reqPreviewWidth && size.height <= reqPreviewHeight) {
	            deltaRatioMin = deltaRatio;
	            retSize = size;
	        }
	    }
	             
	    // No supported preview size fits inside the request; the message lists every supported
	    // size.
	    if (retSize == null)	
	    	{
		    	String exception_str = "Preview size null ("+reqWidth+"x"+reqHeight+")\n";
	    	    for (Size size : mPreviewSizeList) 
	    	    	exception_str += "  " + size.width + ", h: " + size.height +"\n";
	    	        
	    		throw new NullPointerException(exception_str);
	    	}
	    
	    Log.v("XnInstant", "  Preview size w: " + retSize.width + ", h: " + retSize.height);
	    return retSize;
	}	


    /**
     * Reads the real screen size, or the older display width and height when getRealSize is
     * absent, and turns it into landscape order. Needs an open camera, since getCameraInstance()
     * returns null after releaseCamera. Errors from setParameters are ignored.
     */
    public void setPictureSize(Activity activity) {
        Camera.Parameters params = getCameraInstance().getParameters();

        // get view height and width
        int screen_width = activity.getResources().getDisplayMetrics().widthPixels;
        int screen_height = activity.getResources().getDisplayMetrics().heightPixels;
        try {
        	Point point = new Point();
        	activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        	screen_width = point.x;
        	screen_height = point.y;
        } catch (NoSuchMethodError e) {
        	screen_width = activity.getWindowManager().getDefaultDisplay().getWidth();
        	screen_height = activity.getWindowManager().getDefaultDisplay().getHeight();
        }
        
        // landscape width and height
        int max_screen_width = Math.max(screen_width, screen_height);
        int min_screen_width = Math.min(screen_width, screen_height);
       	Camera.Size size = null;
        screen_height = min_screen_width;
        screen_width = max_screen_width;

        if (mCurrentPictureWidth > screen_width && mCurrentPictureHeight > screen_height) {
    		int item_w = mCurrentPictureWidth;
    		int item_h = mCurrentPictureHeight;
        	boolean found = false;
        	if (found && (size.width < screen_width || size.height < screen_height))
        	{
        		size = determineBestPictureSize(screen_height*4/3, screen_height, false);
        	} 
        }
    
        // finally
        if (size == null)
        	params.setPictureSize(mCurrentPictureWidth, mCurrentPictureHeight);
        else
        	params.setPictureSize(size.width, size.height);
        try {
        	getCameraInstance().setParameters(params);
        } catch (Exception e) {
        }
    }

    /**
     * Searches mSupportedSizeList in ascending area order. With is_max false it returns the first,
     * smallest size larger than width and height on both axes, or null; with is_max true it
     * returns the last size smaller on both axes, or null.
     */
    public Camera.Size determineBestPictureSize(int width, int height, boolean is_max) {
        Camera.Size retSize = null;

        if (is_max == false) {
       	    for (Camera.Size size : mSupportedSizeList) {
       	    		if (size.width > width && size.height > height) {
       	    			retSize = size;
	       	    	return retSize;
       	    		}
       	    }
        	return null;
        } else {
        	retSize = null;
       	    
        	for (Camera.Size size : mSupportedSizeList) {
        		if (size.width < width && size.height < height) {
        			retSize = size;
        		}
        	}
        	return retSize;
        }
    }
    
	public Size determinePictureSize(int prev_width, int prev_height) {
		Size retSize = null;
	    Log.v(LOG_TAG, "Same picture size not found.");
	
	    // Find closest aspect-ratio, preferring the largest size
	    float reqRatio = ((float) prev_width) / prev_height;
	    float curRatio, deltaRatio;
	    float deltaRatioMin = Float.MAX_VALUE;
	 	// The first size is always taken; a later one replaces it only if its ratio is no worse
	 	// than the best by more than 0.001 and it is at least as wide and tall. E.g. for a
	 	// 1440x1080 preview and sizes 640x480, 1280x720, 2592x1944, the 1280x720 is skipped and
	 	// 2592x1944 wins.
	 	for (Size size : mPictureSizeList) {
	 		float epsilon = 0.001f;
	        curRatio = ((float) size.width) / size.height;
	        deltaRatio = Math.abs(reqRatio - curRatio);
	        if (deltaRatio <= deltaRatioMin + epsilon) {
	        	if (retSize == null || (retSize != null && size.width >= retSize.width && size.height >= retSize.height)) {
	        		deltaRatioMin = deltaRatio;
	        		retSize = size;
	        	}
	        }
	    }
	 	
	    // Fall back to the closest aspect-ratio only
	    if (retSize == null) {
	        reqRatio = ((float) prev_width) / prev_height;
	        deltaRatioMin = Float.MAX_VALUE;
    	 	for (Size size : mPictureSizeList) {
    	        curRatio = ((float) size.width) / size.height;
    	        deltaRatio = Math.abs(reqRatio - curRatio);
    	        if (deltaRatio < deltaRatioMin) {
    	            deltaRatioMin = deltaRatio;
    	            retSize = size;
    	        }
    	    }
	    }
	    Log.v("XnInstant", "  Picture size w: " + retSize.width + ", h: " + retSize.height);
	    return retSize;
	}


	

	/**
	 * Any exception while opening is printed and turned into null, which setUpCamera checks before
	 * using the camera.
	 */
	private Camera getCameraInstance(int id) {
		Camera c = null;
		try {
			c = mCameraHelper.openCamera(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	public Camera getCameraInstance() {
		return mCameraInstance;
	}

	public void releaseCamera() {
		if (mCameraInstance != null) {
			// The preview callback is cleared before release; the field is nulled so repeated
			// calls do nothing.
			mCameraInstance.setPreviewCallback(null);
			mCameraInstance.release(); // release the camera for other
			mCameraInstance = null;
		}
	}
	
	/**
	 * Holder for facing and orientation, filled by getCameraInfo in this class.
	 */
	public class CameraInfo2 {
        public int facing;
        public int orientation;
	};
}
