package app.product.reader;

import agi.product.RenderableProduct;

import android.content.Context;
import android.graphics.RectF;

import app.util2.Logger;

import com.callelin.product.RenderableCard;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a card's main SVG and its library XML, then builds a RenderableCard with message,
 * photo and signature rectangles parsed from both.
 */
public class SvgProductReader {
    /**
     * The card built from the downloaded SVG data.
     */
    public RenderableCard card;


    public long cardId;

    public String clientId;

    /**
     * The <code>URL</code> of the card's main SVG.
     */
    public URL url;

    public Context context;

    /**
     * Parses the URL eagerly, so a malformed package URL throws here rather than in read().
     */
    public SvgProductReader(Context context, String packageId, long cardId, String appName) throws MalformedURLException {
        this.cardId = cardId;
        clientId = appName;
        url = new URL(packageId);

        // Keeps the application context, so this reader, which runs in the background, holds no
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Parse the main svg html, create card and set cards base Svg
     */
    public final void parseMainSvg(String mainSvg) {
        // These defaults apply when no width/height pair is found; only integer values match, e.g.
        // width="2775" height="3709", and the first pair wins.
        float cardWidth = 2775f;
        float cardHeight = 3709f;
        Pattern pattern = Pattern.compile("width=\"(\\d+)\" height=\"(\\d+)\"");

        Matcher matcher = pattern.matcher(mainSvg);
        if (matcher.find()) {
            cardWidth = Float.parseFloat(matcher.group(1));
            cardHeight = Float.parseFloat(matcher.group(2));
        }

        RectF cardRect = new RectF(0, 0, cardWidth, cardHeight);
        // Must run before the parse* methods, which all write into this card.
        card = new RenderableCard(context, cardRect, cardId, clientId);

        this.card.setMainSvgTemplate(mainSvg);

    }

    public RenderableProduct read() {
        RenderableCard card;
        try {
            HttpURLConnection cardConnection = (HttpURLConnection) url.openConnection();
            // The first body is read before the status check; on a 302 it is replaced by the body
            // at Location, and only one redirect hop is followed.
            String mainSvg = fetchText(cardConnection);

            if (cardConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirectURL = cardConnection.getHeaderField("Location");
                cardConnection = (HttpURLConnection) new URL(redirectURL).openConnection();
                mainSvg = fetchText(cardConnection);
            }

            URL cardUrl = cardConnection.getURL();

            // The library sits beside the main SVG at the final URL, e.g. .../main.svg becomes
            // .../library.xml.
            String libSvg = fetchText(new URL(cardUrl.toString().replace("main.svg", "library.xml")).openConnection());

            Logger.printDebug("JWProductReader", "mainSvg: " + mainSvg);
            Logger.printDebug("JWProductReader", "-=-=-=-=-=-=-=-==-=-=-==-=-=-==-=-=-=-==-=-=-=-=-=-==-=-=-=-=-=-=-");
            Logger.printDebug("JWProductReader", "library: " + libSvg);

            parseMainSvg(mainSvg);

            parseTextArea(mainSvg, libSvg);
            parsePhotoPicker(mainSvg, libSvg);
            parseSignature(mainSvg, libSvg);

            card = this.card;
        } catch (IOException | RuntimeException e) {
            // An IOException from opening a connection or reading the status, or a RuntimeException
            // from reading or parsing the card data, maps to null here.
            Logger.error(String.format("Could not create RenderableProduct ", e.getStackTrace()));
            return null;
        }

        return card;
    }


    /**
     * Fetch html from specified URL connection.
     *
     * @param cr The URL connection.
     * @return The contents as a <code>String</code>.
     */
    public final String fetchText(URLConnection cr) {
        // Lines are rejoined with "\n", so CRLF input becomes LF and the result always ends with a
        // newline; the text-area pattern relies on "\n". Read errors are rethrown as
        // RuntimeException.
        InputStream in = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();


        try {
            in = new BufferedInputStream(cr.getInputStream());
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Parses text area on library htm (e.g. <textArea width="1730" height="517".../>
     * and combines this info with x,y from card svg based on id
     *
     * @param mainSvg    main svg html containing <use xlink:href="#text" transform="matrix(1 0 0 1 368 715.5)"/>
     * @param libraryXml library html containing <textArea width="1730" height="517".../>
     */
    public final void parseTextArea(String mainSvg, String libraryXml) {

        //Get x,y from card svg
        Pattern pattern = Pattern.compile("<use xlink:href=\"#text\" transform=\"matrix\\(1 0 0 1 ([\\d.]+) ([\\d.]+)\\)\"");
        // Only a pure translation matrix(1 0 0 1 x y) with non-negative coordinates matches; if
        // find() fails, group() throws IllegalStateException, so mainSvg must contain this
        // element.
        Matcher matcher = pattern.matcher(mainSvg);
        matcher.find();
        float textX = Float.parseFloat(matcher.group(1));
        float textY = Float.parseFloat(matcher.group(2));

        //Get Text info
        pattern = Pattern.compile("<textArea width=\"([\\d.]+)\" height=\"([\\d.]+)\".*font-family=\"(.+)\" fill=\"([#0-9a-fA-F]+)\".*\n.* size=\"([\\d.]+)\"", Pattern.MULTILINE);
        // The size attribute must sit on the line right after the textArea attributes, since the
        // pattern crosses exactly one newline.
        matcher = pattern.matcher(libraryXml);
        matcher.find();
        float textWidth = Float.parseFloat(matcher.group(1));
        float textHeight = Float.parseFloat(matcher.group(2));
        String textFont = matcher.group(3);
        String textColor = matcher.group(4);
        float textSize = Float.parseFloat(matcher.group(5));

        // Example: offset (368, 715.5) with 1730x517 gives RectF(368, 715.5, 2098, 1232.5).
        card.setMessageDefaults(new RectF(textX, textY, textX + textWidth, textY
                + textHeight), textFont, textColor, textSize);
    }

    /**
     * Parses photo area on library htm (e.g. <rect width="1730" height="517".../>
     * and combines this info with x,y from card svg based on id
     *
     * @param mainSvg    main svg html containing <use xlink:href="#photo-slot" transform="matrix(1 0 0 1 508 325.5)"/>
     * @param libraryXml library html containing < rect width="688" height="432" />
     */
    public final void parsePhotoPicker(String mainSvg, String libraryXml) {

        //Get x,y from card svg
        Pattern pattern = Pattern.compile("<use xlink:href=\"#photo-slot\" transform=\"matrix\\(1 0 0 1 ([\\d.]+) ([\\d.]+)\\)\"");
        // Same rule as the text area: mainSvg must contain a pure-translation #photo-slot use
        // element.
        Matcher matcher = pattern.matcher(mainSvg);
        matcher.find();
        float photoX = Float.parseFloat(matcher.group(1));
        float photoY = Float.parseFloat(matcher.group(2));

        //Width and height from library xml
        pattern = Pattern.compile("<rect width=\"([\\d.]+)\" height=\"([\\d.]+)\"");
        matcher = pattern.matcher(libraryXml);
        // Takes the first "<rect width=" in the library, whatever its id.
        matcher.find();
        float photoWidth = Float.parseFloat(matcher.group(1));
        float photoHeight = Float.parseFloat(matcher.group(2));

        // Example: offset (508, 325.5) with 688x432 gives RectF(508, 325.5, 1196, 757.5).
        card.setPhotoPickerRect(new RectF(photoX, photoY, photoX + photoWidth, photoY + photoHeight));
    }

    /**
     * Takes x,y from the #signature use element, and the size from the library element where
     * id="signature" directly precedes width.
     */
    public final void parseSignature(String mainSvg, String libraryXml) {

        //Get x,y from card svg
        Pattern pattern = Pattern.compile("<use xlink:href=\"#signature\" transform=\"matrix\\(1 0 0 1 ([\\d.]+) ([\\d.]+)\\)\"");
        Matcher matcher = pattern.matcher(mainSvg);
        matcher.find();
        float signatureX = Float.parseFloat(matcher.group(1));
        float signatureY = Float.parseFloat(matcher.group(2));

        //Width and height from library xml
        pattern = Pattern.compile("id=\"signature\" width=\"([\\d.]+)\" height=\"([\\d.]+)\"");
        matcher = pattern.matcher(libraryXml);
        matcher.find();
        float signatureWidth = Float.parseFloat(matcher.group(1));
        float signatureHeight = Float.parseFloat(matcher.group(2));

        card.setSignatureRect(new RectF(signatureX, signatureY, signatureX + signatureWidth, signatureY + signatureHeight));
    }
}
