/*
 * Records a Path's operations as text and checks that curves are refused. It then round-trips the
 * path through Java serialization and compares both the operation list and the bounds of the
 * restored path.
 */
package agi.product.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class PathTest {

    @Test
    public void strokesAreRecordedAndReplayedWhenTheSignatureIsRead() throws Exception {
        Path path = new Path();
        path.moveTo(1, 2);
        path.lineTo(30, 40);
        path.close();
        assertEquals("[M 1.0 2.0, L 30.0 40.0, Z]", path.getPathOperations().toString());
        try {
            // quadTo throws UnsupportedOperationException, so only move, line and close can be
            // recorded.
            path.quadTo(1, 1, 2, 2);
            fail("a curve cannot be recorded");
        } catch (UnsupportedOperationException expected) {
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(path);
        Path read = (Path) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(path.getPathOperations().toString(), read.getPathOperations().toString());
        RectF bounds = new RectF();
        // The bounds come from the replayed operations, so they span the two points from 1,2 to
        // 30,40; close adds no point.
        read.computeBounds(bounds, true);
        assertEquals(new RectF(1, 2, 30, 40), bounds);
    }
}
