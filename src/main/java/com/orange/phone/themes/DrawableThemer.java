/*
 * Re-applies a theme to Android drawables that are already inflated. It reads again the XML
 * resource each drawable came from and swaps its colors and referenced drawables for values that
 * ThemeUtils resolves for a theme id. themeDrawable picks a handler by drawable type; the handler
 * opens the resource file, moves an XmlResourceParser to the root element and hands it to a walker
 * (layer items, state-list items, shape, bitmap, rotate). Each walker steps through the XML
 * alongside the drawable's children and recurses into nested elements. All walkers share one
 * parser, so each must leave it where its caller expects. loadColorStateList separately builds a
 * ColorStateList from a color selector XML.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.orange.phone.analytics.Analytics;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static helpers with no fields, so each call works only on the drawable, context and
 * parser it is given.
 */
public class DrawableThemer {
    private static void  logXmlElement ( Context context , XmlPullParser xmlParser , int resourceId , String ...names ) {}

    private static void  logTheming (Context c , int resourceId, String lastElementName) {}

    /**
     * Returns true when the resource is not a file path or its XML bitmap was processed. Returns
     * false for a file not ending in ".xml", such as an image, and when parsing fails. getValue
     * with resolveRefs true follows references down to the file entry.
     */
    private static boolean themeBitmapDrawable(Context themeContext, int themeId, int drawableId,Drawable drawable){
        logTheming(themeContext,drawableId,"Theming BitmapDrawable ");
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        TypedValue value = new TypedValue();
        themeContext.getResources().getValue(drawableId, value,true);

        // A string-typed value holds the path of the resource file.
        if(value.type == TypedValue.TYPE_STRING){
            if(value.string.toString().endsWith(".xml")){
                XmlResourceParser xmlParser = themeContext.getResources().getXml(value.resourceId);
                int currentEventType = 0;
                try{
                    // Starting from event 0 forces at least one advance. The loop stops on the
                    // START_TAG of <bitmap>, or at END_DOCUMENT if the file has none, and
                    // themeBitmapContent still runs from that position.
                    while((!"bitmap".equals(xmlParser.getName()) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT){
                        currentEventType = xmlParser.next();
                    }
                    themeBitmapContent(themeContext,themeId,bitmapDrawable,xmlParser);
                }catch(XmlPullParserException | IOException | ClassCastException e){
                    // The parser is closed on both the failure path and the normal path.
                    xmlParser.close();
                    return false;
                }
                xmlParser.close();
            }else{
                return false;
            }

        }
        return true;
    }

    /**
     * Looks up the full resource name because ThemeUtils.getColor takes both the id and the name,
     * then writes the themed color into the drawable.
     */
    private static void  themeColorDrawable ( Context themeContext, int themeId, int drawableId , Drawable drawable) {
        logTheming(themeContext, drawableId, "Theming ColorDrawable ");

        String resourceName = themeContext.getResources().getResourceName(drawableId);

        ColorDrawable colorDrawable = (ColorDrawable) drawable;
        int color = ThemeUtils.getColor(themeContext, themeId, drawableId, resourceName);
        colorDrawable.setColor(color);
    }

    /**
     * Entry point: returns true when a handler for the drawable's type ran, and false for other
     * types. For BitmapDrawable it returns that handler's own result. Any exception from a handler
     * is sent to Analytics as a non-fatal error and yields false.
     */
    static boolean themeDrawable (Context themeContext , int themeId , int drawableId , Drawable drawable) {
        try {
            // mutate is called so that changes do not reach other drawables sharing the same
            // constant state. The type tests below use the original reference while the handlers
            // receive the mutated one.
            Drawable mutDrawable = drawable.mutate();
            // Order matters where types overlap: RippleDrawable is a LayerDrawable and
            // AnimatedStateListDrawable is a StateListDrawable. This is why the layer and
            // state-list handlers also accept ripple and animated-selector roots.
            if(drawable instanceof  GradientDrawable){
                themeGradientDrawable(themeContext, themeId, drawableId, mutDrawable);
            }else if(drawable instanceof ColorDrawable){
                themeColorDrawable(themeContext, themeId, drawableId, mutDrawable);
            }else if(drawable instanceof StateListDrawable){
                themeStateListDrawable(themeContext, themeId, drawableId, mutDrawable);
            }else if(drawable instanceof LayerDrawable){
                themeLayerDrawable(themeContext, themeId, drawableId, mutDrawable);
            }else if(drawable instanceof RotateDrawable) {
                themeRotateDrawable(themeContext, themeId, drawableId, mutDrawable);
            }else if(drawable instanceof BitmapDrawable){
                return themeBitmapDrawable(themeContext,themeId, drawableId, mutDrawable);
            }else{
                return false;
            }
        } catch(Exception e){
            Analytics.getInstance().trackNonFatalError(e);
            return false;
        }
        return true;
    }
    /**
     * Same pattern as the other handlers: it acts only when the id resolves to a file. A parse
     * error stops theming, and whatever was already applied stays.
     */
    private static void  themeGradientDrawable ( Context themeContext, int themeId, int drawableId ,Drawable drawable) {
        logTheming(themeContext, drawableId, "Theming GradientDrawable ");
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        TypedValue value = new TypedValue();
        themeContext.getResources().getValue(drawableId, value,true);

        if(value.type == TypedValue.TYPE_STRING){

            XmlResourceParser xmlParser = themeContext.getResources().getXml(value.resourceId);
            int currentEventType = 0;
            try{
                // Advances to the START_TAG of <shape>, or to END_DOCUMENT if there is none.
                while((!"shape".equals(xmlParser.getName()) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT){
                    currentEventType = xmlParser.next();
                }
                themeShapeContent(themeContext,themeId,gradientDrawable,xmlParser);
                logXmlElement(themeContext,xmlParser,drawableId,"shape");
            }catch(XmlPullParserException | IOException | ClassCastException e){
                // theming of this drawable is skipped
            }
            xmlParser.close();
        }
    }

    /**
     * Accepts either a <layer-list> or a <ripple> root before walking the items.
     */
    private static void  themeLayerDrawable ( Context themeContext, int themeId, int drawableId ,Drawable drawable) {
        logTheming(themeContext, drawableId, "Theming LayerDrawable ");
        LayerDrawable layerDrawable = (LayerDrawable)drawable;
        TypedValue value = new TypedValue();
        themeContext.getResources().getValue(drawableId, value,true);

        if(value.type == TypedValue.TYPE_STRING){
            XmlResourceParser xmlParser = themeContext.getResources().getXml(value.resourceId);
            int currentEventType = 0;
            try {
                while(((!"layer-list".equals(xmlParser.getName()) && !"ripple".equals(xmlParser.getName())) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT) {
                    currentEventType = xmlParser.next();
                }
                themeLayerItems(themeContext,themeId,layerDrawable,xmlParser);
                logXmlElement(themeContext,xmlParser,drawableId,"layer-list");

            } catch (XmlPullParserException | IOException | ClassCastException e) {
                // theming of this drawable is skipped
            }
            xmlParser.close();
        }
    }

    /**
     * Finds the <rotate> root and lets themeRotateContent replace its inner drawable.
     */
    private static void  themeRotateDrawable ( Context themeContext, int themeId, int drawableId ,Drawable drawable  ) {
        logTheming(themeContext, drawableId, "Theming RotateDrawable ");
        RotateDrawable rotateDrawable = (RotateDrawable) drawable;
        TypedValue value = new TypedValue();
        themeContext.getResources().getValue(drawableId, value,true);


        if(value.type == TypedValue.TYPE_STRING){
            XmlResourceParser xmlParser = themeContext.getResources().getXml(value.resourceId);
            int currentEventType = 0;
            try{
                while((!"rotate".equals(xmlParser.getName()) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT){
                    currentEventType = xmlParser.next();
                }
                themeRotateContent(themeContext,themeId,rotateDrawable,xmlParser);
                logXmlElement(themeContext,xmlParser,drawableId,"rotate");
            }catch(XmlPullParserException | IOException | ClassCastException e){
                // theming of this drawable is skipped
            }
            xmlParser.close();
        }
    }

    /**
     * Accepts a <selector> or <animated-selector> root. Parse errors are swallowed, so the
     * drawable may be only partly themed.
     */
    private static void  themeStateListDrawable ( Context themeContext, int themeId, int drawableId ,Drawable drawable) {
        logTheming(themeContext, drawableId, "Theming StateListDrawable ");
        StateListDrawable stateListDrawable = (StateListDrawable)drawable;
        TypedValue value = new TypedValue();
        themeContext.getResources().getValue(drawableId, value,true);

        if(value.type == TypedValue.TYPE_STRING){
            XmlResourceParser xmlParser = themeContext.getResources().getXml(value.resourceId);
            try {

                int currentEventType = 0;
                while(((!"selector".equals(xmlParser.getName()) && !"animated-selector".equals(xmlParser.getName())) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT){
                    currentEventType = xmlParser.next();
                }
                themeStateListItems(themeContext,themeId,stateListDrawable,xmlParser);
                logXmlElement(themeContext,xmlParser,drawableId,"selector","animated-selector");

            }catch(XmlPullParserException | IOException | ClassCastException e){
                // theming of this drawable is skipped
            }
            xmlParser.close();
        }
    }

    /**
     * Precondition: the parser is on the root start tag. For each layer index it advances one
     * event and themes only if it lands on an "item" tag; otherwise that index is passed over.
     * Layers are matched to items by position.
     */
    private static Drawable themeLayerItems (Context themeContext, int themeId, LayerDrawable layerDrawable ,XmlResourceParser xmlParser) throws IOException, XmlPullParserException{
        int nbChildren = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < nbChildren; i++) {

            xmlParser.next(); //bypass text
            if("item".equals(xmlParser.getName())){
                // The default -1 means the item has no android:drawable reference.
                int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawable", -1);

                // The whole layer is replaced by the themed drawable. The next() call moves past
                // the item.
                if (res != -1) { // item refer a drawable
                    Drawable drawable = ThemeUtils.getDrawable(themeContext, themeId, res);
                    layerDrawable.setDrawable(i, drawable);
                    xmlParser.next();
                } else { // item has a nested element
                    // The existing layer is themed in place. Each cast below must match the nested
                    // tag, or a ClassCastException reaches the handler's catch.
                    Drawable drawable = layerDrawable.getDrawable(i);
                    xmlParser.next();
                    if ("selector".equals(xmlParser.getName())) {
                        StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                        themeStateListItems(themeContext, themeId, stateListDrawable, xmlParser);
                        layerDrawable.setDrawable(i, stateListDrawable);
                        xmlParser.next();
                    } else if ("layer-list".equals(xmlParser.getName())) {
                        LayerDrawable layerListDrawable = (LayerDrawable) drawable;
                        themeLayerItems(themeContext, themeId, layerListDrawable, xmlParser);
                        layerDrawable.setDrawable(i, layerListDrawable);
                        xmlParser.next();
                    } else if ("bitmap".equals(xmlParser.getName())) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        themeBitmapContent(themeContext, themeId, bitmapDrawable, xmlParser);
                        layerDrawable.setDrawable(i, bitmapDrawable);
                        xmlParser.next();
                    } else if ("shape".equals(xmlParser.getName())) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        themeShapeContent(themeContext, themeId, gradientDrawable, xmlParser);
                        layerDrawable.setDrawable(i, gradientDrawable);
                        xmlParser.next();
                    } else {
                        // An unrecognised nested element is skipped whole, so the parser ends up
                        // after it.
                        skipElement(xmlParser);
                    }
                }
            }
        }
        // One more event is consumed after the last layer before returning to the caller.
        xmlParser.next();
        return layerDrawable;
    }

    /**
     * Precondition: the parser is on the selector root. Each child in the container state is
     * paired with the next <item> or <transition> start tag in document order. Replacements are
     * written into the array returned by getChildren.
     */
    private static Drawable themeStateListItems (Context themeContext, int themeId, StateListDrawable stateListDrawable ,XmlResourceParser xmlParser) throws IOException, XmlPullParserException{
        final DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        final Drawable[] children = state.getChildren();

        final int nbChildren = children.length;
        for (int i = 0; i < nbChildren; i++) {
            // Null slots consume no XML. For example, children [A, B, null, null] with two items
            // pair A with the first item and B with the second.
            if (children[i] == null) continue;
            try {
                int currentEventType = 0;
                // A <transition> also stops the search, but the test below requires "item", so
                // that child stays unchanged.
                while(((!"item".equals(xmlParser.getName()) && !"transition".equals(xmlParser.getName())) || currentEventType != XmlPullParser.START_TAG) && currentEventType != XmlPullParser.END_DOCUMENT){
                    currentEventType = xmlParser.next();
                }
            } catch (XmlPullParserException | IOException | ClassCastException e) {
                // do nothing, this mean the xml is broken
            }
            if("item".equals(xmlParser.getName())){
                int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawable", -1);
                int ress = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "color", -1);
                // When an item has both attributes, android:drawable wins over android:color.
                if(res != -1){ //if the node has a drawable attribute
                    logTheming(themeContext, res, "Theming item number " + i + ", it has a drawable attribute: ");
                    final Drawable drawable = ThemeUtils.getDrawable(themeContext, themeId,res);
                    children[i] = drawable;

                    xmlParser.next();
                }else if(ress != -1){ //if node has color attribute

                    final String resourceName = themeContext.getResources().getResourceName(ress);
                    logTheming(themeContext, ress, "Theming item number " + i + ", it has a color attribute: ");

                    // A color item becomes a plain ColorDrawable holding the themed color.
                    children[i] = new ColorDrawable(ThemeUtils.getColor(themeContext, themeId, ress ,resourceName));
                    xmlParser.next();
                }else{
                    // An item with neither attribute has a nested element, so the parser steps
                    // into it.
                    int currentEventType = xmlParser.next();
                    //if it is not, it should contains sub element like shape.
                    if ("bitmap".equals(xmlParser.getName()) && currentEventType == XmlPullParser.START_TAG) {
                        logTheming(themeContext, -1, "Theming item number " + i + ", it is a bitmap");
                        BitmapDrawable bitmapDrawable  = (BitmapDrawable) children[i];
                        themeBitmapContent(themeContext, themeId, bitmapDrawable, xmlParser);
                        children[i] = bitmapDrawable;
                        xmlParser.next();
                    } else if ("shape".equals(xmlParser.getName())) {
                        logTheming(themeContext, -1, "Theming item number " + i + ", it is a shape");
                        GradientDrawable gradientDrawable = (GradientDrawable) children[i];
                        themeShapeContent(themeContext, themeId, gradientDrawable, xmlParser);
                        xmlParser.next();
                    }
                }
            }
        }
        // Selects the first child once the replacements are done.
        stateListDrawable.selectDrawable(0);
        xmlParser.next();
        return stateListDrawable;
    }

    /**
     * Precondition: the parser is on a <bitmap> start tag. An android:src reference is resolved to
     * a themed drawable, which must be a BitmapDrawable or a ClassCastException propagates. Its
     * bitmap is then set into the existing instance, so containers keep the same object.
     * Reflection failures leave the original bitmap.
     */
    private static Drawable themeBitmapContent(Context themeContext,int themeId, BitmapDrawable bitmapDrawable,XmlResourceParser xmlParser)throws IOException,XmlPullParserException{
        int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        if(res > 0){
            BitmapDrawable themBd  = (BitmapDrawable) ThemeUtils.getDrawable(themeContext, themeId, res);

            try {
                // BitmapDrawable.setBitmap is hidden, so it is invoked through reflection
                Method setBitmap = BitmapDrawable.class.getDeclaredMethod("setBitmap",Bitmap.class);
                setBitmap.setAccessible(true);
                setBitmap.invoke(bitmapDrawable, themBd.getBitmap());
                logTheming(themeContext, res, "Theme bitmap drawable: ");
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {}
        }
        // One event is consumed whether or not src was themed.
        xmlParser.next();
        return bitmapDrawable;
    }

    /**
     * Starts on the <shape> start tag. Each pass examines one child element, then calls next()
     * twice: once onto that child's end tag and once onto the following element. The loop ends at
     * </shape> or END_DOCUMENT. This stepping assumes the children of shape have no nested
     * elements.
     */
    private static Drawable themeShapeContent(Context themeContext,int themeId, GradientDrawable gradientDrawable,XmlResourceParser xmlParser) throws IOException,XmlPullParserException{
        int currentEventType = xmlParser.next();
        do{
            if("solid".equals(xmlParser.getName())){
                int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "color", -1);

                // Only resource references are themed; literal color values are left as they are.
                if(res > 0){
                    int color = ThemeUtils.getColor(themeContext,themeId,res,themeContext.getResources().getResourceName(res));
                    gradientDrawable.setColor(color);
                    logTheming(themeContext, -1, "Theming solid " + themeContext.getResources().getResourceName(res));
                }
            }
            else if("stroke".equals(xmlParser.getName())){

                int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "color", -1);
                final String strokeWidthValue = xmlParser.getAttributeValue("http://schemas.android.com/apk/res/android", "width");

                // Parses the text before "dip", rounds it and converts it to pixels; anything else
                // gives 1 px. Example: "1.5dip" rounds to 2, and at density 2.0 gives 4 px.
                int width = (strokeWidthValue != null && strokeWidthValue.contains("dip")) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(Float.valueOf(strokeWidthValue.split("dip")[0])),themeContext.getResources().getDisplayMetrics()) : 1;

                if (res > 0){
                    int color = ThemeUtils.getColor(themeContext,themeId,res,themeContext.getResources().getResourceName(res));
                    gradientDrawable.setStroke(width, color);
                    logTheming(themeContext, -1, "Theming stroke: ");
                }

            }
            else if("gradient".equals(xmlParser.getName())){
                //Probably hard to do something with it.
                int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "startColor", -1);
                if(res > 0){


                    int color = ThemeUtils.getColor(themeContext,themeId,res,themeContext.getResources().getResourceName(res));
                    // Only startColor is read, and it tints the whole drawable rather than setting
                    // gradient colors.
                    gradientDrawable.setTint(color);
                    logTheming(themeContext, -1, "Theming shape: ");
                }
            }
            xmlParser.next();
            currentEventType = xmlParser.next();

        }while(!"shape".equals(xmlParser.getName()) && currentEventType != XmlPullParser.END_DOCUMENT);
        return gradientDrawable;
    }

    /**
     * Precondition: the parser is on the <rotate> start tag. A drawable reference replaces the
     * rotated child with its themed version; one event is always consumed.
     */
    private static void  themeRotateContent ( Context themeContext, int themeId, RotateDrawable rotateDrawable ,XmlResourceParser xmlParser) throws IOException,XmlPullParserException{
        int res = xmlParser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "drawable", -1);
        if(res > 0){
            Drawable drawable  =  ThemeUtils.getDrawable(themeContext, themeId, res);
            rotateDrawable.setDrawable(drawable);
        }
        xmlParser.next();
    }

    /**
     * 2 and 3 are the XmlPullParser START_TAG and END_TAG codes. Starting at 2 forces at least one
     * advance. The method stops one event after the first end tag with the current element's name.
     */
    private static void  skipElement (XmlResourceParser xmlParser) throws IOException,XmlPullParserException{
        String nodeStart = xmlParser.getName();
        int currentEventType = 2;
        while(!(nodeStart.equals(xmlParser.getName()) && currentEventType == 3)){
            currentEventType = xmlParser.next();
        }
        xmlParser.next();
    }


    /**
     * Builds one ColorStateEntry per <item> from the XML and passes the list to
     * ColorStateEntry.toColorStateList.
     */
    public static ColorStateList loadColorStateList(Context c, int colorStateListId) {

        final Resources resources = c.getResources();
        XmlResourceParser parser = resources.getXml(colorStateListId);
        List<ColorStateEntry> colorStateEntry = new ArrayList<>();
        try {
            ColorStateEntry csEntry = null;
            int evt = 0;
            while((evt = parser.next()) != XmlPullParser.END_DOCUMENT){
                if(evt == XmlPullParser.START_TAG && "item".equals(parser.getName())){
                    csEntry = new ColorStateEntry();
                }

                // getAttributeCount returns -1 on events other than start tags, so attributes are
                // read only from start tags.
                for(int i = 0 ; i< parser.getAttributeCount() ; i++){
                    if("color".equals(parser.getAttributeName(i))){
                        final int colorId = parser.getAttributeResourceValue(i,-1);
                        // A color reference is resolved through Context.getColor. A literal is
                        // read as an int, defaulting to opaque black.
                        if(colorId != -1){
                            csEntry.stateColor = c.getColor(colorId);
                        }else{
                            csEntry.stateColor = parser.getAttributeIntValue(i,0xFF000000);
                        }
                    }else if ("alpha".equals(parser.getAttributeName(i))){
                        csEntry.alpha = parser.getAttributeFloatValue(i,1);
                    }else if(parser.getAttributeName(i).startsWith("state_")){
                        boolean value = parser.getAttributeBooleanValue(i,false);
                        int resid = parser.getAttributeNameResource(i);
                        // The sign encodes the state's value. For example, state_pressed="false"
                        // stores the negative attribute id, which is the convention ColorStateList
                        // uses for states that must be off.
                        csEntry.states.add(value ? resid : -resid);
                    }
                }
                // An entry is kept only when its </item> is reached.
                if(evt == XmlPullParser.END_TAG && "item".equals(parser.getName()) && csEntry != null){
                    colorStateEntry.add(csEntry);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // nothing to do
        }
        parser.close();
        return ColorStateEntry.toColorStateList(colorStateEntry);
    }
}
