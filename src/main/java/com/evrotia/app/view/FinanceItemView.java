/*
 * Displays one finance quote. bind writes the code, value and signed change into the child views
 * and colours them up or down by the sign of the change.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.news.R;

public class FinanceItemView extends RelativeLayout {
  TextView nameView;
  TextView valueView;
  ImageView arrowView;
  TextView changeView;

  /**
   * Plain holder filled from the quote feed by FinanceBar. bind reads all four fields, and change
   * must be non-null.
   */
  public static class FinanceItemData {
    public String code;
    public String type;
    public String change;
    public String changeRate;
  }

  public FinanceItemView(Context context) {
    super(context);
  }

  public FinanceItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FinanceItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The text views and arrow are not assigned in this class, so they must be set before bind runs.
   */
  public void bind(FinanceItemData item) {
    if (nameView.getText() != item.code + ":") {
      nameView.setText(item.code + ":");
    }

    if (valueView.getText() != item.type) {
      valueView.setText(item.type);
    }

    String changeText;
    int changeColor;

    // A leading minus keeps the strings as given; anything else gets a plus added to both parts,
    // e.g. change 1.2 and rate 0.5% show as +1.2 (+0.5%).
    if (item.change.startsWith("-")) {
      changeText = item.change + " (" + item.changeRate + ")";
      arrowView.setImageResource(R.drawable.finance_down);
      changeColor = getResources().getColor(R.color.finance_bar_item_down);

    } else {
      changeText = "+" + item.change + " (+" + item.changeRate + ")";
      arrowView.setImageResource(R.drawable.finance_up);
      changeColor = getResources().getColor(R.color.finance_bar_item_up);
    }

    if (changeView.getText() != changeText) {
      changeView.setText(changeText);
    }

    valueView.setTextColor(changeColor);
    changeView.setTextColor(changeColor);

  }

}
