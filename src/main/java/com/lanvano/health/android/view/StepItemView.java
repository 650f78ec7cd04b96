/*
 * A compound row that shows a value, a type label and a unit, inflated from item_step_ranking.
 * When the view is built from XML, the value, type and unit styleable attributes are read first
 * and used as the starting texts. The setters can replace any of the three texts later.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvofen.morellato.m02.R;

public class StepItemView extends LinearLayout {
    private GillsansTextView tvValue,tvType,tvUnit;
    private String typeName;
    private String unitName;
    private String value;

    public StepItemView(Context context) {
        super(context);
        initViews(context);
    }

    public StepItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before initViews, which uses these fields. recycle releases
        // the TypedArray once its values have been copied.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.StepItemView, 0, 0);
        typeName = a.getString(R.styleable.StepItemView_type);
        unitName = a.getString(R.styleable.StepItemView_unit);
        value = a.getString(R.styleable.StepItemView_value);
        a.recycle();
        initViews(context);
    }

    private void initViews(Context context){
        View rootView = inflate(context, R.layout.item_step_ranking, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvType = rootView.findViewById(R.id.type_tv);
        tvValue = rootView.findViewById(R.id.value_tv);
        tvUnit = rootView.findViewById(R.id.unit_tv);
        // Null or empty values are skipped, so the inflated layout's own text stays. The
        // one-argument constructor always skips, since it never sets these fields.
        if(!TextUtils.isEmpty(value)){
            tvValue.setText(value);
        }
        if(!TextUtils.isEmpty(typeName)){
            tvType.setText(typeName);
        }
        if(!TextUtils.isEmpty(unitName)){
            tvUnit.setText(unitName);
        }
    }

    public void setValueText(String value){
        tvValue.setText(value);
    }

    /**
     * This overload keeps the spans, so styled value text is shown as is.
     */
    public void setValueText(SpannableString value){
        tvValue.setText(value);
    }

    public void setTypeText(String value){
        tvType.setText(value);
    }

    public void setUnitText(String value){
        tvUnit.setText(value);
    }

}
