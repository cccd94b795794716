/*
 * Reads a city list from XML with a pull parser into CityListInfo objects, and writes such a list
 * back with a serializer. The reader fills one object from the child tags of each city element and
 * adds it to the result when that element closes. The writer emits a root named "list" with one
 * city element per item. The reader accepts the "imageRowId" tag the writer uses, so a written
 * file can be read back.
 */
package com.synoria.worldlist.cityinfo;

import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CityListParser {
	
	//parser xml
	public static  List<CityListInfo> getCityListInfo(InputStream citylistxml) throws Exception
	{
	    // Stays null until the parser reports the start of the document. Input with no city
	    // elements gives an empty list.
	    List<CityListInfo> citylistinfo = null;
	    XmlPullParser pullParser=Xml.newPullParser();
        pullParser.setInput(citylistxml,"UTF-8"); //set input xml
        int event=pullParser.getEventType(); //get event type
        // Gathers fields from child tags until the closing city tag; children found outside a city
        // element land in the next city.
        CityListInfo currentcitylistinfo=new CityListInfo();
        while (event!=XmlPullParser.END_DOCUMENT) {
            switch(event){
            case XmlPullParser.START_DOCUMENT:
                citylistinfo=new ArrayList<CityListInfo>();
                break;
            case XmlPullParser.START_TAG:
                if ("CityList".equals(pullParser.getName())) {
                	// The version is written into the object being built at that moment, which
                	// becomes the first city in the list.
                	currentcitylistinfo.setXmlVersion(pullParser.getAttributeValue(0));
                }
                if ("city".equals(pullParser.getName())) {
                    // Takes the first attribute whatever its name. A value that is not an integer
                    // throws NumberFormatException out of the method.
                    int cityid = Integer.valueOf(pullParser.getAttributeValue(0)).intValue();
                    currentcitylistinfo.setCityid(cityid);
                }
                if ("image".equals(pullParser.getName()) || "imageRowId".equals(pullParser.getName())) {
                	// nextText returns the element's text and moves the parser to its end tag.
                	currentcitylistinfo.setImage(pullParser.nextText());
                }
                if ("title".equals(pullParser.getName())) {
                	currentcitylistinfo.setTitle(pullParser.nextText());
                }
                if ("description".equals(pullParser.getName())) {
                	currentcitylistinfo.setDescription(pullParser.nextText());
                }
                if ("packageName".equals(pullParser.getName())) {
                	currentcitylistinfo.setPackageName(pullParser.nextText());
                }
                if ("fileInitSize".equals(pullParser.getName())) {
                	// Throws NumberFormatException if the text is not a whole number, which ends
                	// the whole parse.
                	currentcitylistinfo.setFileInitSize(Integer.parseInt(pullParser.nextText()));
                }
                if ("imgUrl".equals(pullParser.getName())) {
                	currentcitylistinfo.setImageUrl(pullParser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:
                if ("city".equals(pullParser.getName())) {
                	// A new object is started after each add, so the next city cannot overwrite
                	// the stored one.
                	citylistinfo.add(currentcitylistinfo);                    
                	currentcitylistinfo=new CityListInfo();
                }
                break;
            }
            event=pullParser.next(); //get next event type
        }
        return citylistinfo;
	}
	
	//create xml and save the info
	public static void saveCityToXml(List<CityListInfo> citylist , OutputStream outputStream) throws Exception
	{
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outputStream, "UTF-8");
		serializer.startDocument("UTF-8", true);
		// The reader does not check the root element's name, so this root is read back like any
		// other.
		serializer.startTag(null, "list");
		for (CityListInfo cityItem:citylist) {
			serializer.startTag(null, "city");
			// The id must stay the first attribute, because the reader takes attribute 0 as the
			// city id.
			serializer.attribute(null, "id", String.valueOf(cityItem.getCityid()));

			serializer.startTag(null, "imageRowId");
			// Images are written only under "imageRowId"; the image URL and the list version are
			// not written.
			serializer.text(cityItem.getImage());
			serializer.endTag(null, "imageRowId");
			
			serializer.startTag(null, "title");
			serializer.text(cityItem.getTitle());
			serializer.endTag(null, "title");
			
			serializer.startTag(null, "description");
			serializer.text(cityItem.getDescription());
			serializer.endTag(null, "description");
			
			serializer.startTag(null, "packageName");
			serializer.text(cityItem.getPackageName());
			serializer.endTag(null, "packageName");
			
			serializer.startTag(null, "fileInitSize");
			serializer.text(String.valueOf(cityItem.getFileInitSize()));
			serializer.endTag(null, "fileInitSize");	
			
			serializer.endTag(null, "city");
		}
		serializer.endTag(null, "list");
		serializer.endDocument();
		outputStream.flush();
		// Closes the caller's stream, so nothing more can be written to it afterwards.
		outputStream.close();
	}
}
