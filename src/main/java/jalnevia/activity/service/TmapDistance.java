/*
 * Fetches a route from a routing web service and extracts its total distance. Both getDistance
 * overloads open an HttpURLConnection, read the whole body into one string and pass the parsed
 * JSON to parseJSON. A malformed URL, I/O failure or JSON error is printed and turns the result
 * into null. The int overload builds the request URL itself from the configured base URL and the
 * start and end coordinates.
 */
package jalnevia.activity.service;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jalnevia.activity.R;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.obj.objTmapDistance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TmapDistance {

    /**
     * Each point's Y comes before its X in the parameters, while the URL lists startX before
     * startY, so callers must pass the Y value first.
     */
    public objTmapDistance getDistance(int nStartY, int nStartX, int nEndY, int nEndX) {
        objTmapDistance objDistance = new objTmapDistance();
        String url = ConfigManager.getInstance(null).getUrl(R.string.url_tmap) + "/tmap/routes?version=1&appKey=TMAP_APP_KEY&startX=" + nStartX + "&startY=" + nStartY + "&endX=" + nEndX + "&endY=" + nEndY;

        try {
            URL urlTmap = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlTmap.openConnection();
            // The call blocks until the server responds, and the stream is closed by
            // getStringFromInputStream after reading.
            BufferedInputStream bufferStream = new BufferedInputStream(connection.getInputStream());

            String response = getStringFromInputStream(bufferStream);

            objDistance = parseJSON(new JSONObject(response));

        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException subclass, so its catch must come before the
            // IOException one or the code won't compile.
            e.printStackTrace();
            // Null, rather than an empty object, is how callers learn that the request or parsing
            // failed.
            objDistance = null;
        } catch (JSONException e) {
            e.printStackTrace();
            objDistance = null;
        } catch (IOException e) {
            e.printStackTrace();
            objDistance = null;
        }
        return objDistance;
    }

    /**
     * Same as getDistance(int, int, int, int), but takes a URL the caller has already built.
     */
    public objTmapDistance getDistance(URL url) {
        objTmapDistance objDistance = new objTmapDistance();

        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            BufferedInputStream bufferStream = new BufferedInputStream(connection.getInputStream());

            String response = getStringFromInputStream(bufferStream);

            objDistance = parseJSON(new JSONObject(response));

        } catch (MalformedURLException e) {
            e.printStackTrace();
            objDistance = null;
        } catch (JSONException e) {
            e.printStackTrace();
            objDistance = null;
        } catch (IOException e) {
            e.printStackTrace();
            objDistance = null;
        }
        return objDistance;
    }

    private objTmapDistance parseJSON(JSONObject obj) throws JSONException {
        objTmapDistance objDistance = new objTmapDistance();

        // Every feature whose geometry type is exactly "Point" is read, and if several carry
        // totalDistance the last one parsed wins. A missing features, geometry, type, properties
        // or totalDistance key throws JSONException, which getDistance turns into null.
        JSONArray jarray = obj.getJSONArray("features");
        for(int i=0; i < jarray.length(); i++) {
            JSONObject jObject = (JSONObject) (jarray.get(i));

            // if type = "Point"
            // properties 안에 totalDistance 를 구한다.
            JSONObject jGeometry = jObject.getJSONObject("geometry");
            String sType = jGeometry.getString("type");
            if (sType.equals("Point")) {
                JSONObject jProperties = jObject.getJSONObject("properties");
                String sDistance = jProperties.getString("totalDistance");
                try {
                    // A totalDistance that is not an integer string, such as "1234.5", is skipped
                    // and leaves the distance unchanged; with no Point feature at all, the caller
                    // gets a fresh object without a distance ever set.
                    objDistance.setDistance(Integer.parseInt(sDistance));
                } catch (Exception ee) {

                }
            }
        }

        return objDistance;
    }

    private static String getStringFromInputStream(InputStream stream) {
        BufferedReader reader;
        StringBuilder response;

        reader = null;
        response = new StringBuilder();
        try {
            // Bytes are decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(stream));

            String line = null;
            // readLine drops line breaks, so lines are joined with nothing between them.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

}
