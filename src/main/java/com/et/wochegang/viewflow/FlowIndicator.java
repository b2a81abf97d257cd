package com.et.wochegang.viewflow;

/**
 * Indicator which is used by a ViewFlow to indicate the current view.
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Implementations also receive ViewSwitchListener callbacks, since this interface extends it.
	 */
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
