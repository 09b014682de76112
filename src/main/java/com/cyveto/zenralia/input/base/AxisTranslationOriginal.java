/*
 * Reports only the registered axes of a motion event whose values have changed, to the manager's
 * onMove. A SparseArray holds the last value reported for each axis, and it is seeded through
 * addAxisAndAxisValue. The range-based overload forwards every value without this filter.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation {
	SparseArray<Float> axisArray = new SparseArray<Float>();

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,ZenraliaInputManagerBaseClass manager,String uniqueName) {
		// Only axes added through addAxisAndAxisValue are checked, so other axes in the event are
		// never reported.
		for (int i = 0; i < axisArray.size(); i++) {
			int key = axisArray.keyAt(i);
			float orgValue = axisArray.valueAt(i);
			float curValue = event.getAxisValue(key);
			
			// 只有数值变化超过精度阈值时才上报，避免输出过多的数据
			float diff = orgValue - curValue;
			if(Math.abs(diff) > FLOAT_PRECISION){
				manager.onMove(uniqueName,key, curValue);
				// Storing the reported value makes later checks relative to it: stored 0.0 and
				// event 0.5 reports 0.5, then a repeated 0.5 is skipped.
				axisArray.setValueAt(i, curValue);
			}
		}
		return true;
	}

	@Override
	public void setOriginalRangeForAxis(int axis, float max, float min) {
	}

	@Override
	public boolean dispatchGenericMotionEvent(int axis, float min, float max, float curPos,ZenraliaInputManagerBaseClass manager,String uniqueName) {
		// min and max are ignored, and curPos is passed on even when unchanged.
		manager.onMove(uniqueName,axis, curPos);
		return true;
	}

	@Override
	public boolean isUsedAxis(int axis){
		return false;
	}
	
	public void addAxisAndAxisValue(int axis, float value) {
		axisArray.put(axis, value);
	}
}
