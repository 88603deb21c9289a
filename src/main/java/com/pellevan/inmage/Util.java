/*
 * Writes images to files and registers them in the MediaStore images table, and edits EXIF
 * metadata on saved image files. addImage saves either a compressed Bitmap or raw bytes and always
 * inserts a new row. addFile first looks up an existing row by file path and inserts only when
 * none is found. The three EXIF helpers catch Exception and discard it, so the caller gets no
 * signal when a read or save fails.
 */
package com.pellevan.inmage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Util {
	private static final String TAG = "Util";
	/**
	 * Null is ignored, and any Throwable from close() is discarded, so this can run in finally
	 * blocks without replacing an exception already in flight.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Throwable t) {
		}
	}

	public static MyUri addImage(ContentResolver resolver, String title, long dateTaken, Location location,
			String folder, String filename, Bitmap source, byte[] jpegData, int[] orientation, boolean is_jpeg, int quality) {
		// Built before the write and stored as the DATA column, so the new row points at the saved
		// file.
		String filePath = folder+"/"+filename;
		OutputStream out = null;
		try {
			File dir = new File(folder);
			if (!dir.exists()) dir.mkdirs();
		    File file = new File(folder, filename);
		    out = new FileOutputStream(file);
			// A Bitmap takes precedence; jpegData is written only when source is null. PNG is
			// lossless, so compress ignores quality in that branch.
			if (source != null) {
			    if (is_jpeg) source.compress(Bitmap.CompressFormat.JPEG, quality, out);
			    else source.compress(Bitmap.CompressFormat.PNG, quality, out);
			    // orientation is an out-parameter needing at least one element. It is set to 0 on
			    // both branches and then written to the ORIENTATION column.
			    orientation[0] = 0;
			}
			else {
				out.write(jpegData);
				orientation[0] = 0;
			}
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
			// On a write failure no row is inserted and null is returned; a file already created
			// is not deleted.
			return null;
		} catch (IOException e) {
			Log.w(TAG, e);
			return null;
		} finally {
			// Runs on both success and failure, so the stream is closed before the MediaStore
			// insert below.
			closeSilently(out);
		}
		
		ContentValues values = new ContentValues(7);
		if(title != null) values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		// A dateTaken of 0 leaves DATE_TAKEN unset. The MIME type follows is_jpeg, so it matches
		// the encoding chosen above.
		if(dateTaken != 0) values.put(Images.Media.DATE_TAKEN, dateTaken);
		if (is_jpeg) values.put(Images.Media.MIME_TYPE, "image/jpeg");
		else values.put(Images.Media.MIME_TYPE, "image/png");
		values.put(ImageColumns.ORIENTATION, orientation[0]);
		values.put(ImageColumns.DATA, filePath);
		if (location != null) {
		    values.put(Images.Media.LATITUDE, location.getLatitude());
		    values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		// insert may return null; that value is passed to MyUri unchanged along with the path.
		return new MyUri(resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values), folder+"/"+ filename);
	}
	
	public static MyUri addFile(ContentResolver resolver, String title, long dateTaken, Location location, String filePath)
	{	
		Cursor cursor = null;
		try
		{
			cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ",new String[]{filePath}, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				return new MyUri(Uri.withAppendedPath(baseUri, "" + rowId), filePath);
			}
		}
		catch(Exception ex)
		{
			// not yet known to the media store, insert it below
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		ContentValues values = new ContentValues(7);
		if(title != null) values.put(Images.Media.TITLE, title);
		File file = new File(filePath);
		// Without a title, the file name is used, so TITLE is always set here, unlike in addImage.
		if (title == null) values.put(Images.Media.TITLE, file.getName());
		values.put(Images.Media.DISPLAY_NAME, file.getName());
		if(dateTaken != 0) values.put(Images.Media.DATE_TAKEN, dateTaken);
		// The MIME type is always image/jpeg, whatever the file's extension.
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.DATA, filePath);
		if (location != null) {
		    values.put(Images.Media.LATITUDE, location.getLatitude());
		    values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		
		return new MyUri(resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values), filePath);
	}
	
	public static void applyExifRotation(String file_path, int rotation) {
		// Only 90, 180, 270 and -90 modulo 360 are mapped, onto EXIF orientation codes 6, 3 and 8,
		// and multiples of 360 return early. Other values such as 45 or -180 still save the file,
		// with the tag unchanged.
		if (rotation % 360 == 0 || rotation % 360 == 360) return;
		try {
			ExifInterface exif = new ExifInterface(file_path);
			if (rotation % 360 == 90) exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
			else if (rotation % 360 == 180) exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
			else if (rotation % 360 == 270 || rotation % 360 == -90) exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
			exif.saveAttributes();
		} catch (Exception e) {
		}		
	}
	
	public static void applyExifOrientation(String file_path, int orientation) {
		try {
			ExifInterface exif = new ExifInterface(file_path);
			// orientation is written verbatim as the EXIF orientation string, with no range check.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+orientation);
			exif.saveAttributes();
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Copies selected tags from src to dst, each only when src has it, and sets image width and
	 * length from the arguments. Each group of tags is gated on an API level check.
	 */
	public static void copyExif(String src_filename, String dst_filename, int width, int height, boolean copy_gps) {
		try {
			ExifInterface src_exif = new ExifInterface(src_filename);
			ExifInterface dst_exif = new ExifInterface(dst_filename);
	    	if (android.os.Build.VERSION.SDK_INT >= 11) {
				if (src_exif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_F_NUMBER, src_exif.getAttribute(ExifInterface.TAG_F_NUMBER));				
				}
				if (src_exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, src_exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));				
				}
				if (src_exif.getAttribute(ExifInterface.TAG_ISO) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_ISO, src_exif.getAttribute(ExifInterface.TAG_ISO));				
				}	    		
	    	}
	    	// GPS tags are copied only when copy_gps is true; altitude and its reference are gated
	    	// on API 9, and the other GPS fields on API 8.
	    	if (android.os.Build.VERSION.SDK_INT >= 9 && copy_gps) {
				if (src_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, src_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));				
				}
				if (src_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, src_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));				
				}	    		
	    	}
	    	if (android.os.Build.VERSION.SDK_INT >= 8) {
				if (src_exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, src_exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));				
				}
				if (copy_gps) {
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, src_exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, src_exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, src_exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, src_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, src_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, src_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));				
					}
					if (src_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
						dst_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, src_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));				
					}	    		
				}
				if (src_exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_DATETIME, src_exif.getAttribute(ExifInterface.TAG_DATETIME));				
				}
				if (src_exif.getAttribute(ExifInterface.TAG_FLASH) != null) {
					dst_exif.setAttribute(ExifInterface.TAG_FLASH, src_exif.getAttribute(ExifInterface.TAG_FLASH));				
				}
	    	}
			// Dimensions are taken from the arguments, not copied from src, so they describe dst.
			dst_exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
			dst_exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
			if (src_exif.getAttribute(ExifInterface.TAG_MAKE) != null) {
				dst_exif.setAttribute(ExifInterface.TAG_MAKE, src_exif.getAttribute(ExifInterface.TAG_MAKE));				
			}
			if (src_exif.getAttribute(ExifInterface.TAG_MODEL) != null) {
				dst_exif.setAttribute(ExifInterface.TAG_MODEL, src_exif.getAttribute(ExifInterface.TAG_MODEL));				
			}
			if (src_exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
				dst_exif.setAttribute(ExifInterface.TAG_ORIENTATION, src_exif.getAttribute(ExifInterface.TAG_ORIENTATION));				
			}
			if (src_exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
				dst_exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, src_exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));				
			}
			// Nothing reaches dst until this call. Any exception before it, including a missing
			// file, leaves dst unchanged and is silently dropped.
			dst_exif.saveAttributes();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}				
	}
	
}
