/*
 * Models a four-page folding greeting card (cover, inside left, inside right, back) that can be
 * rendered page by page, serialized, copied and turned into server URIs. The outer object holds
 * product-wide state (ids, size, bleeds, flags, background list, SVG template, audio asset) and an
 * EnumMap of page layouts. The inner page classes are non-static, so each reads that shared state
 * and builds its URIs through the outer proxy helpers. Rendering runs from renderPage to getPage
 * to the page's own render, which sends images to EditCallbacks in a fixed order and ends with
 * reset. Serialization is custom: writeObject writes a version string first, readObject uses it to
 * pick the legacy or current field layout, and the Context is never written, so setContext must be
 * called after deserialization before URIs are built or the default cover type is looked up.
 */
package agi.app.product;

import agi.app.R;
import agi.product.RenderableProduct;
import agi.product.layout.Card;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import app.client.ClientConfig;
import app.design.AnimatedImage;
import app.design.EditCallbacks;
import app.design.FaceLayout;
import app.design.ImageSource;
import app.design.page.PageContext;
import app.design.render.RenderedAnimatedImage;
import app.render2.CardLayout;
import app.util2.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable but replaces default field writing with writeObject and readObject
 * below, so a new field must be added to both writeFields and readFields at the same position, or
 * old and new streams misalign.
 */
public class DefaultRenderableCard implements RenderableCard, Serializable {

    /**
     * Must stay unchanged so that existing streams can still be read, since Java compares it on
     * deserialization.
     */
    public static final long serialVersionUID = -2327200649760806088L;
    /**
     * Tags passed to EditCallbacks.addImage for the face layout parts drawn in
     * Cover.renderYaketyYak; the head is added once and each of the other four parts twice, once
     * per side.
     */
    public static final String YAKETY_YAK_EYE = "eye";
    public static final String YAKETY_YAK_PUPIL = "pupil";
    public static final String YAKETY_YAK_BUBBLE = "bubble";
    public static final String YAKETY_YAK_SHINE = "shine";
    public static final String YAKETY_YAK_HEAD = "head";
    /**
     * Tag for the single still image that InsideRight.renderLocomotion adds.
     */
    public static final String LOCOMOTION = "locomotion";
    
    @Deprecated
    public static final int IOC_SPREAD_WIDTH = 3060;
    /**
     * Page geometries in template units: cover and back are 1560 by 2160, each inside page is 1530
     * by 2160, and the spread puts two inside pages side by side, 1530 + 1530 = 3060 wide.
     */
    public static final RectF coverRect = new RectF(0, 0, 1560, 2160);
    public static final RectF insideRect = new RectF(0, 0, 1530, 2160);
    public static final RectF spreadRect = new RectF(0, 0, 3060, 2160);
    
    /**
     * Set from the content id in the constructor; this field, not mContentId, is the number
     * substituted into proxy and template URIs.
     */
    public long mProductNumber;
    public RectF mProductSize;
    public long mContentId;
    /**
     * Maps each Card slot to its page layout; as an EnumMap it iterates in Card ordinal order,
     * which getPages, the first-match searches and the fixed indexes in getSvgPages depend on.
     */
    public EnumMap<Card, CardLayout> mPages;
    public boolean mAllowsUserRecordedAudio;
    public boolean mAllowsRefresh;
    /**
     * Not serialized, so it is null after deserialization until setContext is called; every URI
     * builder and the fallback in getCoverType need it.
     */
    public Context mContext;
    /**
     * Read by index: 0 cover, 1 inside left, 2 inside right, 3 back, so it must hold at least
     * index + 1 entries before a page's background URI is requested.
     */
    public List<String> mBackgroundImages;
    public String mClientId;
    /**
     * Holds the template after the rewriting done in setMainSvgTemplate, not the raw input.
     */
    public String mMainSvgTemplate;
    public int mLeftBleed = 0;
    public int mTopBleed = 0;
    public int mRightBleed = 0;
    public int mBottomBleed = 0;
    public boolean mHasIOCForeground;
    public String mCoverType;
    public boolean mHasGlitter;
    public boolean mHasFoil;
    /**
     * Empty means there is no audio asset, and getAudioAssetUri then returns null.
     */
    public String mAudioAssetType = "";
    public int mAudioAssetIndex;
    
    /**
     * Product number and content id both start from contentId, the four pages are built fresh by
     * createPages, and every other field keeps its default until a setter is called.
     */
    public DefaultRenderableCard(
            Context context, 
            RectF pageSize, 
            long contentId, 
            String clientId, 
            boolean allowsUserRecordedAudio, 
            boolean allowsRefresh) {
        mProductNumber = contentId;
        mContext = context;
        mProductSize = pageSize;
        mContentId = contentId;
        mClientId = clientId;
        
        if(mPages == null) {
            mPages = createPages();
        }
        
        mAllowsUserRecordedAudio = allowsUserRecordedAudio;
        mAllowsRefresh = allowsRefresh;
    }

