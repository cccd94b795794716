/*
 * Keeps the app-wide download bookkeeping, held in static SynoriaApplication fields, in step. That
 * bookkeeping is a map queue whose entries carry a numeric download state, a waiting list and a
 * downloading list, plus a parallel set of TTS lists. Entries are queued with addDownloadQueue and
 * addWaittingList, then started through startDownload, which hands the city id and map versions to
 * MapDownloadService. On network loss netError records states 7 and 8 in the queue, and
 * netConnected reads them back to rebuild the lists. City data comes from walking the state →
 * country → city tree in allWordCity or showWordCity, and persistent rows pass through OperDb as
 * DownloadInfoSaveBean objects.
 */
package com.synoria.worldlist.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.DownloadInfoSaveBean;
import com.synoria.bean.MapUpdateBean;
import com.synoria.db.DbUtilDao;
import com.synoria.db.OperDb;
import com.synoria.map.SplashActivity;
import com.synoria.map.StorageManager;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomUpdateApkDialog;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.ParseJson;
import com.synoria.worldlist.cityinfo.State;
import com.synoria.worldlist.cityinfo.WordCity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Static helpers that keep the shared download state in SynoriaApplication consistent. This
 * covers the queue, the waiting and downloading lists (each with a TTS counterpart), and the
 * database rows. It also provides lookups into the world city tree.
 */
public class DownloadUtils
{
    /**
     * Holds the dialog most recently created by showCheckUpdateDialog, so other code can reach it
     * after it is shown; each call replaces the previous one.
     */
    public static CustomUpdateApkDialog      dialog;

    /**
     * Scans every country of every state and returns the name of the one whose string id matches
     * id, or an empty string when nothing matches or the tree cannot be loaded.
     */
    public static String getCountryNameById(Context mContext, int id)
    {
        if (SynoriaApplication.allWordCity == null)
        {
            // Loads the tree on first use and stores it in the shared field, so later lookups in
            // this class reuse the same object.
            SynoriaApplication.allWordCity = ParseJson.getJson();
        }
        if (SynoriaApplication.allWordCity != null)
        {
            String countryName = "";
            boolean isCountryGet = false;
            for (int i = 0; i < SynoriaApplication.allWordCity.getStateList().size(); i++)
            {
                State state = SynoriaApplication.allWordCity.getStateList().get(i);
                for (int j = 0; j < state.getCountryList().size(); j++)
                {
                    Country country = state.getCountryList().get(j);
                    // The comparison is by text, so id 86 matches only a country id of exactly
                    // "86"; a stored "086" would not match.
                    if (country.getCountryStrId().equals(id + ""))
                    {
                        countryName = country.getCountryName();
                        isCountryGet = true;
                    }
                }
                // The break only ends the state loop once the whole state holding the match has
                // been scanned, so a later country in that same state with the same id would
                // overwrite the name.
                if (isCountryGet)
                {
                    break;
                }
            }
            return countryName;
        }
        else
        {
            return "";
        }

    }

    /**
     * Returns the CityItemInfo whose getCityID equals id, or null; countries whose city list is
     * null are skipped rather than failing.
     */
    public static CityItemInfo getCityItemById(int id)
    {
        if (SynoriaApplication.allWordCity == null)
        {
            SynoriaApplication.allWordCity = ParseJson.getJson();
        }
        CityItemInfo cityItemInfo = null;
        if (SynoriaApplication.allWordCity != null)
        {
            for (int i = 0; i < SynoriaApplication.allWordCity.getStateList().size(); i++)
            {
                State state = SynoriaApplication.allWordCity.getStateList().get(i);
                for (int j = 0; j < state.getCountryList().size(); j++)
                {
                    Country country = state.getCountryList().get(j);
                    if (country.getCityItemInfoList() != null)
                    {
                        for (int k = 0; k < country.getCityItemInfoList().size(); k++)
                        {
                            CityItemInfo itemInfo = country.getCityItemInfoList().get(k);
                            if (itemInfo.getCityID() == id)
                            {
                                // There is no break, so the scan continues through the whole tree
                                // and a later city with the same id replaces this one as the
                                // result.
                                cityItemInfo = itemInfo;
                            }
                        }
                    }
                }
            }
        }
        return cityItemInfo;
    }

