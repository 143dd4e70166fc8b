/*
 * Inflates every layout that the app's main sources name, to catch layouts that fail under the
 * screen's theme. The single test reads the exclude patterns from pom.xml and walks src/main/java.
 * For each remaining .java file it chooses a theme from SCREEN_THEMES or falls back to
 * Theme_Styled, and then inflates every R.layout name found in the text. FontMetricsPaint gives
 * fonts a nonzero height, and other tests register it as well.
 */
package com.jalsalix.plusgps.res;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalsalix.plusgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Inflates every layout that the built code names (R.layout.X in a file of the build), with the
 * theme of the screen that shows it: the application's, or the activity's own where the manifest sets one
 * (or the dialog's, for dialogs that set their content with their own theme).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class LayoutsInflateTest {

    /** Robolectric's legacy graphics give every font an ascent and descent of 0 (no text bitmaps). */
    @Implements(Paint.class)
    public static class FontMetricsPaint extends ShadowPaint {
        @Implementation
        protected float ascent() {
            // The ascent is negative because it lies above the baseline. At a text size of 20 this
            // gives -16, and with the descent below it the line is 20 high.
            return -0.8f * getTextSize();
        }

        @Implementation
        protected float descent() {
            return 0.2f * getTextSize();
        }
    }

    /**
     * Keyed on the bare file name and not the path, so any two files with the same name share one
     * theme.
     */
    private static final Map<String, Integer> SCREEN_THEMES = Map.of(
            "DevPortalActivity.java", R.style.Theme_Styled_Compat,
            "CoachDevPortal.java", R.style.Theme_Styled_Compat,
            "WhatIsNewActivity.java", R.style.WhatIsNewDialogTheme,
            "ShareTagFriendsWarningPopup.java", R.style.CustomDialogTransparentTheme,
            "RunInColorPopUpDialog.java", R.style.RunInColorDialogStyle,
            "EarnYourColorDialog.java", R.style.RunInColorDialogStyle);

    @Test
    public void everyLayoutTheCodeNamesInflates() throws Exception {
        String pom = new String(Files.readAllBytes(Paths.get("pom.xml")));
        // Each <exclude> value in pom.xml is compared as written against source paths relative to
        // src/main/java.
        Matcher excluded = Pattern.compile("<exclude>(.*?)</exclude>").matcher(pom);
        Set<String> out = new HashSet<>();
        while (excluded.find()) out.add(excluded.group(1));
        Path src = Paths.get("src/main/java");
        // The lookbehind rejects a dot or word character before R, so android.R.layout.X and names
        // such as fooR.layout.X are not matched.
        Pattern named = Pattern.compile("(?<![\\w.])R\\.layout\\.(\\w+)");
        Context app = RuntimeEnvironment.getApplication();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // The relative path is given '/' separators so that it matches the pom entries on
                // Windows too.
                if (out.contains(src.relativize(file).toString().replace(File.separatorChar, '/'))) continue;
                Integer theme = SCREEN_THEMES.get(file.getFileName().toString());
                Context context = new ContextThemeWrapper(app, theme != null ? theme : R.style.Theme_Styled);
                Matcher layout = named.matcher(new String(Files.readAllBytes(file)));
                while (layout.find()) {
                    // getField throws NoSuchFieldException when a name in the source has no
                    // generated layout, which fails the test.
                    inflate(context, R.layout.class.getField(layout.group(1)), file);
                }
            }
        }
    }

    private static void inflate(Context context, Field field, Path file) throws Exception {
        int id = field.getInt(null);
        XmlResourceParser parser = context.getResources().getLayout(id);
        // Skips forward to the root element to find out whether the layout is a <merge>.
        while (parser.next() != XmlPullParser.START_TAG) { }
        boolean merge = "merge".equals(parser.getName());
        parser.close();
        try {
            // A merge root can only be inflated when it is attached, so those layouts are attached
            // to a throwaway FrameLayout; other layouts only use it for their layout params.
            LayoutInflater.from(context).inflate(id, new FrameLayout(context), merge);
        } catch (RuntimeException e) {
            // Wraps the failure with the layout field and the source file that named it.
            throw new AssertionError("layout " + field.getName() + " (" + file.getFileName() + ")", e);
        }
    }
}
