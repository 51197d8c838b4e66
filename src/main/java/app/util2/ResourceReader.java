package app.util2;

import android.content.Context;

import core.urlconfig.UrlMapParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceReader
{
    /**
     * Returns "" when the stream cannot be wrapped, and null if reading fails.
     */
    public static String readRawResource(Context context, int res)
    {
        return readStream(context.getResources().openRawResource(res));
    }

    public static JSONObject readJsonResource(Context context, int res)
    {
        JSONObject json = null;
        try
        {
            // Invalid JSON, including the empty string from a failed wrap, yields null.
            json = new JSONObject(readRawResource(context, res));
        }
        catch (JSONException e)
        {
            // not valid JSON, null is returned
        }

        return json;
    }

    public static Map<String, String> readJsonMap(Context context, int res, String... path)
    {
        JSONObject jsonObject = readJsonResource(context, res);
        if (jsonObject != null)
        {
            // Each path element descends one object level. For {"a":{"b":{…}}}, the path "a","b"
            // reaches the inner object.
            for (String s : path)
            {
                if (jsonObject == null)
                    break;
                jsonObject = jsonObject.optJSONObject(s);
            }
        }
        return UrlMapParser.parseMap(jsonObject);
    }

    /**
     * Wraps the given input stream in a UTF-8 BufferedReader.
     *
     * @param stream The input stream of the resource to read
     * @return the BufferedReader object, or null if an error occurs
     */
    public static BufferedReader openReader(InputStream stream) {
        try {
            // A null stream makes the reader constructor throw NullPointerException, which is
            // logged and turned into null.
            return new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            Logger.error("Error loading resource: " + uee.getMessage());
            uee.printStackTrace();
        } catch (NullPointerException npe) {
            Logger.error("Error loading resource: " + npe.getMessage());
            npe.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the entire contents of a resource file into a String.
     *
     * @param stream The input stream of the resource to read
     * @return the String containing the contents of the file or an empty string if an error occurs.
     */
    public static String readStream(InputStream stream) {
        BufferedReader br = openReader(stream);
        if (br != null)
            return readAll(br);
        return "";
    }

    /**
     * Reads the entire contents of a resource file into a String using the specified BufferedReader.
     *
     * @param br The BufferedReader to use to read the file
     * @return the String containing the contents of the file, or null if an error occurs.
     */
    public static String readAll(BufferedReader br) {
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            // Every line, the last one included, ends with "\n", so "a\r\nb" reads back as
            // "a\nb\n".
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            // The reader is closed only after a full read. On IOException it stays open and null
            // is returned.
            br.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        return sb.toString();
    }

}
