/*
 * Tracks a centre index for a RecyclerView and always scrolls so that the item two before it sits
 * at the leading edge, leaving the centre item third in view. moveLeft and moveRight keep the
 * index between 2 and maxPosition, while setCentrePosition stores any value as given.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.util.Logger;

public class CoverRecyclerView extends RecyclerView {
	private int centrePosition = 2;
	private int maxPosition=1000;

	public CoverRecyclerView(Context context) {
		super(context);
	}

	public CoverRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void resetToCentre() {
		this.centrePosition = 2;
		scrollToPosition(centrePosition- 2);
	}

	public void moveLeft() {
		centrePosition--;
		// Clamping at 2 keeps the scroll target at 0 or above, e.g. moving left from 2 stays at 2
		// and scrolls to 0.
		if (centrePosition<2){
			centrePosition=2;
		}
		scrollToPosition(centrePosition- 2);
	}

	public void moveRight() {
		centrePosition++;
		// maxPosition is 1000 until setMaxPosition changes it; at the limit, further right moves
		// leave the index unchanged.
		if (centrePosition>maxPosition){
			centrePosition = maxPosition;
		}
		Logger.getInstance().debug("keyRight: curPosition="+(centrePosition));
		scrollToPosition(centrePosition- 2);
	}
	
	public int getCentrePosition() {
		return this.centrePosition;
	}
	
	@Override
	public void scrollToPosition(int position) {
		((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
	}
	
	public void setCentrePosition(int centrePosition) {
		this.centrePosition = centrePosition;
		Logger.getInstance().debug("setCentrePosition: centrePosition="+centrePosition);
		scrollToPosition(centrePosition- 2);
	}

	public void setMaxPosition(int maxPosition) {
		this.maxPosition = maxPosition;
	}
}
