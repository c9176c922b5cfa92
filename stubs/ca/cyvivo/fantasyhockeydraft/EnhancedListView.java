/*
 * Stand-in for the EnhancedListView library, which no registry serves: a ListView with only the
 * members that PlayerListFragment calls. Swiping a row sideways past a third of the list's width
 * dismisses it through the OnDismissCallback; a popup then shows the returned Undoable's title
 * and an Undo button that calls undo(). A later dismissal replaces the popup.
 */
package ca.cyvivo.fantasyhockeydraft;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public interface Undoable {
        void undo();

        String getTitle();
    }

    public enum UndoStyle {
        SINGLE_POPUP
    }

    public enum SwipeDirection {
        BOTH
    }

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private int swipingLayout;
    PopupWindow undoPopup;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipedView;
    private boolean swiping;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    // A single popup is the only undo style of this stand-in.
    public void setUndoStyle(UndoStyle undoStyle) {
    }

    // Rows are swiped both ways, the only direction of this stand-in.
    public void setSwipeDirection(SwipeDirection swipeDirection) {
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    // The view of a row that moves with the finger; a row without it moves as a whole.
    public void setSwipingLayout(int swipingLayoutId) {
        swipingLayout = swipingLayoutId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swipedView = null;
                if (downPosition != INVALID_POSITION) {
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    swipedView = row.findViewById(swipingLayout);
                    if (swipedView == null) {
                        swipedView = row;
                    }
                }
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && swipedView != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list drops the press, so neither a click nor a scroll follows the swipe
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    swipedView.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    swipedView.setTranslationX(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(dx) > getWidth() / 3) {
                        dismiss(downPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void dismiss(int position) {
        final Undoable undoable = dismissCallback.onDismiss(this, position);
        if (undoPopup != null) {
            undoPopup.dismiss();
        }
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 0, 24, 0);
        title.setText(undoable.getTitle());
        bar.addView(title);
        Button undo = new Button(getContext());
        undo.setText("Undo");
        undo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoPopup.dismiss();
                undoable.undo();
            }
        });
        bar.addView(undo);
        undoPopup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        undoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 48);
    }
}
