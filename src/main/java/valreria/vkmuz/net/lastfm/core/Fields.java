/*
 * Collects query parameters for one Last.fm method call and renders them as a query-string suffix
 * for LastRequest.
 */
package valreria.vkmuz.net.lastfm.core;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Fields {

	private HashMap<String,String> map = new HashMap<String,String>();
	public final String methodName;
	
	public Fields(String methodName) {
		this.methodName = methodName;
	}
	
	public void addField(String key,String value){
		map.put(key,value);
	}
	
	public String getParamsString(){
		// Builds one &key=value per pair, encoding only the value; HashMap iteration leaves the
		// parameter order unspecified.
		String res = "";
		for(Map.Entry<String, String> entry : map.entrySet()) {
		    res += "&";
		    res += entry.getKey() + "=" + URLEncoder.encode(entry.getValue());
		}
		return res;
	}
}
