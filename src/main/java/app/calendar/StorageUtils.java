/*
 * Static helpers for extension checks, free-space reporting, thumbnail loading, path lists and
 * writing a text file. Apart from the two public extension arrays that isTextFile and isImageFile
 * scan, each method works only on its arguments.
 */
package app.calendar;

import android.net.Uri;
import android.os.StatFs;
import android.widget.ImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils {
	public static String[] textExtensions = new String[] { ".csv", ".CSV", ".txt", ".TXT" };
	public static String[] imageExtensions = new String[] { ".jpg", ".png", ".gif" };
	public static String getMimeType(String mediapath){
		String mimetype = null;
		// Matching is case-sensitive and covers only ".pdf" and ".txt"; any other path, ".TXT"
		// included, gives null.
		if(mediapath.endsWith(".pdf")){
			mimetype = "application/pdf";
		}
		else if(mediapath.endsWith(".txt")){
			mimetype = "text/plain";
		}
		return mimetype;
	}
	public static long getAvailableBytes(String rootpath){
		long bytes = 0L;
		StatFs stats = new StatFs(rootpath);
		// Both factors are cast to long before multiplying, so large volumes don't overflow int.
		bytes = (long)stats.getAvailableBlocks() * (long)stats.getBlockSize();
		return bytes;
	}
	public static String formatFreeSpace(String rootpath){
		long bytes = StorageUtils.getAvailableBytes(rootpath);
		if(bytes <= 0L){
			return "0";
		}else{
			DecimalFormat df = new DecimalFormat();
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			// Divides by 2^30, so 1610612736 bytes format as "1.50"; DecimalFormat uses the
			// default locale's separators and grouping.
			float valInGB = bytes/1073741824.0f;
			return df.format(valInGB);
		}
	}
	public static int loadImagePreviews(ImageView[] thumbnails, String targetFolderPath, int maxCount){
		File dir = new File(targetFolderPath);
		int imgCnt = 0;
		File[] files = dir.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir, String filename) {
				// Only names starting with "." pass; a missing folder makes listFiles return null
				// and the result 0.
				return filename.startsWith(".");
			}
		});
		if((files != null) && (files.length > 0)){
			// At most maxCount thumbnails are filled, so thumbnails needs at least min(maxCount,
			// files.length) slots. The returned count is all matching files and can exceed maxCount.
			for(int i=0; (i<maxCount) && (i<files.length); i++){
				// A null slot is skipped but still uses up its file, so that file gets no
				// thumbnail.
				if(thumbnails[i] != null){
					thumbnails[i].setImageURI(Uri.parse(files[i].getAbsolutePath()));
				}
			}
			imgCnt = files.length;
		}
		return imgCnt;
	}
	public static String[] buildPathList(String targetDirPath, String zipFilePath){
		String[] pathList;
		// A null zip path gives a one-element list.
		if(zipFilePath != null){
			pathList = new String[] { targetDirPath, zipFilePath };
		}else{
			pathList  = new String[] { targetDirPath };
		}
		return pathList;
	}
	public static boolean isTextFile(String ext){
		for(int i=0; i<textExtensions.length; i++){
			// Comparison is exact, dot included: ".csv" and ".CSV" match, ".Csv" and "csv" don't;
			// image extensions match only in lowercase.
			if(textExtensions[i].equals(ext)){
				return true;
			}
		}
		return false;
	}
	public static boolean isImageFile(String ext){
		for(int i=0; i<imageExtensions.length; i++){
			if(imageExtensions[i].equals(ext)){
				return true;
			}
		}
		return false;
	}
	public static boolean writeTextFile(String csvpath, String strText){
		boolean result = true;
		BufferedWriter bufferedWriter = null;		
		try {
			File filecsv = new File(csvpath);
			// FileWriter encodes with the platform default charset.
			bufferedWriter = new BufferedWriter(new FileWriter(filecsv)); // clear existing file
			bufferedWriter.write(strText);
			bufferedWriter.flush();		
		} catch (FileNotFoundException fe) {
			// Open or write failures return false; the writer is still closed in finally.
			result = false;
		} catch (IOException ie) {
			result = false;
		} finally {
			if(bufferedWriter!=null) try { bufferedWriter.close(); } catch (IOException e) {}
		}
		return result;
	}
}
