/*
 * List adapter that shows content items as cards on shelves. It pads the count with empty slots,
 * so for positions past the real items it uses the empty layout and getItem returns null. Card
 * cells get a thumbnail that loads asynchronously, a random envelope, a badge and a product
 * number. Each cell also gets a left or right shelf image by the parity of its position. View
 * holders are kept in each view's tag and remember the bound id, so an unchanged recycled cell is
 * returned without loading again.
 */
package app.categories.list;

import agi.app.R;
import agi.app.categories.ShelfItem;
import agi.client.catalog.Content;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.catalog.ContentItem;
import app.categories.view.ImageLoadCallback;
import app.birthday.TextFieldBinder;
import app.widget.carousel.CardRotateAnimation;

import java.util.List;
import java.util.Random;

/**
 * An adapter for mapping ContentItems into a List.
 */
public class ShelfAdapter<T extends ContentItem> extends ArrayAdapter<T> {

    // pad to an even number of slots, adding a row when fewer than four
    private static int adjustCount(int itemCount) {
        // Worked values: 1 becomes 2 and then 4; 3 becomes 4; 5 becomes 6; 0 becomes 2. The count
        // is always even, and any list with items has at least four slots.
        if ( itemCount % 2 != 0 ) {
            itemCount++;
        }

        if ( itemCount < 4 ) {
            itemCount += 2;
        }
        return itemCount;
    }

    protected int cardLayout;
    protected int itemLayout;
    private final Random random;
    protected LayoutInflater inflater;
    protected TextFieldBinder imageLoader;
    protected ShelfListener listener;
    private final int dpi;
    final Context context;
    final RelativeLayout.LayoutParams cardParams;
    final boolean showAsOpen;
    private final CardRotateAnimation cardAnimation;
    protected Content.Thumb thumbType;

    /**
     * Card cells use cardLayout and empty slots use itemLayout. attachToRoot is false, so the list
     * view adds the returned view itself.
     */
    public View inflateItem(ViewGroup container, ShelfItem item) {
        int id = item == ShelfItem.Card ? cardLayout : itemLayout;
        return inflater.inflate(id, container, false);
    }


    @Override
    public T getItem(int position) {
        int count = super.getCount();
        // Padding positions have no backing item, so they return null instead of throwing.
        if ( position >= count ) {
            return null;
        }
        return super.getItem(position);
    }

    public void setShelfBackground(ImageView shelfImage, int position) {
        // Even positions get the left shelf and odd positions the right, so each pair of slots
        // forms one shelf.
        if ( position % 2 == 0 ) {
            shelfImage.setImageResource(R.drawable.content_shelf_left);
        } else {
            shelfImage.setImageResource(R.drawable.content_shelf_right);
        }
    }

    public static class ViewHolder {
        ImageView cardImage;
        ImageView shelfImage;
        ImageView envelope;
        public ImageView lockIndicator;
        public ImageView newBadge;
        ViewSwitcher switcher;
        TextView productNumber;
        /**
         * Id of the item last bound to this view, compared case-insensitively to skip a rebind.
         */
        String currentId;
    }



    public ShelfAdapter(Context context, int cardLayout, int itemLayout, List<T> items) {

        // The superclass gets cardLayout as its resource, but getView below inflates its own views
        // and does not use it.
        super(context, cardLayout, items);
        this.cardLayout = cardLayout;
        this.itemLayout = itemLayout;
        this.context = context;
        this.random = new Random();

        imageLoader = new TextFieldBinder(context);
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources r = this.context.getResources();
        // Computed once, and each thumbnail request uses it.
        this.dpi = DensityUtils.computeDensity(context);

        float width = r.getDimension(R.dimen.category_grid_card_width);
        float height = r.getDimension(R.dimen.category_grid_card_height);
        cardParams = new RelativeLayout.LayoutParams((int)width, (int)height);
        thumbType = Content.Thumb.fromString(r.getString(R.string.agiclient_thumb_type));
        showAsOpen = r.getBoolean(R.bool.config_show_cards_as_open);
        // When cards are shown as open, a rotation that lasts one millisecond and fills before and
        // after is applied to every card image. Because of the fill settings, its final transform
        // stays in place as a static tilt.
        if ( showAsOpen ) {
            float xDelta = r.getDisplayMetrics().density * (r.getDimension(R.dimen.category_card_translate)) + 0.5f;
            TypedValue xScale = new TypedValue();
            r.getValue(R.dimen.carousel_card_xscale, xScale, true);

            float yDegrees = r.getInteger(R.integer.carousel_card_degrees);
            cardAnimation = new CardRotateAnimation(yDegrees, xDelta, xScale.getFloat());
            cardAnimation.setDuration(1l);
            cardAnimation.setFillBefore(true);
            cardAnimation.setFillAfter(true);
        } else {
            cardAnimation = null;
        }
    }

