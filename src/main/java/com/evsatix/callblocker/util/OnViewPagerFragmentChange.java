/*
 * Callback that reports a new view-pager position to its implementer.
 */
package com.evsatix.callblocker.util;

public interface OnViewPagerFragmentChange {
    void onFragmentChange(int position);
}
