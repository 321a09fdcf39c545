/*
 * Static helpers that build the journal's storage paths under the root from PrefStore, copy and
 * delete media files, and keep a small set of rotated backups. Media copies and their hidden
 * thumbnails share one naming rule: a thumbnail sits in the same folder under the media name with
 * a leading dot. That is why getDotPath, copyMediaFile, createThumbnail and
 * deleteMediaWithThumbnail all agree on it. The two storage flags are shared static state, and
 * updateStorageState refreshes them each time isStorageReadable or isStorageWritable is called.
 * Most helpers swallow exceptions and report failure through a null or false return instead.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class JournalFiles
{
	/**
	 * Cached result of the last updateStorageState call; read it through isStorageReadable or
	 * isStorageWritable so it is refreshed first.
	 */
	public static boolean storageReadable = false;
	public static boolean storageWritable = false;
	/**
	 * Shared formatters; names built from timeFormat have one-second resolution, so two calls in
	 * the same second produce the same base name.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMdd_HHmmss");

	public static String getJournalPath() {
		return getAppRootDir() + "/ThisJournal/";
	}

	public static String getExportImportPath() {
		return getAppRootDir() + "/MemoJournal/ExportImport/";
	}

	/**
	 * Returns null for a null date, so callers that append to the result must first have a date.
	 */
	public static String getMediaPath(String dateValue) {
		return dateValue == null ? null : (getAppRootDir() + "/MemoJournal/Media/" + DateUtil.toYearPath(dateValue));
	}
	
	public static String buildMediaPath(String dateValue, String fileName) {
		if (dateValue == null || fileName == null)
			return null;

		// A name containing an underscore goes into the DateUtil.toYearPath folder, and any other
		// name into the DateUtil.toPathDate folder.
		if (TextHelper.containsUnderscore(fileName))
			return (getAppRootDir() + "/MemoJournal/Media/" + DateUtil.toYearPath(dateValue));
		else
			return (getAppRootDir() + "/MemoJournal/Media/" + DateUtil.toPathDate(dateValue));
	}
	
	public static String getMediaDir() {
		return (getAppRootDir() + "/MemoJournal/Media/");
	}

	public static String getHiddenMediaDir() {
		return (getAppRootDir() + "/MemoJournal/.Media/");
	}

	public static String getDatabaseDir() {
		return getDataDirPath()
			+ "/data/com.raltanex.ajf/databases/";
	}
	
	public static String getNoMediaPath() {
		return (getAppRootDir() + "/MemoJournal/Media/.nomedia");
	}

	public static String getAppRootDir() {
		return PrefStore.getStoragePath();
	}

	/**
	 * Only fills outWidth and outHeight without allocating pixels, so the caller can choose an
	 * inSampleSize before the real decode.
	 */
	public static BitmapFactory.Options decodeImageBounds(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options;
	}

	public static String getExtension(final String fileName) {
		if (fileName == null)
			return null;

		// The extension keeps its dot and comes from the last dot only, so "a.tar.gz" gives ".gz";
		// a name with no dot gives "".
		int dotIdx = fileName.lastIndexOf(".");
		if (dotIdx >= 0)
			return fileName.substring(dotIdx);
		else
			return "";
	}
	
	public static String getMimeType(String path) {
		String text = getFileName(path);

		if (text == null)
			return "image/*";

        if (text.startsWith("I"))
            return "image/*";
        else
            if (text.startsWith("A"))
                return "audio/*";
            else
                if (text.startsWith("V"))
                    return "video/*";
				else
					return "image/*";
    }
	
	public static String getParentPath(final String path) {
		if (path == null)
			return null;

		// The result keeps the trailing slash, so parent plus file name rebuilds the path; a path
		// without any slash gives "".
		int slashIdx = path.lastIndexOf("/");
		if (slashIdx >= 0)
			return path.substring(0, slashIdx+1);
		else
			return "";
	}

	public static String getFileName(final String path) {
		if (path == null)
			return null;

		// A bare name without a slash yields "", not the name itself, so callers such as
		// getMimeType and isImageFileName see an empty name for it.
		int slashIdx = path.lastIndexOf("/");
		if (slashIdx >= 0)
			return path.substring(slashIdx+1);
		else
			return "";
	}

	public static String getCurrentDateTime() {
		// A Timestamp is used only as a Date; the output follows dateTimeFormat, month and day
		// then time, joined by an underscore.
		java.util.Date now = new java.sql.Timestamp(System.currentTimeMillis());     
		return dateTimeFormat.format(now);
	}

	public static File getParentFile(File file) {
		if (file == null)
			return null;

		// A plain file is returned unchanged; only a directory is replaced by its parent, and "/"
		// has no parent, so it is returned as is.
		if (!file.isDirectory())   //File
			return file;
		else {   //Folder
			String path = file.getAbsolutePath();
			if (path.equals("/"))  //Root
				return file;
			else {
				String parentStr = file.getParent();
				return new File(parentStr);
			}
		}
	}
	
	/**
	 * Produces a 400x800 solid rectangle in the given color with 8-pixel rounded corners; the
	 * corners stay transparent because the canvas is cleared first.
	 */
	public static Bitmap createRoundedBitmap(int color) {
		Bitmap sharedImage = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sharedImage);
		
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, 400, 800);
		RectF rectF = new RectF(rect);
		float roundPx = 8.0f;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0,0,0,0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sharedImage, rect, rect, paint);
		
		return sharedImage;
	}
	
	public static String formatFileSize(long size) {
		String fileSize;
        if (size < 1024L) {
            fileSize = String.valueOf(size) + " B";
        }
        else {
            // Thresholds use 1024 for kilobytes but 1024000 for megabytes, so 1536 gives "1.50 K"
            // and 2048000 gives "2.00 M".
            if (size < 1024000L) {//1024*1000
                BigDecimal bigDecimal = new BigDecimal(size / 1024.0);
                // Two decimals are always shown, so 1024 gives "1.00 K".
                bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                fileSize = String.valueOf(bigDecimal) + " K";
            }
            else {
                BigDecimal bigDecimal = new BigDecimal(size / 1024000.0);
                bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                fileSize = String.valueOf(bigDecimal) + " M";
            }
        }
        return fileSize;
	}
		
	/**
	 * Hides a file name by prefixing a dot, so "/m/I1.jpg" becomes "/m/.I1.jpg", which is the
	 * thumbnail path for that media file.
	 */
	public static String getDotPath(String path) {
		if (path == null)
			return null;

		String parentPath = getParentPath(path);
		String fileName = getFileName(path);
		
		return parentPath + "." + fileName;
	}
	
	public static String getNormalizedDotPath(String path) {
		if (path == null)
			return null;
		
		String parentPath = getParentPath(path);
		String fileName = getFileName(path);
		
		// Strips one existing leading dot first so an already hidden name does not become
		// "..name".
		if (fileName.startsWith("."))
			fileName = fileName.substring(1);
		
		return parentPath + "." + fileName;
	}
	
	public static ArrayList<Uri> getFileUris(Context ctx, String[] rawPaths) {
		if (rawPaths == null || rawPaths.length == 0)
			return null;

		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		Uri tempUri;

		for (String path : rawPaths) {
			try {
				// Each path is turned into a content Uri through the FileProvider authority; a
				// path the provider rejects is skipped, so the list can be shorter than the input.
				tempUri = FileProvider.getUriForFile(ctx, "com.raltanex.ajf.provider", new File(path));
				fileUris.add(tempUri);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return fileUris;
	}

	public static boolean isDarkColor(int color) {
		// Perceived brightness uses 0.299/0.587/0.114 weights on the 0-255 channels; white gives
		// darkness 0 and returns false, black gives 1 and returns true, and exactly 0.5 counts as
		// dark.
		double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
		return !(darkness < 0.5);    // True for dark colors
	}

	public static boolean isEmpty(String str) {
		return (str == null || str.equals(""));
	}

	public static boolean hasImagePrefix(String path) {
		if (path == null)
			return false;

		if (path.startsWith("I"))
			return true;
		else
			return false;
	}

	public static boolean isImageFileName(String path) {
		if (path == null)
			return false;

		String fileName = getFileName(path);
		// Accepts both the visible media name and its dot-prefixed thumbnail form.
		return (fileName.startsWith(".I") || fileName.startsWith("I"));
	}

	public static boolean isStorageReadable() {
		updateStorageState();
		return storageReadable;
	}

	public static int calculateInSampleSize(
            int actualWidth, int actualHeight, int maxWidth, int maxHeight) {
        int inSampleSize = 1;

        // Example: a 1600x1200 image with a 200x200 limit has halves 800x600; the factor doubles
        // from 1 to 2 to 4, and stops at 4 because 600/4 = 150 is no longer above 200.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;

            // Largest power of two that keeps both halved dimensions above the requested size
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

	public static boolean isStorageWritable() {
		updateStorageState();
		return storageWritable;
	}

	public static String capitalizeFirst(String source) {
		 // Besides upper-casing the first character, a period is appended; null or "" is returned
		 // unchanged.
		 return isEmpty(source)
			 ? source
			 : Character.toUpperCase(source.charAt(0)) + source.substring(1, source.length()) + ".";
	}

	/**
	 * Keeps up to five backups by age. The newest file is left in place here and the older ones
	 * are renamed to aj_backup_2 through aj_backup_4, with the fifth one deleted. The final step
	 * then renames aj_backup_0 to aj_backup_1.
	 */
	public static void rotateBackups(String backupPath) {
		if (backupPath == null)
			return;
		
		// A missing folder is created; if creation throws, the rotation is abandoned.
		if (!pathExists(backupPath)) {
			if (!ensureDirectory(backupPath))
				return;
		}
		
		File[] files = (new File(backupPath)).listFiles();
		String[] fileNames = new String[0];

		//Sort newest first
		if (files != null && files.length > 0) {
			Arrays.sort(files, new Comparator<File>()
			{
				@Override
				public int compare(final File file, final File file1)
				{
					// Compares file1 to file, reversing the order so index 0 is the most recently
					// modified file.
					return Long.valueOf(file1.lastModified()).compareTo(file.lastModified());
				}
			});

			String[] sortedNames = new String[files.length];
			for (int count = 0; count < files.length; ++count) {
				sortedNames[count] = files[count].getName();
			}
			fileNames = sortedNames;
		}

		//Arrange backups, the newest one is handled below
		switch (fileNames.length) {
			case 2:
				(new File(backupPath + fileNames[1])).renameTo(new File(backupPath + "aj_backup_2"));
				break;
			case 3:
				(new File(backupPath + fileNames[2])).renameTo(new File(backupPath + "aj_backup_3"));
				(new File(backupPath + fileNames[1])).renameTo(new File(backupPath + "aj_backup_2"));
				break;
			case 4:
				(new File(backupPath + fileNames[3])).renameTo(new File(backupPath + "aj_backup_4"));
				(new File(backupPath + fileNames[2])).renameTo(new File(backupPath + "aj_backup_3"));
				(new File(backupPath + fileNames[1])).renameTo(new File(backupPath + "aj_backup_2"));
				break;
			case 5:
				// With five files the oldest, at index 4, is removed before the others shift, so
				// the total stays at five.
				deleteFileSafely(backupPath + fileNames[4]);      //Delete the oldest one
				(new File(backupPath + fileNames[3])).renameTo(new File(backupPath + "aj_backup_4"));
				(new File(backupPath + fileNames[2])).renameTo(new File(backupPath + "aj_backup_3"));
				(new File(backupPath + fileNames[1])).renameTo(new File(backupPath + "aj_backup_2"));
				break;
			default:
				//nothing to do here
				break;
		}

		//Shift the latest backup
		(new File(backupPath + "aj_backup_0")).renameTo(new File(backupPath + "aj_backup_1"));
	}
	
	public static void updateStorageState() {
		String state = Environment.getExternalStorageState();

		// Both flags are assigned on each branch, so a previous state never survives a call.
		if (Environment.MEDIA_MOUNTED.equals(state)) { // can read and write the media
			storageReadable = storageWritable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { // can only read the media
			storageReadable = true;
			storageWritable = false;
		}
		else { // can't do anything
			storageWritable = storageReadable = false;
		}
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Copies the source into the dated media folder under the prefix plus an HHmmss name, keeping
	 * the source extension. If a bitmap is given, it is written as the dot-named thumbnail beside
	 * it. The result is the new path, or null if the copy failed.
	 */
	public static String copyMediaFile(final String sourcePath, final Bitmap bitmap, String prefix, String dateStr, final String subFolder, final boolean deleteSource) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		String returnPath;
		
		String targetParentFolder = JournalFiles.getMediaPath(dateStr);
		
		//Prefix with 'Sub folder'
		if (subFolder != null) {
			// The sub folder is appended with its own trailing slash because getMediaPath already
			// ends with one.
			targetParentFolder += subFolder + "/";
		}
		
		String baseFileName = JournalFiles.prefixWithTimestamp(prefix);
		String extension = JournalFiles.getExtension(sourcePath);
		String targetPath = targetParentFolder + baseFileName + extension;
		String targetDotPath = targetParentFolder + "." + baseFileName + extension;
		try {
			(new File(targetParentFolder)).mkdirs();
			inStream = new FileInputStream(sourcePath);
			outStream = new FileOutputStream(targetPath);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, count);
			}
			returnPath = targetPath;
		}
		catch (Exception e1) {
			returnPath = null;
		}
		finally {
			if (inStream != null) try { inStream.close(); } catch (IOException i) {}
			if (outStream != null) try { outStream.flush(); outStream.close(); } catch (IOException o) {}
		}
		
		//Thumbnail
		if (bitmap != null) {
			// The thumbnail is written even when the copy failed, and saveBitmapAsJpeg recycles
			// the bitmap, so the caller must not use it afterward.
			saveBitmapAsJpeg(bitmap, targetDotPath);
		}
		
		// The source is removed only after a successful copy, so a failed move leaves the original
		// in place.
		if (deleteSource && returnPath != null) {
			deleteFileSafely(sourcePath);
		}
		
		return returnPath;
	}

	public static String padTwoDigits(int num) {
		// Pads single digits with a zero, so 7 becomes "07" and 12 stays "12".
		if (num >= 10)
			return String.valueOf(num);
		else
			return "0" + String.valueOf(num);
	}

	public static void saveBitmapAsJpeg(Bitmap bitmap, String targetPath) {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(targetPath));

			// Written at JPEG quality 100 whatever extension targetPath has, and the bitmap is
			// recycled only when compression and flush succeed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			bitmap.recycle();
		}
		catch (FileNotFoundException f) {

		}
		catch (IOException ioe) {

		}
		finally {
			if (out != null) try { out.close(); } catch (Exception o) {}
		}
	}

	public static String readStreamToString(InputStream inputStream) {
		if (inputStream == null)
			return "";

		StringBuilder sb = new StringBuilder();
		String tempLine;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// readLine drops line endings, so each line, including the last, gets one "\n" back;
			// on a read error the text gathered so far is returned.
			while ((tempLine = reader.readLine()) != null) {
				sb.append(tempLine).append("\n");
			}
		}
		catch (Exception e) {

		}
		finally {
			if (inputStream != null)
				try { inputStream.close(); } catch (Exception e) {}
		}

		return sb.toString();
	}

	/**
	 * Unlike most helpers here, I/O errors are thrown to the caller; the channels are still closed
	 * in finally.
	 */
	public static void copyFile(final File sourceFile, final File targetFile) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;

		try {
			inputChannel = (new FileInputStream(sourceFile)).getChannel();
			outputChannel = (new FileOutputStream(targetFile)).getChannel();
			// The whole source is handed to a single transferTo call starting at offset 0.
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
		}
		finally {
			if (inputChannel != null) try { inputChannel.close(); } catch (Exception i) {}
			if (outputChannel != null) try { outputChannel.close(); } catch (Exception o) {}
		}
	}

	//Return path without the leading 'dot'
	public static String getPathWithoutDot(final String dotPath) {
		if (dotPath == null)
			return null;

		String parentPath = getParentPath(dotPath);
		String fileName = getFileName(dotPath);

		// Inverse of getDotPath: "/m/.I1.jpg" gives "/m/I1.jpg", and a name without a dot passes
		// through unchanged.
		if (fileName.startsWith("."))
			fileName = fileName.substring(1);

		return parentPath + fileName;
	}

	/**
	 * Copies an image into the dated media folder under an "I" plus HHmmss name and writes a
	 * 200x200 JPEG thumbnail at the dot path beside it. Any failure on the way returns null.
	 */
	public static String createThumbnail(final String sourcePath, final String dateStr, final String subFolder, final boolean deleteSource) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		BufferedOutputStream out = null;
		String returnPath;

		String targetParentFolder = JournalFiles.getMediaPath(dateStr);

		//Prefix with 'Sub folder'
		if (subFolder != null) {
			targetParentFolder += subFolder + "/";
		}

		String baseFileName = JournalFiles.prefixWithTimestamp("I");
		String extension = JournalFiles.getExtension(sourcePath);
		String targetPath = targetParentFolder + baseFileName + extension;
		String targetDotPath = targetParentFolder + "." + baseFileName + extension;
		try {
			(new File(targetParentFolder)).mkdirs();
			inStream = new FileInputStream(sourcePath);
			outStream = new FileOutputStream(targetPath);

			FileChannel src = inStream.getChannel();
			FileChannel dst = outStream.getChannel();
			// The full copy happens before decoding, so a later decode failure still leaves the
			// copied file behind while the method returns null.
			src.transferTo(0, src.size(), dst);

			//Create thumbnail in dot
			BitmapFactory.Options options = decodeImageBounds(sourcePath);
			// Decoding with the sampled size keeps memory low; the exact 200x200 square comes from
			// the ThumbnailUtils step below.
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, 200, 200);
			options.inJustDecodeBounds = false;
			Bitmap originalBitmap = BitmapFactory.decodeFile(sourcePath, options);
			// Rotation is applied before cropping so the square thumbnail is taken from the
			// upright image.
			Bitmap rotatedBitmap = applyExifRotation(originalBitmap, sourcePath);
			// Center-crops to 200x200, and OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the
			// rotated bitmap.
			Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(
				rotatedBitmap,
				200,
				200,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			out = new BufferedOutputStream(new FileOutputStream(targetDotPath));
			thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			thumbnailBitmap.recycle();

			// Deleting the source comes after the thumbnail is written, so a source that fails to
			// decode is kept.
			if (deleteSource) {
				deleteFileSafely(sourcePath);
			}

			returnPath = targetPath;
		}
		catch (Exception e1) {
			returnPath = null;
		}
		finally {
			if (inStream != null) try { inStream.close(); } catch (IOException i) {}
			if (outStream != null) try { outStream.close(); } catch (IOException o) {}
			if (out != null) try { out.close(); } catch (IOException i) {}
		}

		return returnPath;
	}

	public static boolean unhideBackupDir() {
		return renameIfWritable(getHiddenBackupDir(), getBackupDir());
	}

	/**
	 * Returns true even when mkdirs fails without throwing; only an exception gives false.
	 */
	public static boolean ensureDirectory(final String path) {
		try {
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * A source that is missing or not writable counts as success, so callers treat "nothing to
	 * rename" as done; only a failed renameTo or an exception returns false.
	 */
	public static boolean renameIfWritable(final String fromPath, final String toPath) {
		try {
			File fromFile = new File(fromPath);
			if (fromFile.exists() && fromFile.canWrite()) {
				File toFile = new File(toPath);
				return fromFile.renameTo(toFile);
			}
			else
				return true;
		}
		catch (Exception e) {
			Log.d("AAA", e.toString());
			return false;
		}
	}

	public static boolean createFile(final String path) {
		try {
			(new File(path)).createNewFile();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean ensureJournalDir() {
		// Uses the existing MemoJournal folder, otherwise tries to rename the AnytimeJournal
		// folder into it.
		if (fileExists(getMemoJournalDir())) {
			return true;
		}
		else {
			return renameIfWritable(getAnytimeJournalDir(), getMemoJournalDir());
		}
	}

	//return the prefix followed by the current time
	public static String prefixWithTimestamp(String prefix) {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Example shape: prefix "I" followed by HHmmss, six digits of the current time.
		return prefix + timeFormat.format(ts);
	}

	//Name change only
	public static boolean renameJournalDir() {
		return renameIfWritable(getJournalPath(), getMemoJournalDir());
	}

	public static boolean deleteRecursively(File file) {
		try {
			// Children are deleted depth first because a directory can only be deleted once it is
			// empty; the result reflects only the final delete of the given file.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; ++i) {
					if (files[i].isDirectory()) {
						deleteRecursively(files[i]);	//Recursion
					}
					else {
						files[i].delete();
					}
				}
			}
			return file.delete();
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean unhideMediaDir() {
		return renameIfWritable(getHiddenMediaDir(), getMediaDir());
	}

	public static boolean deleteIfEmptyDir(final String path) {
		try {
			File file = new File(path);
			if (!file.exists())
				return false;
			else {
				File[] children = file.listFiles();
				// Any child, including a leftover dot-prefixed thumbnail, keeps the folder in
				// place.
				if (children.length == 0) {		//To delete only if completely empty
					return deleteFile(path);
				}
				else {
					return false;
				}
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	public static Bitmap rotateBitmap(Bitmap src, float degree) {
		Matrix matrix = new Matrix();
		// Rotation is about the origin, and createBitmap with this matrix produces a bitmap whose
		// size fits the rotated image, so a 90-degree turn swaps width and height.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(
			src,
			0,
			0,
			src.getWidth(),
			src.getHeight(),
			matrix,
			true);
	}

	public static boolean deleteFile(final String path) {
		try {
			File file = new File(path);
			// A missing file returns false instead of attempting the delete.
			if (!file.exists())
				return false;
			else
				return file.delete();
		}
		catch (Exception e) {
			return false;
		}
	}

	public static boolean deleteFileSafely(final String path) {
		if (path == null)
			return false;

		try {
			// Returns File.delete's own result; only an exception from it makes the method return
			// true.
			return((new File(path)).delete());
		}
		catch (Exception e) {
			return true;
		}
	}

	public static void deleteMediaWithThumbnail(final String mediaPath) {
		if (mediaPath == null)
			return;

		try {
			//Collect file objects
			String thumbnailPath = JournalFiles.getDotPath(mediaPath);

			File thumbFile = new File(thumbnailPath);
			if (thumbFile.exists()) {
				thumbFile.delete();
			}

			File mainFile = new File(mediaPath);
			if (mainFile.exists()) {
				mainFile.delete();
			}

			//Delete folder if empty
			deleteIfEmptyDir(JournalFiles.getParentPath(mediaPath));
		}
		catch (Exception e) {

		}
	}

	public static boolean pathExists(String path) {
		return (new File(path)).exists();
	}

	public static boolean hasChildren(final String path) {
		File[] children = (new File(path)).listFiles();
		return (children.length > 0);
	}

	public static boolean fileExists(final String path) {
		File file = new File(path);
		return file.exists();
	}

	public static Bitmap applyExifRotation(Bitmap bitmap, String path) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);   //Fileinfo
			// Orientation defaults to normal when the tag is absent; mirrored orientations also
			// fall to default and get no rotation.
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  //Get orientation
			float degree;
			switch (rotation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
			// A new rotated bitmap is made even for zero degrees; the input is not recycled here.
			return(rotateBitmap(bitmap, degree));
		}
		catch (IOException e) {   //Invalid file path
			// Only an unreadable EXIF source returns the input bitmap unchanged.
			return bitmap;
		}
	}

	public static String getDataDirPath() {
		return Environment.getDataDirectory().toString();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String getBackupDir() {
		return getAppRootDir() + "/MemoJournal/Backup/";
	}

	public static String getHiddenBackupDir() {
		return getAppRootDir() + "/MemoJournal/.Backup/";
	}

	public static String getBackupZipDir() {
		return getAppRootDir() + "/MemoJournal/BackupZip/";
	}

	public static String getMemoJournalDir() {
		return getAppRootDir() + "/MemoJournal/";
	}

	/**
	 * Older root folder name; ensureJournalDir renames it to the MemoJournal folder when that one
	 * is missing.
	 */
	public static String getAnytimeJournalDir() {
		return getAppRootDir() + "/AnytimeJournal/";
	}
}
