/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled; it starts with paging
 * enabled.
 */
package destiny.photomixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//Class that Handles Swipe of ViewPager
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, false is returned before ViewPager runs, so it neither takes
        // drags from child views nor turns them into page changes.
        return pagingEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
