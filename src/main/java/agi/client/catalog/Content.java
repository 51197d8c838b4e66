package agi.client.catalog;

import app.callback2.BitmapCallback;

import app.catalog.CatalogNode;

import urlcache.UrlCache;

import com.google.common.base.Objects;

public abstract class Content extends CatalogNode {
    /**
     * Known types of thumbnails.
     */
    public enum Thumb {
        /**
         * The default thumb of a content entity.
         */
        DEFAULT("thumb"),

        /**
         * An alternate thumb, which may exist besides the default one.
         */
        ALTERNATE("thumb_alternate");

        /**
         * Type of thumb.
         */
        public final String type;

        Thumb(String type) {
            this.type = type;
        }

        /**
         * Convert a raw type to a Thumb, falling back to DEFAULT.
         */
        public static Thumb fromString(String type) {
            // Matching ignores case. A null or unknown type falls back to DEFAULT.
            for (Thumb t : values()) {
                if (t.type.equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return DEFAULT;
        }
    }

	/**
	 * DPI tag in image URL.
	 */
	public static final String DPI_TAG = "dpi";

	/**
	 * Proxy image URL tag.
	 */
	public static final String PROXY_IMAGE_URL_TAG = "/proxy/imgag";

	/**
	 * Content ID.
	 */
	public String id;

	/**
	 * Content title.
	 */
	public String title;

	/**
	 * Content URL.
	 */
	public String url;

	/**
	 * Image URL.
	 */
	public String imageUrl;
	
    /**
     * Append the dpi parameter to the url if it is a proxy image url.
     * 
     * @param url to modify
     * @return the url that was modified
     */
    public static String addDpiParam(String url, int dpi) {
        // The tag must appear after index 0. The separator depends on whether a query exists:
        // "/proxy/imgag/a.png" with dpi 320 becomes "/proxy/imgag/a.png?dpi=320", and
        // "/proxy/imgag/a.png?w=1" becomes "/proxy/imgag/a.png?w=1&dpi=320".
        if (url != null && url.indexOf(PROXY_IMAGE_URL_TAG) > 0) {
            if (url.indexOf("?") > 0) {
                url += "&" + DPI_TAG + "=" + dpi;
            } else {
                url += "?" + DPI_TAG + "=" + dpi;
            }
        }
        return url;
    }

	public Content() {
		this(null);
	}

	/**
	 * A null original leaves every field unset.
	 */
	public Content(Content original) {
		super(original);
		if (original != null) {
			id = original.getId();
			title = original.getTitle();
			url = original.getUrl();
			imageUrl = original.getImageUrl();
			setRowId(original.getRowId());
			setLoadedAt(original.getLoadedAt());
		}
	}

	@Override
	public boolean isExpired() {
		// Divides by 1000 because isExpiredAt works in seconds.
		return isExpiredAt(System.currentTimeMillis() / 1000);
	}

	// Content expires 900 seconds after it was loaded.
	@Override
	public boolean isExpiredAt(long time) {
		// The comparison is strict: loaded at 1000, it is still fresh at 1900 and expired at 1901.
		return ((time - getLoadedAt()) > 900L);
	}
	
	/**
	 * Equality covers only id, title, url and imageUrl. hashCode must use the same four fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		
		if ((obj instanceof Content) == false) {
			return false;
		}
		
		Content other = (Content) obj;
		
		if (Objects.equal(getId(), other.getId()) == false) {
			return false;
		}
		if (Objects.equal(getTitle(), other.getTitle()) == false) {
			return false;
		}
		if (Objects.equal(getUrl(), other.getUrl()) == false) {
			return false;
		}
		if (Objects.equal(getImageUrl(), other.getImageUrl()) == false) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(getId(), getTitle(), getUrl(), getImageUrl());
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getImageUrl(int dpi) {
		return addDpiParam(getImageUrl(), dpi);
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Load this Content's image at the given dpi through the url cache.
	 * 
	 * @param callback - receives the loaded image.
	 */
	public void loadImage(int dpi, BitmapCallback callback) {
	    UrlCache.getInstance().fetchBitmapFor(getImageUrl(dpi), getId(), callback);
	}
	
	public void loadThumb(Thumb type, int dpi, BitmapCallback callback) {
		// The dpi parameter is added before the thumb name is swapped.
		String imageUrl = getImageUrl(dpi);
        if (type == Thumb.ALTERNATE) {
			// replace changes every occurrence of "thumb", so "/thumb/thumb.png" becomes
			// "/thumb_alternate/thumb_alternate.png".
			if (imageUrl != null && imageUrl.contains(Thumb.DEFAULT.type)) {
                // Use the alternate thumbnail.
				imageUrl = imageUrl.replace(Thumb.DEFAULT.type, Thumb.ALTERNATE.type);
			}
		}
		
		UrlCache.getInstance().fetchBitmapFor(imageUrl, getId(), callback);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
