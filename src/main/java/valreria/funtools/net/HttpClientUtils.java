/*
 * Static helpers that perform blocking HTTP requests through Apache DefaultHttpClient and return
 * the response body as a string, plus a query-string parser. Each request creates its own client,
 * executes, reads the entity with TextUtils.inputStreamToString, then shuts down the connection
 * manager. The helpers cover a form POST, a GET with an encoded query string and optional headers,
 * and a JSON POST with optional headers. The shorter overloads pass null headers, and I/O failures
 * propagate as IOException.
 */
package valreria.funtools.net;

import android.util.Pair;

import valreria.funtools.utils.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientUtils {


    public static String newPost(String url, Pairs pairs) throws IOException {

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Pair<String,String> p : pairs.getPairs()) {
            nameValuePairs.add(new BasicNameValuePair(p.first, p.second));
        }


        // Sends the pairs as an application/x-www-form-urlencoded body.
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs));


        HttpResponse response = client.execute(post);
        // The body is read before shutdown, because shutdown releases the connection the stream
        // reads from.
        String res = TextUtils.inputStreamToString(response.getEntity().getContent());
        client.getConnectionManager().shutdown();
        return res;
    }

    public static String newGet(String url, Pairs pairs, Pairs header) throws IOException {
        HttpClient client = new DefaultHttpClient();
        StringBuilder builder = new StringBuilder(url);

        // pairs must be non-null, while header may be null.
        ArrayList<Pair<String, String>> pars = pairs.getPairs();

        // Example: pairs (q,"a b") and (n,"1") turn url into url?q=a+b&n=1. URLEncoder encodes the
        // space as a plus sign.
        if (pars.size() > 0) {
            builder.append("?");
            for (int i = 0; i < pars.size(); i++) {
                Pair<String, String> p = pars.get(i);
                builder.append(URLEncoder.encode(p.first, "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(p.second, "UTF-8"));

                // Puts & between pairs but not after the last one.
                if (i != pars.size() - 1) builder.append("&");
            }
        }
        HttpGet get = new HttpGet(builder.toString());
        if (header != null)
            for (Pair<String, String> p : header.getPairs()) {

                get.setHeader(p.first,p.second);
            }
        HttpResponse response = client.execute(get);
        String res = TextUtils.inputStreamToString(response.getEntity().getContent());
        client.getConnectionManager().shutdown();
        return res;
    }

    public static String newGet(String url, Pairs pairs) throws IOException {
        return newGet(url, pairs, null);
    }

    public static String newPost(String url, String jsonData) throws IOException {
        return newPost(url, jsonData, null);
    }

    public static String newPost(String url,String jsonData,Pairs header) throws IOException {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        // "UTF8" is a Java alias for UTF-8, so the JSON text is sent UTF-8 encoded.
        post.setEntity(new StringEntity(jsonData, "UTF8"));
        // Set before the custom headers: setHeader replaces a same-named header, so a caller's
        // Content-type pair overrides this one.
        post.setHeader("Content-type", "application/json");
        if (header != null)
            for (Pair<String, String> p : header.getPairs()) {

                post.setHeader(p.first,p.second);
            }
        HttpResponse response = client.execute(post);
        String res = TextUtils.inputStreamToString(response.getEntity().getContent());
        client.getConnectionManager().shutdown();
        return res;
    }



    public static HashMap<String,String> parseParamsFromUrl(String url){
        HashMap<String,String> result = new HashMap<String, String>();


        String[] urlParts = url.split("\\?");
        if(urlParts.length > 1) {
          String[] allParamsWithNames = urlParts[1].split("\\&");

            for(int i=0; i<allParamsWithNames.length;i++){
                String[] oneParametrWithName = allParamsWithNames[i].split("=");
                // Entries with no "=" or more than one, such as "t" or "t=a=b", are dropped, and
                // so is "a=", since split removes the trailing empty part. Values are not
                // URL-decoded, and for a repeated name the last value wins.
                if(oneParametrWithName.length == 2){
                    result.put(oneParametrWithName[0],oneParametrWithName[1]);
                }
            }
        }
        return result;
    }


}
