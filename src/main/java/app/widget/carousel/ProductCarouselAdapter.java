/*
 * Backs the carousel gallery with a product list that appears endless: getCount reports
 * Integer.MAX_VALUE whenever there is at least one card, and getItem and getItemId reduce any
 * position modulo the real card count. Each card view is inflated once, given a fixed rotate
 * transform, cached in a CardHolder and reused. Binding sets the lock overlays from the product's
 * state and starts a thumbnail load that writes to the view only if it still shows the same
 * product.
 */
package app.widget.carousel;

import agi.app.R;
import agi.app.purchase.ProductState;
import agi.client.catalog.Content;

import app.callback2.BitmapCallback;
import app.categories.list.DensityUtils;
import app.entitlement.AccessCheck;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.List;

public class ProductCarouselAdapter extends ArrayAdapter<ProductState> {
    public float cardWidth;
    /**
     * A single instance shared by all card covers; it is started on each newly inflated cover.
     */
    public final CardRotateAnimation flipAnimation;
    public final Content.Thumb thumbType;
    public int imageSize;
    public CardBoundListener listener;
    public final Context context;
    /**
     * Display height in pixels, read once; showLocked switches to the small bubble when it is 800
     * or less.
     */
    public int screenHeight;

    public ProductCarouselAdapter(Context context, List<ProductState> products, AccessCheck entitlements) {
        super(context, 0, products);

        // read values
        Resources resources = context.getResources();
        this.context = context;
        this.cardWidth = resources.getDimension(R.dimen.carousel_card_width);
        float density = resources.getDisplayMetrics().density;
        // Dimension times display density plus 0.5; a value of 10 on a density-2 screen gives
        // 20.5.
        float cardTranslation = resources.getDimension(R.dimen.carousel_card_translate)
                * density + 0.5f;
        TypedValue typedValue = new TypedValue();
        resources.getValue(R.dimen.carousel_card_xscale, typedValue, true);
        float xScale = typedValue.getFloat();
        int cardDegrees = resources.getInteger(R.integer.carousel_card_degrees);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        // determine the size of the thumb image to display
        String thumbTypeName = resources.getString(R.string.agiclient_thumb_type);
        this.thumbType = Content.Thumb.fromString(thumbTypeName);
        this.imageSize = DensityUtils.computeDensity(this.context);

        // Create the animation transform.
        flipAnimation = new CardRotateAnimation(cardDegrees, cardTranslation, xScale);
        // A 1 ms run with fill before and after keeps the fixed rotation, shift and scale applied
        // to each cover before and after it runs; CardRotateAnimation ignores the elapsed time.
        flipAnimation.setDuration(1);
        flipAnimation.setFillBefore(true);
        flipAnimation.setFillAfter(true);
    }

    public final View inflateCard(ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View card = inflater.inflate(R.layout.featured_card, container, false);
        return card;
    }

    public int getCardCount() {
        // super.getCount is the real list size, because getCount itself is overridden to report
        // the looping size.
        return super.getCount();
    }

    @Override
    public ProductState getItem(int position) {
        // Maps a virtual position to a real item; position 9 with 4 cards returns item 1.
        return super.getItem(position % getCardCount());
    }



    public final void hideOverlays(CardHolder cardHolder) {
        cardHolder.lock.setVisibility(View.INVISIBLE);
        cardHolder.bubble.setVisibility(View.INVISIBLE);
    }

    public final void showLocked(CardHolder cardHolder) {
        cardHolder.lock.setImageResource(R.drawable.pack_lock);
        cardHolder.lock.setVisibility(View.VISIBLE);
        if (screenHeight <= 800 ) {
            cardHolder.bubble.setImageResource(R.drawable.pack_bubble_small);
        }
        cardHolder.bubble.setVisibility(View.VISIBLE);
    }

