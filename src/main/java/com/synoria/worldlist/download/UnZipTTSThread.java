/*
 * Extracts a downloaded TTS voice zip on a background thread into a per-id temp folder, then moves
 * that folder into the TTS directory and deletes the zip. Progress, completion and failure go out
 * as broadcasts that carry the id under "cityId". After success it drops the download row from the
 * database and removes the queue entry when the download screen is not on top. It then re-applies
 * the language preference on the main handler. Any exception ends in one "unzip_error" broadcast,
 * with the queue entry set to state 12.
 */
package com.synoria.worldlist.download;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.db.OperDb;
import com.synoria.map.Utils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipTTSThread extends Thread{

	private String zipName;
	private String unZipPath;
	private int ttsId;
	private Context context;
	private String ttsTempPath;
	public UnZipTTSThread(String name,Context context,int ttsId){
		zipName=name;
		unZipPath=Tools.getTTSPath(context);
		// For ttsId 7 the temp folder is the unzip temp path followed by "7ttsTemp/"; the same
		// string is built again later when the folder is moved.
		ttsTempPath=Utils.getUnZipTempPath()+ttsId+"ttsTemp/";
		this.context=context;
		this.ttsId=ttsId;
	}
	public void run(){
		File file=new File(zipName);
		Intent intent=new Intent();
		try {  
            ZipFile zipFile = new ZipFile(file);  
            Enumeration emu = zipFile.entries();  
            while(emu.hasMoreElements()){  
            	// One "unzip_loading" broadcast goes out per entry, directories included, before
            	// the entry is read.
            	intent.setAction("unzip_loading");
				intent.putExtra("cityId", ttsId);
				context.sendBroadcast(intent);
                ZipEntry entry = (ZipEntry)emu.nextElement();  
                String entryName = entry.getName();  
                if(entry.isDirectory()){  
                    File dir=new File(ttsTempPath+"/"+entryName);
                    if(isInsideDir(ttsTempPath, dir)){
                        dir.mkdirs();
                    }
                    continue;  
                } 
               
                String outPath = ttsTempPath+entry.getName();  
                File entryFile=new File(outPath);
                // File entries get the same containment check as directories, so a name such as
                // "../x" that resolves outside the temp folder is skipped and extraction goes on
                // with the next entry.
                if(!isInsideDir(ttsTempPath, entryFile)){
                    continue;
                }
                // existing files are kept as they are
                if(!entryFile.exists()){
                    File fileParentDir = entryFile.getParentFile();
	                if(!fileParentDir.exists()){
	                    fileParentDir.mkdirs();
	                }
	                InputStream in = zipFile.getInputStream(entry);
	                OutputStream out = new FileOutputStream(entryFile);  
	                byte buffer[] = new byte[1024];   
	                int realLength; 
	                // Copies in 1 KB chunks until read returns -1 at the end of the entry.
	                while ((realLength= in.read(buffer)) > 0) {
	                    out.write(buffer, 0, realLength);
	                }
	                in.close();
	                out.close();
                }
            }  
            zipFile.close();
            file.delete();
            // The temp folder is moved only after every entry has been extracted and the zip has
            // been closed and deleted.
            FileUtils.cutDirectiory(Utils.getUnZipTempPath()+ttsId+"ttsTemp/", Tools.getTTSPath(context));
            intent.setAction("unzip_done");
			intent.putExtra("cityId", ttsId);
			context.sendBroadcast(intent);
			final boolean isTop= Tools.isInStackTop(context, "com.synoria.worldlist.NewMapDownloadActivity");
			
			// The queue entry is removed only when NewMapDownloadActivity is not at the top of the
			// stack; otherwise it stays in ttsDownloadQueue.
			if(!isTop){
				int pos=DownloadUtils.getTTSDownloadPos(ttsId);
				if(pos!=-1)
					SynoriaApplication.ttsDownloadQueue.remove(pos);
			}
			OperDb.getInstance().deleteDownloadData(ttsId);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					CTopWnd.setPrefValue(2, Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()], false);
				}
			});
        } catch (Exception e) {  
            e.printStackTrace();
			// The row shows the error, and a tap downloads the pack again from the start.
			file.delete();
			int pos=DownloadUtils.getTTSDownloadPos(ttsId);
			if(pos!=-1)
				SynoriaApplication.ttsDownloadQueue.get(pos).setDownloadState(12);
			intent.setAction("unzip_error");
			intent.putExtra("cityId", ttsId);
			context.sendBroadcast(intent);
            } 
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. Appending the separator
	 * stops a sibling such as "/x/7ttsTempOther" from matching the base "/x/7ttsTemp". An
	 * IOException while resolving a path propagates to run's error path.
	 */
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}
	
}