    public int getCount() {
        return adjustCount(super.getCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Positions before the real item count are cards and the rest are empty slots. The value
        // is the ShelfItem index.
        return position < super.getCount() ? ShelfItem.Card.index : ShelfItem.Empty.index;
    }

    @Override
    public View getView(int position, View resultView, ViewGroup container) {
        int viewType = getItemViewType(position);
        ShelfItem item = ShelfItem.fromIndex(viewType);
        ViewHolder holder = null;
        if ( resultView == null ) {
            resultView = inflateItem(container, item);
            holder = new ViewHolder();
            resultView.setTag(holder);
            // Both cell layouts may hold a view tagged "shelf". Optional tagged views that are
            // missing stay null and are checked before use.
            holder.shelfImage = (ImageView)resultView.findViewWithTag("shelf");
            if ( ShelfItem.isCard(viewType)) {
                holder.cardImage = (ImageView)resultView.findViewById(R.id.card);
                if ( showAsOpen ) {
                    holder.cardImage.startAnimation(cardAnimation);
                    View v = resultView.findViewById(R.id.product);
                    v.setLayoutParams(cardParams);
                }

                holder.envelope = (ImageView)resultView.findViewWithTag("envelope");
                holder.newBadge = (ImageView)resultView.findViewById(R.id.isNew);
                holder.lockIndicator = (ImageView)resultView.findViewWithTag("is_locked_indicator");

                holder.switcher = (ViewSwitcher)resultView.findViewById(R.id.view_switcher);
                holder.switcher.setDisplayedChild(0);

                holder.productNumber = (TextView)resultView.findViewWithTag("product_number");
            }

        } else {
            holder = (ViewHolder)resultView.getTag();
        }

        if (ShelfItem.isCard(viewType) ) {

            T contentItem = getItem(position);
            String id = contentItem.getId();
            // A recycled view already showing this id is returned at once. This also skips the
            // shelf background and the onItemRendered call below.
            if ( id.equalsIgnoreCase(holder.currentId)) {
                return resultView;
            }
            holder.currentId = id;
            // clear out any old image data
            holder.cardImage.setImageBitmap(null);
            if ( holder.switcher != null ) {
                holder.switcher.setDisplayedChild(0);
            }
            contentItem.loadThumb(thumbType, dpi, new ImageLoadCallback(holder.cardImage, contentItem,
                    holder.switcher, listener));
            if ( holder.envelope != null ) {
                // Chosen again on each rebind, so the same item can get a different envelope side
                // later.
                if ( random.nextBoolean() ) {
                    holder.envelope.setImageResource(R.drawable.content_envelope_left);
                } else {
                    holder.envelope.setImageResource(R.drawable.content_envelope_right);
                }
            }

            BadgeUtils.setBadgeVisible(contentItem.isFeatured(), holder.newBadge);

            imageLoader.showText(holder.productNumber, contentItem.getId());

        }

        if ( holder.shelfImage != null ) {
            setShelfBackground(holder.shelfImage, position);
        }

        if ( listener != null ) {
            listener.onItemRendered(resultView, position);
        }

        return resultView;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns ShelfItem indices, so the count must cover all of them for the
        // list view to recycle views by type.
        return ShelfItem.values().length;
    }
}