    /**
     * Picks a field layout from the first UTF string. That string is parsed as an int; a
     * non-numeric value, 0, or any number above 1 is treated as version 0, the legacy layout in
     * which the string was the client id itself. Any other number, 1 included, selects the current
     * layout. For example, a stream starting with "1" is read by readCurrentFields, while one
     * starting with "abc" gets mClientId = "abc" and then readFields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        String firstMessage = stream.readUTF();
        
        int version = 0;
        try {
            version = Integer.parseInt(firstMessage);
            if (version > 1) {
                version = 0;
            }
        } catch(NumberFormatException e) {
            version = 0;
        }
        Logger.info("Version " + version);
        
        if (version == 0) {
            // Legacy format: the first string is the client id
            mClientId = firstMessage;
            // Legacy streams carry no trailing foil flag, so mHasFoil keeps its default of false.
            readFields(stream);
        } else {
            // In the current layout the client id follows the version marker as its own string.
            readCurrentFields(stream);
        }
    }

    /**
     * Writes this object's fields to the stream
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Writes the version 1 marker, then writeFields (which starts with the client id), then
        // the foil flag. This is exactly the sequence readCurrentFields reads back. No default
        // field writing happens, so only the fields listed in writeFields survive.
        int version = 1;
        stream.writeUTF(String.valueOf(version));
        
        writeFields(stream);
        stream.writeBoolean(mHasFoil);
    }
    
    /**
     * Appends the client_id portion to the given base url.
     * @param baseUrl The base url
     * @return The url with query param client_id added
     */
    public final String appendClientId(String baseUrl) {
        // Any occurrence of "client_id" anywhere in the URL, even inside a path or another
        // parameter's value, leaves the URL unchanged.
        if(baseUrl.contains("client_id")) {
            return baseUrl;
        }
        StringBuilder buf = new StringBuilder(baseUrl);
        // Chooses the separator: "x?a=1" becomes "x?a=1&client_id=ID" and "x" becomes
        // "x?client_id=ID", where ID is the current client id.
        if(baseUrl.contains("?")) {
            buf.append("&");
        } else {
            buf.append("?");
        }
        buf.append("client_id=").append(getClientId());
        
        return buf.toString();
    }
    
    @Override
    public boolean allowsUserRecordedAudio() {
        return mAllowsUserRecordedAudio;
    }

    /**
     * Builds API/proxy/imgag/product/{product number}/{template}/{index} from the configured API
     * URL, adding the separating slash only when the API URL lacks a trailing one. For example,
     * product 42 with template "ioc" and index 1 gives .../product/42/ioc/1?client_id=ID. The
     * application context must be the ClientConfig implementation, or the cast throws.
     */
    public final Uri buildProxyUri(String template, int index, boolean insecure) {
        ClientConfig config = (ClientConfig) mContext.getApplicationContext();
        String uriTemplate = config.getApiUrl().endsWith("/") ? "%sproxy/imgag/product/%s/%s/%s" : "%s/proxy/imgag/product/%s/%s/%s";
        uriTemplate = String.format(uriTemplate, config.getApiUrl(), mProductNumber, template, index);

        // The insecure form swaps every "https" substring for "http" and adds use_secure=false as
        // the first query parameter, so appendClientId then joins with "&", giving
        // .../42/ioc/1?use_secure=false&client_id=ID.
        if(insecure) {
            uriTemplate = uriTemplate.replace("https", "http");
            uriTemplate = uriTemplate + "?use_secure=false";
        }

        uriTemplate = appendClientId(uriTemplate);
        
        return Uri.parse(uriTemplate);
    }
    
    /**
     * Secure proxy URI at index 0; the glitter getters and the cover and back backgrounds use this
     * form.
     */
    public final Uri getProxyUri(String template) {
        return getIndexedProxyUri(template, 0);
    }

    public final Uri getIndexedProxyUri(String template, int assetIndex) {
        return buildProxyUri(template, assetIndex, false);
    }

    /**
     * Fulfils the interface copy through copyCard, so the result is always a
     * DefaultRenderableCard.
     */
    public RenderableProduct copy() {
        return copyCard();
    }

    /**
     * Makes a new layout for each of the four Card slots; cover and back are sized by coverRect
     * and both inside pages by insideRect.
     */
    public final EnumMap<Card, CardLayout> createPages() {
        EnumMap<Card, CardLayout> pages = new EnumMap<Card, CardLayout>(Card.class);
        pages.put(Card.COVER, new Cover(coverRect));
        pages.put(Card.INSIDE_LEFT, new InsideLeft(insideRect));
        pages.put(Card.INSIDE_RIGHT, new InsideRight(insideRect));
        pages.put(Card.BACK, new Back(coverRect));
        return pages;
    }

