/*
 * Builds the map-download catalogue and parses server replies about experiences. getJson reads a
 * language-specific JSON asset through readJsonFile into a WordCity tree of State, Country and
 * CityItemInfo objects. As it goes it fills the shared static city list, and it then appends a
 * pseudo-state of voice packs for missing TTS languages; getTotalCity caches two such trees on the
 * application object. parseExperienceJson and parseLoadMoreJson turn response strings into beans,
 * and jsonToArray rewrites a JSON string so single objects become one-element arrays. Parse errors
 * are printed, and whatever was built before the failure is returned.
 */
package com.synoria.worldlist.cityinfo;

import android.content.res.AssetManager;

import com.common.utils.R;
import com.synoria.chat.bean.ExperienceAttachmentBean;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.LoadMoreExpBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJson {
	/**
	 * Each getJson call clears and refills this list. It also keeps the empty
	 * entries for id -1.
	 */
	private static List<CityItemInfo> cityItemInfoList = new LinkedList<CityItemInfo>();
	
	/**
	 * Returns the tree even when parsing fails. In that case setVersion and setStateList are never
	 * called on it, because both run only after every continent has been read.
	 */
	public static WordCity getJson() {
		// Clearing first means getCityList reflects only the latest parse; CityItemInfo objects
		// from earlier calls are dropped from it.
		cityItemInfoList.clear();
		WordCity city=new WordCity();
		List<State> stateList=new LinkedList<State>();
		String readJsonFile = readJsonFile();
		try {
			JSONObject jSONObject=new JSONObject(readJsonFile);
			JSONObject mapList = jSONObject.getJSONObject("mapList");
			String version=mapList.getString("-version");
			JSONArray continent=mapList.getJSONArray("continent");
			for (int i = 0; i < continent.length(); i++) {
				State state=new State();
				JSONObject jSONObject2 = (JSONObject)continent.get(i);
				String sName=jSONObject2.getString("-title");
				JSONArray country = jSONObject2.getJSONArray("country");
				List<Country> countryList=new LinkedList<Country>();
				for (int j = 0; j < country.length(); j++) {
					Country contry=new Country();
					JSONObject subCounry = (JSONObject) country.get(j);
					String cName=subCounry.getString("-title");
					String cStrID=subCounry.getString("-id");
					// The icon name comes from the raw id string, e.g. id "86" gives
					// country_86.png.
					String cIcon="country_"+cStrID+".png";
					int cID = Integer.parseInt(cStrID);
					
					JSONArray map = subCounry.getJSONArray("map");
					List<CityItemInfo> cityItemInfoList2 = new LinkedList<CityItemInfo>();
					
					for (int k = 0; k < map.length(); k++) {
						CityItemInfo cityItemInfo=new CityItemInfo();
						JSONObject city2 = (JSONObject) map.get(k);
						String sCityID=city2.getString("-id");
						
						int nCityID = Integer.parseInt(sCityID);
						// An id of -1 adds a blank CityItemInfo to the shared list but not to the
						// country, so the two lists can differ in length and in positions.
						if (nCityID == -1)
						{
							cityItemInfoList.add(cityItemInfo);
							continue;
						}

						String sTitle=city2.getString("-title");
						String sNavsize=city2.optString("-navsize");
						// The continent attribute is read and discarded; every city gets the fixed
						// continent value set a few lines below.
						city2.optString("-continent");
						cityItemInfo.setNavSize(sNavsize);
						cityItemInfo.setTravelNavSize("0");
						String cityList=city2.optString("-citylist");	
						cityItemInfo.setCityList(cityList);
						cityItemInfo.setmCityID(Integer.parseInt(sCityID));
						cityItemInfo.setmTitle(sTitle);
						cityItemInfo.setContinent("100000001");
						cityItemInfoList2.add(cityItemInfo);
						
						cityItemInfoList.add(cityItemInfo);
					}
					contry.setCountryStrId(cStrID);
					contry.setCountryId(cID);
					contry.setCountryIcon(cIcon);
					contry.setCountryName(cName);
					contry.setCityItemInfoList(cityItemInfoList2);
					countryList.add(contry);
				}
				state.setStateName(sName);
				state.setCountryList(countryList);
				stateList.add(state);
			}
			city.setVersion(version);
			city.setStateList(stateList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			// Each language whose TTS check fails becomes a Country with a negative id, isTTS set
			// and a fixed mapSize, and all of them are grouped under one extra state.
			if(city!=null){
				State ttsState = new State();
				ttsState.setStateName(SynoriaApplication.getInstance().getString(R.string.sNavigationTTS));
				// This one empty list is shared by every TTS country, so adding a city to one of
				// them would show in the others.
				List<CityItemInfo> cityItemInfos = new LinkedList<CityItemInfo>();
				List<Country> countries = new LinkedList<Country>();
				boolean chineseTTS = Tools.isTTSAvailable("Chinese");
				if(!chineseTTS)
				{
					Country chinestCountry = new Country();
					chinestCountry.setCountryName(SynoriaApplication.getInstance().getString(R.string.sChineseNavigationTTS));
					chinestCountry.setCountryId(-2);
					chinestCountry.setCountryIcon("preference_navigation_guidance");
					chinestCountry.setCityItemInfoList(cityItemInfos);
					chinestCountry.setTTS(true);
					chinestCountry.setMapSize(30);
					countries.add(chinestCountry);
				}
				boolean englishTTS = Tools.isTTSAvailable("English");
				if(!englishTTS)
				{
					Country englisTTS = new Country();
					englisTTS.setCountryName(SynoriaApplication.getInstance().getString(R.string.sEnglishNavigationTTS));
					englisTTS.setCountryId(-4);
					englisTTS.setCountryIcon("preference_navigation_guidance");
					englisTTS.setCityItemInfoList(cityItemInfos);
					englisTTS.setTTS(true);
					englisTTS.setMapSize(40);
					countries.add(englisTTS);
				}
				boolean isfrenchTTS = Tools.isTTSAvailable("French");
				if(!isfrenchTTS)
				{
					Country frenchTTS = new Country();
					frenchTTS.setCountryName(SynoriaApplication.getInstance().getString(R.string.sFrenchNavigationTTS));
					frenchTTS.setCountryId(-5);
					frenchTTS.setCountryIcon("preference_navigation_guidance");
					frenchTTS.setCityItemInfoList(cityItemInfos);
					frenchTTS.setTTS(true);
					frenchTTS.setMapSize(36);
					countries.add(frenchTTS);
				}
					
			ttsState.setCountryList(countries);
			 // The TTS state is appended only when at least one pack was added, so a device with
			 // all three voices gets no empty state.
			 if(!isfrenchTTS || !englishTTS || !chineseTTS){
				 city.getStateList().add(ttsState);  
		     }
		}
		return city;
	}
	
	/**
	 * Returns the live static list, not a copy, so callers see it change on the next getJson.
	 */
	public static List<CityItemInfo> getCityList() {
		return cityItemInfoList;
	}
	
	/**
	 * Returns null when the settings index, opening the asset or reading fails; getJson then fails
	 * in JSON parsing and catches that.
	 */
	private static String readJsonFile() {
		String result = null;
		AssetManager am = SynoriaApplication.getInstance().getAssets();
		String str = "";
		BufferedReader reader = null;
		try {
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			InputStream isPath = null;
			// Value 4 selects the _cn file and 10 the _fr file; 8 and every other value share
			// maplist.json.
			switch (nLan)
			{
			case 4:
				isPath = am.open("city_list/maplist_cn.json");
				break;
			case 8:
				isPath = am.open("city_list/maplist.json");
				break;
			case 10:
				isPath = am.open("city_list/maplist_fr.json");
				break;
			default:
				isPath = am.open("city_list/maplist.json");
				break;
			}
			
			reader = new BufferedReader(new InputStreamReader(isPath,"utf-8"));
			StringBuffer sb = new StringBuffer();
			// readLine strips line endings, so a newline is added back after each line; the JSON
			// parser ignores it.
			while ((str = reader.readLine()) != null) {
				sb.append(str).append("\n");
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	/**
	 * Never returns null: on a parse failure the bean keeps whatever was set so far. Code and
	 * totalCount default to 0 when absent.
	 */
	public static ExperienceBean parseExperienceJson(String str){
		ExperienceBean experienceBean = new ExperienceBean();
		try {
			JSONObject jSONObject=new JSONObject(str);
			int footPrintNum=jSONObject.optInt("totalCount");
			int code = jSONObject.optInt("code");
			experienceBean.setTotalCount(footPrintNum);
			experienceBean.setCode(code);
			JSONArray expericenceInfoArray = jSONObject.optJSONArray("expericenceInfo");
			List<ExperienceInfo> experienceInfos=new LinkedList<ExperienceInfo>();
			// The list is attached before the loop, so items parsed before an exception stay in
			// the bean. An item is added only after all its required fields are read, so a failing
			// item is dropped together with every item after it.
			experienceBean.setExperienceInfos(experienceInfos);
			// A missing expericenceInfo array makes optJSONArray return null, and the length call
			// then throws, leaving the list empty.
			for (int i = 0; i < expericenceInfoArray.length(); i++) {
				ExperienceInfo experienceInfo = new ExperienceInfo();
				JSONObject expItemObj=(JSONObject)expericenceInfoArray.get(i);
				
				// A missing rank defaults to 5.
				double rank=expItemObj.optDouble("rank",5);
				experienceInfo.setRank((float)rank);
				
				JSONArray attachJSONArray = expItemObj.optJSONArray("attachment");
				
				// The raw attachment JSON is kept as a string, with "[]" standing for no
				// attachments, while attachment beans are built only when the array exists.
				if(attachJSONArray !=null){
					experienceInfo.setAttachJsonString(attachJSONArray.toString());
				}else{
					experienceInfo.setAttachJsonString("[]");
				}
				if(attachJSONArray !=null){
					List<ExperienceAttachmentBean> attachBean = new LinkedList<ExperienceAttachmentBean>();
					for (int j = 0; j < attachJSONArray.length(); j++) {
						ExperienceAttachmentBean attachmentBean = new ExperienceAttachmentBean();
						JSONObject JsObject=(JSONObject)attachJSONArray.get(j);
						// getJSONArray throws when an attachment has no photos key, which ends
						// parsing of this item and of all later ones.
						JSONArray arrayphoto = JsObject.getJSONArray("photos");
						if(arrayphoto !=null){
							List<PhotoInfo> photoInfoList = new LinkedList<PhotoInfo>();
							for (int k = 0; k < arrayphoto.length(); k++) {
								PhotoInfo photoInfo =new PhotoInfo();
								JSONObject expItemObj1=(JSONObject)arrayphoto.get(k);
								long photoId=expItemObj1.optLong("photoId");
								String thumUrl=expItemObj1.optString("thumUrl");
								String url = expItemObj1.optString("url");
								String videoUrl=expItemObj1.optString("videoUrl");
								photoInfo.setPhotoId(photoId);
								photoInfo.setThumUrl(thumUrl);
								photoInfo.setUrl(url);
								photoInfo.setVideoUrl(videoUrl);
								photoInfoList.add(photoInfo);
							}
							attachmentBean.setPhotos(photoInfoList);
						}
						attachBean.add(attachmentBean);
					}
					experienceInfo.setAttachmentBeans(attachBean);
				}
				
				
				int id = expItemObj.getInt("id");
				experienceInfo.setId(id);
				String city = expItemObj.getString("city");
				String title = expItemObj.getString("title");
				// likeNum holds liker objects, and its string form is stored. The like count is
				// the number of entries: e.g. three likers, one matching the current user id, give
				// likeNumber 3 and isliked true.
				JSONArray likeNumArray=expItemObj.getJSONArray("likeNum");
				experienceInfo.setUserLikeJson(likeNumArray+"");
				boolean isMeLiked = false;
				List<Integer> userLikeList=new LinkedList<Integer>();
				for (int j = 0; j < likeNumArray.length(); j++) {
					JSONObject like=(JSONObject)likeNumArray.get(j);
					int likerId=like.getInt("id");
					if(likerId==SettingUtil.getInstance().getUserId()){
						isMeLiked = true;
					}
					userLikeList.add(likerId);
				}
				experienceInfo.setIsliked(isMeLiked);
				experienceInfo.setUserLike(userLikeList);
				experienceInfo.setLikeNumber(userLikeList.size());
				int commentNum = expItemObj.getInt("commentNum");
				String content = expItemObj.getString("content");
				long userId = expItemObj.getLong("userId");
				long createTime = expItemObj.getLong("createTime");
				long updateTime = expItemObj.getLong("updateTime");
				double x = expItemObj.getDouble("x");
				double y = expItemObj.getDouble("y");
				
				experienceInfo.setCommentNum(commentNum);
				experienceInfo.setCity(city);
				experienceInfo.setTitle(title);
				experienceInfo.setContent(content);
				experienceInfo.setCreateTime(createTime);
				experienceInfo.setUpdateTime(updateTime);
				experienceInfo.setX(x);
				experienceInfo.setY(y);
				experienceInfo.setUserId(userId);
				experienceInfos.add(experienceInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return experienceBean;
	}
	/**
	 * Only a reply whose code is exactly 1 yields items. Any other code or a parse failure returns
	 * an empty or partial list, never null. Each item keeps only id and updateTime.
	 */
	public static List<LoadMoreExpBean> parseLoadMoreJson(String str){
		List<LoadMoreExpBean> loadMoreExpBeans = new LinkedList<LoadMoreExpBean>();
		try {
			JSONObject jSONObject=new JSONObject(str);
			int code=jSONObject.getInt("code");
			if(code==1){
				JSONArray arrayFootPrints=jSONObject.getJSONArray("expericenceInfo");
				if(arrayFootPrints!=null&&arrayFootPrints.length()>0){
					for (int i = 0; i < arrayFootPrints.length(); i++) {
						LoadMoreExpBean loadMoreExpBean = new LoadMoreExpBean();
						JSONObject expItemObj=(JSONObject)arrayFootPrints.get(i);
						long id=expItemObj.getLong("id");
						loadMoreExpBean.setId(id);
						long updateTime=expItemObj.getLong("updateTime");
						loadMoreExpBean.setUpdateTime(updateTime);
						loadMoreExpBeans.add(loadMoreExpBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadMoreExpBeans;
	}
	
    /**
     * Builds each cached tree lazily with its own getJson call, so allWordCity and showWordCity
     * are separate object graphs that can be changed independently. When both are built here, the
     * static city list afterwards holds the CityItemInfo objects of showWordCity, since the second
     * call cleared and refilled it.
     */
    public static WordCity getTotalCity()
    {
    	if(SynoriaApplication.allWordCity==null)
    	{
    		SynoriaApplication.allWordCity = ParseJson.getJson();
    	}
    	if(SynoriaApplication.showWordCity==null)
    	{
    		SynoriaApplication.showWordCity = ParseJson.getJson();
    	}
    	return SynoriaApplication.allWordCity;
    }

	// Wraps each object that follows an occurrence of flag in square brackets.
	public static String jsonToArray(String source, String flag) {
		// Example: source {"a":{"b":1}} with flag "a" (quotes included) finds index 1. head is
		// {"a": because one character past flag is kept, and tail is {"b":1}}. The brace scan
		// closes at the first }, giving {"a":[{"b":1}]}.
		if(source.contains(flag)){
		    int index = 0;
		    // Any exception ends the loop silently, and the string as rewritten so far is
		    // returned.
		    try {
		    	while(true){
		    		// The search restarts one past the last match, so an occurrence already
		    		// handled is not matched again. When no match remains, index is -1 and the
		    		// current source is returned.
		    		index = source.indexOf(flag,index);
			    	// Both substrings are taken before the -1 check. The single separator right
			    	// after flag, for example a colon, stays in head.
			    	String head = source.substring(0, (index+flag.length()+1));
			    	String tail = source.substring((index+flag.length()+1),source.length());
			    	if(index == -1){
			    		return source;
			    	}
			    	index++;
			    	int depth = 0;
			    	// Only an object right after the separator, optionally preceded by one space,
			    	// is wrapped; anything else, such as an existing array, is skipped.
			    	if(!tail.startsWith(" {") && !tail.startsWith("{")){
			    		continue;
			    	}
			    	char ch;
			    	// Counting brace depth finds the matching close brace. The i!=0 guard keeps a
			    	// leading space, seen at depth 0, from ending the scan.
			    	for(int i=0;i<tail.length();i++){
			    		ch = tail.charAt(i);
			    		if(ch=='{'){
			    			depth++;
			    		}else if(ch=='}'){
			    			depth--;
			    		}
			    		if(depth==0 && i!=0){
			    			tail = tail.substring(0, i+1)+']'+tail.substring(i+1,tail.length());
			    			break;
			    		}
			    	}
			    	source = head+"["+tail;
		    	}
		    } catch (Exception e) {
		    }
		}
	    return source;
	}
}
