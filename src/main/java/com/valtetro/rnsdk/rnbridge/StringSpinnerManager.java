/*
 * Registers WheelPicker with React Native as the native view LIStringPicker and applies JS props
 * to it. React Native calls each @ReactProp setter with the view and the new value. Color props
 * are parsed from strings with a fallback color, and font sizes are converted from dp using the
 * context saved by createViewInstance. A selected item is forwarded to Emitter.onItemSelected in
 * string form, and onValueChanged is declared as a bubbling event for JS.
 */
package com.valtetro.rnsdk.rnbridge;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.valtetro.rnsdk.utils.DensityUtil;
import com.valtetro.rnsdk.view.WheelPicker;

import java.util.Arrays;
import java.util.Map;

public class StringSpinnerManager  extends SimpleViewManager<WheelPicker> {

    /**
     * Replaced on every createViewInstance; the size setters read it, so they depend on a view
     * having been created first.
     */
    private Context mContext;

    private static final  String REACT_CLASS="LIStringPicker";


    /**
     * The listener passes the selected item through String.valueOf, so 5 becomes "5" and a null
     * item becomes "null".
     */
    @Override
    protected WheelPicker createViewInstance(final ThemedReactContext reactContext) {

        this.mContext = reactContext;
        WheelPicker picker = new WheelPicker(reactContext);

        picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Emitter.onItemSelected(String.valueOf(data),picker);

            }
        });

        return picker;
    }

    /**
     * Lets a JS onValueChanged prop receive bubbling events dispatched under that name.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onValueChanged",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onValueChanged")))
                .build();
    }

    @ReactProp(name = "textColor")
    public void setItemTextColor(WheelPicker wheelPicker,  String textColor){

        // A missing or unparseable textColor leaves items gray.
        wheelPicker.setItemTextColor(parseColor(textColor, Color.GRAY));
    }

    /**
     * A null (prop removed) or unsupported color gives defaultColor, the picker's own.
     */
    private static int parseColor(String color, int defaultColor) {
        if (color != null) {
            try {
                // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a color name such as "red";
                // anything else throws, is logged, and gives the default.
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                Log.w("StringPicker", "unsupported color " + color);
            }
        }
        return defaultColor;
    }

    @ReactProp(name = "selectFontSize")
    public void setItemTextSize(WheelPicker wheelPicker,  double selectFontSize){
        // The prop is in dp and is converted to pixels through DensityUtil with mContext.
        wheelPicker.setItemTextSize(DensityUtil.dp2px(mContext, (float) selectFontSize));
    }

    @ReactProp(name = "unitFontSize")
    public void setUnitTextSize(WheelPicker wheelPicker,  double unitFontSize){
        wheelPicker.setUnitTextSize(DensityUtil.dp2px(mContext, (float) unitFontSize));

    }

    @ReactProp(name = "unitTextColor")
    public void setUnitTextColor(WheelPicker wheelPicker,  String unitTextColor){
        wheelPicker.setUnitTextColor(parseColor(unitTextColor, Color.BLACK));

    }

    /**
     * Sets the same picker color as the setSelectedItemTextColor prop, so whichever of the two is
     * applied last wins.
     */
    @ReactProp(name = "selectTextColor")
    public void setSelectTextColor(WheelPicker wheelPicker,  String selectTextColor){
        wheelPicker.setSelectedItemTextColor(parseColor(selectTextColor, Color.BLACK));

    }

    // Accepted but ignored.
    @ReactProp(name = "lineColor")
    public void setLineColor(WheelPicker wheelPicker,  String lineColor){

    }

    // Accepted but ignored.
    @ReactProp(name = "rowHeight")
    public void setRowHeight(WheelPicker wheelPicker,  double rowHeight){
    }

    @ReactProp(name = "setSelectedItemTextColor")
    public void setSelectedItemTextColor(WheelPicker wheelPicker,  String setSelectedItemTextColor){
        wheelPicker.setSelectedItemTextColor(parseColor(setSelectedItemTextColor, Color.BLACK));
    }

    @ReactProp(name = "dataSource")
    public void setDataSource(WheelPicker wheelPicker,  ReadableArray readableArray){
        // toArrayList turns the JS array into Java values, and the whole list replaces the
        // picker's data.
        Log.d("StringPicker", "setDataSource: "+ Arrays.toString(readableArray.toArrayList().toArray()));

        wheelPicker.setData(readableArray.toArrayList());
    }

    @ReactProp(name = "defaultValue")
    public void setDefaultValue(WheelPicker wheelPicker,  String defaultValue){
        // Stores the value, then also makes the item with matching content the current selection.
        wheelPicker.setDefaultValue(defaultValue);
        wheelPicker.setSelectedByContent(defaultValue);
    }


    @ReactProp(name = "unit")
    public void setUnitText(WheelPicker wheelPicker,  String unitText){
        wheelPicker.setUnitText(unitText);
    }

    @Override
    public String getName() {
        // The component name JS uses with requireNativeComponent.
        return REACT_CLASS;
    }




}