    /**
     * Builds a fresh DownloadInfo for one city. It holds the city's tree position (state, country
     * and city index), sizes and country name, the locally installed map version and date, and
     * which of travel or navigation data is on disk. When server version info is loaded, it also
     * holds the remote versions and sizes. An object is returned even for an unknown id; it then
     * simply has no CityItemInfo.
     */
    public static DownloadInfo getDownloadInfoById(int id)
    {
        boolean isCityExist = false;
        boolean isCountryExist = false;
        if (SynoriaApplication.allWordCity == null)
        {
            ParseJson.getTotalCity();
        }
        DownloadInfo itemInfo = new DownloadInfo();
        for (int i = 0; i < SynoriaApplication.allWordCity.getStateList().size(); i++)
        {
            State state = SynoriaApplication.allWordCity.getStateList().get(i);
            for (int j = 0; j < state.getCountryList().size(); j++)
            {
                Country country = state.getCountryList().get(j);
                // Set for each country visited, so after the loops it holds the matching country's
                // id, or the last country's id when no city matched.
                itemInfo.setCountryId(country.getCountryStrId());
                if (country.getCityItemInfoList() != null)
                {
                    for (int k = 0; k < country.getCityItemInfoList().size(); k++)
                    {
                        CityItemInfo cityItemInfo = country.getCityItemInfoList().get(k);
                        if (cityItemInfo.getmCityID() == id)
                        {
                            itemInfo.setCityItemInfo(cityItemInfo);
                            itemInfo.setTourMapSize(cityItemInfo.getTravelNavSize());
                            itemInfo.setNavMapSize(cityItemInfo.getNavSize());
                            itemInfo.setCityId(id);
                            itemInfo.setStatePos(i);
                            itemInfo.setCountryPos(j);
                            itemInfo.setCityPos(k);
                            isCityExist = true;
                            itemInfo.setCountryName(country.getCountryName());
                            // Leaves the city loop; the two flags below then break out of the
                            // country and state loops, so the stored positions are those of the
                            // first match.
                            break;
                        }
                    }
                }
                if (isCityExist)
                {
                    isCountryExist = true;
                    break;
                }

            }
            if (isCountryExist)
            {
                break;
            }
        }
        // These come from the installed data for the id and are set whether or not the city was
        // found in the tree.
        int downloadedMapVersion = Tools.getMapVersion(id);
        String nativeMapDate = Tools.getNativeMapDate(id);
        itemInfo.setPacakgeVersion(downloadedMapVersion);
        if (itemInfo.getCityItemInfo() != null)
        {
            itemInfo.getCityItemInfo().setNativeMapDate(nativeMapDate);
        }
        // When the city offers travel data (tour size not null and not "0"), Tools.isTravelData
        // decides which kind is installed; otherwise navigation is assumed. In every branch
        // exactly one of the two flags ends up true.
        if (itemInfo.getTourMapSize() != null && !itemInfo.getTourMapSize().equals("0"))
        {
            boolean isTravel = Tools.isTravelData(id);
            if (isTravel)
            {
                itemInfo.setTravelDownloaded(true);
                itemInfo.setNavDownloaded(false);
            }
            else
            {
                itemInfo.setTravelDownloaded(false);
                itemInfo.setNavDownloaded(true);
            }
        }
        else
        {
            itemInfo.setTravelDownloaded(false);
            itemInfo.setNavDownloaded(true);
        }

        // Server info overrides the tree values: exp1 receives the tour map version and exp2 the
        // navigation map version as strings. The city item's sizes and online date are replaced
        // with the server's. startDownload later forwards exp1 and exp2 as tourMapVersion and
        // navMapVersion.
        if (SynoriaApplication.apkVersionInfo != null && SynoriaApplication.apkVersionInfo.getMapVersionInfos().size() > 0)
        {
            for (int i = 0; i < SynoriaApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
            {
                if (id == SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId())
                {
                    itemInfo.setExp1(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourMapVersion() + "");
                    itemInfo.setExp2(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavMapVersion() + "");
                    if (itemInfo.getCityItemInfo() != null)
                    {
                        itemInfo.getCityItemInfo().setTravelNavSize(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourSize());
                        itemInfo.getCityItemInfo().setNavSize(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavSize());
                        itemInfo.getCityItemInfo().setOnLineDate(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getDate());
                    }
                    break;
                }
            }
        }

        return itemInfo;
    }

    /**
     * Prefers the displayed tree showWordCity and otherwise parses the JSON without caching the
     * result; returns true if any city in any country has the id.
     */
    public static boolean isCityIsExist(int cityId)
    {
        boolean isExist = false;
        WordCity wordCity = null;
        if (SynoriaApplication.showWordCity != null)
            wordCity = SynoriaApplication.showWordCity;
        else
            wordCity = ParseJson.getJson();
        if (wordCity != null)
        {
            for (int i = 0; i < wordCity.getStateList().size(); i++)
            {
                State state = wordCity.getStateList().get(i);
                for (int j = 0; j < state.getCountryList().size(); j++)
                {
                    Country country = state.getCountryList().get(j);
                    for (int z = 0; z < country.getCityItemInfoList().size(); z++)
                    {
                        CityItemInfo info = country.getCityItemInfoList().get(z);
                        if (info.getmCityID() == cityId)
                        {
                            int totalSize = wordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size();
                            isExist = true;
                        }
                    }
                }
            }
        }
        return isExist;

    }

    /**
     * Returns (Kb / 1024) / 1024 rounded up to two decimals plus " MB". The first division is
     * integer division, so the remainder is dropped before BigDecimal sees the value. Example:
     * 5,000,000 → 4882 → 4882 / 1024 = 4.7675… → rounded up to 4.77 → "4.77 MB".
     */
    public static String kb2Mb(long Kb)
    {
        BigDecimal filesize = new BigDecimal(Kb / 1024);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);

        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + " MB");
    }

    /**
     * Copies the entry's ids, positions and state into a DownloadInfoSaveBean, along with the
     * CityItemInfo sizes and title, and updates the stored row through OperDb. The base package
     * version is kept in exp4. Nothing is written when there is no CityItemInfo, so entries built
     * for unknown ids never reach the database.
     */
    public static void updateDownloadInfo(DownloadInfo downloadInfo)
    {
        if (downloadInfo.getCityItemInfo() != null)
        {
            DownloadInfoSaveBean saveBean = new DownloadInfoSaveBean();
            saveBean.setCityId(downloadInfo.getCityId());
            saveBean.setStatePos(downloadInfo.getStatePos());
            saveBean.setCountryPos(downloadInfo.getCountryPos());
            saveBean.setCityPos(downloadInfo.getCityPos());
            saveBean.setDownloadState(downloadInfo.getDownloadState());
            saveBean.setCompleteSize(downloadInfo.getCityItemInfo().getCompleteSize());
            saveBean.setTotalSize(downloadInfo.getCityItemInfo().getTotalSize());
            saveBean.setmMapSizeMB(downloadInfo.getCityItemInfo().getmMapSizeMB());
            saveBean.setTitle(downloadInfo.getCityItemInfo().getmTitle());
            saveBean.setTTS(downloadInfo.isTTS());
            saveBean.setTravelMap(downloadInfo.isTravelNav());
            saveBean.setExp1(downloadInfo.getExp1());
            saveBean.setExp2(downloadInfo.getExp2());
            saveBean.setExp4(downloadInfo.getBasePackageVersion());
            saveBean.setCountryName(downloadInfo.getCountryName());
            OperDb.getInstance().updateDownloadData(saveBean);
        }

    }

    /**
     * Uses the same field mapping as updateDownloadInfo but inserts only when no row exists for
     * the city id. Repeated calls for one city keep the first row, so later changes must go
     * through updateDownloadInfo.
     */
    public static void saveDownloadInfo(DownloadInfo downloadInfo)
    {
        if (downloadInfo.getCityItemInfo() != null)
        {
            boolean exist = OperDb.getInstance().isDownloadInfoExist(downloadInfo.getCityId());
            if (!exist)
            {
                DownloadInfoSaveBean saveBean = new DownloadInfoSaveBean();
                saveBean.setCityId(downloadInfo.getCityId());
                saveBean.setStatePos(downloadInfo.getStatePos());
                saveBean.setCountryPos(downloadInfo.getCountryPos());
                saveBean.setCityPos(downloadInfo.getCityPos());
                saveBean.setDownloadState(downloadInfo.getDownloadState());
                saveBean.setCompleteSize(downloadInfo.getCityItemInfo().getCompleteSize());
                saveBean.setTotalSize(downloadInfo.getCityItemInfo().getTotalSize());
                saveBean.setmMapSizeMB(downloadInfo.getCityItemInfo().getmMapSizeMB());
                saveBean.setTitle(downloadInfo.getCityItemInfo().getmTitle());
                saveBean.setTTS(downloadInfo.isTTS());
                saveBean.setTravelMap(downloadInfo.isTravelNav());
                saveBean.setExp1(downloadInfo.getExp1());
                saveBean.setExp2(downloadInfo.getExp2());
                saveBean.setExp4(downloadInfo.getBasePackageVersion());
                saveBean.setCountryName(downloadInfo.getCountryName());
                OperDb.getInstance().saveDownloadDatas(saveBean);

            }
        }

    }

    /**
     * Removes the stored row for the entry's city id; a null entry is ignored.
     */
    public static void deleteDownloadData(DownloadInfo downloadInfo)
    {
        if (downloadInfo != null)
        {
            OperDb.getInstance().deleteDownloadData(downloadInfo.getCityId());
        }

    }

    /**
     * Rebuilds DownloadInfo objects from the stored rows, in the order OperDb returns them. Each
     * gets a new CityItemInfo holding only the saved sizes, title and id, so tree-only data such
     * as tour and navigation sizes or dates is absent. exp4 is read back as the base package
     * version. The result is an empty list, not null, when there are no rows.
     */
    public static List<DownloadInfo> getDownloadData()
    {
        List<DownloadInfoSaveBean> downloadInfoList = OperDb.getInstance().getDownloadData();
        List<DownloadInfo> list = new LinkedList<DownloadInfo>();
        if (downloadInfoList != null)
        {

            for (int i = 0; i < downloadInfoList.size(); i++)
            {
                DownloadInfoSaveBean saveBean = downloadInfoList.get(i);
                DownloadInfo downloadInfo = new DownloadInfo();
                CityItemInfo cityItemInfo = new CityItemInfo();
                downloadInfo.setCityId(saveBean.getCityId());
                downloadInfo.setStatePos(saveBean.getStatePos());
                downloadInfo.setCountryPos(saveBean.getCountryPos());
                downloadInfo.setCityPos(saveBean.getCityPos());
                downloadInfo.setDownloadState(saveBean.getDownloadState());
                cityItemInfo.setCompleteSize(saveBean.getCompleteSize());
                cityItemInfo.setTotalSize(saveBean.getTotalSize());
                cityItemInfo.setmTitle(saveBean.getTitle());
                cityItemInfo.setmMapSizeMB(saveBean.getmMapSizeMB());
                cityItemInfo.setmCityID(saveBean.getCityId());
                downloadInfo.setTTS(saveBean.isTTS());
                downloadInfo.setCityItemInfo(cityItemInfo);
                downloadInfo.setTravelNav(saveBean.isTravelMap());
                downloadInfo.setExp1(saveBean.getExp1());
                downloadInfo.setExp2(saveBean.getExp2());
                downloadInfo.setBasePackageVersion(saveBean.getExp4());
                downloadInfo.setCountryName(saveBean.getCountryName());
                list.add(downloadInfo);
            }
        }

        return list;
    }

    /**
     * Removes all stored download rows through OperDb.
     */
    public static void clearDownloadData()
    {
        OperDb.getInstance().clearDownloadData();
    }

    /**
     * Pure index lookup, so the positions must still be valid for the current tree, or List.get
     * throws IndexOutOfBoundsException.
     */
    public static String getCountryNameByPos(int state, int country)
    {
        WordCity city = DownloadUtils.getAllWordCity();
        return city.getStateList().get(state).getCountryList().get(country).getCountryName();
    }

    public static String getCountryIco(int state, int country)
    {
        WordCity city = DownloadUtils.getAllWordCity();
        return city.getStateList().get(state).getCountryList().get(country).getCountryIcon();
    }

    /**
     * Resolves the city's tree position through getDownloadInfoById, then reads the icon at that
     * position from the tree returned by getAllWordCity.
     */
    public static String getCountryIcon(int id)
    {
        String countryIcon = null;
        WordCity city = DownloadUtils.getAllWordCity();
        DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(id);
        if (downloadInfo != null)
        {
            countryIcon = city.getStateList().get(downloadInfo.getStatePos()).getCountryList().get(downloadInfo.getCountryPos()).getCountryIcon();
        }
        return countryIcon;
    }

    /**
     * Returns the cached tree when there is one; otherwise returns whatever ParseJson.getTotalCity
     * yields.
     */
    public static WordCity getAllWordCity()
    {
        return SynoriaApplication.allWordCity == null ? ParseJson.getTotalCity() : SynoriaApplication.allWordCity;
    }

    /**
     * Removes cities with the id from the tree in place and returns that same tree object. When
     * the tree is the cached allWordCity, every later lookup in this class no longer sees those
     * cities.
     */
    public static WordCity removeItemById(int id)
    {
        WordCity totalCity = DownloadUtils.getAllWordCity();
        for (int i = 0; i < totalCity.getStateList().size(); i++)
        {
            for (int j = 0; j < totalCity.getStateList().get(i).getCountryList().size(); j++)
            {
                for (int k = 0; k < totalCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
                {
                    if (totalCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityID() == id)
                    {
                        totalCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().remove(k);
                    }
                }
            }

        }

        return totalCity;
    }

    /**
     * A TTS id only loses its voice file, synchronously and without calling back. A map id has its
     * unzip folder (unzip path followed by the id) removed on zorroHandler's thread. There the
     * package is first unregistered with CTopWnd.AddRemovePackage(id, false), then the folder is
     * deleted, then callBack.deleteSuccess runs if a callback was given.
     */
    public static void deleteDownloadedCompleteItemById(Context context, final int cityId, final DeleteMapCallBack callBack)
    {
        if (isTTSId(cityId))
        {
            deleteTTSById(context, cityId);
        }
        else
        {
            DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(cityId);
            if (downloadInfo != null)
            {
                String unZipPath = Utils.getUnZipPath();
                String zipPackageName = unZipPath + cityId;
                final File file = new File(zipPackageName);
                // Posting keeps unregistering, deleting and the callback in that order on the
                // handler's thread; the final locals let the Runnable capture them.
                SynoriaApplication.zorroHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        CTopWnd.AddRemovePackage(cityId, false);
                        Utils.deleteFile(file);
                        if (callBack != null)
                            callBack.deleteSuccess();
                    }
                });

            }
        }

    }

    /**
     * Maps the TTS id to its voice file name and deletes that file under the storage root taken
     * from the "storageDiskTrip" config value and the app's package directory. Only ids -2, -4 and
     * -5 map to a file name.
     */
    public static void deleteTTSById(Context context, int ttsId)
    {
        String ttsName = "";
        switch (ttsId)
        {
        case -2:
            ttsName = "Yanping.vcf";
            break;
        case -4:
            ttsName = "Kate.vcf";
            break;
        case -5:
            ttsName = "Juliette.vcf";
            break;

        default:
            break;
        }
        String path = Utils.getConfig("storageDiskTrip");
        File file = new File(path + "/Android/data/" + Utils.getPackageName(context) + "/Personal/tts/data/" + ttsName);
        // A missing file is skipped without error.
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Takes the text before the first dot, lowercases it and looks it up as a drawable in the app
     * package; for example "CN.png" becomes "cn". Any failure is swallowed and leaves the image
     * unchanged. Failures include a null name, a name without a dot (indexOf gives -1, so
     * substring throws) and an unknown name (getIdentifier gives 0, so getDrawable throws).
     */
    public static void addCountryIcon(Context context, ImageView imageView, String countryIcon)
    {
        try
        {
            int indexOf = countryIcon.indexOf(".");
            String iconName = countryIcon.substring(0, indexOf);
            int resId = context.getResources().getIdentifier(iconName.toLowerCase(), "drawable", context.getPackageName());
            imageView.setImageDrawable(context.getResources().getDrawable(resId));
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds a stand-alone entry for the base package with city id -1, a fixed size of 30 and
     * state 0; it is not added to any list here.
     */
    public static DownloadInfo getBasePacakgeDownloadInfo()
    {
        DownloadInfo info = new DownloadInfo();
        CityItemInfo cityItemInfo = new CityItemInfo();
        cityItemInfo.setmCityID(-1);
        cityItemInfo.setmTitle(SynoriaApplication.getInstance().getString(R.string.sBasePackage));
        cityItemInfo.setmMapSizeMB(30);
        info.setCityItemInfo(cityItemInfo);
        info.setCityId(-1);
        info.setDownloadState(0);
        return info;
    }

    /**
     * Sets every queued map entry to state 2, empties the waiting and downloading lists, and
     * cancels and drops the download handler, so the next download needs a new handler. The TTS
     * lists are left untouched.
     */
    public static void pauseAllTask()
    {
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            SynoriaApplication.downloadQueue.get(i).setDownloadState(2);
        }

        SynoriaApplication.waittingList.clear();
        SynoriaApplication.downloadingList.clear();
        if (SynoriaApplication.downloadHandler != null)
        {
            SynoriaApplication.downloadHandler.cancel();
            SynoriaApplication.downloadHandler = null;
        }

    }

    /**
     * Only queued entries in state 3, the state addWaittingList sets, move to state 2. The handler
     * is still cancelled and both lists cleared, so the entry that was downloading keeps whatever
     * state it had.
     */
    public static void pauseAllWaittingTask()
    {
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            DownloadInfo info = SynoriaApplication.downloadQueue.get(i);
            if (info.getDownloadState() == 3)
            {
                SynoriaApplication.downloadQueue.get(i).setDownloadState(2);
            }
        }
        SynoriaApplication.waittingList.clear();
        SynoriaApplication.downloadingList.clear();
        if (SynoriaApplication.downloadHandler != null)
        {
            SynoriaApplication.downloadHandler.cancel();
            SynoriaApplication.downloadHandler = null;
        }

    }

    /**
     * initDownloadQueue runs first, so a queue nulled by destoryDownloadQueue reads as empty
     * instead of failing.
     */
    public static boolean isDownloadQueueExist(int cityId)
    {
        boolean isExist = false;
        initDownloadQueue();
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            if (SynoriaApplication.downloadQueue.get(i).getCityId() == cityId)
            {
                isExist = true;
                break;
            }
        }
        return isExist;

    }

    /**
     * Requires waittingList to be non-null, since this method does not call initDownloadQueue.
     */
    public static boolean isWaittingListExist(int cityId)
    {
        boolean isExist = false;
        for (int i = 0; i < SynoriaApplication.waittingList.size(); i++)
        {
            if (SynoriaApplication.waittingList.get(i).getCityId() == cityId)
            {
                isExist = true;
                break;
            }
        }
        return isExist;

    }

    /**
     * Returns the queued object itself, so state changes made on it are seen by every list that
     * holds the same object.
     */
    public static DownloadInfo getDownloadInfo(int cityId)
    {
        initDownloadQueue();
        DownloadInfo downloadInfo = null;
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            downloadInfo = SynoriaApplication.downloadQueue.get(i);
            if (downloadInfo.getCityId() == cityId)
            {
                return downloadInfo;
            }
        }
        return null;

    }

    /**
     * Position of the first queued entry with the id, or -1 when there is none.
     */
    public static int getDownloadQueuePos(int cityId)
    {
        int ret = -1;
        initDownloadQueue();
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            if (SynoriaApplication.downloadQueue.get(i).getCityId() == cityId)
            {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Appends the entry unless the waiting list already holds that id. It then sets state 3 on the
     * queued entry with the same id, which may be a different object from the argument. A null
     * entry is ignored.
     */
    public static void addWaittingList(DownloadInfo downloadInfo)
    {
        if (downloadInfo != null)
        {
            boolean isExist = false;
            for (int i = 0; i < SynoriaApplication.waittingList.size(); i++)
            {
                if (SynoriaApplication.waittingList.get(i).getCityId() == downloadInfo.getCityId())
                {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                SynoriaApplication.waittingList.add(downloadInfo);

            int pos = getDownloadQueuePos(downloadInfo.getCityId());
            if (pos != -1)
                SynoriaApplication.downloadQueue.get(pos).setDownloadState(3);
        }

    }

    /**
     * Appends only when no queued entry has the id, then returns that id's position. If another
     * object with the same id is already queued, the caller's object is not stored and the
     * existing position is returned.
     */
    public static int addDownloadQueue(DownloadInfo downloadInfo)
    {
        if (SynoriaApplication.downloadQueue == null)
        {
            initDownloadQueue();
        }
        boolean isExist = false;
        for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
        {
            if (SynoriaApplication.downloadQueue.get(i).getCityId() == downloadInfo.getCityId())
            {
                isExist = true;
                break;
            }

        }
        if (!isExist)
            SynoriaApplication.downloadQueue.add(downloadInfo);
        return getDownloadQueuePos(downloadInfo.getCityId());
    }

    /**
     * Creates whichever of the three map lists is null and keeps existing ones, so it can run
     * before any access without losing entries.
     */
    public static void initDownloadQueue()
    {
        if (SynoriaApplication.downloadQueue == null)
            SynoriaApplication.downloadQueue = new LinkedList<DownloadInfo>();
        if (SynoriaApplication.waittingList == null)
            SynoriaApplication.waittingList = new LinkedList<DownloadInfo>();
        if (SynoriaApplication.downloadingList == null)
            SynoriaApplication.downloadingList = new LinkedList<DownloadInfo>();

    }

    /**
     * TTS counterpart of initDownloadQueue; existing lists and their entries are kept.
     */
    public static void initTTSDownloadQueue()
    {
        if (SynoriaApplication.ttsDownloadQueue == null)
            SynoriaApplication.ttsDownloadQueue = new LinkedList<DownloadInfo>();
        if (SynoriaApplication.ttsWaittingList == null)
            SynoriaApplication.ttsWaittingList = new LinkedList<DownloadInfo>();
        if (SynoriaApplication.ttsDownloadingList == null)
            SynoriaApplication.ttsDownloadingList = new LinkedList<DownloadInfo>();

    }

    /**
     * Returns the last waiting-list index holding the entry's id, or -1. Requires waittingList to
     * be non-null.
     */
    public static int getWaittingIndex(DownloadInfo downloadInfo)
    {
        int ret = -1;
        if (SynoriaApplication.waittingList.size() > 0)
        {
            for (int i = 0; i < SynoriaApplication.waittingList.size(); i++)
            {
                DownloadInfo info = SynoriaApplication.waittingList.get(i);
                if (info.getCityId() == downloadInfo.getCityId())
                {
                    ret = i;
                }
            }
        }
        return ret;

    }

    /**
     * Removes the first waiting entry with the same id; the queue and the entry's download state
     * are left as they are.
     */
    public static void deleteWaittingDownload(DownloadInfo downloadInfo)
    {
        int pos = -1;
        for (int i = 0; i < SynoriaApplication.waittingList.size(); i++)
        {
            if (SynoriaApplication.waittingList.get(i).getCityId() == downloadInfo.getCityId())
            {
                pos = i;
                break;
            }
        }
        if (pos != -1)
        {
            SynoriaApplication.waittingList.remove(pos);
        }

    }

    /**
     * Sets the queued entry for the id to state 1 and makes the given entry the only element of
     * downloadingList. It then starts MapDownloadService with the city id, the travel flag and the
     * tour and navigation versions taken from exp1 and exp2. The given entry is also set to state
     * 1, since it may be a different object from the queued one.
     */
    public static DownloadInfo startDownload(Context context, DownloadInfo downloadInfo)
    {
        DownloadInfo info = getDownloadInfo(downloadInfo.getCityId());
        if (info != null)
        {
            DownloadInfo downloadInfo2 = getDownloadInfo(downloadInfo.getCityId());
            downloadInfo2.setDownloadState(1);
        }

        // Clearing first means only the entry started here is listed as downloading, whatever was
        // listed before.
        SynoriaApplication.downloadingList.clear();

        SynoriaApplication.downloadingList.add(downloadInfo);
        Intent intent = new Intent(context, MapDownloadService.class);
        intent.putExtra("cityId", downloadInfo.getCityId());
        intent.putExtra("isTravelNav", downloadInfo.isTravelNav());
        intent.putExtra("tourMapVersion", downloadInfo.getExp1());
        intent.putExtra("navMapVersion", downloadInfo.getExp2());
        context.startService(intent);
        downloadInfo.setDownloadState(1);
        return downloadInfo;

    }

    /**
     * Starts the head of the waiting list; when that list is empty, DownloadContinentService is
     * started instead.
     */
    public static void startWaittingList(Context context)
    {
        initDownloadQueue();
        if (SynoriaApplication.waittingList != null)
        {
            if (SynoriaApplication.waittingList.size() > 0)
            {
                DownloadInfo downloadInfo = SynoriaApplication.waittingList.get(0);
                // Removed before starting, so the entry is never both waiting and downloading.
                SynoriaApplication.waittingList.remove(0);
                startDownload(context, downloadInfo);

            }
            else
            {
                downloadContinent(context);
            }

        }

    }

    /**
     * Removes the first queued entry with the id, if any; the waiting and downloading lists are
     * not touched.
     */
    public static void deleteDownloadQueue(int cityId)
    {
        int downloadQueuePos = getDownloadQueuePos(cityId);
        if (downloadQueuePos != -1)
            SynoriaApplication.downloadQueue.remove(downloadQueuePos);

    }

    /**
     * The unzip runs on a new UnzipBasePakcageThread, so this call returns at once.
     */
    public static void unZipPackage(Context context, int cityId, String continentId)
    {
        new UnzipBasePakcageThread(context, cityId, continentId).start();

    }

    /**
     * Cancels notification 100, nulls the map lists, the notification manager and the handler,
     * then stops MapDownloadService. The lists come back empty through initDownloadQueue, so
     * queued entries are dropped; the TTS lists are kept.
     */
    public static void destoryDownloadQueue(Context context)
    {
        if (SynoriaApplication.notificationManager != null)
            SynoriaApplication.notificationManager.cancel(100);
        SynoriaApplication.downloadingList = null;
        SynoriaApplication.downloadQueue = null;
        SynoriaApplication.waittingList = null;
        SynoriaApplication.notificationManager = null;
        SynoriaApplication.downloadHandler = null;
        Intent mapIntent = new Intent(context, MapDownloadService.class);
        context.stopService(mapIntent);
    }

    /**
     * Handles network loss for either the map or the TTS side. Each waiting entry's queued
     * counterpart gets state 7, and the downloading head's queued counterpart gets state 8. Both
     * lists are then emptied and the matching handler cancelled and dropped. On the map side
     * isMobileDownload is also cleared. netConnected later uses states 7 and 8 to rebuild the
     * lists.
     */
    public static void netError(boolean isTTS)
    {
        int queuePos;
        if (!isTTS)
        {
            SynoriaApplication.isMobileDownload = false;
            initDownloadQueue();
            for (int i = 0; i < SynoriaApplication.waittingList.size(); i++)
            {
                // The position is looked up by id because the waiting entry may be a different
                // object from the queued one.
                int pos = getDownloadQueuePos(SynoriaApplication.waittingList.get(i).getCityId());
                if (pos != -1)
                    SynoriaApplication.downloadQueue.get(pos).setDownloadState(7);

            }
            if (SynoriaApplication.downloadingList.size() > 0)
            {
                queuePos = getDownloadQueuePos(SynoriaApplication.downloadingList.get(0).getCityId());
                if (queuePos != -1)
                    SynoriaApplication.downloadQueue.get(queuePos).setDownloadState(8);
            }

            SynoriaApplication.downloadingList.clear();
            SynoriaApplication.waittingList.clear();
            if (SynoriaApplication.downloadHandler != null)
            {
                SynoriaApplication.downloadHandler.cancel();
                SynoriaApplication.downloadHandler = null;
            }

        }
        else
        {
            initTTSDownloadQueue();
            for (int i = 0; i < SynoriaApplication.ttsWaittingList.size(); i++)
            {
                int pos = getTTSDownloadPos(SynoriaApplication.ttsWaittingList.get(i).getCityId());
                if (pos != -1)
                    SynoriaApplication.ttsDownloadQueue.get(pos).setDownloadState(7);

            }
            if (SynoriaApplication.ttsDownloadingList.size() > 0)
            {
                queuePos = getTTSDownloadPos(SynoriaApplication.ttsDownloadingList.get(0).getCityId());
                if (queuePos != -1)
                    SynoriaApplication.ttsDownloadQueue.get(queuePos).setDownloadState(8);
            }

            SynoriaApplication.ttsDownloadingList.clear();
            SynoriaApplication.ttsWaittingList.clear();
            if (SynoriaApplication.ttsHandler != null)
            {
                SynoriaApplication.ttsHandler.cancel();
                SynoriaApplication.ttsHandler = null;
            }
        }

    }

    /**
     * Rebuilds the lists from the queue states left by netError. The first entry in state 8 goes
     * back into the empty downloading list as state 1; later state-8 entries stay as they are.
     * Each entry in state 7 is added to the waiting list as state 3 unless its id is already
     * there. No service or handler is started here.
     */
    public static void netConnected(boolean isTTS)
    {
        if (!isTTS)
        {
            // The map side does not call initDownloadQueue, so the queue and both lists must
            // already exist.
            for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
            {
                DownloadInfo downloadInfo = SynoriaApplication.downloadQueue.get(i);
                if (downloadInfo.getDownloadState() == 8)
                {
                    if (SynoriaApplication.downloadingList.size() == 0)
                    {
                        DownloadInfo waittingInfo = SynoriaApplication.downloadQueue.get(i);
                        SynoriaApplication.downloadQueue.get(i).setDownloadState(1);
                        // waittingInfo is the same object as the queued entry, so both setters
                        // write the same field.
                        waittingInfo.setDownloadState(1);
                        SynoriaApplication.downloadingList.add(waittingInfo);
                    }
                }
            }
            for (int i = 0; i < SynoriaApplication.downloadQueue.size(); i++)
            {
                DownloadInfo downloadInfo = SynoriaApplication.downloadQueue.get(i);
                if (downloadInfo.getDownloadState() == 7)
                {
                    if (!DownloadUtils.isWaittingListExist(downloadInfo.getCityId()))
                    {
                        DownloadInfo waittingInfo = SynoriaApplication.downloadQueue.get(i);
                        SynoriaApplication.downloadQueue.get(i).setDownloadState(3);
                        waittingInfo.setDownloadState(3);
                        SynoriaApplication.waittingList.add(waittingInfo);
                    }
                }
            }
        }
        else
        {
            // The TTS side creates its lists first, so it tolerates them being null.
            initTTSDownloadQueue();
            for (int i = 0; i < SynoriaApplication.ttsDownloadQueue.size(); i++)
            {
                DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadQueue.get(i);
                if (downloadInfo.getDownloadState() == 8)
                {
                    if (SynoriaApplication.ttsDownloadingList.size() == 0)
                    {
                        DownloadInfo waittingInfo = SynoriaApplication.ttsDownloadQueue.get(i);
                        SynoriaApplication.ttsDownloadQueue.get(i).setDownloadState(1);
                        waittingInfo.setDownloadState(1);
                        SynoriaApplication.ttsDownloadingList.add(waittingInfo);
                    }
                }
            }
            for (int i = 0; i < SynoriaApplication.ttsDownloadQueue.size(); i++)
            {
                DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadQueue.get(i);
                if (downloadInfo.getDownloadState() == 7)
                {
                    if (!DownloadUtils.isTTSWaittingListExist(downloadInfo.getCityId()))
                    {
                        DownloadInfo waittingInfo = SynoriaApplication.ttsDownloadQueue.get(i);
                        SynoriaApplication.ttsDownloadQueue.get(i).setDownloadState(3);
                        waittingInfo.setDownloadState(3);
                        SynoriaApplication.ttsWaittingList.add(waittingInfo);
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable prompt: the negative button only dismisses it, and the positive
     * button opens UpdateApkActivity from the given context.
     */
    public static void showUpdateApkDialog(final Context context, final SplashActivity.updateDialogCallBack callBack)
    {
        AlertDialog downloadDialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(context.getString(R.string.sUpdateMapAndApkTip)).setNegativeButton(context.getString(R.string.sCancel), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        }).setPositiveButton(context.getString(R.string.sUpdate), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                Intent intent;
                intent = new Intent(context, UpdateApkActivity.class);

                context.startActivity(intent);

            }
        }).create();
        downloadDialog.show();

    }

    /**
     * Creates a CustomUpdateApkDialog with the callback, stores it in the static field and shows
     * it.
     */
    public static void showCheckUpdateDialog(Context context, final SplashActivity.updateDialogCallBack callBack)
    {
        dialog = new CustomUpdateApkDialog(context, callBack);
        dialog.show();

    }

    /**
     * Removes the stored row for the city id through OperDb.
     */
    public static void deleteDownladDb(int cityId)
    {
        OperDb.getInstance().deleteDownloadData(cityId);
    }

    /**
     * Returns true only when the first subdirectory of the unzip folder has a numeric name no
     * greater than 100000000. A non-numeric first directory, no subdirectories or a missing folder
     * give false; plain files are skipped.
     */
    public static boolean isExistDownloadMap()
    {
        boolean isExist = false;
        String unZipPath = Utils.getUnZipPath();
        File file = new File(unZipPath);
        if (file != null)
        {
            File[] files = file.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    File subFile = files[i];
                    if (subFile.isDirectory())
                    {
                        // only the first subdirectory is checked
                        String cityId = subFile.getName();
                        try
                        {
                            if (Integer.parseInt(cityId) <= 100000000)
                            {
                                isExist = true;
                            }
                            break;
                        }
                        catch (Exception e)
                        {
                            break;
                        }

                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Broadcasts the action with the city id only while isExistDownloadMap is false, so no
     * broadcast is sent once a qualifying map folder exists.
     */
    public static void sendBroadCast(String action, int cityId)
    {
        if (!isExistDownloadMap())
        {
            Intent intent = new Intent();
            intent.putExtra("cityId", cityId);
            intent.setAction(action);
            SynoriaApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Free space in MB of the first storage path, or 0 when no paths are known.
     */
    public static int getStorageSize()
    {
        String[] paths = StorageManager.paths;
        if (paths != null && paths != null && paths.length > 0)
        {
            return Utils.getAvailableSpaceMb(paths[0]);
        }
        return 0;
    }

    /**
     * File length in bytes, or 0 for a missing file.
     */
    public static long getFileSize(String path)
    {
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Compares the stored total size for the id with the length of the temp file
     * <tempPath><id>.zip. The result is true only when both are non-zero and equal. For example, a
     * stored 1048576 and a 1048576-byte file give true; a missing row, a missing file or any size
     * difference gives false.
     */
    public static boolean isPackageDownload(int cityId)
    {
        boolean ret = false;
        // Reads all stored rows on each call, then scans them for the id.
        List<DownloadInfo> downloadData = getDownloadData();
        long databaseTotalSiz = 0;
        for (int i = 0; i < downloadData.size(); i++)
        {
            if (downloadData.get(i).getCityId() == cityId)
            {
                databaseTotalSiz = downloadData.get(i).getCityItemInfo().getTotalSize();
                break;
            }
        }
        long fileSize = getFileSize(Utils.getUnZipTempPath() + cityId + ".zip");
        if (databaseTotalSiz == 0 || fileSize == 0)
            ret = false;
        else if (databaseTotalSiz == fileSize)
            ret = true;

        return ret;
    }

    /**
     * Adds a TTS entry to showWordCity as a Country with an empty city list. When the tree has
     * fewer than five states, a TTS state is appended first. The country is always added to state
     * index 4, so the appended state is that one only when the tree had exactly four states. Ids
     * other than -2, -4 and -5 add no country.
     */
    public static void addTTSItemInfo(Context context, int ttsId)
    {
        List<CityItemInfo> cityItemInfos = new LinkedList<CityItemInfo>();
        if (SynoriaApplication.showWordCity.getStateList().size() < 5)
        {
            State ttsState = new State();
            ttsState.setStateName(context.getString(R.string.sNavigationTTS));
            List<Country> countries = new LinkedList<Country>();
            ttsState.setCountryList(countries);
            SynoriaApplication.showWordCity.getStateList().add(ttsState);
        }
        if (ttsId == -2)
        {
            Country chinestCountry = new Country();
            chinestCountry.setCountryName(context.getString(R.string.sChineseNavigationTTS));
            chinestCountry.setCountryId(-2);
            chinestCountry.setCountryIcon("preference_navigation_guidance");
            chinestCountry.setCityItemInfoList(cityItemInfos);
            chinestCountry.setTTS(true);
            chinestCountry.setMapSize(30);
            SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().add(chinestCountry);
        }

        else if (ttsId == -4)
        {
            Country englisTTS = new Country();
            englisTTS.setCountryName(context.getString(R.string.sEnglishNavigationTTS));
            englisTTS.setCountryId(-4);
            englisTTS.setCountryIcon("preference_navigation_guidance");
            englisTTS.setCityItemInfoList(cityItemInfos);
            englisTTS.setTTS(true);
            englisTTS.setMapSize(40);
            SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().add(englisTTS);
        }
        else if (ttsId == -5)
        {
            Country frenchTTS = new Country();
            frenchTTS.setCountryName(context.getString(R.string.sFrenchNavigationTTS));
            frenchTTS.setCountryId(-5);
            frenchTTS.setCountryIcon("preference_navigation_guidance");
            frenchTTS.setCityItemInfoList(cityItemInfos);
            frenchTTS.setTTS(true);
            frenchTTS.setMapSize(36);
            SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().add(frenchTTS);
        }

    }

    /**
     * True only for -2, -4 and -5, the ids this class maps to voice files and TTS entries.
     */
    public static boolean isTTSId(int ttsID)
    {
        return ttsID == -2 || ttsID == -4 || -5 == ttsID;
    }

    /**
     * TTS counterpart of addDownloadQueue: appends only when the id is new and returns the
     * position of the entry with that id.
     */
    public static int addTTSDownloadQueue(DownloadInfo downloadInfo)
    {
        if (SynoriaApplication.ttsDownloadQueue == null)
        {
            initTTSDownloadQueue();
        }
        boolean isExist = false;
        for (int i = 0; i < SynoriaApplication.ttsDownloadQueue.size(); i++)
        {
            if (SynoriaApplication.ttsDownloadQueue.get(i).getCityId() == downloadInfo.getCityId())
            {
                isExist = true;
                break;
            }
        }
        if (!isExist)
            SynoriaApplication.ttsDownloadQueue.add(downloadInfo);
        return getTTSDownloadPos(downloadInfo.getCityId());
    }

    /**
     * Returns -1 when the TTS queue has not been created yet, instead of failing.
     */
    public static int getTTSDownloadPos(int cityId)
    {
        if (SynoriaApplication.ttsDownloadQueue != null)
        {
            for (int i = 0; i < SynoriaApplication.ttsDownloadQueue.size(); i++)
            {
                if (SynoriaApplication.ttsDownloadQueue.get(i).getCityId() == cityId)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a new entry on each call at tree position (4, 0, 0) with both TTS flags set. Title
     * and size depend on the id and stay unset for other ids.
     */
    public static DownloadInfo getTTSDownloadInfo(int cityId)
    {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setCityPos(0);
        downloadInfo.setStatePos(4);
        downloadInfo.setCountryPos(0);
        downloadInfo.setCityId(cityId);
        downloadInfo.setTTS(true);
        CityItemInfo cityItemInfo = new CityItemInfo();
        if (cityId == -2)
        {
            cityItemInfo.setmTitle(SynoriaApplication.getInstance().getString(R.string.sChineseNavigationTTS));
            cityItemInfo.setMapSize(20);
        }
        else if (cityId == -4)
        {
            cityItemInfo.setmTitle(SynoriaApplication.getInstance().getString(R.string.sEnglishNavigationTTS));
            cityItemInfo.setMapSize(40);
        }
        else if (cityId == -5)
        {
            cityItemInfo.setmTitle(SynoriaApplication.getInstance().getString(R.string.sFrenchNavigationTTS));
            cityItemInfo.setMapSize(30);
        }
        cityItemInfo.setmCityID(cityId);
        cityItemInfo.setTTS(true);
        downloadInfo.setCityItemInfo(cityItemInfo);
        return downloadInfo;
    }

    /**
     * Requires ttsWaittingList to be non-null; call initTTSDownloadQueue first when unsure.
     */
    public static boolean isTTSWaittingListExist(int cityId)
    {
        boolean isExist = false;
        for (int i = 0; i < SynoriaApplication.ttsWaittingList.size(); i++)
        {
            if (SynoriaApplication.ttsWaittingList.get(i).getCityId() == cityId)
            {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Returns one freshly built entry per TTS id reported available, in the order of
     * getDownloadedTTS.
     */
    public static List<DownloadInfo> getDownloadedTTSInfo()
    {
        List<DownloadInfo> downloadedInfoList = new LinkedList<DownloadInfo>();
        List<Integer> downloadedTTS = getDownloadedTTS();
        for (int i = 0; i < downloadedTTS.size(); i++)
        {
            downloadedInfoList.add(getTTSDownloadInfo(downloadedTTS.get(i)));
        }
        return downloadedInfoList;
    }

    /**
     * Asks Tools about each language by name and returns the available ids in the fixed order -2,
     * -4, -5.
     */
    public static List<Integer> getDownloadedTTS()
    {
        List<Integer> ttsList = new LinkedList<Integer>();
        boolean isChineseAvailable = Tools.isTTSAvailable("Chinese");
        if (isChineseAvailable)
            ttsList.add(-2);
        boolean isEnglishAvailable = Tools.isTTSAvailable("English");
        boolean isFrenchAvailable = Tools.isTTSAvailable("French");
        if (isEnglishAvailable)
            ttsList.add(-4);

        if (isFrenchAvailable)
            ttsList.add(-5);
        return ttsList;
    }

    /**
     * Returns [stateIndex, countryIndex, cityIndex] of the first city with the id, or null when
     * none matches. For example, a match at state 1, country 3, city 0 gives [1, 3, 0].
     */
    public static List<Integer> getCityPos(WordCity city, int cityId)
    {
        List<Integer> rets = null;
        for (int i = 0; i < city.getStateList().size(); i++)
        {
            State state = city.getStateList().get(i);
            for (int j = 0; j < state.getCountryList().size(); j++)
            {
                Country country = state.getCountryList().get(j);
                for (int k = 0; k < country.getCityItemInfoList().size(); k++)
                {
                    if (country.getCityItemInfoList().get(k).getmCityID() == cityId)
                    {
                        rets = new LinkedList<Integer>();
                        rets.add(i);
                        rets.add(j);
                        rets.add(k);
                        return rets;
                    }

                }
            }
        }
        return rets;
    }

    // map version for the city from the loaded version info; requests the info if it is missing
    public static int getCityPackageVersion(int cityId, NewMapDownloadActivity.VersionCallBack callBack)
    {
        // The tour version is chosen only when the city offers travel data and Tools.isTravelData
        // reports it installed; otherwise the navigation version is used. A result of -1 means no
        // version is known yet, either because the id is absent or because the info was missing
        // and has only just been requested.
        DownloadInfo downloadInfo = getDownloadInfoById(cityId);
        boolean isTravel = false;
        if (downloadInfo.getTourMapSize() != null && !downloadInfo.getTourMapSize().equals("0"))
        {
            isTravel = Tools.isTravelData(cityId);
        }

        int ret = -1;
        if (SynoriaApplication.apkVersionInfo != null)
        {
            for (int i = 0; i < SynoriaApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
            {
                if (SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId() == cityId)
                {
                    if (isTravel)
                    {
                        ret = SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourMapVersion();
                    }
                    else
                    {
                        ret = SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavMapVersion();
                    }
                    break;
                }
            }
        }
        else
        {
            Tools.setVersionCode(callBack);
        }

        return ret;
    }

    /**
     * Same lookup, but returns the tour map version without checking which kind is installed; -1
     * when the id is absent or the info is still missing.
     */
    public static int getTourCityPackageVersion(int cityId, NewMapDownloadActivity.VersionCallBack callBack)
    {
        int ret = -1;
        if (SynoriaApplication.apkVersionInfo != null)
        {
            for (int i = 0; i < SynoriaApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
            {
                if (SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId() == cityId)
                {

                    ret = SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourMapVersion();

                    break;
                }
            }
        }
        else
        {
            Tools.setVersionCode(callBack);
        }

        return ret;
    }

    /**
     * True when the list from Tools.GetDownloadedMaplist contains the id; a null list counts as no
     * maps.
     */
    public static boolean isMapDownloaded(int cityId)
    {
        boolean ret = false;

        ArrayList<Integer> downloadedMaplist = Tools.GetDownloadedMaplist();
        if (downloadedMaplist != null)
        {
            for (int i = 0; i < downloadedMaplist.size(); i++)
            {
                if (cityId == downloadedMaplist.get(i))
                {
                    ret = true;
                    break;
                }
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    public static void autoDownloadBasePackage(Context mContext)
    {
        // Wi-Fi is checked before Tools is asked about the base package.
        if (Utils.isWifiOk())
        {
            boolean basePackageDownloaded = Tools.isBasePackageDownloaded();
            if (basePackageDownloaded)
            {
                return;
            }
            // Runs only over Wi-Fi, and only while the base package is not yet downloaded.
            downloadBasePackage();
        }

    }

    public static void downloadBasePackage()
    {
        // Reuses the queued base package entry (id -1) when present. Otherwise a new one is
        // created and queued as state 1; the method stops without queuing anything when no base
        // package version is known.
        DownloadInfo baseInfo = DownloadUtils.getDownloadInfo(-1);
        if (baseInfo == null)
        {
            baseInfo = DownloadUtils.getBasePacakgeDownloadInfo();
            List<Integer> packageVersion = Tools.getCityPackageVersion(-1);
            if (packageVersion.size() == 0)
                return;
            baseInfo.setBasePackageVersion(packageVersion.get(0));
            baseInfo.setDownloadState(1);
            // getDownloadInfo has already created the queue, so this add cannot hit a null list.
            SynoriaApplication.downloadQueue.add(baseInfo);
        }
        // Inserts a row only if none exists for -1. The entry is then appended to downloadingList
        // without clearing it, and the service starts with id -1 and the base package version.
        DownloadUtils.saveDownloadInfo(baseInfo);
        baseInfo.setDownloadState(1);
        SynoriaApplication.downloadingList.add(baseInfo);
        Intent intent = new Intent(SynoriaApplication.getInstance(), MapDownloadService.class);
        intent.putExtra("cityId", -1);
        intent.putExtra("basePackageVersion", baseInfo.getBasePackageVersion());
        SynoriaApplication.getInstance().startService(intent);
    }

    public static void downloadContinent(Context mContext)
    {
        // Starts DownloadContinentService; startWaittingList calls this once the waiting list is
        // empty.
        mContext.startService(new Intent(mContext, DownloadContinentService.class));
    }

    /**
     * Reads the first stored row with the city id directly through the xUtils selector. A
     * DbException is printed and null is returned.
     */
    public static DownloadInfoSaveBean getDownloadDataById(int cityId)
    {
        DownloadInfoSaveBean bean = null;
        try
        {
            bean = DbUtilDao.getDb().findFirst(Selector.from(DownloadInfoSaveBean.class).where("cityId", "=", cityId));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return bean;

    }

    /**
     * Returns true at the first downloaded map whose installed version is lower than the update
     * info's version for the installed kind. The tour version is compared when travel data is
     * downloaded, the navigation version otherwise. For example, installed 3 against 4 gives true.
     * Maps that are not behind get setNewVersion(true) and upload state 14 on the DownloadInfo
     * built in this loop.
     */
    public static boolean isHaveMapUpdate(Context mContext)
    {
        boolean ret = false;
        // Requires Tools to return a list here; a null result is not handled as it is in
        // isMapDownloaded.
        ArrayList<Integer> downloadedMapIdList = Tools.GetDownloadedMaplist();
        for (int i = 0; i < downloadedMapIdList.size(); i++)
        {
            DownloadInfo downloadInfo = getDownloadInfoById(downloadedMapIdList.get(i));
            if (downloadInfo != null && downloadInfo.getCityItemInfo() != null)
            {
                MapUpdateBean mapUpdateBean = Tools.getUpdateMapDownloadInfo(downloadInfo.getCityId());
                if (mapUpdateBean != null)
                {
                    int packageVersion;
                    if (downloadInfo.isTravelDownloaded())
                    {
                        packageVersion = mapUpdateBean.getTourMapVersion();

                    }
                    else
                    {
                        packageVersion = mapUpdateBean.getNavMapVersion();
                    }
                    if (downloadInfo.getPacakgeVersion() < packageVersion)
                    {
                        ret = true;
                        return true;
                    }
                    else
                    {
                        downloadInfo.setNewVersion(true);
                        downloadInfo.setUploadState(14);
                    }

                }
            }

        }
        return ret;
    }

    /**
     * Schedules at most one AutoDownloadTask per city id, run once after 10000 ms on its own Timer
     * thread, and records it in downloadFailedList. A call for an id already listed does nothing,
     * so repeated failures do not stack timers.
     */
    public static void addAutoDownloadList(final Context mContext, final int cityId)
    {
        if (SynoriaApplication.downloadFailedList == null)
        {
            SynoriaApplication.downloadFailedList = new LinkedList<>();
        }
        boolean isExist = false;
        for (int i = 0; i < SynoriaApplication.downloadFailedList.size(); i++)
        {
            AutoDownloadTask autoTask = SynoriaApplication.downloadFailedList.get(i);
            int taskId = autoTask.getTaskId();
            if (taskId == cityId)
            {
                isExist = true;
                break;
            }
        }
        if (!isExist)
        {
            Timer timer = new Timer();
            AutoDownloadTask autoDownloadTask = new AutoDownloadTask(cityId, timer);
            timer.schedule(autoDownloadTask, 10000);
            SynoriaApplication.downloadFailedList.add(autoDownloadTask);
        }
    }

    /**
     * Cancels each listed task for the id, so a pending run is dropped, and removes it from
     * downloadFailedList.
     */
    public static void deleteAutoDownloadTask(int cityId)
    {
        if (SynoriaApplication.downloadFailedList != null)
        {
            if (SynoriaApplication.downloadFailedList.size() > 0)
            {
                for (int i = 0; i < SynoriaApplication.downloadFailedList.size(); i++)
                {
                    AutoDownloadTask autoDownloadTask = SynoriaApplication.downloadFailedList.get(i);
                    int taskId = autoDownloadTask.getTaskId();
                    if (taskId == cityId)
                    {
                        autoDownloadTask.cancel();
                        SynoriaApplication.downloadFailedList.remove(i);
                    }
                }
            }
        }
    }
}
