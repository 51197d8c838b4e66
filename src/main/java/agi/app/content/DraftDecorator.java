/*
 * Carries a draft and the product, thumbnail, detail, delivery and price values that travel with
 * it between screens, reading them from an Intent's extras or from the Draft itself. The getters
 * fill unset fields lazily, from the stored intent or the draft, and cache what they find;
 * putDraftExtras and writeToParcel both go through these getters, so what they write includes
 * those fallbacks. The nested DraftLoader obtains a Draft, either by numeric id through a storage
 * loader or by product key or content item through a DraftSession, and reports through
 * DraftCallback. Its loading flag is shared by both paths so one request runs at a time.
 */
package agi.app.content;

import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.product.RenderableCard;
import agi.product.RenderableProduct;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.catalog.ContentItem;
import app.client.storage.Attachment;
import app.client.storage.DraftLoaderCallback;
import app.draft.DraftSession;
import app.render.svg.CardLoader;
import app.util2.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftDecorator implements Parcelable {
    public long draftId = -1;
    public long productId = -1;
    public String thumb = "";
    public String detail = "";
    public String deliveryMethod = "";
    public Draft draft;
    public Intent intent;
    public BigDecimal price;

    public DraftDecorator() {
    }

    public DraftDecorator(final Intent intent, final Draft draft) {
        this.intent = intent;
        this.draft = draft;
        // Each extra is copied only when its key is present, so absent keys keep the field
        // defaults: -1 for ids, "" for strings and null for price.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("agi.app.extras.thumb")) {
                this.thumb = bundle.getString("agi.app.extras.thumb");
            }
            if (bundle.containsKey("agi.app.extras.draft_id")) {
                this.draftId = bundle.getLong("agi.app.extras.draft_id");
            }
            if (bundle.containsKey("agi.app.extras.product_id")) {
                // The product id goes through readProductId and setProductId, so a stored long and
                // a numeric string both end up as the same long field.
                setProductId(readProductId(bundle));
            }
            if (bundle.containsKey("agi.app.extras.detail")) {
                this.detail = bundle.getString("agi.app.extras.detail");
            }
            if (bundle.containsKey("agi.app.extras.delivery_method")) {
                this.deliveryMethod = bundle.getString("agi.app.extras.delivery_method");
            }
            if (bundle.containsKey("agi.app.extras.product_price")) {
                this.price = (BigDecimal) bundle.getSerializable("agi.app.extras.product_price");
            }
        }
    }

    public DraftDecorator(Draft draft) {
        this.draft = draft;
    }

    public DraftDecorator(final Intent intent) {
        this(intent, null);
    }

    // The product id may be stored either as a long or as a string.
    public final String readProductId(Bundle bundle) {
        // Bundle.getLong returns the default when the key holds another type, so -1 here means the
        // id was stored some other way and the string form is tried. For example, a long 42 gives
        // "42"; a string "42" gives "42" from getString.
        long longId = bundle.getLong("agi.app.extras.product_id", -1);
        return longId == -1 ? bundle.getString("agi.app.extras.product_id") : String.valueOf(longId);
    }

    /**
     * Describes which product a draft should be loaded for: a numeric id above -1 selects loading
     * a saved draft by id, otherwise a non-empty key, or a source item, starts a new session.
     */
    public static class ProductRequest {
        public final String key;
        public final long numericId;
        public ContentItem source;
        public String title;

        public ProductRequest() {
            this("", -1);
        }

        /**
         * The first argument becomes the string key and the second the numeric id, so
         * ProductRequest(7, -1) yields key "7" and numericId -1, which load routes to
         * loadByProduct.
         */
        public ProductRequest(long numericId, long productId) {
            this(String.valueOf(numericId), productId);
        }

        public ProductRequest(String agiKey, long legacyProductId) {
            // A null key is stored as "", which load treats as an invalid product.
            this.key = agiKey == null ? "" : agiKey;
            this.numericId = legacyProductId;
        }

        public String getTitle() {
            return title;
        }
    }

    public enum Error {
        INVALID_DRAFT_ID, INVALID_PRODUCT_ID, DRAFT_CREATION_FAILED, DRAFT_LOAD_FAILED,
    }

    public interface DraftCallback {

        void onBusy();

        void onSuccess(DraftDecorator result);

        void onFailure(Error reason);
    }

    /**
     * Runs one draft request at a time and turns storage or session callbacks into DraftCallback
     * calls. The presenter and loader fields hold the in-flight storage loader and session, are
     * created on demand and cleared when a result arrives.
     */
    public static class DraftLoader {

        public boolean loading = false;
        public final CardLoader dataSource;
        public final Context context;
        public app.client.storage.DraftLoader presenter;
        public ControllerFactory factory;
        public DraftSession loader;

        public DraftLoader(Context ctx, CardLoader source) {
            this(ctx, source, null);
        }

        public DraftLoader(Context ctx, CardLoader cardLoader, ControllerFactory controllerFactory) {
            dataSource = cardLoader;
            context = ctx;
            factory = controllerFactory;
        }

        /**
         * The numeric id is checked before the key, so a request with both set always loads by id.
         * The no-argument ProductRequest has key "" and id -1, so it fails with INVALID_PRODUCT_ID
         * without any loading.
         */
        public void load(ProductRequest request, final DraftCallback callback) {
            if (loading) {
                callback.onBusy();
                return;
            }
            if (request.numericId > -1) {
                loadById(request.numericId, callback);
                return;
            }
            if ("".equals(request.key)) {
                callback.onFailure(Error.INVALID_PRODUCT_ID);
            } else {
                loadByProduct(request, callback);
            }
        }

        /**
         * Unlike loadById, this does not set loading itself; the session's onStart sets it, and
         * onDraftReady and onError only report while it is true, so results arriving without a
         * preceding onStart are dropped.
         */
        public final void loadByProduct(ProductRequest request, final DraftCallback callback) {
            DraftSession.DraftSessionListener delegate = new DraftSession.DraftSessionListener() {
                @Override
                public void onDraftReady(Draft draft, String message) {
                    // Clearing loading and loader first lets the callback start a new load
                    // immediately, and makes any later duplicate result a no-op.
                    if (loading) {
                        loading = false;
                        loader = null;
                        callback.onSuccess(new DraftDecorator(draft));
                    }
                }

                @Override
                public void onStart() {
                    loading = true;
                }

                @Override
                public void onError() {
                    if (loading) {
                        loading = false;
                        loader = null;
                        callback.onFailure(Error.DRAFT_CREATION_FAILED);
                    }
                }
            };

            // A new session is created only when none exists; while one is outstanding, further
            // calls start nothing and do not call the callback.
            if (loader == null) {
                if (factory == null) {
                    factory = new DefaultControllerFactory();
                }
                loader = factory.createSession(context, delegate, request.getTitle());
                // A supplied content item is rendered directly; otherwise the template named by
                // the key is loaded.
                if (request.source == null) {
                    loader.loadTemplate(request.key, dataSource);
                } else {
                    loader.render(request.source, dataSource);
                }
            }
        }

        /**
         * The storage loader is reused across calls until a result clears it, while its listener
         * captures the callback of the call that created it.
         */
        public final void loadById(long draftId, final DraftCallback callback) {
            if (presenter == null) {
                if (factory == null) {
                    factory = new DefaultControllerFactory();
                }
                presenter = factory.createDraftLoader(new DraftLoaderCallback() {
                    @Override
                    public void onDraftLoaded(Draft draft) {
                        if (loading) {
                            loading = false;
                            presenter = null;
                            callback.onSuccess(new DraftDecorator(draft));
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (loading) {
                            loading = false;
                            presenter = null;
                            loading = false;
                            callback.onFailure(Error.DRAFT_LOAD_FAILED);
                        }
                    }
                });
            }
            // loading is set before the request so the listener, which only reports while loading
            // is true, accepts the first result and ignores any that follow.
            loading = true;
            presenter.loadDraftForPreview(context, draftId);
        }

    }

    /**
     * Supplies the storage loader and session that DraftLoader drives; when none is given,
     * DefaultControllerFactory is created on first use.
     */
    public interface ControllerFactory {
        app.client.storage.DraftLoader createDraftLoader(DraftLoaderCallback callback);

        DraftSession createSession(Context context, DraftSession.DraftSessionListener listener, String stringToDecorate);
    }

    public static class DefaultControllerFactory implements ControllerFactory {

        @Override
        public app.client.storage.DraftLoader createDraftLoader(DraftLoaderCallback delegate) {
            return new app.client.storage.DraftLoader(delegate);
        }

        @Override
        public DraftSession createSession(Context context, DraftSession.DraftSessionListener delegate,
                                          String title) {
            DraftSession loader;
            // The session is built with the application context rather than the caller's context,
            // so it holds no reference to the passed-in context object.
            Context appContext = context.getApplicationContext();
            loader = new DraftSession(appContext, delegate, title);
            return loader;
        }
    }

    public boolean isImageValid(Uri uri) {
        // Requires a draft; with draft null this call throws.
        return draft.isValidImageUri(uri);
    }

    /**
     * The whole object goes in as a Parcelable and each field also as a separate extra, so a
     * receiver can use either the DraftDecorator or the Intent constructor. Values come from the
     * getters, so lazily resolved ids and intent fallbacks are included.
     */
    public Intent putDraftExtras(Intent intent) {
        intent.putExtra("agi.app.extras.draft", this);
        intent.putExtra("agi.app.extras.draft_id", getDraftId());
        intent.putExtra("agi.app.extras.thumb", getThumb());
        intent.putExtra("agi.app.extras.product_id", getProductId());
        intent.putExtra("agi.app.extras.detail", getDetail());
        intent.putExtra("agi.app.extras.delivery_method", getDeliveryMethod());
        intent.putExtra("agi.app.extras.product_price", getPrice());
        return intent;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public void addAttachment(Attachment attachment) {
        if (draft != null) {
            draft.addAttachment(attachment);
        }
    }

    public void setDraft(Draft draft) {
        this.draft = draft;
    }

    public void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public Intent createIntentWithAction(String action) {
        Intent intent = new Intent(action);
        putDraftExtras(intent);
        return intent;
    }

    public Intent createIntent(AgiAppIntent.Action action) {
        return createIntentWithAction(AgiAppIntent.toIntentAction(action));
    }

    public void putAttribute(String key, String value) throws JSONException {
        if(draft != null) {
            draft.putPersonalization(key, value);
        }
    }

    public void putJson(String key, JSONObject attrValue) throws JSONException {
        if(draft != null) {
            draft.putPersonalizationJson(key, attrValue);
        }
    }

    public void setDraftNote(String text) {
        if(draft != null) {
            draft.removeAttachmentsOfType(text);
        }
    }

    public void saveDraft(Context context, Draft.SaveListener saveListener) {
        draft.saveDraftWithCallback(context, saveListener);
    }

    public void fetchDraft(Context context) {
        if(draft != null) {
            draft.deleteFromProvider(context);
        }
    }

    public void setProductId(String productId) {
        try {
            this.productId = Long.parseLong(productId);
        } catch (NumberFormatException e) {
            // An unparseable or null id leaves productId unchanged, usually -1, after logging.
            Logger.warn("Invalid product id: " + productId);
        }
    }

    public String getProductIdString() {
        return String.valueOf(getProductId());
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDeliveryMethod() {
        if ("".equals(deliveryMethod)) {
            // Only an empty value is refilled from the intent; a non-empty value set earlier wins.
            if (intent != null && intent.hasExtra("agi.app.extras.delivery_method")) {
                deliveryMethod = intent.getStringExtra("agi.app.extras.delivery_method");
            }
        }
        return deliveryMethod;
    }

    public String getDetail() {
        // Unlike the other getters, this re-reads the intent on every call whenever the extra
        // exists, so the intent's detail always overrides the stored field.
        if (intent != null && intent.hasExtra("agi.app.extras.detail")) {
            detail = intent.getStringExtra("agi.app.extras.detail");
        }
        return detail;
    }

    public Draft getDraft() {
       return draft;
    }

    public long getDraftId() {
        // -1 means unset: the draft's own id is preferred, then the intent extra, and the result
        // is cached. If the fallback also yields -1, the lookup runs again on the next call.
        if (draftId == -1) {
            if (draft != null) {
                draftId = draft.getDraftId();
            } else {
                if (intent != null) {
                    draftId = intent.getLongExtra("agi.app.extras.draft_id", -1);
                }
            }
        }
        return draftId;
    }

    public JSONObject getDraftJson() {
        Draft draft = getDraft();
        // Never returns null; a missing draft or missing personalizations both give a new empty
        // JSONObject, which is not attached to any draft.
        return draft != null && draft.getPersonalizations() != null ?
            draft.getPersonalizations() : new JSONObject();
    }

    @Deprecated
    public long getProductId() {
        // Tries the intent's long extra first, then the draft's product number. A product id
        // stored in the intent as a string reads as -1 here, so the draft value is used in that
        // case.
        if (productId == -1) {
            if (intent != null) {
                productId = intent.getLongExtra("agi.app.extras.product_id", -1);
            }
            if (productId == -1 ) {
                if (draft != null) {
                    productId = draft.getProductNumber();
                }
            }
        }
        return productId;
    }

    public BigDecimal getPrice() {
        if (price == null) {
            if (intent != null && intent.hasExtra("agi.app.extras.product_price")) {
                price = (BigDecimal) intent.getSerializableExtra("agi.app.extras.product_price");
            }
        }
        return price;
    }

    public ArrayList<Uri> getImageUris() {
        ArrayList<Uri> list = new ArrayList<>();
        if (draft != null) {
            // The draft's product is assumed to be a RenderableCard; another type throws
            // ClassCastException. Only URIs the draft accepts as valid are kept.
            RenderableCard rc = (RenderableCard)draft.getProduct();
            if (rc != null) {
                for (Uri uri : rc.getImageUri())
                    if (isImageValid(uri)) {
                        list.add(uri);
                    }
            }
        }
        return list;
    }

    public RenderableProduct getProduct() {
        if (draft != null) {
            return draft.getProduct();
        }
        return null;
    }

    public String getThumb() {
        // An empty thumb is replaced only if the intent has the extra; a null thumb is replaced by
        // whatever the intent holds, possibly still null.
        if (this.thumb != null) {
            if (this.thumb.equals("")) {
                if (intent != null && intent.hasExtra("agi.app.extras.thumb")) {
                    this.thumb = intent.getStringExtra("agi.app.extras.thumb");
                }
            }
        } else if (intent != null) {
            this.thumb = intent.getStringExtra("agi.app.extras.thumb");
        }
        return this.thumb;
    }

    @Override
    public String toString() {
        return "============== DRAFT ==============\n" +
            "Detail: " + getDetail() + "\n" +
            "Product: " + getProductId() + "\n" +
            "Id:" + getDraftId() + "\n" +
            "Thumb: " + getThumb();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor exactly. The draft and intent are not
        // written, so an instance recreated from a parcel has both null and its getters can only
        // return the parceled values.
        parcel.writeLong(getDraftId());
        parcel.writeLong(getProductId());
        parcel.writeString(getDetail());
        parcel.writeString(getThumb());
        parcel.writeString(getDeliveryMethod());
        parcel.writeSerializable(getPrice());
    }

    public static final Parcelable.Creator<DraftDecorator> CREATOR = new Parcelable.Creator<DraftDecorator>() {
        @Override
        public DraftDecorator createFromParcel(Parcel parcel) {
            return new DraftDecorator(parcel);
        }

        @Override
        public DraftDecorator[] newArray(int i) {
            return new DraftDecorator[i];
        }
    };

    public DraftDecorator(Parcel parcel) {
        draftId = parcel.readLong();
        productId = parcel.readLong();
        detail = parcel.readString();
        thumb = parcel.readString();
        deliveryMethod = parcel.readString();
        price = (BigDecimal) parcel.readSerializable();
    }
}
