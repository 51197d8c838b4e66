/*
 * Lists sent mailbox items in a ListView-style adapter and reuses rows through a view holder
 * stored in each row's tag. getView inflates a row and builds its holder for new views, and
 * rebinds recycled views. bindRow fills in the recipient and the send date at once, asks the URL
 * cache for the thumbnail, and starts a load that fetches the item's details JSON and then the
 * product JSON it links to. When that load returns, the holder sets the title and shows or hides
 * four corner badges, but only if the row still shows the same item.
 */
package app.outbox;

import agi.apiclient.content.MailboxItem;
import agi.app.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import urlcache.UrlCache;
import app.categories.view.ImageLoadCallback;
import app.template.LoadTask;
import app.util2.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class OutboxAdapter extends ArrayAdapter<MailboxItem> {
    /**
     * Inflated for every new row in inflateRow.
     */
    public final int layoutResId;
    /**
     * Each of these four flags is ANDed with a matching per-product check in bindSummary, so a
     * false flag hides that badge whatever the product data says.
     */
    public final boolean showTopLeftIndicator;
    public final boolean showPaidBadge;
    public final boolean showBottomLeftIndicator;
    public final boolean showBottomRightIndicator;
    /**
     * Chooses a left or right envelope image on every bind, so a recycled row can switch envelopes
     * when it is rebound.
     */
    public final Random random;
    /**
     * Cached so that the format strings can be read during binding and from the holder.
     */
    public final Resources resources;
    /**
     * Told the text to show under the list; no row of the mailbox carries one.
     */
    public FooterListener listener;

    public interface FooterListener {
        void onFooterText(String text);
    }

    public OutboxAdapter(Context context, int layoutResId, List<MailboxItem> items, boolean showTopLeftIndicator, boolean showPaidBadge, boolean showBottomLeftIndicator, boolean showBottomRightIndicator) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.showTopLeftIndicator = showTopLeftIndicator;
        this.showPaidBadge = showPaidBadge;
        this.showBottomLeftIndicator = showBottomLeftIndicator;
        this.showBottomRightIndicator = showBottomRightIndicator;
        this.random = new Random();
        this.resources = context.getResources();
    }

    public void setListener(FooterListener listener) {
        this.listener = listener;
    }

    /**
     * compute fetches the item's details URL, reads item.product from that JSON as a second URL,
     * fetches it and returns that response's "item" value. Any network error, parse error, missing
     * key or wrong type is logged and yields null. A null item also yields null, with no fetch.
     */
    public static void loadProductSummary(Context context, final MailboxItem item, final LoadTask.LoadCallback callback) {
        new LoadTask(callback) {
            @Override
            public Object compute() {
                Object jsonObject = null;
                if (null != item) {
                    try {
                        JSONObject rawjsonObject = (new JSONObject(OutboxAdapter.fetchText(item.getDetails())));
                        JSONObject rawmailboxItem = (JSONObject) rawjsonObject.get("item");
                        String productStr = (String) rawmailboxItem.get("product");
                        JSONObject productObj = new JSONObject(OutboxAdapter.fetchText(productStr));
                        jsonObject = productObj.get("item");
                    }
                    catch (Exception exception) {
                        Logger.error(exception.getMessage());
                    }
                }
                return jsonObject;
            }
        }.execute(new Void[0]);
    }

    /**
     * Delegates to fetchUrlContent, which logs errors and then rethrows them.
     */
    public static String fetchText(String url) throws IOException {
        return fetchUrlContent(url);
    }

    /**
     * Reads the whole response in 1024-char chunks through an InputStreamReader with no charset
     * given, so the platform default charset applies; an empty body gives "".
     */
    public static String fetchUrlContent(String urlAddress) throws IOException {
        try {
            URL url = new URL(urlAddress);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            while ((read = reader.read(chars)) != -1) {
                buffer.append(chars, 0, read);
            }

            // A failure while closing is only printed, so the text already read is still returned.
            try {
                reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return buffer.toString();
        }
        catch (Exception e) {
            // The exception is logged and then rethrown unchanged. Java's precise rethrow lets the
            // method declare only IOException, because that is the only checked type the try body
            // can throw.
            Logger.error(e.getMessage());
            throw e;
        }
    }

    public View inflateRow(ViewGroup parent) {
        View v;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. Passing attachToRoot
        // false leaves attaching the row to the list.
        v = ((LayoutInflater) this.getContext().getSystemService("layout_inflater")).inflate(this.layoutResId, parent, false);
        return v;
    }

    public void bindRow(ItemViewHolder holder, MailboxItem item) {
        ImageLoadCallback callback = new ImageLoadCallback((ImageView) holder.cardView, item.getThumb(), (ViewSwitcher) holder.switcherView, null);
        // Keeps everything before the last space, so "A B C" becomes "A B". A value with no space
        // makes lastIndexOf return -1, and substring(0, -1) then throws.
        String shortDate = item.getSendDate().substring(0, item.getSendDate().lastIndexOf(" "));
        String sendDateText = String.format(this.resources.getString(R.string.outbox_send_date_text), shortDate);
        // The title is blanked next, so a recycled row does not show the previous item's title
        // while this item's summary is loading.
        String toEmailText = String.format(this.resources.getString(R.string.outbox_to_email_text), item.getToEmail());
        ((TextView) holder.titleView).setText("");
        ((TextView) holder.toEmailView).setText(toEmailText);
        ((TextView) holder.sendDateView).setText(sendDateText);
        // The thumbnail arrives asynchronously through the cache callback built above, which holds
        // the card image and the view switcher.
        UrlCache.getInstance().fetchBitmap(item.getThumb(), callback);
        // The holder's onResult fills in the title and badges once the summary arrives, unless the
        // row has been bound to another item in the meantime.
        final ItemViewHolder boundHolder = holder;
        final MailboxItem boundItem = item;
        // The guard in onResult compares this field by reference. Rebinding the holder to any
        // other instance, even an equal one, drops the earlier load's result; rebinding to the
        // same instance lets both results apply.
        holder.boundItem = item;
        loadProductSummary(this.getContext(), item, new LoadTask.LoadCallback() {
            @Override
            public void onResult(Object data) {
                if (boundHolder.boundItem == boundItem) {
                    boundHolder.onResult(data);
                }
            }

            @Override
            public void onLoadStart() {
                // Forwarded without the guard; the holder's onLoadStart does nothing.
                boundHolder.onLoadStart();
            }
        });
        ImageView i = (ImageView) holder.envelopeView;
        int envelope = this.random.nextBoolean() ? R.drawable.content_envelope_left : R.drawable.content_envelope_right;
        i.setImageResource(envelope);
    }

    /**
     * Looks up every child view once, stores the holder in the row's tag for rebindRow to read
     * back, shows the switcher's first child and then binds. Only new rows reset the switcher;
     * recycled rows keep the child they were showing.
     */
    public View createHolder(View view, MailboxItem item) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.setCardView(view.findViewById(R.id.card));
        holder.setTitleView(view.findViewById(R.id.fragmentOutboxListItemPlaceholderLayoutTitle));
        holder.setSendDateView(view.findViewById(R.id.fragmentOutboxListItemPlaceholderLayoutSendDate));
        holder.setToEmailView(view.findViewById(R.id.fragmentOutboxListItemPlaceholderLayoutToEmail));
        holder.setSwitcherView(view.findViewById(R.id.view_switcher));
        // These start out as ViewStubs. bindSummary replaces each one with its inflated view the
        // first time its badge is shown.
        holder.setTopLeftStub(view.findViewById(R.id.productsGridViewImageBlockMultiIndicatorTopLeftViewStub));
        holder.setTopRightStub(view.findViewById(R.id.productsGridViewImageBlockMultiIndicatorTopRightViewStub));
        holder.setBottomLeftStub(view.findViewById(R.id.productsGridViewImageBlockMultiIndicatorBottomLeftViewStub));
        holder.setBottomRightStub(view.findViewById(R.id.productsGridViewImageBlockMultiIndicatorBottomRightViewStub));
        holder.setEnvelopeView(view.findViewById(R.id.envelope));
        view.setTag(holder);
        ViewSwitcher vs = (ViewSwitcher) holder.switcherView;
        vs.setDisplayedChild(0);
        this.bindRow(holder, item);
        return view;
    }

    public View rebindRow(View view, MailboxItem item) {
        // The recycled view's tag must be the ItemViewHolder set in createHolder, otherwise this
        // cast throws.
        this.bindRow((ItemViewHolder) view.getTag(), item);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView;
        // A null convertView means the list has no row to recycle, so one is inflated and given a
        // holder; otherwise the existing row and its holder are rebound.
        if (null == convertView) {
            returnView = this.inflateRow(parent);
            this.createHolder(returnView, this.getItem(position));
        }
        else {
            returnView = this.rebindRow(convertView, this.getItem(position));
        }

        return returnView;
    }

    /**
     * Receives the product summary as the load callback and applies it to the row's title and
     * badge views, which it keeps once they are looked up or inflated.
     */
    public class ItemViewHolder implements LoadTask.LoadCallback {
        public View bottomRightStub;
        public View bottomLeftStub;
        public View cardView;
        public View titleView;
        public View sendDateView;
        public View toEmailView;
        public View switcherView;
        public View envelopeView;
        public View topLeftStub;
        public View topRightStub;
        public MailboxItem boundItem;

        public ItemViewHolder() {
        }

        public void bindSummary(JSONObject product) {
            // A badge shows only when its adapter flag and its product check are both true. The
            // top-left, bottom-left and bottom-right checks return false for every product, so
            // only the paid badge can appear. For example, showPaidBadge true with is_free false
            // shows the top-right badge.
            boolean hasTopLeft = OutboxAdapter.this.showTopLeftIndicator && this.hasTopLeftIndicator(product);
            boolean isPaid = OutboxAdapter.this.showPaidBadge && this.isPaid(product);
            boolean hasBottomLeft = OutboxAdapter.this.showBottomLeftIndicator && this.hasBottomLeftIndicator(product);
            boolean hasBottomRight = OutboxAdapter.this.showBottomRightIndicator && this.hasBottomRightIndicator(product);

            try {
                // A missing or non-string title throws into the catch below. That also skips every
                // badge update, so the badges stay as the previous bind left them.
                String title = String.format(OutboxAdapter.this.resources.getString(R.string.outbox_title_text), (String) product.get("title"));
                ((TextView) this.titleView).setText(title);
                if (hasTopLeft) {
                    // ViewStub.inflate swaps the stub out of the hierarchy and can run only once,
                    // so the field is replaced with the inflated view and the instanceof test
                    // skips inflation on later binds.
                    if (this.topLeftStub instanceof ViewStub) {
                        this.setTopLeftStub(((ViewStub) this.topLeftStub).inflate());
                    }

                    this.topLeftStub.setVisibility(View.VISIBLE);
                }
                else {
                    // Hiding a stub that was never inflated just keeps it GONE without inflating
                    // it.
                    this.topLeftStub.setVisibility(View.GONE);
                }

                if (isPaid) {
                    if (this.topRightStub instanceof ViewStub) {
                        this.setTopRightStub(((ViewStub) this.topRightStub).inflate());
                    }

                    this.topRightStub.setVisibility(View.VISIBLE);
                }
                else {
                    this.topRightStub.setVisibility(View.GONE);
                }

                if (hasBottomLeft) {
                    if (this.bottomLeftStub instanceof ViewStub) {
                        this.setBottomLeftStub(((ViewStub) this.bottomLeftStub).inflate());
                    }

                    this.bottomLeftStub.setVisibility(View.VISIBLE);
                }
                else {
                    this.bottomLeftStub.setVisibility(View.GONE);
                }

                if (hasBottomRight) {
                    if (this.bottomRightStub instanceof ViewStub) {
                        this.setBottomRightStub(((ViewStub) this.bottomRightStub).inflate());
                    }

                    this.bottomRightStub.setVisibility(View.VISIBLE);
                }
                else {
                    this.bottomRightStub.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        public ItemViewHolder setBottomLeftStub(View bottomLeftStub) {
            this.bottomLeftStub = bottomLeftStub;
            return this;
        }

        public ItemViewHolder setBottomRightStub(View bottomRightStub) {
            this.bottomRightStub = bottomRightStub;
            return this;
        }

        @Override
        public void onResult(Object data) {
            // The load returns the product's "item" value as a plain Object; if that is not a
            // JSONObject, this cast throws.
            JSONObject product = (JSONObject) data;
            if (null != product) {
                this.bindSummary(product);
            }
            else {
                // A null result means one of the fetches or parses failed, so the title stays
                // blank and the badges keep their current state.
                Logger.printDebug(ItemViewHolder.class.getSimpleName(), "fetchProductSummaryForMailboxItemAsync failed.");
            }

        }

        @Override
        public void onLoadStart() {
        }

        public ItemViewHolder setCardView(View cardView) {
            this.cardView = cardView;
            return this;
        }

        public ItemViewHolder setEnvelopeView(View envelopeView) {
            this.envelopeView = envelopeView;
            return this;
        }

        public ItemViewHolder setSendDateView(View toSendDate) {
            this.sendDateView = toSendDate;
            return this;
        }

        public ItemViewHolder setSwitcherView(View switcherView) {
            this.switcherView = switcherView;
            return this;
        }

        public ItemViewHolder setTitleView(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public ItemViewHolder setToEmailView(View toEmailView) {
            this.toEmailView = toEmailView;
            return this;
        }

        public ItemViewHolder setTopLeftStub(View topLeftStub) {
            this.topLeftStub = topLeftStub;
            return this;
        }

        public ItemViewHolder setTopRightStub(View topRightStub) {
            this.topRightStub = topRightStub;
            return this;
        }

        public boolean hasTopLeftIndicator(JSONObject jsonObject) {
            return false;
        }

        public boolean isPaid(JSONObject jsonObject) {
            boolean result = false;

            try {
                // getBoolean throws when is_free is missing or not boolean-like, and that case is
                // treated as not paid. For example, is_free false gives true here.
                boolean isFree = jsonObject.getBoolean("is_free");
                result = !isFree;
            }
            catch (Exception e) {
                Logger.error(e.getMessage());
                result = false;
            }

            return result;
        }

        public boolean hasBottomLeftIndicator(JSONObject jsonObject) {
            return false;
        }

        public boolean hasBottomRightIndicator(JSONObject jsonObject) {
            return false;
        }
    }
}
