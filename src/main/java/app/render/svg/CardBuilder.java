/*
 * Builds a renderable card from two SVG-derived texts: a main document that gives the page layout
 * and element placements, and a library document that gives shapes, text styles and image sizes.
 * load fetches and parses both on a worker thread and then calls buildCard. buildCard creates the
 * card with createCard and walks each page's use elements, sending each one by kind to an add
 * method that computes a target rectangle and hands it to the page's CardLayout. Some elements are
 * read through the library parser and others by regex over the raw library text. The fields
 * mainSvg, librarySvg and card are shared state written during this flow, and librarySvg must be
 * assigned before createCard runs.
 */
package app.render.svg;

import agi.app.cardbuilder.svg.SvgParser;
import agi.app.cardbuilder.svg.SvgParser.UseElement;
import agi.app.product.DefaultRenderableCard;
import agi.app.product.RenderableCard;
import agi.product.RenderableProduct;
import agi.product.instance.YaketyYak;
import agi.product.primitives.Image;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;

import app.catalog.ContentItem;
import app.design.listener.ProductListener;
import app.render2.CardLayout;
import app.svg.SvgLibraryParser;
import app.util2.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class CardBuilder {
    public ContentItem request;
    public String productName;
    public Context context;
    /**
     * Starts as the caller's SVG text, which may be null, and is replaced in load by the loader's
     * content; buildCard then stores it as the card's template.
     */
    public String mainSvg;
    /**
     * Raw library text, empty until load assigns it; createCard, applyGlitter, addAudio and the
     * signature, locomotion and yak builders read it.
     */
    public String librarySvg = "";
    /**
     * Assigned by buildCard, and addAudio and applyGlitter write to it, so those two can run only
     * after createCard.
     */
    public DefaultRenderableCard card;
    public CardBuilder(Context context,
                       ContentItem request,
                       String productName,
                       String mainSvg) {
        this.productName = productName;
        this.context = context.getApplicationContext();
        this.request = request;
        this.mainSvg = mainSvg;
    }

    /**
     * Returns the first stroke match anywhere in the given text, not only inside one element, or
     * an empty string when nothing matches; for stroke="#1A2B3C" it returns "#1A2B3C".
     */
    public String findStrokeColor(String svg) {
        // stroke="#000000"
        Pattern pattern = Pattern.compile("stroke=\"(#[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})\"");
        Matcher matcher = pattern.matcher(svg);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The attributes must appear in exactly this order, separated by single spaces, and webId is
     * inserted into the pattern as regex text. Sizes are parsed as floats and then truncated, so
     * width="98.6" gives 98. When nothing matches, group throws IllegalStateException, which load
     * catches as a RuntimeException.
     */
    public final Image findImage(String webId, String svg) {
        Pattern pattern = Pattern.compile("id=\"" + webId + "\" xlink:href=\"([^\"]+)\" width=\"([\\d.]+)\" height=\"([\\d.]+)\"");
        Matcher matcher = pattern.matcher(svg);
        matcher.find();
        String href = matcher.group(1);
        float width = Float.parseFloat(matcher.group(2));
        float height = Float.parseFloat(matcher.group(3));
        return new Image(href, (int)width, (int)height);
    }

    /**
     * doInBackground fetches, parses and builds on a worker thread, and onPostExecute hands the
     * result to the listener on the main thread, so the shared fields are written off the main
     * thread.
     */
    public void load(final ProductListener listener) {
        new AsyncTask<Void, Void, RenderableCard>() {
            @Override
            public RenderableCard doInBackground(Void... params) {
                try {
                    Map<String, List<String>> tags = getRequest(CardBuilder.this).getTags();
                    // With no package tag the source stays empty: with network, fetch fails on the
                    // empty URL and load reports failure; without network, fetch does nothing and
                    // the passed mainSvg is used as it is.
                    String packagePath = "";
                    if (tags != null && tags.containsKey("package")) {
                        packagePath = tags.get("package").get(0);
                    }

                    // The loader downloads only when mainSvg is empty; otherwise it keeps that
                    // text but still sends a request, which yields the resolved URL.
                    ContentLoader mainSvgLoader = new ContentLoader(context, packagePath, mainSvg);
                    mainSvgLoader.fetch();
                    // Overwrites the field with the loader's text, which is the downloaded text
                    // when none was passed in.
                    mainSvg = mainSvgLoader.getContent();

                    SvgParser mainParser = new SvgParser();
                    // Throws UnsupportedEncodingException when the loader still has no content, as
                    // with a null mainSvg and no network, and load then reports failure.
                    mainParser.parse2(mainSvgLoader.getContentStream());

                    URL url = mainSvgLoader.getResolvedUrl();

                    ContentLoader libraryLoader;
                    if (url != null) {
                        // The library address comes from the resolved main address, after
                        // redirects, so a path ending a/main.svg becomes a/library.xml;
                        // String.replace changes every occurrence.
                        String urlStr = url.toString().replace("main.svg", "library.xml");
                        libraryLoader = new ContentLoader(context, urlStr);
                    } else {
                        // A null resolved URL means no network, so the main loader stands in, its
                        // fetch does nothing, and the main text is parsed as the library.
                        libraryLoader = mainSvgLoader;
                    }

                    boolean libraryLoaded = false;
                    // A failed library fetch is swallowed so the card can still be built, with the
                    // main document parsed as the library instead.
                    try {
                        libraryLoader.fetch();
                        libraryLoaded = true;
                    } catch (RuntimeException e) {
                    }
                    SvgLibraryParser parser = new SvgLibraryParser();
                    if (libraryLoaded) {
                        parser.parse2(libraryLoader.getContentStream());
                        librarySvg = libraryLoader.getContent();
                    } else {
                        parser.parse2(mainSvgLoader.getContentStream());
                        librarySvg = mainSvgLoader.getContent();
                    }
                    Logger.debug("--------------------------------------------------\n");
                    Logger.debug("mainSvg:\n");
                    Logger.debug("--------------------------------------------------\n");
                    Logger.debug(mainSvg);

                    Logger.debug("--------------------------------------------------\n");
                    Logger.debug("library:\n");
                    Logger.debug("--------------------------------------------------\n");
                    Logger.debug(librarySvg);

                    // librarySvg has to be assigned above before this call, because createCard and
                    // the regex-based builders read the field.
                    return (RenderableCard) buildCard(mainParser, parser);
                } catch (IOException | RuntimeException e) {
                    // onPostExecute reports the failure, once and on the main thread. A failed fetch
                    // of the main document comes as a RuntimeException.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(RenderableCard product) {
                super.onPostExecute(product);
                // Null here comes from the catch in doInBackground.
                if (product == null) {
                    listener.onTextChanged("Could not create renderable card.");
                } else {
                    listener.onProductChanged(product);
                }
            }
        }.execute();
    }

    /**
     * The location is the top-left corner: a point (10,20) and a 30x40 image give (10,20,40,60).
     */
    public final RectF toRect(PointF location, Image image) {
        return new RectF(location.x, location.y, location.x + image.getWidth(), location.y + image.getHeight());
    }

    public final void addAudio(String svg) {
        // Captures the path segment made of lower-case letters and underscores and the single
        // digit after it; an href ending hello_world/2 with type audio/mpeg gives ("hello_world",
        // 2). With no match, nothing is set.
        Pattern pattern = Pattern.compile("xlink:href=\".*/([a-z_]*)/(\\d)\" type=\"audio/mpeg\"");
        Matcher matcher = pattern.matcher(svg);
        if (matcher.find()) {
            String apiName = matcher.group(1);
            Integer revisionNumber = Integer.valueOf(matcher.group(2));
            card.setAudioAssetInfo(apiName, revisionNumber);
        }
    }

    public final DefaultRenderableCard createCard(SvgParser mainSvg) {
        int cardWidth = mainSvg.getWidth();
        int cardHeight = mainSvg.getHeight();
        // If either dimension is zero, both are replaced, so 0 by 900 becomes 1560 by 2160.
        if (cardWidth == 0 || cardHeight == 0) {
            cardWidth = 1560;
            cardHeight = 2160;
        }
        RectF extents = new RectF(0, 0, cardWidth, cardHeight);

        boolean userRecordedAudio = mainSvg.isUserRecordedAudio();
        boolean enableRefresh = mainSvg.isEnableRefresh();

        long cardId = 0;
        try {
            // A null id also raises NumberFormatException in Long.parseLong, so it too leaves 0.
            cardId = Long.parseLong(request.getId());
        } catch (NumberFormatException e) {
            // if parse fails then cardId stays 0.
            e.printStackTrace();
        }
        DefaultRenderableCard defaultCard = new DefaultRenderableCard(context,
                extents,
                cardId,
                productName,
                userRecordedAudio,
                enableRefresh);

        defaultCard.setBleeds(mainSvg.getViewBoxX(), mainSvg.getViewBoxY(),
                mainSvg.getOffsetX(), mainSvg.getOffsetY());
        // Set from a plain substring search of the whole library text.
        defaultCard.setHasIOCForeground(librarySvg.contains("/ioc/1"));

        return defaultCard;
    }

    /**
     * The parameter names shadow the fields: here mainSvg and librarySvg are the parsers, while
     * this.mainSvg and this.librarySvg are the raw texts. Text and photo elements come from the
     * parser, and signature, locomotion and yak elements from the raw text.
     */
    public RenderableProduct buildCard(SvgParser mainSvg,
                                       SvgLibraryParser librarySvg) {
        card = createCard(mainSvg);
        card.setMainSvgTemplate(this.mainSvg);
        List<String> backgrounds = new ArrayList<>();

        // The page count comes from the card, not from the document; pages are numbered from 1 and
        // found by id, so page 2 reads node page_2.
        int pageCount = card.getPages().size();
        for (int pageNumber = 1; pageNumber <= pageCount; pageNumber++) {
            Node pageNode = mainSvg.getNode("page_" + pageNumber);
            // getPage must return a CardLayout, or the cast throws ClassCastException.
            CardLayout page = (CardLayout) card.getPage(pageNumber);
            // Card background image.
            String backgroundUrl = mainSvg.getImageHref(pageNode, librarySvg);
            // One background entry per page, in page order, given to the card after the loop.
            backgrounds.add(backgroundUrl);
            // Card content elements: messages, signature, photos ...
            List<UseElement> useElements = mainSvg.getUseElements(pageNode);
            for (UseElement useElement : useElements) {
                // element id starts with '#'
                String id = useElement.getHref().substring(1);
                // The checks run in this order and the first matching kind wins; a use element of
                // none of these kinds adds nothing.
                if (useElement.isText()) {
                    final SvgLibraryParser.MessageElement element = librarySvg.getTextArea(id);
                    addMessageElement(useElement, element, page);
                } else if (useElement.isPhoto()) {
                    final SvgLibraryParser.ShapeElement element = librarySvg.getShape(id);
                    addPhotoPickerElement(useElement, element, page);
                } else if (useElement.isSignature()) {
                    addSignatureElement(useElement, this.librarySvg, page);
                } else if (useElement.isLocomotion()) {
                    // getShape must return a LocomotionElement for this id, or the cast throws
                    // ClassCastException.
                    final SvgLibraryParser.LocomotionElement element = (SvgLibraryParser.LocomotionElement)librarySvg.getShape(id);
                    addLocomotorElement(useElement, element, this.librarySvg, page);
                } else if (useElement.isYak()) {
                    final SvgLibraryParser.YakElement element = (SvgLibraryParser.YakElement)librarySvg.getShape(id);
                    addYaketyYakElement(useElement, element, this.librarySvg, page);
                }
            }
            // Both calls scan the whole library text and set card-wide values, so each page pass
            // sets the same result.
            applyGlitter(this.librarySvg, page, pageNode);
            addAudio(this.librarySvg);
        }

        card.setBackgroundImages(backgrounds);
        return card;
    }

    public static ContentItem getRequest(CardBuilder builder) {
        return builder.request;
    }

    public final void applyGlitter(String svgLibrary, CardLayout page, Node node) {
        String regex = "agi:type=\"glitter-effect\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(svgLibrary);
        boolean found = matcher.find();
        card.setHasGlitter(found);
    }

    /**
     * Unlike findImage, this keeps the image size as floats; if the library text has no locomotor
     * image, group throws IllegalStateException.
     */
    public final void addLocomotorElement(UseElement use,
                                     SvgLibraryParser.LocomotionElement element,
                                     String svgLibrary,
                                     CardLayout page) {
        float x = use.getX();
        float y = use.getY();
        // <image id="locomotor" xlink:href="assets/images/dpr-2/walking_emu@0.5x.png" width="98" height="464"/>
        String regex = "id=\"locomotor\" xlink:href=\"([^\"]+)\" width=\"([\\d.]+)\" height=\"([\\d.]+)\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(svgLibrary);
        matcher.find();
        String href = matcher.group(1);
        float width = Float.parseFloat(matcher.group(2));
        float height = Float.parseFloat(matcher.group(3));
        RectF targetBounds = new RectF(x, y, x + width, y + height);

        final float dv = element.getValueDelta();
        final float time = element.getDuration();

        // The bounds come from the use position plus the image size, while the value delta and
        // duration come from the library element.
        page.addLocomotion(targetBounds, href, dv, time);
    }

    public final void addMessageElement(UseElement use,
                                   SvgLibraryParser.MessageElement element,
                                   CardLayout page) {
        float x = use.getX();
        float y = use.getY();
        // When the library has no text area for this id, no message is added.
        if (element != null) {
            float width = element.getWidth();
            float height = element.getHeight();

            String textStyle = element.getFontFamily();
            String color = element.getFill();
            float size = element.getFontSize();
            String anchor = element.getTextAnchor();

            // A use at (100,200) with a 300x50 area gives (100,200,400,250).
            RectF targetBounds = new RectF(x, y, x + width, y + height);
            page.addMessage(targetBounds, textStyle, color, size, use.getMessage(), use.getPrompt(), anchor);
        }
    }

    public final void addPhotoPickerElement(UseElement use, SvgLibraryParser.ShapeElement element, CardLayout page) {
        float x = use.getX();
        float y = use.getY();
        // The size comes from the library shape and the position from the use element.
        RectF targetBounds = new RectF(x, y, x + element.getWidth(), y + element.getHeight());
        page.addPhotoPickerRect(targetBounds);
    }

    public final void addSignatureElement(UseElement use,
                                     String svg,
                                     CardLayout page) {
        float x = use.getX();
        float y = use.getY();
        // <image id="signature" ... width="491" height="162"/>
        String regex = "id=\"signature\" width=\"([\\d.]+)\" height=\"([\\d.]+)\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(svg);
        // A signature use with no matching signature image in the library adds nothing.
        if (!matcher.find()) {
            return;
        }
        float width = Float.parseFloat(matcher.group(1));
        float height = Float.parseFloat(matcher.group(2));
        RectF targetBounds = new RectF(x, y, x + width, y + height);

        // Signature color.
        String color = findStrokeColor(svg);
        page.setSignatureRect(targetBounds, color);
    }

    public final void addYaketyYakElement(UseElement use,
                                     SvgLibraryParser.YakElement element,
                                     String svg,
                                     CardLayout page) {
        // The head, eye, pupil, bubble and shine images must all be present in the library text,
        // since findImage throws when one is missing.
        final YaketyYak yak = new YaketyYak(42);
        yak.setAnimation(element.getAnimation());

        Image headImage = findImage("head", svg);
        yak.setHeadImage(headImage);
        // The head rect sits at its own origin, while the eyes, pupils, bubbles and shines are
        // placed at the library element's points, using their image sizes.
        yak.setHeadRect(toRect(new PointF(0, 0), headImage));
        final RectF rectBounds = element.getRectBounds();
        yak.setHeadBoundsRect(rectBounds);

        Image image = findImage("eye", svg);
        yak.setEyeImage(image);
        yak.setLeftEyeRect(toRect(element.getEye(), image));
        yak.setRightEyeRect(toRect(element.getEyeRight(), image));

        image = findImage("pupil", svg);
        yak.setPupilImage(image);
        yak.setLeftPupilRect(toRect(element.getLeftPupil(), image));
        yak.setLeftPupilBoundsPoint(element.getLeftEyeBounds());
        yak.setLeftPupilBoundsRadius(element.getLeftEyeRadius());
        yak.setRightPupilRect(toRect(element.getRightPupil(), image));
        yak.setRightPupilBoundsPoint(element.getRightEyeBounds());
        yak.setRightPupilBoundsRadius(element.getRightEyeRadius());

        image = findImage("bubble", svg);
        yak.setBubbleImage(image);
        yak.setLeftBubbleRect(toRect(element.getBubble(), image));
        yak.setRightBubbleRect(toRect(element.getBubbleRight(), image));

        image = findImage("shine", svg);
        yak.setShineImage(image);
        yak.setLeftShineRect(toRect(element.getShine(), image));
        yak.setRightShineRect(toRect(element.getShineRight(), image));

        float x = use.getX();
        float y = use.getY();
        // The yak's page bounds come from the use position and the head image size: a use at
        // (50,60) with a 200x180 head gives (50,60,250,240).
        RectF targetBounds = new RectF(x, y, x + headImage.getWidth(), y + headImage.getHeight());

        page.addYaketyYak(targetBounds, yak);
    }
}
