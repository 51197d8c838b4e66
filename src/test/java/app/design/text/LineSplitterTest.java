/*
 * Lays out a wrapped TextView with native graphics and checks that LineSplitter splits it into the
 * same lines that Android's Layout produced, with positions scaled into page units. The view is
 * measured and laid out first, so that getLayout has lines to compare against.
 */
package app.design.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.product.text.LineInfo;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineSplitterTest {

    @Test
    public void aWrappedMessageIsSplitIntoItsLaidOutLines() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        String text = "Wishing you a wonderful day, with cake and friends and a long lazy afternoon!";
        view.setText(text);
        view.setTextSize(20);
        // The width is exactly 300 px and the height is unlimited, so the text wraps by width
        // alone and the measured height fits every line.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());

        // 2 turns view pixels into the page's units, as for a page shown at half size.
        LineSplitter splitter = new LineSplitter(view, 2f);
        int count = splitter.splitLines();

        List<LineInfo> lines = splitter.getLines();
        assertTrue(count > 1);
        assertEquals(count, lines.size());
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < count; i++) {
            LineInfo line = lines.get(i);
            joined.append(line.text);
            assertTrue(line.width > 0);
            // Each line's top must equal the Layout's top for the same index times 2, compared
            // exactly; joining the texts must rebuild the string, so no characters are lost or
            // repeated at the breaks.
            assertEquals(view.getLayout().getLineTop(i) * 2f, line.top, 0f);
        }
        assertEquals(text, joined.toString());
    }
}
