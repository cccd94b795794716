/*
 * Extracts a downloaded map zip on a background thread and installs what it contains, in one of
 * three modes chosen in the constructor: continent bundle, single city, or base package (cityId
 * -1). Extraction goes into a temp folder that is wiped first. The temp contents are then moved
 * into the live map or base-package folders, and CTopWnd.AddRemovePackage registers them on
 * zorroHandler. City and base installs then broadcast "unzip_done", clear the item from queue and
 * database, and tear the queue down when nothing is left. Failures reset the busy flags, mark the
 * item with state 12 and broadcast "unzip_error".
 */
package com.synoria.worldlist.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.Utils;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.FileUtils;
import com.synoria.worldlist.cityinfo.UnZipSuccessBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipBasePakcageThread extends Thread{
	private String zipPath;
	private int cityId;
	private String title;
	private String packageVersion;
	private Context context;
	private String continentId;
	private boolean isContinent=false;
	String filePath="";
	public UnzipBasePakcageThread(Context context,int cityId,String continentId){
		this.context=context;
		this.continentId=continentId;
		zipPath=Utils.getZipPath();
		this.cityId=cityId;
		// The zip name depends on the mode. City 12 with version "3" gives "12-3.zip", and a
		// travel-navigation city gives "12t-3.zip". The base package gives "-1-<version>.zip", and
		// continent "5" always uses "5-1.zip". Without a DownloadInfo, filePath stays empty, so
		// opening the zip in run fails and takes the error path.
		if (TextUtils.isEmpty(continentId))
		{
			DownloadInfo downloadInfo = DownloadUtils.getDownloadInfo(cityId);
			if (downloadInfo != null)
			{
				title = downloadInfo.getCityItemInfo().getmTitle();
				if (cityId == -1) {
					packageVersion = downloadInfo.getBasePackageVersion() + "";
					filePath = zipPath + cityId + "-" + packageVersion + ".zip";
				} else if(downloadInfo.isTravelNav()) {
					packageVersion = downloadInfo.getExp1();
					filePath = zipPath + cityId + "t-" + packageVersion + ".zip";
				}else {
					packageVersion = downloadInfo.getExp2();
					filePath = zipPath + cityId + "-" + packageVersion + ".zip";
				}
			}
		} 
		else
		{
			isContinent=true;
			filePath = zipPath + continentId + "-1.zip";
		}
	}
	
	public void run(){
		
		File file= new File(filePath);
		Intent intent=new Intent();
		try {  
            ZipFile zipFile = new ZipFile(file);  
            Enumeration emu = zipFile.entries();
            
			String unZipPath;
			if (isContinent)
			{
				unZipPath=Utils.getUnZipTempPath()+continentId+"temp/";
			} else
			{	
            	unZipPath=Utils.getUnZipTempPath()+cityId+"temp/";
			}
			
			// Wiped first because extraction skips files that already exist; leftovers from an
			// earlier attempt would otherwise end up in the installed package.
			if(new File(unZipPath).exists()){
				Utils.delFolder(unZipPath);
			}
            while(emu.hasMoreElements()){  
            	intent.setAction("unzip_loading");
				intent.putExtra("cityId", cityId);
				context.sendBroadcast(intent);
                ZipEntry entry = (ZipEntry)emu.nextElement();  
                String entryName = entry.getName();  
                if(entry.isDirectory()){  
                    File dir=new File(unZipPath+"/"+entryName);
                    // Directory and file entries both pass through isInsideDir, so names resolving
                    // outside the temp folder are skipped.
                    if(isInsideDir(unZipPath, dir)){
                        dir.mkdirs();
                    }
                    continue;  
                } 
               
                String outPath = unZipPath+entry.getName();  
                File entryFile=new File(outPath);
                if(!isInsideDir(unZipPath, entryFile)){
                    continue;
                }
                if(!entryFile.exists()){
                    File fileParentDir = entryFile.getParentFile();
	                if(!fileParentDir.exists()){
	                    fileParentDir.mkdirs();
	                }
	                InputStream in = zipFile.getInputStream(entry);
	                OutputStream out = new FileOutputStream(entryFile);  
	                byte buffer[] = new byte[1024];   
	                int realLength; 
	                while ((realLength= in.read(buffer)) > 0) {
	                    out.write(buffer, 0, realLength);
	                }
	                in.close();
	                out.close();
                }
            }  
            zipFile.close();
            file.delete();
            
            if (isContinent)
            {
				// Continent mode moves each top-level folder of the temp folder into the unzip
				// path, deleting any folder of the same name there first.
				final File continentDir = new File(Utils.getUnZipTempPath()+continentId+"temp/");
				if(continentDir==null){
					return;
				}
				File[] cityFiles=continentDir.listFiles();
				if(cityFiles==null){
					return;
				}
				for (int i = 0; i < cityFiles.length; i++) {
					final File cityFile=cityFiles[i];
					String cityName=cityFile.getName();
					final File newFile=new File(Utils.getUnZipPath()+cityName);
					if(newFile.exists()){
						FileUtils.deleteDirectory(newFile.getPath());
					}
					cityFile.renameTo(newFile);
					// Deleting continentDir only succeeds once it is empty, so it is actually
					// removed after the last folder has been moved out.
					continentDir.delete();
				}
				// A non-numeric continent id throws here, which sends the run into the catch block
				// and the error broadcast.
				Integer.parseInt(continentId);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						for (int i = 100000001; i <= 100000005; i++) {
							CTopWnd.AddRemovePackage(i, true);
						}
					}
				});
				// Continent mode sends no "unzip_done" and does no queue cleanup; resetting these
				// two settings is all it does on completion.
				SynoriaApplication.isContinentDownloading=false;
				SettingUtil.getInstance().setContinentComplete(false);
            }
            else if(cityId!=-1){
            	
	            File[] cityFolders=new File(Utils.getUnZipTempPath()+cityId+"temp/").listFiles();
	            if(cityFolders==null)
	            	return;
	            // the list is backed by the array, so sorting it also sorts cityFolders
	            List<File>fileList= Arrays.asList(cityFolders);
	            try {
		            // Orders folders numerically by name, so "3" comes before "12". If a name is
		            // not a number the sort's exception is swallowed, but parseInt below then
		            // throws and the run ends in the catch block.
		            Collections.sort(fileList, new Comparator<File>() {
		
						@Override
						public int compare(File arg0, File arg1) {
							String name1=arg0.getName();
							String name2=arg1.getName();
							return Integer.parseInt(name1)-Integer.parseInt(name2);
						}
					});
	            } catch (Exception e) {
				}
				// The same bean with this cityId is posted on EventBus once per installed folder.
				final UnZipSuccessBean bean=new UnZipSuccessBean();
				bean.setCityId(cityId);
				for (int i = 0; i < fileList.size(); i++) {
					final File cityFile=cityFolders[i];
					String cityName=cityFile.getName();
					final File newFile=new File(Utils.getUnZipPath()+cityName);
					final int pckId=Integer.parseInt(cityName);
					// An already installed package is swapped entirely on the handler thread:
					// unregister, delete, move, register again. A new package is moved at once on
					// this thread, and only its registration is posted.
					if(newFile.exists()){
						
						SynoriaApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								CTopWnd.AddRemovePackage(pckId, false);
								FileUtils.deleteDirectory(newFile.getPath());
								cityFile.renameTo(newFile);
								CTopWnd.AddRemovePackage(pckId, true);
								cityFile.delete();
								EventBus.getDefault().post(bean);
							}
						});
							
					}else{
						cityFile.renameTo(newFile);
						
						SynoriaApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								CTopWnd.AddRemovePackage(pckId, true);
								EventBus.getDefault().post(bean);
							}
						});
						cityFile.delete();
					}
				}

				MapLogic.autoDownloadTTS();
            }
            else{

				// Base mode moves only the "1" and "9" folders from "-1temp" into the base package
				// path, replacing existing ones, and then registers package id 0.
				File baseTempFolder=new File(Utils.getUnZipTempPath()+"/-1temp");
				File baseFolder1=new File(Utils.getBasePackagePath()+"/1");
				File baseFolder9=new File(Utils.getBasePackagePath()+"/9");
				if(baseTempFolder.exists()){
					File[] baseFiles=baseTempFolder.listFiles();
					if(baseFiles!=null){
						for (int i = 0; i < baseFiles.length; i++) {
							if(baseFiles[i].getName().equals("1")){
								if(baseFolder1.exists()){
									FileUtils.deleteDirectory(Utils.getBasePackagePath()+"/1");
								}
								baseFiles[i].renameTo(baseFolder1);
							}else if(baseFiles[i].getName().equals("9")){
								if(baseFolder9.exists()){
									FileUtils.deleteDirectory(Utils.getBasePackagePath()+"/9");
								}
								baseFiles[i].renameTo(baseFolder9);
							}
						}
					}
					baseTempFolder.delete();
				}
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.AddRemovePackage(0, true);
					}
				});
            }
            if(!isContinent){
            	intent.setAction("unzip_done");
				intent.putExtra("cityId", cityId);
				context.sendBroadcast(intent);
				// Done once per install: the flag is stored right after the ";"-separated string
				// of car position, package id, -1, device id, model, release and time is built.
				if (!SettingUtil.getInstance().getIsAlerdyUploadInfo())
				{
					MPoint carPosition = CTopWnd.GetCarPosition();
					StringBuilder sb = new StringBuilder();
					sb.append(carPosition.x).append(";").append(carPosition.y).append(";").append(Tools.GetCurrentPackageId()).append(";").append(-1).append(";").append(Tools.getIemi()).append(";")
					.append(Build.MODEL).append(",(").append(Build.VERSION.RELEASE).append(");")
					.append(Tools.getTime());
					String openCounter = sb.toString();

					SettingUtil.getInstance().setIsAleardyUploadInfo(true);
				}

				if(cityId==-1){
				}
				
				// Removes the item from the in-memory queue and the database, then rebuilds the
				// queue. If the downloading, waiting and queue lists are all empty, notification
				// 100 is cancelled and the queue is destroyed.
				DownloadUtils.deleteDownloadQueue(cityId);
				DownloadUtils.deleteDownladDb(cityId);
				File old=new File(zipPath+"toto.zip");
				file.renameTo(old);
				old.delete();
				if(cityId==-1){
					SynoriaApplication.isBasePckageUnZiping=false;
				}
				DownloadUtils.initDownloadQueue();
				if(SynoriaApplication.downloadingList.size()==0&&SynoriaApplication.waittingList.size()==0&&SynoriaApplication.downloadQueue.size()==0){
					if(SynoriaApplication.notificationManager!=null)
						SynoriaApplication.notificationManager.cancel(100);
					DownloadUtils.destoryDownloadQueue(context);
				}
			}
			
        } catch (Exception e) {  
            e.printStackTrace();
            if(isContinent){
            	SynoriaApplication.isContinentDownloading=false;
            }
    		if(cityId==-1){
				SynoriaApplication.isBasePckageUnZiping=false;
			}
			String today= Tools.getTime();
			int pos=DownloadUtils.getDownloadQueuePos(cityId);
			if(pos!=-1){
				SynoriaApplication.downloadQueue.get(pos).setDownloadState(12);
			}
			// The download data is deleted and the info is saved again with state 12, the same
			// state given to the queue entry above.
			DownloadInfo downloadInfo=DownloadUtils.getDownloadInfo(cityId);
			if(downloadInfo!=null){
				DownloadUtils.deleteDownloadData(downloadInfo);
				downloadInfo.setDownloadState(12);
				DownloadUtils.saveDownloadInfo(downloadInfo);
			}
			
			Intent errorIntent=new Intent();
			errorIntent.putExtra("cityId", cityId);
			errorIntent.setAction("unzip_error");
			errorIntent.putExtra("message", "zip error");
			context.sendBroadcast(errorIntent);
            } 
	}  

	/**
	 * True only for the base folder itself or a canonical path beneath it followed by the
	 * separator.
	 */
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}
}
