/*
 * Supplies a LayoutInflater that creates views through ThemedLayoutFactory, plus a table from
 * stock widget names to themed replacements in com.orange.phone.themes.widget. create clones the
 * caller's inflater into the new context and wraps the clone in a ThemedLayoutInflater, which
 * applies the theme style to that context. It then installs the factory on the clone, and the
 * clone is what callers get back. createWidgetView builds a themed class from its simple name,
 * while createViewWithFactory creates a view the ordinary way. On API 25 and below, or where
 * DeviceUtil.isOppo() is true, the context given to view constructors is also rewritten by
 * reflection.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.orange.phone.q0.ResColor;
import com.orange.phone.themes.widget.ThemedButton;
import com.orange.phone.themes.widget.ThemedCheckBox;
import com.orange.phone.themes.widget.ThemedDatePicker;
import com.orange.phone.themes.widget.ThemedDigitsEditText;
import com.orange.phone.themes.widget.ThemedEditText;
import com.orange.phone.themes.widget.ThemedExpandableListView;
import com.orange.phone.themes.widget.ThemedFlatButton;
import com.orange.phone.themes.widget.ThemedImageButton;
import com.orange.phone.themes.widget.ThemedImageView;
import com.orange.phone.themes.widget.ThemedLinkifiedTextView;
import com.orange.phone.themes.widget.ThemedListDivider;
import com.orange.phone.themes.widget.ThemedListView;
import com.orange.phone.themes.widget.ThemedProgressBar;
import com.orange.phone.themes.widget.ThemedRadioButton;
import com.orange.phone.themes.widget.ThemedRecyclerView;
import com.orange.phone.themes.widget.ThemedResizingTextEditText;
import com.orange.phone.themes.widget.ThemedSeekBar;
import com.orange.phone.themes.widget.ThemedSwitch;
import com.orange.phone.themes.widget.ThemedTabLayout;
import com.orange.phone.themes.widget.ThemedTextView;
import com.orange.phone.themes.widget.ThemedTimePicker;
import com.orange.phone.themes.widget.ThemedViewPager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.widget.DigitsEditText;
import com.orange.phone.widget.FlatButton;
import com.orange.phone.widget.LinkifiedTextView;
import com.orange.phone.widget.ListDivider;
import com.orange.phone.widget.ResizingTextEditText;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ThemedLayoutInflater extends LayoutInflater {
    private static final String TAG = ThemedLayoutInflater.class.getSimpleName();
    /**
     * Keys follow how each class is written as an XML tag: simple names for framework widgets and
     * full names for AndroidX, Material and app widgets. Values are simple names that
     * createWidgetView resolves under its package prefix.
     */
    static HashMap<String, String> widgetClassMap;
    private LayoutInflater baseInflater;

    static {
        HashMap<String, String> hashMap = new HashMap<>();
        widgetClassMap = hashMap;
        hashMap.put(Switch.class.getSimpleName(), ThemedSwitch.class.getSimpleName());
        widgetClassMap.put(SeekBar.class.getSimpleName(), ThemedSeekBar.class.getSimpleName());
        widgetClassMap.put(CheckBox.class.getSimpleName(), ThemedCheckBox.class.getSimpleName());
        widgetClassMap.put(RadioButton.class.getSimpleName(), ThemedRadioButton.class.getSimpleName());
        widgetClassMap.put(EditText.class.getSimpleName(), ThemedEditText.class.getSimpleName());
        widgetClassMap.put(ProgressBar.class.getSimpleName(), ThemedProgressBar.class.getSimpleName());
        widgetClassMap.put(ListView.class.getSimpleName(), ThemedListView.class.getSimpleName());
        widgetClassMap.put(ExpandableListView.class.getSimpleName(), ThemedExpandableListView.class.getSimpleName());
        widgetClassMap.put(RecyclerView.class.getName(), ThemedRecyclerView.class.getSimpleName());
        widgetClassMap.put(ViewPager.class.getName(), ThemedViewPager.class.getSimpleName());
        widgetClassMap.put(TextView.class.getSimpleName(), ThemedTextView.class.getSimpleName());
        widgetClassMap.put(ImageView.class.getSimpleName(), ThemedImageView.class.getSimpleName());
        widgetClassMap.put(ImageButton.class.getSimpleName(), ThemedImageButton.class.getSimpleName());
        widgetClassMap.put(DatePicker.class.getSimpleName(), ThemedDatePicker.class.getSimpleName());
        widgetClassMap.put(TimePicker.class.getSimpleName(), ThemedTimePicker.class.getSimpleName());
        widgetClassMap.put(Button.class.getSimpleName(), ThemedButton.class.getSimpleName());
        widgetClassMap.put(TabLayout.class.getCanonicalName(), ThemedTabLayout.class.getSimpleName());
        widgetClassMap.put(LinkifiedTextView.class.getCanonicalName(), ThemedLinkifiedTextView.class.getSimpleName());
        widgetClassMap.put(FlatButton.class.getCanonicalName(), ThemedFlatButton.class.getSimpleName());
        widgetClassMap.put(ListDivider.class.getSimpleName(), ThemedListDivider.class.getSimpleName());
        widgetClassMap.put(DigitsEditText.class.getCanonicalName(), ThemedDigitsEditText.class.getSimpleName());
        widgetClassMap.put(ResizingTextEditText.class.getCanonicalName(), ThemedResizingTextEditText.class.getSimpleName());
    }

    private ThemedLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
        String message = "create a ThemedLayoutInflater with " + original + " from " + this;
        // Mutates the passed context itself, so the theme style also applies to anything else
        // using that context.
        newContext.setTheme(ResColor.themeStyle);
        this.baseInflater = original;
        injectContext(original, newContext);
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Each clone wraps this themed inflater, so a cloned context also gets the theme style and
        // the context injection.
        return new ThemedLayoutInflater(this, newContext);
    }


    /**
     * Returns the plain clone, not the themed inflater, which is reachable only through the
     * factory. The themed inflater must exist before setFactory2, since the factory receives it,
     * and a factory can be set only once per inflater.
     */
    public static LayoutInflater create(LayoutInflater original, Context newContext) {
        LayoutInflater baseInflater = original.cloneInContext(newContext);
        ThemedLayoutInflater themedInflater = new ThemedLayoutInflater(baseInflater, newContext);

        baseInflater.setFactory2(new ThemedLayoutFactory(themedInflater, original));

        return baseInflater;
    }

    /**
     * The first mapping for a name wins: built-in entries and earlier registrations are never
     * replaced.
     */
    public static void registerThemedClass(String widgetName, String themedWidgetName) {
        if (!widgetClassMap.containsKey(widgetName)) {
            widgetClassMap.put(widgetName, themedWidgetName);
        }
    }

    /**
     * Uses the inflater of the view's own context, redirects its constructor context where
     * injection applies, and instantiates com.orange.phone.themes.widget.<name>. A missing class
     * throws ClassNotFoundException.
     */
    final View createWidgetView(String name, Context context, AttributeSet attrs) throws ClassNotFoundException {
        LayoutInflater inflater = LayoutInflater.from(context);
        injectContext(inflater, context);
        return inflater.createView(name, "com.orange.phone.themes.widget.", attrs);
    }

    /**
     * If the given inflater has a Factory2, its answer is final, even null. Otherwise the wrapped
     * inflater tries each prefix in order, ignoring class and inflation errors; the first non-null
     * view wins, and null comes back when none match. The empty prefix lets fully qualified names
     * such as androidx.recyclerview.widget.RecyclerView resolve.
     */
    final View createViewWithFactory(LayoutInflater baseInflater, View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        String[] prefixes = {"android.view.", "", "android.widget.", "android.webkit."};
        LayoutInflater layoutInflater = baseInflater;
        if (layoutInflater.getFactory2() != null) {
            view = layoutInflater.getFactory2().onCreateView(parent, name, context, attrs);
        } else {
            // The bound equals the number of prefixes, so adding a prefix means raising it.
            for (int i = 0; i < 4; i++) {
                String prefix = prefixes[i];
                try {
                    view = this.baseInflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException | InflateException e) {
                }
                if (view != null) {
                    break;
                }
            }
        }
        return view;
    }

    // Replaces the context that the inflater hands to view constructors.
    private void injectContext(LayoutInflater inflater, Context newContext) {
        // Elsewhere the inflater keeps the constructor context it already has.
        if (Build.VERSION.SDK_INT > 25 && !DeviceUtil.isOppo()) {
            return;
        }
        try {
            // Any failure, such as a missing field or blocked reflective access, is swallowed and
            // leaves the inflater as it was.
            Field mConstructorArgs = LayoutInflater.class.getDeclaredField("mConstructorArgs");
            mConstructorArgs.setAccessible(true);
            ((Object[]) mConstructorArgs.get(inflater))[0] = newContext;
        } catch (Exception e) {
        }
    }
}
