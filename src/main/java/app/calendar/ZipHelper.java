/*
 * Packs files and folders into a zip archive and unpacks an archive under a root folder. zip
 * stores plain files under their bare name and hands folders to addFolderToZip, which names
 * entries relative to the folder's parent. unzip writes entries under the canonical root and skips
 * any that would resolve outside it. Both return false on failure instead of throwing.
 */
package app.calendar;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
	/**
	 * The arguments are ignored; the object holds no state.
	 */
	public ZipHelper(String[] files, String zipfile, String uuid){
	}
	public String getFileName(String filepath){
		// Takes the text after the last "/"; split drops trailing empty parts, so "a/b/" gives
		// "b".
		String tmps[] = filepath.split("/");
		int len = tmps.length;
		return tmps[len-1];
	}
	public boolean unzip(String zipfilepath, String rootdir) {
		File file;
		File parentDir;
		String fileName;
		byte[] buffer = new byte[4096];
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			JournalFiles.ensureDirectory(rootdir);
			String rootPrefix = new File(rootdir).getCanonicalPath();
			// The trailing separator keeps a sibling such as "root2" from passing the prefix test
			// for "root".
			if(!rootPrefix.endsWith(File.separator)){
				rootPrefix = rootPrefix + File.separator;
			}
			zis = new ZipInputStream(new FileInputStream(zipfilepath));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				fileName = ze.getName();
				file = new File(rootdir + File.separator + fileName);
				if(!file.getCanonicalPath().startsWith(rootPrefix)){
					continue;
				}
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}
				parentDir = new File(file.getParent());
				// Parent folders are made first because a file entry can come without a separate
				// directory entry.
				parentDir.mkdirs();	// 먼저 directory를 만든다.
				fos = new FileOutputStream(file);
				int len = 0;
				while((len = zis.read(buffer)) > 0){
					fos.write(buffer,0, len);
				}
				fos.close();
				fos = null;
			}
			zis.closeEntry();
			zis.close();
			return true;
		}catch(IOException e) { 
			if (fos != null) try { fos.close(); } catch (IOException f) {}
			if (zis != null) try { zis.close(); } catch (IOException z) {}
			// Files written before the failure stay on disk.
			return false;
		}
	}
	public boolean zip(String[] filelist, String zipfile){
		ZipOutputStream zos = null;
		try {
			FileOutputStream fos = new FileOutputStream(zipfile);
			zos = new ZipOutputStream(new BufferedOutputStream(fos));
			for(int i=0; i<filelist.length; i++) {
				File fdir = new File(filelist[i]);
				if (!fdir.isDirectory()) 										// filelist가 폴더가 아닐때
				{
					byte[] buffer = new byte[2048];
					FileInputStream fis = new FileInputStream(filelist[i]);
					BufferedInputStream bis = new BufferedInputStream(fis, 2048);
					// Only the last path segment is stored, so two listed files with the same name
					// collide; ZipOutputStream rejects the duplicate entry and zip returns false.
					ZipEntry ze = new ZipEntry(getFileName(filelist[i]));
					zos.putNextEntry(ze);
					int len;
					while((len = bis.read(buffer, 0, 2048)) != -1) {
						zos.write(buffer, 0, len);
					}
					bis.close();
				}
				else 															// filelist가 폴더일때
				{
					String parentPath = fdir.getParent();
					// prefixLen is the parent's path length, so for folder "/a/b" holding
					// "/a/b/c.txt" the entry name is "/b/c.txt", keeping the folder name.
					addFolderToZip(zos, fdir, parentPath.length());
				}
			}
			zos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (zos != null) try { zos.close(); } catch (IOException z) {}
			return false;
		}
	}
	public final void addFolderToZip(ZipOutputStream zos, File folder, int prefixLen) throws IOException 
	{
		// listFiles returns null for an unreadable folder, which throws in the loop and makes zip
		// return false.
		File[] files = folder.listFiles();
		for(File file: files)
		{
			if (!file.isDirectory()) 										// 재귀함수를 이용해서 폴더내 파일들 생성
			{
				byte[] buffer = new byte[2048];
				String path = file.getPath();
				String relativePath = path.substring(prefixLen);
				Log.v("MJ", "ZIP SUBFOLDER, Relative Path : " + relativePath);
				
				FileInputStream fis = new FileInputStream(path);
				BufferedInputStream bis = new BufferedInputStream(fis, 2048);
				ZipEntry ze = new ZipEntry(relativePath);
				zos.putNextEntry(ze);
				int len;
				while((len = bis.read(buffer, 0, 2048)) != -1) {
					zos.write(buffer, 0, len);
				}
				bis.close();
			} else 
			{
				// The same prefixLen is passed down, so nested files keep their whole path below
				// the top folder's parent.
				addFolderToZip(zos, file, prefixLen);
			}
		}
	}
}
