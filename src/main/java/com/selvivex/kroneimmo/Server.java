/*
 * Static client for the listing backend. Each public method gathers form fields and hands them to
 * makeRequest, which posts them with Basic authentication and parses the JSON reply with Gson into
 * the requested type. URLs, page size, user agent and credentials all come from the shared
 * Resources, so setRes must be called before any request, or res.getString throws a
 * NullPointerException. Calls block on the network, and a caught I/O failure comes back as null,
 * which contactUser turns into false.
 */
package com.selvivex.kroneimmo;

import android.content.res.Resources;
import android.net.http.AndroidHttpClient;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvivex.kroneimmo.model.ContactUserParam;
import com.selvivex.kroneimmo.model.ContactUserResponse;
import com.selvivex.kroneimmo.model.ImmoDetails;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.lib.Log;
import com.selvivex.lib.utils.LogInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Server {

    static Gson gson = new Gson();
    /**
     * Stays null until setRes is called; every request reads it.
     */
    static Resources res;

    public static List<Immos> searchDetails(SearchDetailParam param, int offset) {

        Log.v("make searchDetails request");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        // Page size comes from the maxPerPage resource, and offset is the number of rows already
        // loaded, for example 0 for the first page.
        nameValuePairs.add(new BasicNameValuePair("max", res.getString(R.string.maxPerPage)));
        nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
        // Optional fields are added only when set; a null leaves that field out of the form
        // entirely.
        if (param.rubricID != null)
            nameValuePairs.add(new BasicNameValuePair("rubricID", param.rubricID));
        if (param.bundesland != null)
            nameValuePairs.add(new BasicNameValuePair("bundeslandID", param.bundesland));

        if (param.districtIDs != null && param.districtIDs.size() > 0) {
            // District IDs are joined with '~'. For ["12", "34"] the loop builds "12~34~" and the
            // substring drops the last '~', giving "12~34". The size check keeps the substring
            // from running on an empty string.
            String concatDistrictsIDs = "";
            for (String districID: param.districtIDs) {
                concatDistrictsIDs = concatDistrictsIDs + districID + "~";
            }
            concatDistrictsIDs = concatDistrictsIDs.substring(0, concatDistrictsIDs.length()-1);
            nameValuePairs.add(new BasicNameValuePair("bezirkID", concatDistrictsIDs)); }

        if (param.minSize != null)
            nameValuePairs.add(new BasicNameValuePair("sizeMin", Integer.toString(param.minSize)));

        if (param.maxSize != null)
            nameValuePairs.add(new BasicNameValuePair("sizeMax", Integer.toString(param.maxSize)));

        if (param.minRooms != null)
            nameValuePairs.add(new BasicNameValuePair("roomsMin", Integer.toString(param.minRooms)));

        if (param.maxRooms != null)
            nameValuePairs.add(new BasicNameValuePair("roomsMax", Integer.toString(param.maxRooms)));

        if (param.minPrice != null)
            nameValuePairs.add(new BasicNameValuePair("priceMin", Integer.toString(param.minPrice)));

        if (param.maxPrice != null)
            nameValuePairs.add(new BasicNameValuePair("priceMax", Integer.toString(param.maxPrice)));

        if (param.minRent != null)
            nameValuePairs.add(new BasicNameValuePair("rentMin", Integer.toString(param.minRent)));

        if (param.maxRent != null)
            nameValuePairs.add(new BasicNameValuePair("rentMax", Integer.toString(param.maxRent)));

        // A sortOrder of zero (the int default) or below sends no sort field.
        if (param.sortOrder > 0)
            nameValuePairs.add(new BasicNameValuePair("sort", Integer.toString(param.sortOrder)));

        // The anonymous TypeToken subclass keeps the generic List<Immos> type, which Gson needs in
        // order to build Immos objects rather than maps.
        Type type = new TypeToken<List<Immos>>(){}.getType();

        // Unchecked cast: the result is whatever Gson built for the given type, or null on
        // failure.
        List<Immos> result = (List<Immos>) makeRequest(res.getString(R.string.urlSearchDetail), nameValuePairs, type);

        Log.v("make searchDetails request");

        return result;
    }
    
    public static void setRes(Resources serverRes){
        res = serverRes;
    }

    @SuppressWarnings("deprecation")
    private static Object makeRequest(String url, List<NameValuePair> nameValuePairs, Type type) {
        // Declared outside the try so that finally can close whatever was opened, even when a step
        // fails.
        AndroidHttpClient httpclient = null;
        InputStreamReader isr = null;
        try {
            // A new client is made for each request and closed in finally.
            httpclient = AndroidHttpClient.newInstance(res.getString(R.string.userAgent));

            HttpPost httppost = new HttpPost(url);

            // Base64 of the serverBasicAuth resource. NO_WRAP keeps a line break out of the header
            // value, and getBytes uses the platform default charset.
            String serverPassB64 = Base64.encodeToString(res.getString(R.string.serverBasicAuth).getBytes(), Base64.NO_WRAP);
            String auth = "Basic " + serverPassB64;

            httppost.setHeader("Authorization", auth);

            // Add your data
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse resp = httpclient.execute(httppost);

            InputStream is = resp.getEntity().getContent();

            // LogInputStream wraps the raw body before the reader decodes it with the platform
            // default charset.
            isr = new InputStreamReader(new LogInputStream(is));

            return gson.fromJson(isr, type);

        } catch (UnsupportedEncodingException e1) {
            // An encoding failure while building the form, or any I/O failure during the request,
            // ends in the null return below.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally	{
            if(isr != null)
                try {
                    // Closing the reader closes the wrapped streams of the response body.
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            // Runs after Gson has read the body, so closing here does not cut the parse short.
            if(httpclient != null) httpclient.close();
        }
        return null;
    }

    public static List<Immos> searchLocation(double lat, double lon, int distance, int offset, String rubricID) {

        Log.v("make searchLocation request");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The longitude goes out under the field name "long"; max and offset page the results as
        // in searchDetails.
        nameValuePairs.add(new BasicNameValuePair("long", Double.toString(lon)));
        nameValuePairs.add(new BasicNameValuePair("lat", Double.toString(lat)));
        nameValuePairs.add(new BasicNameValuePair("distance", Integer.toString(distance)));
        nameValuePairs.add(new BasicNameValuePair("max", res.getString(R.string.maxPerPage)));
        nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
        if (rubricID != null)
            nameValuePairs.add(new BasicNameValuePair("rubricID", rubricID));

        Type type = new TypeToken<List<Immos>>(){}.getType();

        List<Immos> result = (List<Immos>) makeRequest(res.getString(R.string.urlSearchLocation), nameValuePairs, type);

        Log.v("make searchLocation request finished");

        return result;
    }

    public static ImmoDetails getDetails(String adId) {

        Log.v("make getDetails request");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Only the item ID is sent, and the reply is a single ImmoDetails object rather than a
        // list.
        nameValuePairs.add(new BasicNameValuePair("itemID", adId));

        Type type = new TypeToken<ImmoDetails>(){}.getType();

        ImmoDetails result = (ImmoDetails) makeRequest(res.getString(R.string.urlImmoDetails), nameValuePairs, type);

        Log.v("make getDetails request finished");

        return result;
    }

    public static boolean contactUser(ContactUserParam params) {

        Log.v("make contactUser request");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Every contact field is added unconditionally, and the four int options below are sent as
        // decimal strings.
        nameValuePairs.add(new BasicNameValuePair("itemID", params.itemID));
        nameValuePairs.add(new BasicNameValuePair("salutation", params.salutation));
        nameValuePairs.add(new BasicNameValuePair("firstname", params.firstname));
        nameValuePairs.add(new BasicNameValuePair("lastname", params.lastname));
        nameValuePairs.add(new BasicNameValuePair("email", params.email));
        nameValuePairs.add(new BasicNameValuePair("telephone", params.telephone));
        nameValuePairs.add(new BasicNameValuePair("address", params.address));
        nameValuePairs.add(new BasicNameValuePair("postcode", params.postcode));
        nameValuePairs.add(new BasicNameValuePair("comment", params.comment));

        nameValuePairs.add(new BasicNameValuePair("callback", Integer.toString(params.callback)));
        nameValuePairs.add(new BasicNameValuePair("arrangedate", Integer.toString(params.arrangedate)));
        nameValuePairs.add(new BasicNameValuePair("moreinformation", Integer.toString(params.moreinformation)));
        nameValuePairs.add(new BasicNameValuePair("sendcopy", Integer.toString(params.sendcopy)));

        Type type = new TypeToken<ContactUserResponse>(){}.getType();

        final ContactUserResponse resp = (ContactUserResponse) makeRequest(res.getString(R.string.urlContactUser), nameValuePairs, type);

        Log.v("make contactUser request finished");

        // a failed request yields no response
        return resp != null && resp.success;
    }

}