    /**
     * Reads the fields from the stream in the same order they were written
     */
    @SuppressWarnings("unchecked")
    public final void readFields(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Starts after the client id, which the caller has already consumed. The sequence from
        // here to the audio index must match writeFields from its second write onward, type for
        // type.
        mProductNumber = stream.readLong();
        // Java evaluates arguments left to right, so the four floats come back as left, top, right
        // and bottom, the order writeFields wrote them.
        mProductSize = new RectF(
                stream.readFloat(), 
                stream.readFloat(), 
                stream.readFloat(), 
                stream.readFloat());
        mContentId = stream.readLong();
        mHasGlitter = stream.readBoolean();
        mAllowsUserRecordedAudio = stream.readBoolean();
        mAllowsRefresh = stream.readBoolean();
        mCoverType = stream.readUTF();
        // Page layouts come back through Java serialization, so every CardLayout value and
        // everything it holds must be serializable.
        mPages = (EnumMap<Card, CardLayout>) stream.readObject();
        mMainSvgTemplate = stream.readUTF();
        mLeftBleed = stream.readInt();
        mTopBleed = stream.readInt();
        mRightBleed = stream.readInt();
        mBottomBleed = stream.readInt();
        mBackgroundImages = (List<String>) stream.readObject();
        mHasIOCForeground = stream.readBoolean();
        mAudioAssetType = stream.readUTF();
        mAudioAssetIndex = stream.readInt();
    }
    
    /**
     * Reads the fields from the stream in the same order they were written
     */
    public final void readCurrentFields(ObjectInputStream stream) 
            throws IOException, ClassNotFoundException {
        // Current layout: the client id, then the shared field block, then the foil flag that
        // writeObject appends.
        mClientId = stream.readUTF();
        readFields(stream);
        mHasFoil = stream.readBoolean();
    }

    /**
     * Fills {api_host} with the API URL minus one trailing slash and {content_id} with the product
     * number, then appends the client id. For example, "{api_host}/a/{content_id}.png" with
     * product 42 becomes API/a/42.png?client_id=ID.
     */
    public Uri generateUri(String urlTemplate) {
        ClientConfig config = (ClientConfig)this.mContext.getApplicationContext();
        urlTemplate = urlTemplate.replace("{api_host}", config.getApiUrl().replaceAll("/$", ""));
        urlTemplate = urlTemplate.replace("{content_id}", String.valueOf(mProductNumber));
        urlTemplate = appendClientId(urlTemplate);
        return Uri.parse(urlTemplate);
    }

    public boolean getAllowsRefresh() {
        return mAllowsRefresh;
    }

    @Override
    public Uri getAudioAssetUri() {
        // Audio is fetched through the insecure proxy form, with the stored type as the template
        // and the stored index.
        if(TextUtils.isEmpty(mAudioAssetType)) {
            return null;
        }
        return buildProxyUri(mAudioAssetType, mAudioAssetIndex, true);
    }

    public List<String> getBackgroundImages() {
        return mBackgroundImages;
    }

    @Override
    public int getBottomBleed() {
        return mBottomBleed;
    }

    @Override
    public String getClientId() {
        return mClientId;
    }

    @Override
    public long getContentId() {
        return mContentId;
    }

    @Deprecated
    public String getDefaultColor() {
        return null;
    }

    /**
     * A null cover type falls back to the string resource; copyCard relies on this to give the
     * copy a concrete value.
     */
    public String getCoverType() {
        if(mCoverType == null) {
            return mContext.getResources().getString(R.string.agiclient_cover_type); 
        }
        
        return mCoverType;
    }

    @Override
    public Uri getGlitterBase() {
        return getProxyUri("foc_glitter_base");
    }

    @Override
    public Uri getGlitterHighlight() {
        return getProxyUri("foc_glitter_highlight");
    }

    @Override
    public Uri getGlitterShimmer() {
        return getProxyUri("foc_glitter_shimmer");
    }

    @Override
    public List<Uri> getImageUri() {
        List<Uri> imageUris = new ArrayList<Uri>();
        for(PageContext page : getPages()) {
            List<ImageSource> pickers = ((CardLayout) page).getImagePickerInstances();
            if(pickers != null) {
                for(ImageSource picker : pickers) {
                    Uri uri = picker.getImageUri();
                    if(uri != null) {
                        imageUris.add(uri);
                    }
                }
            }
        }
        return imageUris;
    }

    @Override
    public int getLeftBleed() {
        return mLeftBleed;
    }