    public final void showUnlocked(CardHolder cardHolder) {
        cardHolder.lock.setVisibility(View.VISIBLE);
        cardHolder.lock.setImageResource(R.drawable.pack_unlock);
        cardHolder.bubble.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the gallery scroll without end; an empty list reports 0.
        return getCardCount() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public long getItemId(int position) {
        int cardCount = getCardCount();
        // Ids repeat every cardCount positions, so a product has the same id wherever it appears.
        return cardCount == 0 ? 0 : position % cardCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        CardHolder holder;

        if (convertView == null) {
            // Here's where inflateCard() gets called.
            convertView = inflateCard(container);
            holder = new CardHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.featured_card_cover);
            holder.innerView = convertView.findViewById(R.id.featured_card_inner);
            // Only new views get the animation; recycled views keep the one they got when
            // inflated.
            holder.cover.startAnimation(flipAnimation);
            holder.bubble = (ImageView) convertView.findViewWithTag("featured_pack_bubble");
            holder.lock = (ImageView) convertView.findViewWithTag("featured_pack_lock");
            holder.pageBack = (ImageView) convertView.findViewById(R.id.featured_card_page_3);
            holder.viewSwitcher = (android.widget.ViewSwitcher) convertView.findViewById(R.id.view_switcher);
            // Child 0 is the loading state, and CoverLoader switches to child 1 once a bitmap
            // arrives.
            holder.viewSwitcher.setDisplayedChild(0);// show loading
            holder.pageBack.setImageResource(R.drawable.blank_page);
            convertView.setTag(holder);

            // size is set through the layout params
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width = (int) cardWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(params);
        } else {
            holder = (CardHolder) convertView.getTag();
            // A recycled view is reset to loading and its old cover is cleared, so the previous
            // product's image does not show while the new one loads.
            holder.viewSwitcher.setDisplayedChild(0);// show loading
            holder.cover.setImageDrawable(null);
        }

        //
        // Configure the view to the product.
        //

        ProductState product = getItem(position);

        // If this is an empty card, don't render anything.
        if (TextUtils.isEmpty(product.getId())) {
            // Returned after the reset above, so the card shows the loading child with no cover,
            // and no thumbnail load or CardBoundListener call happens.
            return convertView;
        }

        // FREE hides both overlays, UNLOCKED shows the unlock icon without the bubble, and any
        // other state shows the lock and the bubble.
        if (holder.bubble != null && holder.lock != null) {
            if (product.getState() == ProductState.State.FREE) {
                hideOverlays(holder);
            } else if (product.getState() == ProductState.State.UNLOCKED) {
                showUnlocked(holder);
            } else {
                showLocked(holder);
            }
        }

        product.loadThumb(thumbType, imageSize, new CoverLoader(holder.cover, product, holder.viewSwitcher));

        if (listener != null) {
            listener.onCardBound(convertView, position);
        }

        return convertView;
    }

    public class CoverLoader implements BitmapCallback {
        public final ImageView imageView;
        public final Object tag;
        public final android.widget.ViewSwitcher switcher;

        public CoverLoader(ImageView imageView, Object tag, android.widget.ViewSwitcher switcher) {
            this.imageView = imageView;
            this.tag = tag;
            this.switcher = switcher;
            // The tag marks the product this cover is waiting for; binding the view again replaces
            // it.
            imageView.setTag(tag);
        }

        @Override
        public void onBitmapLoaded(Bitmap image) {
            // A null bitmap leaves the card on its loading child; the tag check uses equals
            // against the product given at construction.
            if (image == null || !imageView.getTag().equals(tag)) {
                return;
            }
            // only set the image if this view has not been recycled
            imageView.setImageBitmap(image);
            switcher.setDisplayedChild(1);// show loaded
        }
    }

    public interface CardBoundListener {
        void onCardBound(View view, int position);
    }

    public class CardHolder {

        public ImageView cover;
        public ImageView bubble;
        public ImageView lock;
        public ImageView pageBack;

        public View innerView;
        public android.widget.ViewSwitcher viewSwitcher;
    }
}
