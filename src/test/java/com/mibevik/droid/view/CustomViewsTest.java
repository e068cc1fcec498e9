/*
 * Robolectric tests run with native graphics, so shaders and bitmap pixels are really rendered.
 * The project's text, edit, switch, gradient-text and gradient-image views are built from
 * attribute sets or inflated from the settings screen. The tests check the typeface, the underline
 * flag, the parsed HTML text and the gradient result each view ends up with. Before any shader is
 * read, layout() gives the view a real size.
 */
package com.mibevik.droid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrevio.view.CustomEditView;
import com.lorrevio.view.CustomTextView;
import com.lorrevio.view.tools.FontManager;
import com.mibevik.droid.R;
import com.mibevik.droid.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: the project's own views take their fonts, underline, text and gradients from attributes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Measures and places the view at exactly 200 by 50 pixels, so it has a non-zero size before
     * its paint's shader is read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);
    }

    @Test
    public void fontByNameUnderlineAndHtmlText() {
        // One attribute set drives both the text view and the edit view: a named font, underline
        // switched on, and HTML markup as the text.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "UrbanJungle")
                .addAttribute(R.attr.underline, "true").addAttribute(android.R.attr.text, "<b>Hi</b>").build();
        CustomTextView text = new CustomTextView(app, attrs);
        assertSame(FontManager.INSTANCE.getByName("UrbanJungle"), text.getTypeface());
        // If "UrbanJungle" were not registered, getByName would fall back to the default font and
        // the line above would pass by accident. This check rules that out.
        assertNotSame(FontManager.INSTANCE.getDefault(), text.getTypeface());
        assertTrue((text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // The <b> tags are expected to be parsed away, leaving "Hi" with exactly one StyleSpan
        // over its two characters.
        assertEquals("Hi", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 2, StyleSpan.class).length);

        CustomEditView edit = new CustomEditView(app, attrs);
        assertSame(FontManager.INSTANCE.getByName("UrbanJungle"), edit.getTypeface());
        assertTrue((edit.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // With no attributes the underline flag must stay clear, so underline is only set when it
        // is asked for.
        CustomTextView plain = new CustomTextView(app, Robolectric.buildAttributeSet().build());
        assertEquals(0, plain.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
    }

    @Test
    public void layoutsUseTheViewsWithTheirFonts() {
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before any views are looked up.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView about = settings.findViewById(R.id.about_activity);
        // The inflated layout is expected to give these views the very Gabriola instance that
        // getByName returns.
        assertSame(FontManager.INSTANCE.getByName("Gabriola"), about.getTypeface());
        GradientSwitch push = settings.findViewById(R.id.pushonoff);
        assertSame(FontManager.INSTANCE.getByName("Gabriola"), push.getTypeface());
        layout(push);
        assertTrue(push.getPaint().getShader() instanceof LinearGradient);
        GradientTextView title = settings.findViewById(R.id.title_bold);
        layout(title);
        assertTrue(title.getPaint().getShader() instanceof LinearGradient);
    }

    @Test
    public void gradientImagePaintsOnlyWhereTheImageIs() {
        // Red and blue are the two gradient ends. The checks below expect red at the top-left
        // pixel and mostly blue by the centre.
        GradientImageView image = new GradientImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color1, "#ff0000").addAttribute(R.attr.color2, "#0000ff").build());
        Bitmap original = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.GREEN);
        // A single transparent pixel at the top-right shows whether the gradient is masked by the
        // image's alpha rather than painted over the whole area.
        original.setPixel(99, 0, Color.TRANSPARENT);
        image.setImageBitmap(original);
        // The view is expected to show a BitmapDrawable holding its own tinted bitmap, which is
        // read back here.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int corner = shown.getPixel(0, 0);
        // Green is 0 in every sampled pixel, so the image's own green must be replaced rather than
        // blended. The thresholds leave room for rounding in the renderer.
        assertTrue(Color.red(corner) > 240 && Color.blue(corner) < 20 && Color.green(corner) == 0);
        int middle = shown.getPixel(50, 50);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50 && Color.green(middle) == 0);
        // The transparent source pixel must stay fully transparent in the result.
        assertEquals(0, Color.alpha(shown.getPixel(99, 0)));
    }

    @Test
    public void gradientViewsBuiltInCodeWithoutAttributes() {
        // A null attribute set is how these views are built in code. Construction is expected to
        // fall back to defaults without failing.
        GradientImageView image = new GradientImageView(app, null);
        image.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Setting null after a real bitmap is expected to leave a BitmapDrawable whose bitmap is
        // null, not the old image.
        image.setImageBitmap(null);
        assertNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        GradientTextView text = new GradientTextView(app, null);
        layout(text);
        // Even without colour attributes, the text view is expected to get a linear gradient once
        // it is laid out.
        assertTrue(text.getPaint().getShader() instanceof LinearGradient);
    }
}