    @Override
    public AnimatedImage getLocomotion() {
        // Returns the first non-null locomotion found in Card order, or null if no page has one;
        // the locomotion rect and face layout getters below search the same way.
        AnimatedImage locomotionInstance = null;
        for(CardLayout page : mPages.values()) {
            locomotionInstance = page.getLocomotionInstance();
            if(locomotionInstance != null) {
                break;
            }
        }
        return locomotionInstance;
    }

    @Override
    public RectF getLocomotionRect() {
        RectF locomotionRect = null;
        for(CardLayout page : mPages.values()) {
            locomotionRect = page.getLocomotionRect();
            if(locomotionRect != null) {
                break;
            }
        }
        return locomotionRect;
    }

    @Override
    public String getMainSvgTemplate() {
        return mMainSvgTemplate;
    }

    @Override
    public PageContext getPage(int pageNumber) {
        // Page 23 is not stored. Each request builds a new InsideSpread from the current inside
        // left (2) and inside right (3) pages, which are fetched through this same lookup.
        if(pageNumber == InsideSpread.PAGE_NUMBER) {
            return new InsideSpread(spreadRect, 
                    (DefaultEditablePage) getPage(InsideLeft.PAGE_NUMBER),
                    (DefaultEditablePage) getPage(InsideRight.PAGE_NUMBER));
        }
        // Linear search by page number over the stored pages; numbers 1 to 4 match the inner
        // classes' PAGE_NUMBER constants, and any other number throws.
        for(PageContext page : getPages()) {
            if(page.getPageNumber() == pageNumber) {
                return page;
            }
        }
        throw new IllegalArgumentException(String.format("Page %s does not exist", pageNumber));
    }
    
    @Override
    public List<PageContext> getPages() {
        // Returns a new list on each call, so callers can change it without touching mPages.
        List<PageContext> pages = new ArrayList<PageContext>();
        for(Map.Entry<Card, CardLayout> entry : mPages.entrySet()) {
            pages.add((PageContext) entry.getValue());
        }
        
        return pages;
    }

    @Override
    public RectF getProductSize() {
        return mProductSize;
    }

    @Override
    public int getRightBleed() {
        return mRightBleed;
    }

    @Override
    public float getScale(int page) {
        // Goes through getPage, so page 23 yields the scale of a freshly built spread.
        return ((DefaultEditablePage)getPage(page)).getScale();
    }

    @Override
    public List<PageContext> getSvgPages() {
        List<PageContext> pages = getPages();
        
        // isModernProduct always returns true here, so the spread branch always runs and returns
        // three pages: cover, a new InsideSpread made from list entries 1 and 2, and back. The
        // indexes assume getPages lists cover, inside left, inside right and back, in Card ordinal
        // order.
        if(!isModernProduct()) {
            return pages;
        } else {
            List<PageContext> modernPages = new ArrayList<PageContext>();
            modernPages.add(pages.get(0));
            modernPages.add(
                    new InsideSpread(spreadRect, 
                    (DefaultEditablePage) pages.get(1),
                    (DefaultEditablePage) pages.get(2)));
            modernPages.add(pages.get(3));
            
            return modernPages;
        }

    }

    @Override
    public int getTopBleed() {
        return mTopBleed;
    }

    @Override
    public FaceLayout getYaketyYak() {
        FaceLayout yakInstance = null;
        for(CardLayout page : mPages.values()) {
            yakInstance = page.getYaketyYakInstance();
            if(yakInstance != null) {
                break;
            }
        }
        return yakInstance;
    }

    public RectF getYaketyYakRect() {
        RectF yakRect = null;
        for(CardLayout page : mPages.values()) {
            yakRect = page.getYaketyYakRect();
            if(yakRect != null) {
                break;
            }
        }
        return yakRect;
    }

