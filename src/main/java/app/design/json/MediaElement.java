/*
 * A named media file whose two addresses live in the attributes map: xlink:href for the server
 * copy and agi:local-href for the local file, with getUrl preferring the former. parseJson and
 * toJson move the name and both hrefs to and from a JSON object under the same keys. Subclasses
 * add further attributes, such as type.
 */
package app.design.json;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaElement
{
	public String name;
	/**
	 * String attributes keyed by their JSON names; the setters remove a key on null instead of
	 * storing null, so a lookup returns null for an absent address.
	 */
	public HashMap<String, String> attributes = new HashMap<String, String>();

	public MediaElement(String name, String href)
	{
		this.name = name;
		if (href == null)
			attributes.remove("xlink:href");
		else
			attributes.put("xlink:href", href);
	}

	public MediaElement(JSONObject jsonObject)
	{
		parseJson(jsonObject);
	}

	/**
	 * Applies only the keys present in the object and leaves other fields as they were; a
	 * JSONException is printed rather than thrown, so fields read before it stay set.
	 */
	public void parseJson(JSONObject jsonObject)
	{
		try
		{
			System.out.println(jsonObject.toString());

			if (jsonObject.has("name"))
				this.name = jsonObject.getString("name");
			if (jsonObject.has("agi:local-href"))
				setLocalHref(jsonObject.getString("agi:local-href"));
			if (jsonObject.has("xlink:href"))
				setHref(jsonObject.getString("xlink:href"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getLocalHref()
	{
		return attributes.get("agi:local-href");
	}

	public String getName()
	{
		return this.name;
	}

	public String getHref()
	{
		return attributes.get("xlink:href");
	}

	/**
	 * The media's address: the server's once uploaded, until then the local file's.
	 */
	public String getUrl()
	{
		String href = getHref();
		return href != null ? href : getLocalHref();
	}

	/**
	 * The format the server transcodes this media to: an e-card plays its recording from the
	 * transcode's "mp3" output (see ECard.getAudioUrl).
	 */
	public String getTargetFormat()
	{
		return "mp3";
	}

	public void setLocalHref(String href)
	{
		if (href == null)
			attributes.remove("agi:local-href");
		else
			attributes.put("agi:local-href", href);
	}

	public void setHref(String href)
	{
		if (href == null)
			attributes.remove("xlink:href");
		else
			attributes.put("xlink:href", href);
	}

	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// org.json drops a key whose value is null, so an unset href is left out of the result
			// rather than written as null.
			jsonObject.put("name", this.name);
			jsonObject.put("xlink:href", getHref());
			jsonObject.put("agi:local-href", getLocalHref());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}

	@Override
	public String toString()
	{
		// The mimetype entry reads the type attribute, which only a subclass such as AudioElement
		// sets; otherwise it prints null.
		return "name = " + getName() + "\nlocalUrl = " + getLocalHref() + "\nUrl = " + getHref() + "\nmimetype = " + attributes.get("type") + "\n";
	}
}
