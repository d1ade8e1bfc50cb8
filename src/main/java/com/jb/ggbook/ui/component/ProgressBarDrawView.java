/*
 * A View that draws only what View.draw draws; both constructors pass straight to the superclass.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarDrawView extends View
{
	public ProgressBarDrawView(Context context)
	{
		super(context);
	}

	public ProgressBarDrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
	}
}