    public boolean hasCustomizations() {
        // True if any page reports customizations; Back always reports none.
        for(PageContext page : getPages()) {
            if(page.hasCustomizations()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasFoil() {
        return mHasFoil;
    }

    @Override
    public boolean hasGlitter() {
        return mHasGlitter;
    }

    @Override
    public boolean isModernProduct() {
        return true;
    }

    @Override
    public void renderPage(int pageNumber, EditCallbacks callbacks, RectF productSize) {
        // Resolves the page, including the spread built on demand, and passes this card as the
        // source of URIs and shared state.
        CardLayout component = (CardLayout)getPage(pageNumber);
        component.render(callbacks, productSize, this);
    }

    public void setAudioAssetInfo(String audioAssetType, int audioAssetIndex) {
        mAudioAssetType = audioAssetType;
        mAudioAssetIndex = audioAssetIndex;
    }

    public void setBackgroundImages(List<String> backgroundImages) {
        mBackgroundImages = backgroundImages;
    }

    public void setBleeds(int left, int top, int right, int bottom) {
        mLeftBleed = left;
        mTopBleed = top;
        mRightBleed = right;
        mBottomBleed = bottom;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setCoverType(String coverType) {
        mCoverType = coverType;
    }

    @Override
    public void setHasFoil(boolean hasFoil) {
        mHasFoil = hasFoil;
    }

    @Override
    public void setHasGlitter(boolean hasGlitter) {
        mHasGlitter = hasGlitter;
    }

    public void setHasIOCForeground(boolean hasIOCForeground) {
        mHasIOCForeground = hasIOCForeground;
    }

    /**
     * A null template leaves the current one unchanged. Otherwise the untranslated #iocbg use
     * element becomes an image placeholder for page 2, and the one shifted by -1530 becomes a
     * placeholder for page 3. Each is sized to the product rect truncated to ints, and runs of two
     * or more whitespace characters collapse to one space. For example, a 1560 by 2160 product
     * gives <image xlink:href="PAGE_2_IMAGE" width="1560" height="2160"/>. The search strings must
     * match exactly, spacing included, or nothing is replaced.
     */
    public void setMainSvgTemplate(String mainSvgTemplate) {
        if(mainSvgTemplate == null) {
            return;
        }
        
        // Requires mProductSize to be set, which the constructor does.
        int width = (int) mProductSize.width();
        int height = (int) mProductSize.height();
        
        String backSearch = "<use xlink:href=\"#iocbg\" transform=\"matrix(1 0 0 1 0 0)\"/>";
        String insideSearch = "<use xlink:href=\"#iocbg\" transform=\"matrix(1 0 0 1 -1530 0)\"/>";
        String replaceTemplate = "<image xlink:href=\"PAGE_%d_IMAGE\" width=\"%d\" height=\"%d\"/>";
        String backReplace = String.format(replaceTemplate, 
                InsideLeft.PAGE_NUMBER, width, height);
        String insideReplace = String.format(replaceTemplate, 
                InsideRight.PAGE_NUMBER, width, height);
        
        mainSvgTemplate = mainSvgTemplate.replace(backSearch, backReplace);
        mainSvgTemplate = mainSvgTemplate.replace(insideSearch, insideReplace);
        mainSvgTemplate = mainSvgTemplate.replaceAll("\\s{2,}", " ");
        
        mMainSvgTemplate = mainSvgTemplate;
    }

    /**
     * Builds a fresh card through the constructor, which creates new page objects. It then copies
     * card-level settings through the setters, and each page's pickers, messages and signature
     * into the page with the same number. The stored template passes through setMainSvgTemplate
     * again; its search strings are already replaced and its whitespace already collapsed, so it
     * comes out as it went in.
     */
    public DefaultRenderableCard copyCard() {
        DefaultRenderableCard copy = new DefaultRenderableCard(mContext, mProductSize, 
                mProductNumber, mClientId, mAllowsUserRecordedAudio, mAllowsRefresh);
        
        copy.setMainSvgTemplate(mMainSvgTemplate);
        copy.setBackgroundImages(mBackgroundImages);
        // Uses getCoverType rather than the field, so a null cover type becomes the resource
        // default in the copy.
        copy.setCoverType(getCoverType());
        copy.setHasIOCForeground(mHasIOCForeground);
        copy.setHasGlitter(mHasGlitter);
        copy.setHasFoil(mHasFoil);
        copy.setAudioAssetInfo(mAudioAssetType, mAudioAssetIndex);
        copy.setBleeds(getLeftBleed(), getTopBleed(), getRightBleed(), getBottomBleed());

        // Only the four stored pages are visited, because the spread is derived from them. The
        // cast requires each page of the copy to be a DefaultEditablePage, which all four inner
        // page classes are.
        for(PageContext page : getPages()) {
            CardLayout sourceLayout = (CardLayout)page;
            DefaultEditablePage copyPage = (DefaultEditablePage) copy.getPage(sourceLayout.getPageNumber());
            copyPage.setImagePickers(sourceLayout.getImagePickerInstances());
            copyPage.setPhotoPickerRects(sourceLayout.getImagePickerRects());
            copyPage.setSignatureRect(sourceLayout.getSignatureRect());
            copyPage.setSignatureInstance(sourceLayout.getSignatureInstance());
            copyPage.setMessageInstances(sourceLayout.getMessageInstances());
            copyPage.setMessageRects(sourceLayout.getMessageRects());
        }
        
        return copy;
    }

    /**
     * Writes this object's fields to the stream in a specific order
     */
    public final void writeFields(ObjectOutputStream stream) throws IOException {
        // The client id leads this block. In legacy streams it was the very first string, which is
        // why readObject treats a first string that is not a version as the id.
        stream.writeUTF(getClientId());
        stream.writeLong(mProductNumber);
        
        RectF productSize = getProductSize();
        stream.writeFloat(productSize.left);
        stream.writeFloat(productSize.top);
        stream.writeFloat(productSize.right);
        stream.writeFloat(productSize.bottom);
        
        stream.writeLong(mContentId);
        stream.writeBoolean(mHasGlitter);
        stream.writeBoolean(mAllowsUserRecordedAudio);
        stream.writeBoolean(mAllowsRefresh);
        stream.writeUTF(mCoverType);
        stream.writeObject(mPages);
        stream.writeUTF(mMainSvgTemplate);
        
        stream.writeInt(mLeftBleed);
        stream.writeInt(mTopBleed);
        stream.writeInt(mRightBleed);
        stream.writeInt(mBottomBleed);
        
        stream.writeObject(mBackgroundImages);
        stream.writeBoolean(mHasIOCForeground);
        stream.writeUTF(mAudioAssetType);
        stream.writeInt(mAudioAssetIndex);
    }

    public PageContext getPage(Card card) {
        // Direct slot lookup that returns null for a slot with no layout, whereas getPage(int)
        // throws.
        return mPages.get(card);
    }
    
    /**
     * Page 1, the front, sized by coverRect; it is the only page that draws the face layout.
     */
    public class Cover extends DefaultEditablePage {
        
        public static final int PAGE_NUMBER = 1;
        
        public static final long serialVersionUID = -4768093217635214464L;
        
        public Cover(RectF pageSize) {
            super(pageSize);
        }
        
        @Override
        public int getPageNumber() {
            return PAGE_NUMBER;
        }
        
        @Override
        public boolean isSpread() {
            return false;
        }
        
        public final boolean isFocCoverType(String coverType) {
            // Case-insensitive match on the two cover types that are passed to the proxy
            // unchanged.
            return "foc".equalsIgnoreCase(coverType) || "thumb_alternate".equalsIgnoreCase(coverType);
        }
        
        @Override
        public Uri getBackgroundUri() {
            // Uses entry 0 of the background list. An empty value means no background, a value
            // starting with "http" (https included) is used directly, and anything else becomes a
            // proxy URI. That URI's template is the cover type if it is foc or thumb_alternate,
            // and "foc" otherwise, so a cover type of "Premium" gives template "foc".
            String backgroundUrl = mBackgroundImages.get(0);
            if (TextUtils.isEmpty(backgroundUrl)) {
                return null;
            } else if (backgroundUrl.startsWith("http")) {
                return Uri.parse(backgroundUrl);
            } else {
                String coverType = isFocCoverType(getCoverType()) ? getCoverType() : "foc";
                return getProxyUri(coverType);
            }
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize) {
            render(editCallback, pageSize, DefaultRenderableCard.this);
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize, RenderableCard card) {
            // Unlike the other pages, image pickers reach the callbacks before the background
            // here; reset is called last, after every addition.
            prepare(editCallback, pageSize, getPageNumber());
            
            renderImagePickers(editCallback, mPageRect, card);
            
            renderBackground(editCallback);
            
            renderMessages(editCallback, mPageRect, card);
            
            renderYaketyYak(editCallback, mPageRect, card);
            
            editCallback.reset();
        }
        
        public void renderYaketyYak(EditCallbacks editCallbacks, RectF pageRect, RenderableCard card) {
            // Does nothing when this page has no face layout.
            FaceLayout yy = mYaketyYak;
            if (yy == null) {
                return;
            }
            
            RectF bodyRect = pageRect;
            // The head is placed in the stored face rect scaled by the page scale; the page rect
            // argument is not used for placement.
            bodyRect = scaleRect(mYaketyYakRect, getScale());
            // Head Image
            Uri headUri = generateUri(yy.getHeadImage().getUrl());
            editCallbacks.addImage(headUri, bodyRect, YAKETY_YAK_HEAD);
                    
            // Eye Orientations
            RectF left = null;
            RectF right = null;
            
            // Eye Image
            Uri eyeUri = generateUri(yy.getEyeImage().getUrl());
            // Eyes, pupils, bubbles and shines are each drawn twice with one URI, once in the left
            // rect and once in the right, both scaled like the head.
            left = scaleRect(yy.getLeftEyeRect(), getScale());
            right = scaleRect(yy.getRightEyeRect(), getScale());
            
            editCallbacks.addImage(eyeUri, left, YAKETY_YAK_EYE);
            editCallbacks.addImage(eyeUri, right, YAKETY_YAK_EYE);
            
            // Pupil Image
            Uri pupilUri = generateUri(yy.getPupilImage().getUrl());
            left = scaleRect(yy.getLeftPupilRect(), getScale());
            right = scaleRect(yy.getRightPupilRect(), getScale());
            
            editCallbacks.addImage(pupilUri, left, YAKETY_YAK_PUPIL);
            editCallbacks.addImage(pupilUri, right, YAKETY_YAK_PUPIL);
            
            // Bubble Image
            Uri bubbleUri = generateUri(yy.getBubbleImage().getUrl());
            left = scaleRect(yy.getLeftBubbleRect(), getScale());
            right = scaleRect(yy.getRightBubbleRect(), getScale());
            
            editCallbacks.addImage(bubbleUri, left, YAKETY_YAK_BUBBLE);
            editCallbacks.addImage(bubbleUri, right, YAKETY_YAK_BUBBLE);
            
            // Shine Image
            Uri shineUri = generateUri(yy.getShineImage().getUrl());
            left = scaleRect(yy.getLeftShineRect(), getScale());
            right = scaleRect(yy.getRightShineRect(), getScale());
            
            editCallbacks.addImage(shineUri, left, YAKETY_YAK_SHINE);
            editCallbacks.addImage(shineUri, right, YAKETY_YAK_SHINE);
        }        
    }
    
    /**
     * Page 2; its background and foreground depend on whether the card has an IOC foreground.
     */
    public class InsideLeft extends DefaultEditablePage {
        
        public static final int PAGE_NUMBER = 2;
        
        public static final long serialVersionUID = -1124316223092188331L;
        
        public InsideLeft(RectF pageSize) {
            super(pageSize);
        }
        
        @Override
        public int getPageNumber() {
            return PAGE_NUMBER;
        }

        @Override
        public boolean isSpread() {
            return false;
        }
        
        @Override
        public Uri getBackgroundUri() {
            // With an IOC foreground, proxy index 1 is the background and index 0 the foreground;
            // without one, index 0 is the background and there is no foreground. A value starting
            // with "http" is used as is, and an empty value gives no background.
            String backgroundUrl = mBackgroundImages.get(1);
            if (TextUtils.isEmpty(backgroundUrl)) {
                return null;
            } else if (backgroundUrl.startsWith("http")) {
                return Uri.parse(backgroundUrl);
            } else if (mHasIOCForeground) {
                return getIndexedProxyUri("ioc", 1);
            } else {
                return getIndexedProxyUri("ioc", 0);
            }
        }
        
        @Override
        public Uri getForegroundUri() {
            if(mHasIOCForeground) {
                return getIndexedProxyUri("ioc", 0);
            }
            
            // No foreground without an IOC foreground
            return null;
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize) {
            render(editCallback, pageSize, DefaultRenderableCard.this);
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize, RenderableCard card) {
            prepare(editCallback, pageSize, getPageNumber());
            
            // Draws only the background and the image pickers; this page draws no messages or
            // signature.
            renderBackground(editCallback);
            
            renderImagePickers(editCallback, mPageRect, card);
            
            editCallback.reset();
        }
        
    }

    /**
     * Page 3; draws messages, signature and locomotion on top of the background and pickers.
     */
    public class InsideRight extends DefaultEditablePage {
        
        public static final int PAGE_NUMBER = 3;
        
        public static final long serialVersionUID = 7108375029792182680L;
        
        public InsideRight(RectF pageSize) {
            super(pageSize);
        }
        
        @Override
        public int getPageNumber() {
            return PAGE_NUMBER;
        }
        
        @Override
        public boolean isSpread() {
            return false;
        }
        
        @Override
        public Uri getBackgroundUri() {
            // Same choice as InsideLeft, but taken from entry 2 of the background list.
            String url = mBackgroundImages.get(2);
            if (TextUtils.isEmpty(url)) {
                return null;
            } else if (url.startsWith("http")) {
                return Uri.parse(url);
            } else if (mHasIOCForeground) {
                return getIndexedProxyUri("ioc", 1);
            } else {
                return getIndexedProxyUri("ioc", 0);
            }
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize) {
            render(editCallback, pageSize, DefaultRenderableCard.this);
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize, RenderableCard card) {
            prepare(editCallback, pageSize, getPageNumber());
            
            renderBackground(editCallback);
            
            renderImagePickers(editCallback, mPageRect, card);
            
            renderMessages(editCallback, mPageRect, card);
            
            renderSignature(editCallback, mPageRect, card);
            
            renderLocomotion(editCallback, mPageRect, card);
            
            editCallback.reset();
        }

        /**
         * Renders the locomotion animation as a single image
         */
        public void renderLocomotion(EditCallbacks editCallback, RectF pageRect, RenderableCard card) {
            // This only applies to inside right
            if(mLocomotion == null) {
                return;
            }
            
            // Force the locomotion to render an image
            AnimatedImage locomotionImage = 
                    new RenderedAnimatedImage(card, editCallback, mLocomotion, pageRect, this);
            
            // The animation is turned into one still image through RenderedAnimatedImage; its URL
            // is filled in by generateUri and placed at the stored locomotion rect scaled by the
            // page scale.
            RectF locRect = scaleRect(mLocomotionRect, getScale());
            editCallback.addImage(generateUri(locomotionImage.getImageUrl()), locRect, LOCOMOTION);
        }

    }
    
    /**
     * Page 4; it never reports customizations whatever its pickers hold, so the card's
     * hasCustomizations ignores it.
     */
    public class Back extends DefaultEditablePage {
        
        public static final int PAGE_NUMBER = 4;

        public static final long serialVersionUID = 543803706874137127L;
        
        public Back(RectF pageSize) {
            super(pageSize);
        }
        
        @Override
        public int getPageNumber() {
            return PAGE_NUMBER;
        }
        
        @Override
        public boolean isSpread() {
            return false;
        }

        @Override
        public boolean hasCustomizations() {
            return false;
        }
        
        @Override
        public Uri getBackgroundUri() {
            // Uses entry 3: an empty value gives no background, "http" values are used directly,
            // and anything else maps to the "boc" proxy template at index 0.
            String backgroundUrl = mBackgroundImages.get(3);
            if (TextUtils.isEmpty(backgroundUrl)) {
                return null;
            } else if (backgroundUrl.startsWith("http")) {
                return Uri.parse(backgroundUrl);
            } else {
                return getProxyUri("boc");
            }
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize) {
            render(editCallback, pageSize, DefaultRenderableCard.this);
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize, RenderableCard card) {
            prepare(editCallback, pageSize, getPageNumber());
            
            renderBackground(editCallback);
            
            renderImagePickers(editCallback, mPageRect, card);
            
            editCallback.reset();
        }
        
    }
    
    /**
     * Page 23, the two inside pages merged onto a 3060 by 2160 canvas; getPage and getSvgPages
     * build it on demand, and it is never stored in mPages.
     */
    public class InsideSpread extends DefaultEditablePage {

        public static final int PAGE_NUMBER = 23;
        
        public static final long serialVersionUID = 196849027000544225L;
        
        public InsideSpread(RectF pageSize, DefaultEditablePage left, DefaultEditablePage right) {
            super(pageSize);
            
            // Left pickers come first, then right ones, so picker positions on the spread list the
            // left page before the right.
            mImagePickers = new ArrayList<ImageSource>(left.mImagePickers);
            mImagePickers.addAll(right.mImagePickers);
            
            mPickerRects = new ArrayList<RectF>(left.mPickerRects);
            List<RectF> rightRects = new ArrayList<RectF>(right.mPickerRects);
            for (RectF rect : rightRects) {
                // Right-page rects are copied before being shifted right by the inside page width
                // of 1530, so the source page's rects stay unchanged; a right rect starting at x
                // 100 lands at 1630.
                RectF temp = new RectF(rect);
                temp.offset(1530, 0);
                mPickerRects.add(temp);
            }
            
            // Only the right page's messages and signature are carried over, and their rects get
            // the same 1530 shift through IOC_SPREAD_WIDTH / 2.
            mMessages = right.mMessages;
            for (RectF rect : right.mMessageRects) {
                RectF temp = new RectF(rect);
                temp.offset(IOC_SPREAD_WIDTH / 2, 0);
                mMessageRects.add(temp);
            }
            
            mSignature = right.mSignature;
            mSignatureRect = new RectF(right.mSignatureRect);
            mSignatureRect.offset(IOC_SPREAD_WIDTH / 2, 0);
        }
        
        @Override
        public int getPageNumber() {
            return PAGE_NUMBER;
        }

        @Override
        public boolean isSpread() {
            return true;
        }
        
        @Override
        public Uri getBackgroundUri() {
            // Ignores the background list and always uses the IOC proxy: index 1 with an IOC
            // foreground and index 0 without.
            if(mHasIOCForeground) {
                return getIndexedProxyUri("ioc", 1);
            } else {
                return getIndexedProxyUri("ioc", 0);
            }
            
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize) {
            render(editCallback, pageSize, DefaultRenderableCard.this);
        }
        
        @Override
        public void render(EditCallbacks editCallback, RectF pageSize, RenderableCard card) {
            prepare(editCallback, pageSize, getPageNumber());
            
            renderBackground(editCallback);
            
            // The spread passes its pageSize argument to these drawing steps, where the single
            // pages pass mPageRect.
            renderImagePickers(editCallback, pageSize, card);
            
            renderMessages(editCallback, pageSize, card);
            
            renderSignature(editCallback, pageSize, card);
            
            editCallback.reset();
        }
        
    }
    
    
}
