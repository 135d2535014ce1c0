/*
 * Turns single taps on RecyclerView rows into callbacks without taking the touch stream away from
 * the list. Every touch event over a child row is fed to a GestureDetector whose listener reports
 * only single taps, and when the detector reports one on the UP event the callback receives the
 * touched view and its adapter position.
 */
package destiny.photomixer.splash;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Calls back with the item's adapter position on a single tap on an item.
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public ItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // Returning true only from onSingleTapUp makes the detector report true just for the UP of
        // a tap; a press that moves beyond the tap region does not count.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The row under the finger is found on every event; events that fall outside any row are
        // never passed to the detector, so a gesture must start and end over a row.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return NO_POSITION (-1) for a row whose item was just
            // removed; the callback receives that value unchanged.
            callback.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Always false, so the list never intercepts and still scrolls and passes events to the
        // rows.
        return false;
    }

    /**
     * Left empty because this listener never intercepts, so the RecyclerView never routes touch
     * events here.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
