package agi.app.product;

import static org.junit.Assert.assertEquals;

import agi.product.util.Path;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import app.design.TextElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageModelTest {

    /**
     * A page as the card's own pages are, less the background they take from their card.
     */
    static class InsidePage extends DefaultEditablePage {
        InsidePage(RectF size) {
            super(size);
        }

        @Override
        public Uri getBackgroundUri() {
            return null;
        }
    }

    @Test
    public void aPersonalisedPageSurvivesItsSerialisation() throws Exception {
        // The inside right page of the stand-in server's template, personalised.
        InsidePage page = new InsidePage(new RectF(0, 0, 1530, 2160));
        page.addPhotoPickerRect(new RectF(165, 300, 1365, 1200));
        page.addMessage(new RectF(165, 780, 1365, 1380), "Handwriting", "#333333", 72,
                "Wishing you a wonderful day!", "Type your message", "middle");
        page.setSignatureRect(new RectF(465, 1600, 1065, 1800), "#1A237E");
        page.getMessageInstances().get(0).setText("Happy birthday, Ann!");
        Path stroke = new Path();
        stroke.moveTo(10, 20);
        stroke.lineTo(300, 120);
        page.getSignatureInstance().addPath(stroke, 6f, new Matrix());
        page.getImagePickerInstances().get(0).setImage(Uri.parse("/cache/photo.jpg"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(page);
        InsidePage read = (InsidePage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(new RectF(0, 0, 1530, 2160), read.getProductSize());
        TextElement message = read.getMessageInstances().get(0);
        assertEquals("Happy birthday, Ann!", message.getText());
        assertEquals("Type your message", message.getPrompt());
        assertEquals("Handwriting", message.getFont());
        assertEquals(0xFF333333, message.getColor());
        assertEquals(new RectF(165, 780, 1365, 1380), read.getMessageRects().get(0));
        assertEquals(new RectF(465, 1600, 1065, 1800), read.getSignatureRect());
        assertEquals("[M 10.0 20.0, L 300.0 120.0]",
                read.getSignatureInstance().getPaths().get(0).getPathOperations().toString());
        assertEquals(new RectF(165, 300, 1365, 1200), read.getImagePickerRects().get(0));
        assertEquals(Uri.parse("/cache/photo.jpg"), read.getImagePickerInstances().get(0).getImageUri());
    }
}
