/*
 * Builds a Last.fm web-service URL from a Fields object, fetches it over HTTP and returns the body
 * parsed as JSON. sendRequest builds the URL once, then calls sendRequestInternal up to MAX_TRIES
 * times, retrying only on SSL and socket failures; any other IOException propagates at once.
 */
package valreria.vkmuz.net.lastfm.core;

import com.perm.utils.Utils;
import com.perm.utils.WrongResponseCodeException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class LastRequest {
	
	private static final String BASE_URL = "http://ws.audioscrobbler.com/2.0/?method=";
	private static final String API_KEY = "YOUR_LASTFM_API_KEY";
	private static final int MAX_TRIES = 4;
	
	public JSONObject sendRequest(Fields fields) throws IOException, MalformedURLException, JSONException{
		String url = getSignedUrl(fields);
		String response = "";
		// retry on connection-level failures
		for(int i = 1;i<=MAX_TRIES;i++){
			try{
				response = sendRequestInternal(url);
				break;
			}catch(SSLException e){
				if(i<MAX_TRIES){
					continue;
				}
			}catch(SocketException e){
				if(i<MAX_TRIES){
					continue;
				}
			}
		}
		return new JSONObject(response);
		
	}

	private String sendRequestInternal(String url) throws IOException,
													 MalformedURLException,
													 WrongResponseCodeException{
		HttpURLConnection connection = null;
		String response ;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			
			connection.setUseCaches(false);
			connection.setDoOutput(false);
			connection.setDoInput(true);
			// getResponseCode returns -1 when the reply is not valid HTTP; that case becomes a
			// WrongResponseCodeException, which is not one of the retried types.
			if (connection.getResponseCode() == -1) {
				throw new WrongResponseCodeException("Network error");
			}
			
			InputStream is = new BufferedInputStream(connection.getInputStream(), 8192);
			// The body is unwrapped with GZIPInputStream only when the server labels it gzip,
			// compared case-insensitively.
			String enc = connection.getHeaderField("Content-Encoding");
			if (enc != null && enc.equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}
			response = Utils.convertStreamToString(is);

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}
	
	private String getSignedUrl(Fields fields){
		String args = fields.getParamsString();
		// When the system property lastfm.base.url is set it replaces BASE_URL, so it must end
		// ready for the method name; the Fields suffix, which starts with &, sits between the api
		// key and format=json.
		return System.getProperty("lastfm.base.url", BASE_URL)+fields.methodName+"&api_key="+API_KEY+args+"&format=json";
	}
	
}
