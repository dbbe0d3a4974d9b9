/*
 * Checks under Robolectric that the generated R constants agree with the app's resources and with
 * the layouts, preferences and attributes built from them. Each test uses the application context
 * from RuntimeEnvironment and its Resources. It reads strings, integers, arrays, drawables,
 * layouts, preference defaults or styled attributes and compares them with their constants. The
 * tests share only that context, so they need no particular order.
 */
package com.renlador.speedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Ids from activity_welcome; each entry name tells which widget class it must inflate to, as
     * checked in welcomeScreenInflatesUnderAppTheme.
     */
    private static final int[] WELCOME_IDS = {
        R.id.imageView4, R.id.imageView3, R.id.ImageView05, R.id.TextView05, R.id.ImageView41,
        R.id.TextView41, R.id.ImageView02, R.id.TextView02, R.id.imageView1, R.id.textView1,
        R.id.ImageView01, R.id.TextView01, R.id.imageView2, R.id.textView3
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        // Counts every non-styleable constant whose name was checked, so adding or removing any
        // resource changes the total asserted at the end.
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                // Styleable int fields are indexes into an attribute array, not resource ids, so
                // they are checked against that array instead of by name; the int[] arrays
                // themselves are skipped by the continue.
                if (type == R.styleable.class) {
                    if (field.getType() == int.class) {
                        String name = field.getName();
                        // A name such as ColorPreference_numColumns splits at its first underscore
                        // into the array ColorPreference and the attribute numColumns, and the
                        // array slot at the field's value must hold that attribute's id.
                        int[] styleable = (int[]) R.styleable.class
                                .getField(name.substring(0, name.indexOf('_'))).get(null);
                        int attr = R.attr.class.getField(name.substring(name.indexOf('_') + 1)).getInt(null);
                        assertEquals(name, attr, styleable[field.getInt(null)]);
                    }
                    continue;
                }
                int id = field.getInt(null);
                // Style resource names use dots where the generated field names have underscores,
                // so the underscores are turned back into dots before comparing.
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                assertEquals(field.toString(), "com.renlador.speedo:" + type.getSimpleName() + "/" + name,
                        resources.getResourceName(id));
                count++;
            }
        }
        // Only fields outside R.styleable are counted here, so this total must be updated whenever
        // resources are added or removed.
        assertEquals(1251, count);
    }

    @Test
    public void textsAndIntegerComeBack() {
        assertFalse(context.getString(R.string.app_name).isEmpty());
        assertEquals("Accept", context.getString(R.string.accept));
        assertEquals("Wireless", context.getString(R.string.wireless));
        for (int id : new int[] {R.string.enable_switch, R.string.enable_disable, R.string.color_title,
                R.string.color_summary, R.string.lockscreen_title, R.string.lockscreen_summary,
                R.string.lowpower_title, R.string.lowpower_summary}) {
            // The resource name is the failure message, so it shows which string came back empty.
            assertFalse(resources.getResourceName(id), context.getString(id).isEmpty());
        }
        assertTrue(resources.getInteger(R.integer.google_play_services_version) > 0);
    }

    @Test
    public void welcomeScreenInflatesUnderAppTheme() {
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        View welcome = LayoutInflater.from(themed).inflate(R.layout.activity_welcome, null);
        for (int id : WELCOME_IDS) {
            View view = welcome.findViewById(id);
            String name = resources.getResourceEntryName(id);
            // Lowercasing lets both imageView4 and ImageView05 count as images; every other entry,
            // such as TextView05 or textView3, must be a TextView.
            Class<?> expected = name.toLowerCase().startsWith("imageview") ? ImageView.class : TextView.class;
            assertTrue(name, expected.isInstance(view));
        }
    }

    @Test
    public void colourDialogHasItsGridSwatchAndColours() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog = inflater.inflate(R.layout.dash_dialog_colors, null);
        assertTrue(dialog.findViewById(R.id.color_grid) instanceof GridView);
        View item = inflater.inflate(R.layout.dash_grid_item_color, null);
        assertNotNull(item.findViewById(R.id.color_view));
        String[] choices = resources.getStringArray(R.array.color_choices);
        assertTrue(choices.length > 1);
        for (String choice : choices) {
            // parseColor throws IllegalArgumentException on text it cannot read, which fails the
            // test, so every choice must be a colour string it accepts.
            Color.parseColor(choice);
        }
    }

    @Test
    public void preferencesStoreTheirDefaults() {
        // Passing true applies the defaults even if they were applied before, so the values read
        // below come from the XML.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each fallback is the opposite of the expected value, so a passing check proves the key
        // was stored rather than missing.
        assertTrue(preferences.getBoolean("enable", false));
        // The colour default must be the first entry of color_choices; a missing key would give
        // null and fail.
        assertEquals(resources.getStringArray(R.array.color_choices)[0], preferences.getString("color", null));
        assertFalse(preferences.getBoolean("lockscreen", true));
        assertFalse(preferences.getBoolean("lowpower", true));
    }

    @Test
    public void colorPreferenceAttributesReadAtTheirIndex() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numColumns, "4")
                .addAttribute(R.attr.choices, "@array/color_choices")
                .addAttribute(R.attr.itemLayout, "@layout/dash_grid_item_color")
                .build();
        // Values come back in the order of the ColorPreference array, so the generated index
        // constants must line up with it.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.ColorPreference);
        assertEquals(4, values.getInt(R.styleable.ColorPreference_numColumns, 0));
        assertEquals(R.array.color_choices, values.getResourceId(R.styleable.ColorPreference_choices, 0));
        assertEquals(R.layout.dash_grid_item_color, values.getResourceId(R.styleable.ColorPreference_itemLayout, 0));
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        values.recycle();
    }

    @Test
    public void imagesLoad() {
        for (int id : new int[] {R.drawable.welcomescreen, R.drawable.wkb000, R.drawable.wmb190}) {
            assertNotNull(context.getDrawable(id));
        }
        // The launcher icon is a mipmap resource, so it is loaded apart from the drawable ids
        // above.
        assertNotNull(context.getDrawable(R.mipmap.ic_launcher));
    }
}
