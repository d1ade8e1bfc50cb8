/*
 * Caches the title and subtitle views and the row index for a PayRecordAdapter row.
 */
package com.jb.ggbook.ui.component;

import android.widget.TextView;

class TextViewHolder{
    PayRecordAdapter outer;

    TextView titleView;
    
    TextView subtitleView;
    
    int index;
    
    TextViewHolder(PayRecordAdapter outer){
        this.outer = outer;
    }
}
