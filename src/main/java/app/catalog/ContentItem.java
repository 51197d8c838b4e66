/*
 * Catalog product record that extends Content with display text, flags, tag and feature maps and a
 * store SKU kept in path, and answers access and styling questions from them. Access checks
 * combine the locked flag with the Session. Setting the session or the path registers the SKU with
 * the session as pending, and getPage asks the session for a purchase of that SKU. Feature flags
 * resolve against a static map shared by every instance, which setGlobalFlags fills for
 * getResolvedFlags to read.
 */
package app.catalog;

import agi.client.catalog.Content;

import com.android.billingclient.api.SkuDetails;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentItem extends Content
{
	public String title2;

	public String subtitle;

	public String summary;

	public boolean featured;

	public boolean locked;

	public Map<String, List<String>> tags;

	public Map<String, Boolean> features;

	public long timestamp;

	public String path;

	public String kind;

	public String imageUrl2;

	public String thumbnail;

	public String banner;

	public Map<String, String> attributes;

	public Map<String, List<String>> extras;

	/**
	 * Shared by all instances; getResolvedFlags reads it as the set of flags that can be switched
	 * on.
	 */
	public static Map<String, Boolean> globalFlags;

	public ContentItem()
	{
		// Delegates to the copy constructor with null, so every field starts at its default.
		this(null);
	}

	public static void setGlobalFlags(Map<String, Boolean> globalFlags)
	{
		ContentItem.globalFlags = globalFlags;
	}

	public String getTitle2()
	{
		return title2;
	}

	public String getSummary()
	{
		return summary;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public String getImageUrl2()
	{
		return imageUrl2;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public String getBanner()
	{
		return banner;
	}

	public String getKind()
	{
		return kind;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the session's purchase for this SKU, or null when the item is locked or has no
	 * session; isBlocked counts any non-null result.
	 */
	public SkuDetails getPage()
	{
		if (isLocked())
		{
			return null;
		}

		if (getSession() == null)
		{
			return null;
		}

		return getSession().getPurchase(this.getPath());
	}

	/**
	 * Created lazily so callers can add to the returned map; the copy constructor's call also
	 * creates it on the source item.
	 */
	public Map<String, List<String>> getExtras()
	{
		if (extras == null)
		{
			extras = new HashMap<String, List<String>>();
		}

		return extras;
	}

	public boolean hasShineAndTexture()
	{
		Map<String, List<String>> map = getTags();

		if (map == null)
		{
			return false;
		}

		// Both tags need at least one value; a key that is present with an empty list counts as
		// missing.
		List<String> shineList = map.get("shine");
		boolean shine = shineList != null && shineList.size() > 0;

		List<String> textureList = map.get("texture");
		boolean texture = textureList != null && textureList.size() > 0;

		return shine && texture;
	}

	public boolean hasGlitter()
	{
		Map<String, List<String>> map = getTags();

		if (map == null)
		{
			return false;
		}

		List<String> glitterList = map.get("glitter");
		// Exactly three values are required, so two or four return false.
		return (glitterList != null && glitterList.size() == 3);
	}

	public boolean hasPath()
	{
		// An empty string counts as no SKU, the same as null.
		return path != null && !"".equals(path);
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isJewelry()
	{
		return "application/vnd.agi.product;pdtype=JW".equals(getUrl());
	}

	public boolean isFeatured()
	{
		return featured;
	}

	public boolean isAccessible()
	{
		// Requires a SKU and the locked flag off, whereas isFree looks only at the flag.
		return hasPath() && !isLocked();
	}

	/**
	 * The catalog's is_free flag: a free card is not locked.
	 */
	public boolean isFree()
	{
		return !isLocked();
	}

	/**
	 * Available to show and check: it has a store SKU, which every access check needs.
	 */
	public boolean isAvailable()
	{
		return hasPath();
	}

	/**
	 * The store SKU (appstore_skus.googleplay_sku).
	 */
	public String getSku()
	{
		return getPath();
	}

	/**
	 * The parent product's id (parent_id), whose purchase also unlocks this one.
	 */
	public String getParentSku()
	{
		return getImageUrl2();
	}

	/**
	 * The number the server knows the product by: its content id.
	 */
	public String getProductNumber()
	{
		return getId();
	}

	public boolean isBlocked()
	{
		// True for a locked item or for one the session holds a purchase for; getPage returns null
		// when locked, so the second test matters only for unlocked items.
		return (isLocked() || (getPage() != null));
	}

	public void setTags(Map<String, List<String>> tags)
	{
		this.tags = tags;
	}

	public void setAttributes(Map<String, String> attributes)
	{
		this.attributes = attributes;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setFeatures(Map<String, Boolean> features)
	{
		this.features = features;
	}

	public void setTitle2(String title2)
	{
		this.title2 = title2;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setFeatured(boolean featured)
	{
		this.featured = featured;
	}

	public void setImageUrl2(String image)
	{
		this.imageUrl2 = image;
	}

	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	public void setBanner(String banner)
	{
		this.banner = banner;
	}

	public void setKind(String kind)
	{
		this.kind = kind;
	}

	@Override
	public void setSession(Session session)
	{
		super.setSession(session);

		if (session != null)
		{
			// Registers the current path even when it is null, which setPath never does.
			session.addPendingSku(this.getPath());
		}
	}

	public void setPath(String path)
	{
		this.path = path;

		// Without a session the SKU is only stored; setSession registers it once a session is
		// attached.
		if (getSession() != null && path != null)
		{
			getSession().addPendingSku(this.path);
		}
	}

	public void setExtras(Map<String, List<String>> extras)
	{
		this.extras = extras;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof ContentItem))
		{
			return false;
		}

		ContentItem that = (ContentItem)obj;

		// attributes and extras take no part in equality or hashing.
		return super.equals(obj)
			&& this.isFeatured() == that.isFeatured()
			&& this.isLocked() == that.isLocked()
			&& this.getTimestamp() == that.getTimestamp()
			&& Objects.equal(this.getTitle2(), that.getTitle2())
			&& Objects.equal(this.getSubtitle(), that.getSubtitle())
			&& Objects.equal(this.getSummary(), that.getSummary())
			&& Objects.equal(this.getTags(), that.getTags())
			&& Objects.equal(this.getFeatures(), that.getFeatures())
			&& Objects.equal(this.getPath(), that.getPath())
			&& Objects.equal(this.getKind(), that.getKind())
			&& Objects.equal(this.getImageUrl2(), that.getImageUrl2())
			&& Objects.equal(this.getThumbnail(), that.getThumbnail())
			&& Objects.equal(this.getBanner(), that.getBanner());
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(super.hashCode(), this.getTitle2(), this.getSubtitle(), this.getSummary(), this.isFeatured(), this.isLocked(), this.getTags(), this.getFeatures(), this.getTimestamp(), this.getPath(), this.getKind(), this.getImageUrl2(), this.getBanner(), this.getThumbnail());
	}

	public Map<String, List<String>> getTags()
	{
		return tags;
	}

	public Map<String, String> getAttributes()
	{
		if (attributes == null)
		{
			attributes = new HashMap<String, String>();
		}

		return attributes;
	}

	public Map<String, Boolean> getFeatures()
	{
		return features;
	}

	/**
	 * When the item has no features of its own, the shared static map itself is returned, so
	 * changes to the result reach every item. Otherwise only flags enabled globally appear, each
	 * true only if the item also sets it true: global {a:true, b:false} with features {a:true}
	 * gives {a:true}, and with features {c:true} gives {a:false}.
	 */
	public Map<String, Boolean> getResolvedFlags()
	{
		Map<String, Boolean> features = this.getFeatures();

		if ((features == null || features.size() == 0))
		{
			return globalFlags;
		}

		Map<String, Boolean> res = new HashMap<String, Boolean>();

		for (Map.Entry<String, Boolean> e : globalFlags.entrySet())
		{
			// Globally disabled flags are left out entirely rather than reported as false.
			if (e.getValue())
			{
				Boolean v = features.get(e.getKey());
				boolean m = (v != null ? v : false);
				res.put(e.getKey(), m);
			}
		}

		return res;
	}

	public List<String> getBackgroundSwatches()
	{
		Map<String, List<String>> map = getTags();

		if (map == null || map.size() == 0)
		{
			return null;
		}

		// Jewelry, identified by its content URL, uses its background tag list directly; other
		// items need all three of foc, ioc and boc to be non-empty.
		if (isJewelry())
		{
			return map.get("background");
		}
		else
		{
			List<String> foc = map.get("foc");
			List<String> ioc = map.get("ioc");
			List<String> boc = map.get("boc");

			if (foc != null && foc.size() > 0 &&
				ioc != null && ioc.size() > 0 &&
				boc != null && boc.size() > 0)
			{
				// Arrays.asList returns a fixed-size list, so callers cannot add or remove
				// entries.
				return Arrays.asList(foc.get(0), ioc.get(0), ioc.get(0), boc.get(0));
			}
			else
			{
				return null;
			}
		}
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public ContentItem(ContentItem r)
	{
		super(r);

		// Copies references, so the tags, features, attributes and extras maps are shared with the
		// source; getAttributes and getExtras create empty maps on the source if it had none.
		if (r != null)
		{
			this.setId(r.getId());

			title2 = r.getTitle2();
			subtitle = r.getSubtitle();
			summary = r.getSummary();
			featured = r.isFeatured();
			locked = r.isLocked();
			tags = r.getTags();
			features = r.getFeatures();
			timestamp = r.getTimestamp();
			path = r.getPath();
			kind = r.getKind();
			imageUrl2 = r.getImageUrl2();
			thumbnail = r.getThumbnail();
			banner = r.getBanner();
			attributes = r.getAttributes();
			extras = r.getExtras();
		}
	}
}
