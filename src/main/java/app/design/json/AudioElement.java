/*
 * Audio media element that adds a type attribute to the name and hrefs kept by MediaElement,
 * reading and writing it under the JSON key type.
 */
package app.design.json;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioElement extends MediaElement
{
	public AudioElement(String href, String type)
	{
		super("audio", href);
		attributes.put("type", type);
	}

	@Override
	public void parseJson(JSONObject jsonObject)
	{
		try
		{
			super.parseJson(jsonObject);
			// Runs after the base fields are applied, so a missing type key leaves those in place
			// and only prints the exception.
			attributes.put("type", jsonObject.getString("type"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject toJson()
	{
		try
		{
			JSONObject jsonObject = super.toJson();
			jsonObject.put("type", getType());
			return jsonObject;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public String getType()
	{
		return attributes.get("type");
	}
}
