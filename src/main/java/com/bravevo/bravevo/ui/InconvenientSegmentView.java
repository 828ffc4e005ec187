/*
 * Text view that draws a selected segment as black text on white and an unselected one as white
 * text on black.
 */
package com.bravevo.bravevo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class InconvenientSegmentView extends TextView
{
	private boolean mIsSelected;
	public InconvenientSegmentView(Context context)
	{
		super(context);
	}

	public InconvenientSegmentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setSelected(boolean selected)
	{
		mIsSelected = selected;
		updateView();
	}

	private void updateView()
	{
		if (mIsSelected)
		{
			setBackgroundColor(Color.WHITE);
			setTextColor(Color.BLACK);
		}
		else
		{
			setTextColor(Color.WHITE);
			setBackgroundColor(Color.BLACK);
		}
		invalidate();
	}
}
