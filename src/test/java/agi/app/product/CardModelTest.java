/*
 * templateCard builds a card by hand, page by page, and sign adds one stroke to its signature;
 * both are public static and need no test instance. The test fills every kind of slot and sets the
 * card-level options. It then writes the card through Java serialization and reads it into a new
 * object. Finally it checks that the fields, page elements and derived URIs come back, and that
 * the restored page can still take new elements.
 */
package agi.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import app.design.PathContainer;
import app.design.TextElement;
import app.render2.CardLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class CardModelTest {

    /**
     * The card the stand-in server's template gives: a photo slot inside left, message and
     * signature inside right.
     */
    public static DefaultRenderableCard templateCard() {
        // The rect is the product size; 1001 and "client" come back below as the content id and
        // the client id.
        DefaultRenderableCard card = new DefaultRenderableCard(RuntimeEnvironment.getApplication(),
                new RectF(0, 0, 1530, 2160), 1001, "client", true, false);
        ((CardLayout) card.getPage(2)).addPhotoPickerRect(new RectF(165, 300, 1365, 1200));
        // Pages are fetched by number: page 2 holds the photo slot, and page 3 holds the message
        // and the signature.
        CardLayout inside = (CardLayout) card.getPage(3);
        inside.addMessage(new RectF(165, 780, 1365, 1380), "Handwriting", "#333333", 72,
                "Wishing you a wonderful day!", "Type your message", "middle");
        inside.setSignatureRect(new RectF(465, 1600, 1065, 1800), "#1A237E");
        // The cover type and the background names feed the proxy URIs that are checked after the
        // card is read back.
        card.setBackgroundImages(Arrays.asList("foc.png", "ioc.png", "ioc.png", "boc.png"));
        card.setCoverType("foc");
        card.setMainSvgTemplate("<svg/>");
        return card;
    }

    /** One stroke drawn on the inside page's signature, as the signature screen records it. */
    public static void sign(CardLayout inside) {
        Path stroke = new Path();
        stroke.moveTo(10, 20);
        stroke.lineTo(300, 120);
        // The stroke is a move followed by one straight line, which are the segment kinds Path
        // records besides close.
        inside.getSignatureInstance().addPath(stroke, 6f, new Matrix());
    }

    @Test
    public void aPersonalisedCardSurvivesItsSerialisation() throws Exception {
        DefaultRenderableCard card = templateCard();
        CardLayout inside = (CardLayout) card.getPage(3);
        inside.getMessageInstances().get(0).setText("Happy birthday, Ann!");
        sign(inside);
        ((CardLayout) card.getPage(2)).getImagePickerInstances().get(0).setImage(Uri.parse("file:///photo.jpg"));
        card.setHasFoil(true);
        // The assertion reads 3 back as the right bleed, so the third argument is the right edge.
        card.setBleeds(1, 2, 3, 4);
        // The name and the number 3 reappear in the audio URI path, right after the content id.
        card.setAudioAssetInfo("birthday_song", 3);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(card);
        DefaultRenderableCard read = (DefaultRenderableCard) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy that was read back gets the application context again before any of its getters
        // are used.
        read.setContext(RuntimeEnvironment.getApplication());

        assertEquals("client", read.getClientId());
        assertEquals(1001, read.getContentId());
        assertEquals(new RectF(0, 0, 1530, 2160), read.getProductSize());
        assertTrue(read.hasFoil());
        assertEquals(3, read.getRightBleed());
        assertEquals("foc", read.getCoverType());
        assertEquals("<svg/>", read.getMainSvgTemplate());
        assertTrue(read.getAudioAssetUri().toString().endsWith("/proxy/imgag/product/1001/birthday_song/3?use_secure=false&client_id=client"));
        CardLayout readInside = (CardLayout) read.getPage(3);
        TextElement message = readInside.getMessageInstances().get(0);
        assertEquals("Happy birthday, Ann!", message.getText());
        assertEquals("Type your message", message.getPrompt());
        assertEquals("Handwriting", message.getFont());
        // The "#333333" colour string reads back as an ARGB int with full alpha.
        assertEquals(0xFF333333, message.getColor());
        assertEquals(new RectF(165, 780, 1365, 1380), readInside.getMessageRects().get(0));
        assertEquals(new RectF(465, 1600, 1065, 1800), readInside.getSignatureRect());
        assertEquals(new RectF(165, 300, 1365, 1200), ((CardLayout) read.getPage(2)).getImagePickerRects().get(0));
        PathContainer signature = readInside.getSignatureInstance();
        // What survives is the recorded operations, so the stroke reads back as its move and its
        // line.
        assertEquals("[M 10.0 20.0, L 300.0 120.0]", signature.getPaths().get(0).getPathOperations().toString());
        assertEquals(Uri.parse("file:///photo.jpg"),
                ((CardLayout) read.getPage(2)).getImagePickerInstances().get(0).getImageUri());
        // The pages still belong to the card read back: the cover's background is its proxy image.
        assertTrue(read.getPage(1).getPageNumber() == 1
                && ((DefaultEditablePage) read.getPage(1)).getBackgroundUri().toString().contains("/product/1001/foc/0"));
        // The page read back can still be personalised: it makes new elements as the new one does.
        readInside.addMessage(new RectF(165, 300, 1365, 600), "Handwriting", "#333333", 72, "Thanks!", "Type your message", "middle");
        // The template's message plus the one just added make two.
        assertEquals(2, readInside.getMessageInstances().size());
    }
}
