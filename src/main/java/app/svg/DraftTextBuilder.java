/*
 * Builds an SVG debug overlay for a draft: a white mask rectangle sized to the product, and a
 * group of text lines. The lines list the product number, each added message's font and color, the
 * product font details, the delivery date, the sender without its return address, and every line
 * of the debug info. Each line is a TextNode placed at the y value from nextLineY, whose counter
 * toElements resets. Its width is measured with a serif TextView at 48 px, matching the group's
 * font-size 48 and serif family.
 */
package app.svg;

import agi.apiclient.content.Draft;
import agi.contacts.ContactRecord;
import agi.product.RenderableProduct;
import agi.util.DebugInfo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import app.design.TextElement;
import app.render3.LayoutParamsFactory;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DraftTextBuilder implements SvgNode {


    /**
     * Counter read by nextLineY; it goes up by one for each text line created and is set back to
     * zero at the start of every toElements call.
     */
    public int lineIndex = 0; // index of line
    public float textX = 0; // starting left position
    public float textY = 0; // starting top position
    public final RenderableProduct product;
    public final Draft draft;
    public final DebugInfo debugInfo;
    public ArrayList<Message2> messages;
    public String productFont;
    /**
     * -1 means unset: appendDebugInfo writes the PRODUCT_FONT_COLOR line only when the value
     * differs from it.
     */
    public int productFontColor = -1;
    public final Document document;
    public final Context context;

    public DraftTextBuilder(final Document document, final Context context, DebugInfo debugInfo, Draft draft) {

        this.context = context;
        this.debugInfo = debugInfo;
        this.draft = draft;
        this.product = draft.getProduct();

        // The group's origin is the product rectangle's left edge, 50 units below its top; a
        // product size of (0, 0, 800, 600) gives textX 0 and textY 50.
        textX = product.getProductSize().left;
        textY = product.getProductSize().top + 50;
        float width = product.getProductSize().right;
        this.document = document;
    }

    public void addMessage(TextElement mTextElement, RectF bounds, String viewFontName, int viewHexColor, float viewFontSize, Matrix viewOrientationMatrix) {

        // Created on first use, so messages stays null until the first addMessage, and
        // appendDebugInfo checks for that.
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }

        this.messages.add(
                new Message2(mTextElement, bounds, viewFontName, viewHexColor, viewFontSize, viewOrientationMatrix));
    }

    /**
     * Keeps only the font, color and bounds; the text element, size and matrix given to the
     * constructor are not stored.
     */
    public class Message2 {

        public RectF bounds;
        public String font;
        public int color;

        public Message2(TextElement messageTextElement, RectF anchorBounds,
                String productFontResource, int hexColor, float size,
                Matrix orientationMatrix) {

            this.font = productFontResource;
            this.color = hexColor;
            this.bounds = anchorBounds;
        }
    }

    public void appendDebugInfo(Element root) {

        // Numbering starts at 1, so the first message gives "MESSAGE_1 FONT" and "MESSAGE_1
        // COLOR". Each line comes from createText and so takes the next line position.
        if (this.messages != null) {
            for (int i = 0; i < this.messages.size(); i++) {
                Message2 message = this.messages.get(i);
                SvgDocument.appendAll(root, createText(String.format("MESSAGE_%s FONT: %s",
                        i + 1,
                        message.font)));
                SvgDocument.appendAll(root, createText(String.format("MESSAGE_%s COLOR: %s",
                        i + 1,
                        SvgDocument.toHexColor(message.color))));
            }
        }

        if (this.productFont != null) {
            SvgDocument.appendAll(root, createText(String.format("PRODUCT_FONT: %s", this.productFont)));
        }

        if (this.productFontColor != -1) {
            SvgDocument.appendAll(root, createText(String.format("PRODUCT_FONT_COLOR: %s", String.valueOf(this.productFontColor))));
        }
    }


    @Override
    public Element[] toElements() {

        // Despite its name this is a "g" group; it points at the mask through the fixed id
        // text-slot-mask in its mask attribute.
        Element clipPathEl = this.document.createElementNS("http://www.w3.org/2000/svg", "g");
        Element maskEl = this.document.createElementNS("http://www.w3.org/2000/svg", "mask");
        maskEl.setAttribute("id", "text-slot-mask");
        Element clipRect = this.document.createElementNS("http://www.w3.org/2000/svg", "rect");
        clipRect.setAttribute("width", Float.toString(this.product.getProductSize().right));
        clipRect.setAttribute("height", Float.toString(this.product.getProductSize().height()));
        clipRect.setAttribute("style", "fill-opacity:1; fill: white;");
        maskEl.appendChild(clipRect);

        // Resetting here lays each call's lines out from the first position again, instead of
        // continuing below the lines of an earlier call.
        this.lineIndex = 0;

        clipPathEl.setAttribute("mask", "url(#text-slot-mask)");
        clipPathEl.setAttribute("transform", String
                .format(Locale.US, "matrix(1 0 0 1 %f %f)", this.textX, this.textY));
        clipPathEl.setAttribute("font-family", "serif");
        clipPathEl.setAttribute("font-size", String.valueOf(48));
        clipPathEl.setAttribute("fill", "#000000");
        clipPathEl.setAttribute("transform", String
                .format(Locale.US, "matrix(1 0 0 1 %f %f)", this.textX, this.textY));

        // Lines are appended in a fixed order: product number, message and product font details,
        // date, sender, then each debug line, each one 48 units below the one before.
        final String[] debugLines = debugInfo.toString().split("\\n");
        SvgDocument.appendAll(clipPathEl, createText(String.format("PRODUCT_NUMBER: %s", draft.getProductNumber())));
        appendDebugInfo(clipPathEl);
        SvgDocument.appendAll(clipPathEl, createText(String.format("DRAFT_DATE: %s", draft.getDeliveryDate())));
        // The sender text goes through sanitizeSender, which drops the return address entry when
        // the text parses as a JSON object.
        SvgDocument.appendAll(clipPathEl, createText(String.format("DRAFT_SENDER: %s", sanitizeSender(draft.getSender().toString()))));

        for (String line : debugLines) {
            SvgDocument.appendAll(clipPathEl, createText(line));
        }

        return new Element[]{maskEl, clipPathEl};
    }

    public final float nextLineY() {
        // Reads the counter and then increments it, so lineIndex 0, 1, 2 give y values 50, 98 and
        // 146.
        float lineY = lineIndex++ * 48 + 50;
        return lineY;
    }

    public TextNode createText(String text) {
        // Every line sits at x 100 in the group's coordinates, with a width measured under the
        // same 48 px serif settings the group declares.
        return new TextNode(this.document, 100, nextLineY(), measureText(text), (String) text);
    }

    public float measureText(String text) {

        Rect bounds = new Rect();
        TextView renderer = new TextView(context);

        renderer.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        renderer.setTypeface(Typeface.SERIF);

        renderer.measure(MeasureSpec.makeMeasureSpec((int) this.product.getProductSize().right, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) this.product.getProductSize().bottom, MeasureSpec.EXACTLY));

        Paint textPaint = renderer.getPaint();

        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // no need to layout this one.
        renderer.setLayoutParams(LayoutParamsFactory.createLayoutParams(this.product.getProductSize()));

        // The returned width is the paint's measureText result for the whole string at the size
        // and typeface set above.
        float widthPx = textPaint.measureText(text);

        return widthPx;
    }

    /**
     * Delete return address if present for debug output.
     *
     * @param sender the sender as JSON text
     * @return sanitized sender field
     */
    public String sanitizeSender(String sender) {

        // If parsing fails, the error is logged and the original text is returned unchanged.
        String senderRet = sender;

        try {

            JSONObject senderObject = new JSONObject(sender);

            // The key is the enum constant's name in lower case, so RETURN_ADDRESS matches the
            // JSON key "return_address".
            final String returnAddress = ContactRecord.Address.AddressType.RETURN_ADDRESS.name().toLowerCase();

            if (senderObject.has(returnAddress)) {
                senderObject.remove(returnAddress);
            }

            senderRet = senderObject.toString();

        } catch (JSONException e) {

            Logger.error(String.format("Could not parse sender into JSON %s", e.getMessage()));
        }

        return senderRet;
    }
}
