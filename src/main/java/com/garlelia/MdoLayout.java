/*
 * Builds, in code, a white full-screen payment page: a title in the top half, then below a divider
 * three label/value rows and a confirm button. The value fields and the button get numeric ids, so
 * code holding the layout can fill in values and attach a click handler by id. Sizes given in dp
 * go through pixelChange, which needs the context to be an Activity.
 */
package com.garlelia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MdoLayout extends FrameLayout {
    private Context mContext;

    public MdoLayout(Context context){
        super(context);
        mContext = context;
        // The whole page is built once, in the constructor, and added as the frame's only child.
        addView(createView());
    }

    private View createView(){
        LinearLayout root = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                                                                     LayoutParams.MATCH_PARENT);
        root.setLayoutParams(lp);
        root.setBackgroundColor(Color.WHITE);
        root.setOrientation(LinearLayout.VERTICAL);

        //title
        TextView mdoTitle = new TextView(mContext);
        // Title and pay panel both ask for full height with weight 1, so the vertical root splits
        // its height between them in equal halves.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                                           LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        mdoTitle.setLayoutParams(lp);
        mdoTitle.setTextColor(Color.parseColor("#131413"));
        mdoTitle.setText("话费支付中心");
        mdoTitle.setTextSize(24);
        mdoTitle.setGravity(Gravity.CENTER);
        root.addView(mdoTitle);

        LinearLayout panelPay = new LinearLayout(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                                           LayoutParams.MATCH_PARENT);
        panelPay.setOrientation(LinearLayout.VERTICAL);
        // Margins are 10 dp on every side; on a display of density 2, pixelChange gives 10 * 2 +
        // 0.5 = 20.5, truncated to 20 px.
        lp.setMargins(pixelChange(10), pixelChange(10), pixelChange(10), pixelChange(10));
        lp.weight = 1;
        panelPay.setLayoutParams(lp);
        root.addView(panelPay);

        //***************************************************
        //
        //   内容名称：
        //   业务名称：
        //   资费：
        //   [        确认支付           ]
        //***************************************************
        //line
        View divider = new View(mContext);
        // A 1 dp line across the top of the panel separates the rows from the title.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pixelChange(1));
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(Color.parseColor("#454545"));
        panelPay.addView(divider);

        LinearLayout contentLayout = new LinearLayout(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(lp);
        panelPay.addView(contentLayout);
        //内容名称
        TextView contentNameLabel = new TextView(mContext);
        // Width 0 with weight 1 on both label and value splits the row in half. The label is
        // right-aligned, so its text ends where the value begins.
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        contentNameLabel.setLayoutParams(lp);
        contentNameLabel.setGravity(Gravity.RIGHT);
        contentNameLabel.setTextColor(Color.parseColor("#131413"));
        contentNameLabel.setText("内容名称：");
        contentNameLabel.setTextSize(16);
        contentLayout.addView(contentNameLabel);
        //内容
        TextView contentName = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        contentName.setLayoutParams(lp);
        // Ids 0, 1 and 2 mark the content name, business name and expense values, and id 3 marks
        // the button. They are fixed numbers, not generated ids, so lookups by id must use exactly
        // these values.
        contentName.setId(0);
        contentName.setTextColor(Color.parseColor("#131413"));
        contentName.setTextSize(16);
        contentLayout.addView(contentName);
        // bussiness name
        LinearLayout bussinessLayout = new LinearLayout(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bussinessLayout.setLayoutParams(lp);
        bussinessLayout.setOrientation(LinearLayout.HORIZONTAL);
        panelPay.addView(bussinessLayout);
        //业务名称
        TextView bussinessNameLabel = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        bussinessNameLabel.setLayoutParams(lp);
        bussinessNameLabel.setGravity(Gravity.RIGHT);
        bussinessNameLabel.setTextColor(Color.parseColor("#131413"));
        bussinessNameLabel.setText("业务名称：");
        bussinessNameLabel.setTextSize(16);
        bussinessLayout.addView(bussinessNameLabel);
        //内容
        TextView bussinessName = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        bussinessName.setLayoutParams(lp);
        bussinessName.setId(1);
        bussinessName.setTextColor(Color.parseColor("#131413"));
        bussinessName.setTextSize(16);
        bussinessLayout.addView(bussinessName);
        // expenses
        LinearLayout expensesLayout = new LinearLayout(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        expensesLayout.setLayoutParams(lp);
        expensesLayout.setOrientation(LinearLayout.HORIZONTAL);
        panelPay.addView(expensesLayout);
        //资费
        TextView expensesLabel = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        expensesLabel.setLayoutParams(lp);
        expensesLabel.setGravity(Gravity.RIGHT);
        expensesLabel.setTextColor(Color.parseColor("#131413"));
        expensesLabel.setText("资费：");
        expensesLabel.setTextSize(16);
        expensesLayout.addView(expensesLabel);
        //内容
        TextView expenses = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        expenses.setLayoutParams(lp);
        expenses.setId(2);
        expenses.setTextColor(Color.parseColor("#131413"));
        expenses.setTextSize(16);
        expensesLayout.addView(expenses);
        // pay button
        Button btn = new Button(mContext);
        btn.setId(3);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The button spans the panel width, with white text on the Button's own background, since
        // none is set here.
        lp.gravity = Gravity.CENTER;
        btn.setLayoutParams(lp);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(18);
        btn.setText("确认支付");
        panelPay.addView(btn);


        return root;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds positive values to the nearest pixel. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, so 26 px. The cast throws ClassCastException when the
     * context is not an Activity.
     */
    public int pixelChange(int dp){ 
        DisplayMetrics display = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(display); 
        return (int) (dp * display.density + 0.5);
    }
}
