/*
 * Turns catalog JSON into Page, AppItem, ContentItem, ContentDetails and Section objects built
 * through CatalogFactory, then links them. Each parse call appends what it creates to nodes.
 * Category objects found in context values become Sections registered in sections, and tagged
 * products are indexed in productsByRef under "group/name" keys. attachSession then gives each
 * section the products stored under its own "summary/title" key, and hands the session to every
 * collected node that still lacks one. State from earlier parses stays until reset;
 * parsePageChildren calls reset before parsing.
 */
package app.catalog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogParser {

    /**
     * Captures the value of search_term up to the next ampersand; toPagePath uses it to keep that
     * parameter.
     */
    public final Pattern searchTermPattern;
    /**
     * Timestamps are read as month/day/year with a 12-hour clock and an AM/PM marker.
     */
    public final SimpleDateFormat dateFormat;

    public CatalogParser() {
        // reset must run before any parse method, because nodes, sections and productsByRef start
        // unset.
        reset();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        searchTermPattern = Pattern.compile("search_term=(?<searchTerm>[^&]+)");
    }

    /**
     * A top-level parse: with no inherited context, the page derives the map it passes to its
     * children from its own context.
     */
    public Page parsePage(JSONObject object, String url) {
        return parsePageWithContext(object, url, null);
    }

    /**
     * Builds a page, its context and, recursively, its cartridge pages. Returns null for a null
     * object. The page is added to nodes only after all its descendants, so children come before
     * their parents in that list.
     */
    public Page parsePageWithContext(JSONObject object, String url, Map<String, Object> inherit) {
        if (object == null) {
            return null;
        }

        Page page = CatalogFactory.getInstance().createPage(optNullableString(object, "template"));
        page.setName(optNullableString(object, "name"));
        page.setUrl(url);

        JSONObject jsonContext = object.optJSONObject("context");
        // Context values go through parseValue, so nested category, product and app item objects
        // become model objects here.
        Map<String, Object> context = jsonContext != null ? parseContext(jsonContext, url) : new HashMap<String, Object>();
        // In a nested page, inherited entries overwrite keys of the same name in the page's own
        // context.
        if (inherit != null) {
            for (Map.Entry<String, Object> entry : inherit.entrySet()) {
                context.put(entry.getKey(), entry.getValue());
            }
        } else {
            // Only the root builds this map; the same instance is then passed unchanged to every
            // descendant, so all nested pages see the root's values.
            inherit = new HashMap<>();
            // Set filtered context for propagation
            for (Map.Entry<String, Object> entry : context.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value == null) {
                    continue;
                }

                // convert ArrayList(HashMap(k,v)) -> JSONArray(JSONObject(k,v)) then to String
                if ("selected_refinements".equals(key)) {
                    // A selected_refinements value that is not a list is dropped. Each element is
                    // cast to a string-to-string map and rewritten as one JSON object, so a list
                    // holding one map k=v becomes the string [{"k":"v"}].
                    if (value instanceof ArrayList) {
                        ArrayList<?> refinementsList = (ArrayList<?>) value;
                        JSONArray newJsonObject = new JSONArray();
                        for (Object o : refinementsList) {
                            HashMap searchInfo = (HashMap) o;
                            JSONObject newJsonInfoObject = new JSONObject();
                            for (Object k1 : searchInfo.entrySet()) {
                                Map.Entry entry1 = (Map.Entry) k1;
                                String key1 = (String) entry1.getKey();
                                String value1 = (String) entry1.getValue();
                                try {
                                    // putOpt skips null values, and an exception on one key is
                                    // swallowed, so the remaining entries are still copied.
                                    newJsonInfoObject.putOpt(key1, value1);
                                } catch (Exception e) {

                                }
                            }
                            newJsonObject.put(newJsonInfoObject);

                        }
                        inherit.put(key, newJsonObject.toString());
                    }
                } else if ("search_info".equals(key)) {
                    // search_info is cast to a string-to-string map and stored as a single JSON
                    // object string.
                    HashMap searchInfo = (HashMap) value;
                    JSONObject newJsonObject = new JSONObject();
                    for (Object k1 : searchInfo.entrySet()) {
                        Map.Entry entry1 = (Map.Entry) k1;
                        String key1 = (String) entry1.getKey();
                        String value1 = (String) entry1.getValue();
                        try {
                            newJsonObject.putOpt(key1, value1);
                        } catch (Exception e) {

                        }
                    }
                    inherit.put(key, newJsonObject.toString());
                } else if ("breadcrumbs".equals(key)) { // Don't process - assume ArrayList(String)
                    // Context keys other than these three are not passed on to child pages.
                    inherit.put(key, value);
                }
            }
        }
        // The stored map already includes any inherited entries.
        page.setContext(context);

        Map<String, List<Page>> cartridges = new HashMap<>();
        JSONObject jsonCartridges = object.optJSONObject("cartridges");
        if (jsonCartridges != null) {
            // Each cartridge key maps to a list of child pages parsed with the same url and
            // inherited map; a key whose value is not an array gives an empty list.
            for (Iterator<String> i = jsonCartridges.keys(); i.hasNext(); ) {
                String key = i.next();
                JSONArray list = jsonCartridges.optJSONArray(key);
                cartridges.put(key, parsePages(list, url, inherit));
            }
        }
        page.setCartridges(cartridges);
        nodes.add(page);
        return page;
    }

    /**
     * A null list gives an empty list. An element that is not an object makes optJSONObject return
     * null, which parsePageWithContext turns into a null entry in the result.
     */
    public List<Page> parsePages(JSONArray list, String url, Map<String, Object> context) {
        List<Page> pages = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                pages.add(parsePageWithContext(list.optJSONObject(i), url, context));
            }
        }
        return pages;
    }

    /**
     * Prefers the page-builder alt text and click url, falling back to the top-level title and
     * details. An empty alt text also falls back, but an empty click url is kept.
     */
    public AppItem parseAppItem(JSONObject object) {
        AppItem item = CatalogFactory.getInstance().createAppItem();

        String title = null;
        String clickUrl = null;

        JSONObject properties = object.optJSONObject("page_builder_properties");
        if (properties != null) {
            title = optNullableString(properties, "alt_text");
            clickUrl = optNullableString(properties, "click_url");
        }

        if (title == null || "".equals(title)) {
            title = optNullableString(object, "title");
        }
        if (clickUrl == null) {
            clickUrl = optNullableString(object, "details");
        }

        item.setTitle(title);
        // The SKU is read from appstore_skus.googleplay_sku.value; setSku also registers it as
        // pending if the item already has a session.
        item.setSku(parseGoogleSku(object.optJSONObject("appstore_skus")));
        // The url field holds the mime type here, as it does for categories and products.
        item.setUrl(optNullableString(object, "mime_type"));
        item.setClickUrl(clickUrl);
        item.setImageUrl(optNullableString(object, "thumb"));
        item.setId(optNullableString(object, "content_id"));
        // A missing or unparseable timestamp gives 0.
        item.setLastModified(parseDate(optNullableString(object, "last_modified")));

        nodes.add(item);
        return item;
    }

    /**
     * Returns the cartridge pages of the parsed root, flattened in the cartridge map's iteration
     * order, or null when object is null. The root is not in the result but still receives the
     * session through attachSession.
     */
    public List<Page> parsePageChildren(JSONObject object, Session session, String url) {
        reset();

        Page page = parsePage(object, url);
        List<Page> children = null;
        if (page != null) {
            children = new ArrayList<Page>();
            for (Map.Entry<String, List<Page>> entry : page.getCartridges().entrySet()) {
                children.addAll(entry.getValue());
            }
        }

        // Runs after parsing so that sections are complete and the product index holds every
        // tagged product before linking.
        attachSession(session);

        return children;
    }

    /**
     * A null object gives null. details is kept as title3, which attachSession later reads from
     * each section to build its path; details also supplies the host and client_id for rewriting
     * the thumbnail.
     */
    public ContentDetails parseCategory(JSONObject object) {
        if (object == null) {
            return null;
        }

        ContentDetails categoryDetails = CatalogFactory.getInstance().createCategory();
        categoryDetails.setTitle(optNullableString(object, "title"));
        categoryDetails.setUrl(optNullableString(object, "mime_type"));

        String details = optNullableString(object, "details");
        categoryDetails.setTitle3(details);
        categoryDetails.setImageUrl(rewriteThumbUrl(optNullableString(object, "thumb"), details));

        // summary holds the parent category name; parseValue joins a section's summary and title
        // to form its key.
        categoryDetails.setSummary(optNullableString(object, "parent_category"));
        nodes.add(categoryDetails);

        return categoryDetails;
    }

    /**
     * A null object gives null. Several fields go into differently named setters: description,
     * cover_verse and inside_verse become title2, subtitle and summary; the SKU becomes path; the
     * price becomes kind; parent_id becomes imageUrl2.
     */
    public ContentItem parseProduct(JSONObject object) {
        if (object == null) {
            return null;
        }

        ContentItem product = CatalogFactory.getInstance().createProduct();
        product.setTitle(optNullableString(object, "title"));
        product.setUrl(optNullableString(object, "mime_type"));
        product.setImageUrl(optNullableString(object, "thumb"));

        // content_id wins over id; when both are missing or JSON null, the product id is null.
        if (optNullableString(object, "content_id") != null) {
            product.setId(optNullableString(object, "content_id"));
        } else {
            product.setId(optNullableString(object, "id"));
        }

        product.setTitle2(optNullableString(object, "description"));
        product.setSubtitle(optNullableString(object, "cover_verse"));
        product.setSummary(optNullableString(object, "inside_verse"));

        // Missing flags read as false: no is_new means not featured, and no is_free means locked.
        product.setFeatured(object.optBoolean("is_new"));
        product.setLocked(!object.optBoolean("is_free"));

        product.setTags(parseStringLists(object.optJSONObject("assets")));

        product.setTimestamp(parseDate(optNullableString(object, "last_modified")));
        product.setPath(parseGoogleSku(object.optJSONObject("appstore_skus")));
        product.setKind(parsePrice(object.optJSONObject("pricing")));
        product.setFeatures(parseBooleanMap(object.optJSONObject("delivery_methods")));
        product.setImageUrl2(optNullableString(object, "parent_id"));

        product.setAttributes(parseStringMap(object.optJSONObject("attributes")));

        // Tags are indexed in productsByRef, which attachSession later uses to fill sections.
        JSONObject tags = object.optJSONObject("tags");
        if (tags != null) {
            parseTags(product, tags);
        }

        nodes.add(product);
        return product;
    }

    /**
     * Replaces the collections rather than clearing them, so lists handed out earlier, such as a
     * previous nodes list, keep their contents.
     */
    public final void reset() {
        this.nodes = new ArrayList<>();
        this.sections = new HashMap<>();
        this.productsByRef = new HashMap<>();
    }

    // Returns the last numeric path segment before the file name, or null
    public final String extractId(String imageUrl) {
        String[] parts = imageUrl.split("/");
        String id = null;
        // Scans from the segment before the file name back toward the start and stops at index 1,
        // so the first segment is never tried. For a/b/123/image.png it checks 123 first and
        // returns it.
        for (int i = parts.length - 2; i > 0; i--) {
            try {
                // Any segment that parses as a long counts as numeric, so signed values such as -5
                // also match.
                Long.parseLong(parts[i]);
                id = parts[i];
                break;
            } catch (NumberFormatException e) {

            }
        }
        return id;
    }

    /**
     * Only thumbnails ending in /image.png that have a numeric path segment are rewritten; null
     * and all other urls come back unchanged.
     */
    public final String rewriteThumbUrl(String imageUrl, String pageUrl) {
        if (imageUrl == null) {
            return imageUrl;
        }

        if (!imageUrl.endsWith("/image.png")) {
            return imageUrl;
        }

        String id = extractId(imageUrl);
        if (id == null) {
            return imageUrl;
        } else {
            // The base is the page url up to the first slash at or after index 10; starting the
            // search there passes the double slash after a scheme such as https.
            String baseUrl = pageUrl.substring(0, pageUrl.indexOf("/", 10));
            // client_id is everything after the first client_id=, cut at the next ampersand in the
            // format arguments below.
            String clientId = pageUrl.substring(pageUrl.indexOf("client_id=") + 10);
            return String.format("%s/proxy/imgag/product/%s/thumb/0?client_id=%s",
                    baseUrl, id,
                    clientId.indexOf("&") != -1 ?
                            clientId.substring(0, clientId.indexOf("&")) :
                            clientId);
        }
    }

    /**
     * Recursively converts JSON into Java values: arrays become lists, typed objects become model
     * objects, and other objects become maps. Scalars, including JSONObject.NULL, are returned as
     * they are.
     */
    public final Object parseValue(Object o, String url) {
        if (o instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) o;
            for (int i = 0; i < array.length(); i++) {
                list.add(parseValue(array.opt(i), url));
            }
            return list;
        }
        if (o instanceof JSONObject) {

            JSONObject object = (JSONObject) o;
            String mimeType = object.optString("mime_type");
            // The exact R9 type must be tested before the generic product prefix, which it also
            // matches. A missing mime_type reads as an empty string and falls through to a plain
            // map.
            if (mimeType.equals("application/vnd.agi.product;pdtype=R9")) {
                AppItem item = parseAppItem(object);
                // The app item's path is the url of the page being parsed.
                item.setPath(url);
                return item;
            }
            if (mimeType.startsWith("application/vnd.agi.product")) {
                return parseProduct(object);
            }
            if (mimeType.startsWith("application/vnd.agi.category")) {
                ContentDetails category = parseCategory(object);
                // The section starts with no children or products; attachSession supplies its
                // products later from productsByRef.
                Section section = CatalogFactory.getInstance().createSection(category, null, null);
                // The subtitle holds the page url only until attachSession replaces it with the
                // path derived from title3.
                section.setSubtitle(url);
                String key = section.getSummary() + "/" + section.getTitle();
                // The key has the same summary/title shape as the productsByRef tag keys, so a
                // section whose summary and title equal a tag group and tag name receives those
                // products. A later section with the same key replaces the earlier one here.
                sections.put(key, section);
                return section;
            }

            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> i = object.keys(); i.hasNext(); ) {
                String key = i.next();
                map.put(key, parseValue(object.opt(key), url));
            }
            return map;
        }
        return o;
    }

    /**
     * The context object itself is always read as a plain map; only its values go through
     * parseValue's type checks.
     */
    public final Map<String, Object> parseContext(JSONObject object, String url) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> i = object.keys(); i.hasNext(); ) {
            String key = i.next();
            map.put(key, parseValue(object.opt(key), url));
        }
        return map;
    }

    /**
     * Returns seconds since the epoch, the same unit as CatalogNode times; null or a string the
     * format rejects gives 0.
     */
    public final long parseDate(String value) {
        if (value != null) {
            try {
                return dateFormat.parse(value).getTime() / 1000;
            } catch (ParseException e) {
                // just eat the parse error
            }
        }
        return 0;
    }

    public final String parseGoogleSku(JSONObject skus) {
        if (skus != null) {
            JSONObject sku = skus.optJSONObject("googleplay_sku");
            if (sku != null) {
                return optNullableString(sku, "value");
            }
        }
        return null;
    }

    /**
     * A missing key and JSON null both give null; other values come back as their string form, so
     * the number 5 gives "5".
     */
    public final String optNullableString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /**
     * Reads pricing.print.base and returns its amt only when base holds exactly one entry; zero or
     * several entries give null.
     */
    public final String parsePrice(JSONObject object) {
        if (object != null) {
            JSONObject print = object.optJSONObject("print");
            if (print != null) {
                JSONArray base = print.optJSONArray("base");
                if (base != null) {
                    if (base.length() == 1) {
                        return optNullableString(base.optJSONObject(0), "amt");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each key should map to an object with a value flag. Entries that are not objects are
     * skipped, and a missing flag reads as false.
     */
    public final Map<String, Boolean> parseBooleanMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, Boolean> map = new HashMap<>();
        for (Iterator<String> i = object.keys(); i.hasNext(); ) {
            String key = i.next();
            JSONObject value = object.optJSONObject(key);
            if (value != null) {
                map.put(key, value.optBoolean("value"));
            }
        }
        return map;
    }

    /**
     * Keeps the value field of each object entry as a string, with a missing field giving an empty
     * string; entries that are not objects are skipped.
     */
    public final Map<String, String> parseStringMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> i = object.keys(); i.hasNext(); ) {
            String key = i.next();
            JSONObject value = object.optJSONObject(key);
            if (value != null) {
                String valueString = value.optString("value");
                if (valueString != null) {
                    map.put(key, valueString);
                }
            }
        }
        return map;
    }

    /**
     * Each array becomes a list of strings produced by optString; keys whose value is not an array
     * are skipped.
     */
    public final Map<String, List<String>> parseStringLists(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, List<String>> map = new HashMap<>();
        for (Iterator<String> t = object.keys(); t.hasNext(); ) {
            String key = t.next();
            JSONArray value = object.optJSONArray(key);
            if (value != null) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < value.length(); i++) {
                    list.add(value.optString(i));
                }
                map.put(key, list);
            }
        }
        return map;
    }

    /**
     * Expects each group key to map to an array of arrays of tag objects; levels that are not
     * arrays are skipped.
     */
    public final void parseTags(ContentItem product, JSONObject tagsBase) {

        List<String> tagNames = CatalogFactory.getInstance().getTagNames();

        for (Iterator<String> t = tagsBase.keys(); t.hasNext(); ) {
            String tagGroups = t.next();
            // Only group names supplied by the factory get a list in the product's extras, and
            // that list is replaced, not appended to, each time a product is parsed.
            boolean validGroupTag = tagNames.contains(tagGroups);
            if (validGroupTag) {
                product.getExtras().put(tagGroups, new ArrayList<String>());
            }

            JSONArray jsonTagGroupArray = tagsBase.optJSONArray(tagGroups);
            if (jsonTagGroupArray != null) {
                for (int i = 0; i < jsonTagGroupArray.length(); i++) {
                    JSONArray jsonTagArray = jsonTagGroupArray.optJSONArray(i);
                    if (jsonTagArray == null) {
                        continue;
                    }
                    for (int j = 0; j < jsonTagArray.length(); j++) {

                        JSONObject jsonTag = jsonTagArray.optJSONObject(j);

                        String tagName = tagGroups + "/" + jsonTag.optString("name");
                        // A packs group, matched case-insensitively, sets the banner and thumbnail
                        // from each tag's name and slug, so the last tag wins. Its names are not
                        // added to extras even if packs is a listed group.
                        if ("packs".equals(tagGroups.toLowerCase())) {
                            product.setBanner(jsonTag.optString("name"));
                            product.setThumbnail(jsonTag.optString("slug"));
                        } else if (validGroupTag) {
                            List<String> tagGroup = (List<String>) product.getExtras().get(tagGroups);
                            tagGroup.add(jsonTag.optString("name"));
                        }
                        // Index the product under each "group/name" tag
                        if (productsByRef.get(tagName) == null) {
                            productsByRef.put(tagName, new ArrayList<ContentItem>());
                        }
                        // A product that carries the same group/name tag twice is listed twice.
                        productsByRef.get(tagName).add(product);
                    }
                }
            }
        }
    }

    /**
     * Must run after parsing. Each section gets its path from toPagePath(title3) and its products
     * from the index entry with the same key, which is null when no product carries that tag. Then
     * every collected node without a session receives this one; nodes that already have a session
     * keep it.
     */
    public final void attachSession(Session session) {
        if (sections != null) {
            for (Map.Entry<String, Section> entry : sections.entrySet()) {
                String key = entry.getKey();
                Section section = entry.getValue();
                // title3 must contain simple/ui/webpage followed by more text, because toPagePath
                // reads the part after it.
                String newKey = toPagePath(section.getTitle3());
                // On a Section, setSubtitle also recomputes the child category paths.
                section.setSubtitle(newKey);
                List<ContentItem> secProds = productsByRef.get(key);
                section.setProducts(secProds);
            }
        }

        // Setting the session on a Page also reaches its context items and cartridge pages.
        for (CatalogNode node : nodes) {
            if (node.getSession() == null) {
                node.setSession(session);
            }
        }
    }

    // Keeps only the search_term query parameter and returns the part after "simple/ui/webpage"
    public final String toPagePath(String link) {
        String path = link.split("\\?")[0];
        Matcher matcher = searchTermPattern.matcher(link);
        if (matcher.find()) {
            String searchTerm = matcher.group("searchTerm");
            if (searchTerm != null) {
                path += "?search_term=" + searchTerm;
            }
        }
        // For base/simple/ui/webpage/cards?x=1&search_term=red the path is
        // base/simple/ui/webpage/cards?search_term=red and the result is /cards?search_term=red;
        // the link must contain the marker, since index 1 of the split is read.
        return path.split("simple/ui/webpage")[1];
    }

    /**
     * Every node created since the last reset, in creation order, with children before the page
     * that holds them.
     */
    public List<CatalogNode> nodes;
    /**
     * Sections built from category objects, keyed by summary/title.
     */
    public Map<String, Section> sections;
    /**
     * Products listed under each group/name tag key.
     */
    public Map<String, List<ContentItem>> productsByRef;
}
