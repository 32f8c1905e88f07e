/*
 * Holds the artist, name, mbid and five image URLs of one Last.fm item, built from JSON by one of
 * three static parsers for album, track and artist responses. Each parser reads the identifying
 * fields, then hands the "image" array to parseImagesArray, which fills the size slots. Each
 * parser swallows any JSONException, so callers get either null or a partly filled Cover.
 */
package valreria.vkmuz.net.lastfm.cover;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cover implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public final String artist;
	public final String name ;
	private String imgSmall;
	private String imgMedium;
	private String imgLarge;
	private String imgExtralarge;
	private String imgMega;
	private String mbid; 
	
	private Cover(String artist,String name){
		this.artist = artist;
		this.name = name;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public String getImgMedium() {
		return imgMedium;
	}

	public String getImgLarge() {
		return imgLarge;
	}

	public String getImgExtralarge() {
		return imgExtralarge;
	}

	public String getImgMega() {
		return imgMega;
	}

	public String getmbid() {
		return mbid;
	}
	
	@Override
	public String toString() {
		String s = "| mbid: "+mbid; 
		String s1 =" imgLarge: "+imgLarge;
		return s+s1;
	}

	/**
	 *  Parses a response with an "album" object.
	 *  Returns null if parsing fails.
	 */
	public static Cover parse(JSONObject json) {
		Cover res = null;
		try {
			// res is assigned before mbid and images are read, so a JSONException after the
			// constructor returns a Cover with some fields still null rather than null.
			JSONObject album = json.getJSONObject("album");
			res = new Cover(album.getString("artist"),album.getString("name"));
			res.mbid = album.getString("mbid");
			JSONArray images = album.getJSONArray("image");
			parseImagesArray(images, res);
		} catch (JSONException e) {
		}
						
		return res;
	}
	
	
	/**
	 *  Parses a response with a "track" object holding an "album".
	 *  Falls back to a hash-based id when the mbid is missing.
	 */
	public static Cover parseByTrack(JSONObject json){
		Cover res = null;
		try {
			JSONObject album = json.getJSONObject("track").getJSONObject("album");
			res = new Cover(album.getString("artist"),album.getString("title"));
			res.mbid = album.optString("mbid");
			// An mbid shorter than 4 characters, including the empty string optString gives for a
			// missing key, is replaced by the sum of the two hashCodes; int addition wraps, so the
			// id can be negative.
			if(res.mbid.length()<4){
				res.mbid = String.valueOf((res.artist.hashCode()+res.name.hashCode()));
			}
			JSONArray images = album.getJSONArray("image");
			parseImagesArray(images, res);
		} catch (JSONException e) {
		}
						
		return res;
	}
	
	/**
	 *  Parses a response with an "artist" object.
	 *  Falls back to a hash-based id when the mbid is missing.
	 */
	public static Cover parseByArtist(JSONObject json){
		Cover res = null;
		try {
			JSONObject album = json.getJSONObject("artist");
			// The name is "", whose hashCode is 0, so the fallback id below depends on the artist
			// alone.
			res = new Cover(album.getString("name"),"");
			res.mbid = album.optString("mbid");
			if(res.mbid.length()<4){
				res.mbid = String.valueOf((res.artist.hashCode()));
			}
			JSONArray images = album.getJSONArray("image");
			parseImagesArray(images, res);
		} catch (JSONException e) {
		}
						
		return res;
	}
	
	private static void parseImagesArray(JSONArray images,Cover cover) throws JSONException{
		// Each entry's "size" is matched against five names: an unknown size is skipped, a
		// repeated size overwrites the earlier URL, and a missing size or #text throws
		// JSONException into the caller's catch.
		for(int i = 0;i<images.length();i++){
			JSONObject image = images.getJSONObject(i);
			if("small".equals(image.getString("size"))){
				cover.imgSmall = image.getString("#text");
			}
			if("medium".equals(image.getString("size"))){
				cover.imgMedium = image.getString("#text");
			}
			if("large".equals(image.getString("size"))){
				cover.imgLarge = image.getString("#text");
			}
			if("extralarge".equals(image.getString("size"))){
				cover.imgExtralarge = image.getString("#text");
			}
			if("mega".equals(image.getString("size"))){
				cover.imgMega = image.getString("#text");
			}
		}
	}
	
}
