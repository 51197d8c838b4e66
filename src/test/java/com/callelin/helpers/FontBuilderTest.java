/*
 * Checks FontBuilder.supportsText against the Handwriting font: a plain ASCII message passes, and
 * one CJK character makes the whole message fail. The FontLoader call comes first so that findFont
 * has that family to return.
 */
package com.callelin.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.fragment.FontLoader;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message screen's check of a message against the characters its card's font has. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class FontBuilderTest {

    @Test
    public void aMessageIsPrintableOnlyInTheCharactersItsFontMaps() {
        // The card's renderer has loaded the message's font by the time the screen checks it.
        new FontLoader(RuntimeEnvironment.getApplication().getAssets()).getFontFamily("Handwriting");
        FontBuilder.Font font = FontBuilder.findFont("Handwriting");

        assertTrue(FontBuilder.supportsText("Happy birthday, Ann!", font));
        assertFalse(FontBuilder.supportsText("Happy birthday, 中!", font));
    }
}
