/*
 * Extends ListView with two row gestures. A long press starts drag-and-drop reordering: a bitmap
 * copy of the row follows the finger, and rows are swapped in the static list mItemList2. A
 * horizontal swipe slides a row out, then sends a local "remove item" broadcast. Dropping a
 * dragged row on the middle band of a group row directly above it moves the item into that group
 * and writes the change through DataBase. onTouchEvent sets the drag and swipe fields,
 * touchEventsEnded or touchEventsCancelled clears them, and UndoClickListener restores moves and
 * deletions from the keep* fields while a shared undo popup is shown.
 */
package com.obvavik.foranylistfree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Swiping needs setDismissCallback before enableSwipeToDismiss or delete. It also needs
 * setSwipingLayout, because isSwipeDirectionValid colours and toggles the sticky and icon views
 * that ACTION_DOWN finds in the touched row through those ids.
 */
public class DynamicListView extends ListView {

    /**
     * Code for how the last swipe dismissal is handled, set in performDismiss: -2 when
     * laterVandaag holds and 0 otherwise; -1 when undoType is NONE; 1, 2 or 3 for the upward-move
     * cases; 4 when no upward move is possible. UndoClickListener reads 2 and 3.
     */
    public static int eMoveSituatie;
    /**
     * Set in performDismiss when the target of an upward move already holds an item with the same
     * name; the row then keeps its full height.
     */
    public static boolean eBestaatAl;
    private boolean itemVerplaatstNaarGroep;
    /**
     * Set when an upward swipe happens while MainActivity.parent is not above 0 or parentIsPerloc
     * is set; like eBestaatAl it keeps the row at full height.
     */
    public static boolean eNotUpwards;
    /**
     * keepToday, keepDays, keepTime and keepItem hold the values captured before a move or
     * deletion, so UndoClickListener can put them back.
     */
    private boolean keepToday;
    private int keepDays, keepTime;
    private Item keepItem;
    /**
     * Counter that decides whether a delayed hide message is still valid. Each message carries the
     * counter value from when it was posted in Message.what. Any increment before it arrives makes
     * HideUndoPopupHandler ignore it. Example: a message posted with 7 is dropped if the undo
     * button was touched meanwhile and the counter is now 8.
     */
    public static int eValidDelayedMsgId;
    /**
     * Static, so every instance shares one popup; each init call replaces it, and the static
     * discardUndo works on the one created last.
     */
    private static PopupWindow eUndoPopup;
    /**
     * Items recorded for undo; static so the static discardUndo can clear it.
     */
    private static List<Item> eUndoActions =new ArrayList<Item>();
    private Button eUndoButton;
    private TextView undoText;
    private TextView eUndoPopupTextView;
    /**
     * Parent record number of the item before it was moved or dismissed; wisItem and the undo
     * paths also check it against 0 before touching MainActivity.mainItems.
     */
    private int keepParent;

    /**
     * Row number of the item's prilo entry, saved when the item leaves a perloc parent, so undo
     * can recreate that entry or delete it.
     */
    public int keepPriloRownr;
    /**
     * Static list behind the rows, shared by all instances; the drag, swipe and undo code use its
     * indexes as adapter positions.
     */
    public static ArrayList<Item> mItemList2;

    private boolean eSwipeEnabled;
    private OnDismissCallback eDismissCallback;
    private OnShouldSwipeCallback eShouldSwipeCallback;
    private UndoStyle eUndoStyle = UndoStyle.SINGLE_POPUP;
    private UndoType undoType = UndoType.NONE;
    private Boolean keepStrike;
    private boolean eTouchBeforeAutoHide = true;
    /**
     * Starts at 1 so the first touch event, seeing a value below 2, reads the real width; the
     * swipe thresholds and the slide-out distance depend on it.
     */
    private int eViewWidth = 1;
    private SwipeDirection eSwipeDirection = SwipeDirection.BOTH;
    /**
     * Horizontal distance in pixels a finger must travel before a swipe starts, read from
     * R.dimen.elv_touch_slop rather than from ViewConfiguration.
     */
    private  float eSlop;
    /**
     * System fling limits in pixels per second, scaled for the screen; ACTION_UP compares them
     * with a velocity computed over 1000 ms.
     */
    private  int eMinFlingVelocity;
    private  int eMaxFlingVelocity;
    /**
     * Platform short animation duration, used for slide-out, snap-back and height-collapse
     * animations.
     */
    private  long eAnimationTime;
    /**
     * Raw screen X where the swipe started; it is moved to the current X when the finger goes
     * against a locked direction.
     */
    private  float eDownX;

    /**
     * The view translated during a swipe and the row that contains it. The view is the row's
     * swiping sub-layout when one exists, else the whole row. Both are found in ACTION_DOWN and
     * cleared in ACTION_UP.
     */
    private  View eSwipeDownView;
    private  View eSwipeDownChild;
    /**
     * Adapter position of the swiped row minus header views, or -1 after a gesture ends.
     */
    private  int eDownPosition;
    private VelocityTracker eVelocityTracker;
    /**
     * True while the list itself is being touch-scrolled, which blocks new swipes.
     */
    private  boolean eSwipePaused;
    private  boolean eSwiping;
    private float eScreenDensity;
    /**
     * Resource ids of the delete, move-up, strike and reschedule views inside each row, set by
     * setSwipingLayout; isSwipeDirectionValid shows one of them behind the swiped view.
     */
    private  int eIkoonDelete;
    private  int eIkoonMoveup;
    private int eStreep;
    private  int eIkoonReschedule;
    /**
     * Views found in the touched row for those ids. isSwipeDirectionValid dereferences them in the
     * BOTH case, so they must exist once a swipe move is checked.
     */
    private View eStickyView;
    private View eDeleteView;
    private View eMoveupView;
    private View eStreepView;
    private View eRescheduleView;
    private  int eSwipingLayout;
    private int eStickyLayout;
    /**
     * Posts delayed hide messages to the thread that created the view.
     */
    private Handler eHideUndoHandler = new HideUndoPopupHandler();
    /**
     * Delay before the undo popup hides; the undo paths in handleWijziging and undo set it to 3500
     * ms.
     */
    private int eUndoHideDelay = 5000;
    /**
     * Empty array used only as a monitor for eDismissAnimationRefCount and eAnimatedViews.
     */
    private final Object[] eAnimationLock = new Object[0];
    /**
     * Count of slide-out dismissals in progress. slideOutView increments it and performDismiss
     * decrements it; the decrement that reaches 0 sends the removal broadcast.
     */
    private int eDismissAnimationRefCount = 0;
    /**
     * Undoable entries read by changePopupText and changeButtonLabel.
     */
    private List<Undoable> eeUndoActions = new ArrayList<Undoable>();
    /**
     * Views currently sliding out; a second slideOutView call for a view in this list returns at
     * once.
     */
    private List<View> eAnimatedViews = new LinkedList<View>();
    /**
     * Reset on each ACTION_DOWN and chosen in isSwipeDirectionValid for a swipe toward the start
     * edge under SO_TODAY; it decides between the move-up and strike views and between their undo
     * types.
     */
    private boolean doorhalen = false;
    /**
     * True when the row at MainActivity.mItemSelected is shown as selected; handleWijziging
     * toggles it and each undo path sets it.
     */
    static boolean oranje;
    /**
     * Computed in performDismiss from the item's repeat value; when true, a deletion keeps the row
     * at full height.
     */
    public static boolean skipUndo = false;
    private Context ctx;

    /**
     * Index in mItemList2 of the group row that received a dragged item. The group row sits
     * directly above the dragged one, so removing the dragged item does not shift this index.
     */
    private int keepPositieGroep;
    /**
     * Recomputed by every handleCellSwitch call; touchEventsEnded reads it to decide whether the
     * drop moves the item into a group.
     */
    private boolean groen;

    //Position of the item above the dragged item
    private int iNummer;
    /**
     * Offsets from the top of the row above that bound the band where a drop goes into that group:
     * 5/7 and 2/7 of its height. Example: a 70 px row gives 50 and 20, so the hover top must lie
     * strictly between top + 20 and top + 50.
     */
    private int deltaLaag;
    private int deltaHoog;
    /**
     * Duration in ms of a neighbour row's slide after a swap.
     */
    private final int MOVE_DURATION = 150;
    /**
     * Border width of the hover bitmap, taken from MainActivity.dikte when the view is created.
     */
    private final int LINE_THICKNESS = MainActivity.dikte;
    /**
     * Y of the last move event in view coordinates, read from the active pointer.
     */
    private int mLastEventY = -1;
    /**
     * Point of the last ACTION_DOWN, which the long-press handler uses to find the row. After each
     * swap, dDownY is set to the last Y, so the travel counts from 0 again.
     */
    private int dDownY = -1;
    private int dDownX = -1;
    /**
     * Sum of the travel absorbed at swaps, so the hover cell stays under the finger after dDownY
     * is reset.
     */
    private int mTotalOffset = 0;
    /**
     * Adapter id of the group row currently highlighted, cast to int.
     */
    private int groenItem;
    /**
     * True from a successful long press until the drag ends or is cancelled.
     */
    private boolean mCellIsMobile = false;
    /**
     * True when the last edge check started an auto-scroll, so the scroll listener repeats the
     * check once the list is idle.
     */
    private boolean mIsMobileScrolling = false;
    /**
     * Pixels scrolled per edge step, chosen in init from MainActivity.scrollSpeed; any other value
     * leaves it at 0.
     */
    private int mSmoothScrollAmountAtEdge = 0;
    private final int INVALID_ID = -1;
    /**
     * Adapter ids of the row above, the dragged row and the row below; INVALID_ID outside a drag.
     */
    private long mAboveItemId = INVALID_ID;
    private long mMobileItemId = INVALID_ID;
    private long mBelowItemId = INVALID_ID;
    /**
     * Bitmap of the dragged row, drawn above the children by dispatchDraw; null when no drag is
     * shown.
     */
    private BitmapDrawable mHoverCell;
    /**
     * The current bounds move with the finger. The original bounds stay where the row was when the
     * drag began. Both are in list coordinates.
     */
    private Rect mHoverCellCurrentBounds;
    private Rect mHoverCellOriginalBounds;
    private final int INVALID_POINTER_ID = -1;
    /**
     * Pointer that began the gesture; moves are read from it, and its lift ends a drag.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Set when the finger lifts during an auto-scroll; the scroll listener calls touchEventsEnded
     * again once the list is idle.
     */
    private boolean mIsWaitingForScrollFinish = false;
    /**
     * Latest scroll state from the listener, checked before a drop is finished.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * True once the current drag has swapped at least one pair of rows.
     */
    private boolean verplaatst;
    /**
     * Group count and total from before an item was added, restored on undo.
     */
    private int keepAantal, keepPriloItemnr;
    /**
     * keepItemNummer is the list index where undo reinserts keepItem; originalItem is the dragged
     * row's position at the last swap.
     */
    private int keepItemNummer, originalItem = 0;
    private double keepTotal;

    public enum SwipeDirection { BOTH, START, END }
    /**
     * MainActivity.swipeLeftOption holds one of these; it decides what a swipe toward the start
     * edge does.
     */
    public enum SwipeLeftOption { MOVE_UP, STRIKE_OUT, SO_TODAY, NONE }
    public enum UndoStyle { SINGLE_POPUP, MULTILEVEL_POPUP, COLLAPSED_POPUP }
    /**
     * Selects the restore path in UndoClickListener; isSwipeDirectionValid and addItemToGroup set
     * it.
     */
    public enum UndoType { MOVED_TO_GROUP, DELETED, MOVED_UPWARDS, NONE }

    /**
     * Each constructor keeps the context for local broadcasts and runs init.
     */
    public DynamicListView(Context context) {
        super(context);
        ctx = context;
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(context);
    }

    // Methoden voor onderdelen van DynamicListView

    public void init(Context context) {
        // Both listeners are installed even in the layout editor, because the edit-mode return
        // comes after them.
        setOnItemLongClickListener(mOnItemLongClickListener);
        setOnScrollListener(mScrollListener);

        // Maps scrollSpeed -1, 0 and 1 to 16, 32 and 64 px per edge-scroll step.
        int snelheid = MainActivity.scrollSpeed;
        switch (snelheid) {
            case -1:
                mSmoothScrollAmountAtEdge = 16;
                break;
            case 0:
                mSmoothScrollAmountAtEdge = 32;
                break;
            case 1:
                mSmoothScrollAmountAtEdge = 64 ;
                break;
        }

        // In the layout editor the popup is not built, so eUndoPopup keeps its previous value.
        if (isInEditMode()) {
            return;
        }

        ViewConfiguration vc = ViewConfiguration.get(context);

        eSlop = getResources().getDimension(R.dimen.elv_touch_slop) ;
        eMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        eMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        eAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The undo popup is inflated without a parent. Its button and text sizes add
        // MainActivity.textSizeCorrectie to 16 sp, so a correction of 2 gives 18 sp.
        View view = inflater.inflate(R.layout.popup_undo, null);
        eUndoButton = (Button) view.findViewById(R.id.undo);
        eUndoButton.setTextSize(MainActivity.textSizeCorrectie+16);
        undoText = (TextView) view.findViewById(R.id.text);
        undoText.setTextSize(MainActivity.textSizeCorrectie+16);

        eUndoButton.setOnClickListener(new UndoClickListener());

        //To ensure that 'discard Undo' will not be triggered MessageDelayed if another listener is hit
        eUndoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the button makes every hide message already scheduled stale, so the
                // popup is not dismissed between touch and click; returning false lets the click
                // still fire.
                eValidDelayedMsgId++;
                return false;
            }
        });

        // Not focusable, so the list keeps receiving touches while the popup shows.
        eUndoPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        eUndoPopup.setAnimationStyle(R.style.fade_animation);
        // Density is kept so the popup width can be capped at 400 dp.
        eScreenDensity = getResources().getDisplayMetrics().density;
    }

    public DynamicListView enableSwipeToDismiss() {
        // Swipe-to-dismiss cannot be enabled before setDismissCallback has been called.
        if (eDismissCallback == null) {
            throw new IllegalStateException("You must pass an OnDismissCallback to " + "the list before enabling Swipe to Dismiss.");
        }

        eSwipeEnabled = true;
        return this;
    }

    public DynamicListView disableSwipeToDismiss() {
        eSwipeEnabled = false;
        return this;
    }

    public DynamicListView setDismissCallback(OnDismissCallback callback) {
        eDismissCallback = callback;
        return this;
    }

    /**
     * An optional callback to inform if item can be dismissed or not before it is actually done.
     * If this is set to null it is always assumed that item can be swiped.
     */
    public DynamicListView setShouldSwipeCallback(OnShouldSwipeCallback shouldSwipeCallback) {
        eShouldSwipeCallback = shouldSwipeCallback;
        return this;
    }

    public DynamicListView setUndoStyle(UndoStyle undoStyle) {
        eUndoStyle = undoStyle;
        return this;
    }
    /**
     * isSwipeDirectionValid and addItemToGroup also call this, so a value set from outside can be
     * replaced during a gesture.
     */
    public DynamicListView setUndoType(UndoType undoTshyle) {
        undoType = undoTshyle;
        return this;
    }

    public DynamicListView setUndoHideDelay(int milliseconds) {
        eUndoHideDelay = milliseconds;
        return this;
    }

    public DynamicListView setRequireTouchBeforeDismiss(boolean requireTouch) {
        eTouchBeforeAutoHide = requireTouch;
        return this;
    }

    public DynamicListView setSwipeDirection(SwipeDirection swipeDirection) {
        this.eSwipeDirection = swipeDirection;
        return this;
    }

    //Methode for swipeable screen layout
    public DynamicListView setSwipingLayout(int swipeLayout, int stickyLayout, int ikoonDelete, int ikoonMoveup, int streep, int ikoonReschedule) {
        // A swiping layout id above 0 makes ACTION_DOWN look up all these ids inside the touched
        // row.
        eSwipingLayout = swipeLayout;
        eStickyLayout = stickyLayout;
        eIkoonDelete = ikoonDelete;
        eIkoonReschedule = ikoonReschedule;
        eIkoonMoveup = ikoonMoveup;
        eStreep = streep;
        return this;
    }

    /**
     * Creates an Android bitmap image of a given view, along with a border
     * around it and returns this bitmap.
     */
    private BitmapDrawable getAndAddHoverView(View v) {
        // The bounds come from the row's position inside the list, so the drawable can be drawn
        // straight onto the list canvas. The current bounds are a separate copy that the drag
        // moves.
        int w = v.getWidth();
        int h = v.getHeight();
        int top = v.getTop();
        int left = v.getLeft();

        Bitmap b = getBitmapWithBorder(v);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

        mHoverCellOriginalBounds = new Rect(left, top, left + w, top + h);
        mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
        drawable.setBounds(mHoverCellCurrentBounds);

        return drawable;
    }

    /** Returns a bitmap showing a screenshot of the view passed in with a border
     * Uses a Canvas to draw the view's content and a border into a Bitmap. */
    private Bitmap getBitmapWithBorder(View v) {
        // The border is drawn onto the captured bitmap itself, which is mutable because
        // createBitmap made it.
        Bitmap bitmap = getBitmapFromView(v);
        Canvas can = new Canvas(bitmap);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_THICKNESS);
        paint.setColor(Color.BLACK);

        can.drawBitmap(bitmap, 0, 0, null);
        can.drawRect(rect, paint);

        return bitmap;
    }

    /** Draw content hold in a view into a new bitmap. This is done for creating a hover cell over the existing ListView. */
    private Bitmap getBitmapFromView(View v) {
        // ARGB_8888 keeps transparency. The row must already be laid out, because createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Starts a drag on long press. Every branch returns true, so the long press is consumed and no
     * click follows it.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {

            //For tutorial, and prevent moving when locked or searching perlocs

            if (!MainActivity.uitleg && !MainActivity.uitleg3 ) {return true;}

            // No drag starts when uitleg and uitleg3 are both false, when the list is locked, or
            // during a perloc search.
            if (MainActivity.locked || MainActivity.searchPerloc) {
                return true;
            } else {
                // Any pending undo is dropped before a new drag changes the list.
                discardUndo();

                //Prevent orientation and tab-actions
                MainActivity.thost.getTabWidget().getChildAt(0).setClickable(false);
                // These controls stay unclickable until deblokkeer runs at the end of the drop.
                MainActivity.thost.getTabWidget().getChildAt(1).setClickable(false);
                MainActivity.bUpdate.setClickable(false);
                MainActivity.bOrder.setClickable(false);
                MainActivity.archiveButton.setClickable(false);
                MainActivity.lockButton.setClickable(false);

                verplaatst = false;
                groen=false;
                itemVerplaatstNaarGroep = false;

                // oranje stays true only when the pressed row is the one already selected;
                // handleWijziging then deselects it if the press ends without a move.
                if (position != MainActivity.mItemSelected) {
                    oranje = false;
                }
                //When moving 'long clicked' item: deselect other item
                if (!oranje && MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()){
                    mItemList2.get(MainActivity.mItemSelected).setSelected(false);
                }

                MainActivity.mItemSelected = position;
                mTotalOffset = 0;

                // The row comes from the ACTION_DOWN point rather than the position argument, then
                // becomes a child index once the first visible position is subtracted.
                int item = pointToPosition(dDownX, dDownY);

                int position2 = item - getFirstVisiblePosition();
                View v = getChildAt(position2);

                //If view is null reset layout
                if(v == null) {
                    reBuildList();
                    return true;
                }

                // The real row is hidden so only the hover bitmap shows; the neighbour ids are
                // recorded for the first swap test.
                mMobileItemId = getAdapter().getItemId(item);
                mHoverCell = getAndAddHoverView(v);
                v.setVisibility(View.INVISIBLE);
                mCellIsMobile = true;
                updateNeighborViewsForID(mMobileItemId);
                return true;
            }
        }

    };

    /**
     * Watches scrolling during a drag. A change in the first or last visible row means rows moved
     * under the hover cell, so neighbours and swaps are checked again.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        private int mPreviousFirstVisibleItem = -1;
        private int mPreviousVisibleItemCount = -1;
        private int mCurrentFirstVisibleItem;
        private int mCurrentVisibleItemCount;
        private int mCurrentScrollState;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.mCurrentFirstVisibleItem = firstVisibleItem;
            this.mCurrentVisibleItemCount = visibleItemCount;
            // On the first call the previous values are -1 and are set to the current ones, so no
            // change is detected.
            this.mPreviousFirstVisibleItem = (this.mPreviousFirstVisibleItem == -1) ? this.mCurrentFirstVisibleItem
                    : this.mPreviousFirstVisibleItem;
            this.mPreviousVisibleItemCount = (this.mPreviousVisibleItemCount == -1) ? this.mCurrentVisibleItemCount
                    : this.mPreviousVisibleItemCount;

            checkAndHandleFirstVisibleCellChange();
            checkAndHandleLastVisibleCellChange();

            this.mPreviousFirstVisibleItem = this.mCurrentFirstVisibleItem;
            this.mPreviousVisibleItemCount = this.mCurrentVisibleItemCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.mCurrentScrollState = scrollState;
            mScrollState = scrollState;
            this.isScrollCompleted();
            // New swipes are blocked while the finger scrolls the list.
            eSwipePaused = scrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        }

        /**
         * Determines and acts on if the scroll of the list has completed and the list is in an idle state.
         **/
        private void isScrollCompleted() {
            // Once scrolling stops with rows shown, a drag still at an edge triggers another
            // edge-scroll step, and a drop that waited for the scroll is finished.
            if (this.mCurrentVisibleItemCount > 0 && this.mCurrentScrollState == SCROLL_STATE_IDLE) {
                if (mCellIsMobile && mIsMobileScrolling) {
                    handleMobileCellScroll();
                } else if (mIsWaitingForScrollFinish) {
                    touchEventsEnded();
                }
            }
        }

        /**
         * Determines if the first visible cell is changing (meaning there is a new first visible cell object) and acts on
         * this. Also handles the corner case of when a new item is dropped on top of the first visible cell.
         **/
        public void checkAndHandleFirstVisibleCellChange() {
            if (this.mCurrentFirstVisibleItem != this.mPreviousFirstVisibleItem) {
                if (mCellIsMobile && mMobileItemId != INVALID_ID) {
                    updateNeighborViewsForID(mMobileItemId);
                    handleCellSwitch();
                }
            }

        }

        /** Determines if the last visible cell is changing (meaning there is a now a different last visible cell) and acts on this.
         * Also handles the corner case of when a new item is dropped on top of the last visible cell. */
        public void checkAndHandleLastVisibleCellChange() {
            // Both values point one past the last visible row; for example, first 10 with 8
            // visible gives 18.
            int currentLastVisibleItem = this.mCurrentFirstVisibleItem + this.mCurrentVisibleItemCount;
            int previousLastVisibleItem = this.mPreviousFirstVisibleItem + this.mPreviousVisibleItemCount;

            if (currentLastVisibleItem != previousLastVisibleItem) {
                if (mCellIsMobile && mMobileItemId != INVALID_ID) {
                    updateNeighborViewsForID(mMobileItemId);
                    handleCellSwitch();
                }
            }
        }
    };

    /** Set the id's of the above and below neighbour of the 'mobile item' (=selected entry) */
    private void updateNeighborViewsForID(long itemID) {
        // The position comes from the visible rows only. If the dragged row is off screen it is -1
        // and iNummer becomes -2, which the range check in handleCellSwitch rejects.
        int position = getPositionForID(itemID);
        StableArrayAdapter adapter = ((StableArrayAdapter) getAdapter());

        mAboveItemId = adapter.getItemId(position - 1);
        mBelowItemId = adapter.getItemId(position + 1);

        //Position of the item above the selected item
        iNummer = position - 1;
    }

    /** Retrieves a view in this adapter view from an id. */
    public View getViewForID(long itemID) {
        // Scans only the attached children, pairing child i with adapter position
        // firstVisiblePosition + i; an id whose row is off screen gives null.
        int firstVisiblePosition = getFirstVisiblePosition();
        StableArrayAdapter adapter = ((StableArrayAdapter) getAdapter());
        for(int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int position = firstVisiblePosition + i;
            long id = adapter.getItemId(position);
            if (id == itemID) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the row for the id is not on screen.
     */
    public int getPositionForID(long itemID){
        View v = getViewForID(itemID);
        if (v == null) {
            return -1;
        } else {
            return getPositionForView(v);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The hover bitmap is drawn after the children so it appears above them.
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }

    /** Implements swipe left/right or drag&drop functionality  */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //Undo implementation
        discardUndo();
        if (eTouchBeforeAutoHide && eUndoPopup.isShowing()) {
            //Schedules hiding the undo popup after eUndoHideDelay milliseconds
            eHideUndoHandler.sendMessageDelayed(eHideUndoHandler.obtainMessage(eValidDelayedMsgId), eUndoHideDelay);
        }
        // The width is read here because it is only known after layout.
        if (eViewWidth < 2) {
            eViewWidth = getWidth();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {

                // Kept for the long-press handler, which fires later without a touch event of its
                // own.
                dDownX = (int) event.getX();
                dDownY = (int) event.getY();
                mActivePointerId = event.getPointerId(0);

                // While the list scrolls, the press goes only to ListView and no swipe is armed.
                if (eSwipePaused) {
                    return super.onTouchEvent(event);
                }

                //Reset swipe direction
                eSwipeDirection = SwipeDirection.BOTH;
                //OK to sent when swipe to left is initiated
                doorhalen = false;
                Rect childRect = new Rect();

                int childCount = getChildCount();
                int[] listViewCoords = new int[2];
                getLocationOnScreen(listViewCoords);
                //x and y coordinates where ActionDown occurred
                int x = (int) event.getRawX() - listViewCoords[0];
                int y = (int) event.getRawY() - listViewCoords[1];

                //Do not start with the header views
                int i = getHeaderViewsCount();
                //Try to find out over which item x,y is placed
                for (; i < childCount; i++) {
                    View child = getChildAt(i);
                    //.getHitRect (Rect outRect) Hit rectangle in parent's coordinates
                    if (child != null) {
                        child.getHitRect(childRect);
                        //If x and y are placed in this child...
                        if (childRect.contains(x, y)) {
                            // A row with a swiping sub-layout moves that sub-layout, and the views
                            // behind it are recorded. A row without it falls through to swiping
                            // the whole child.
                            if (this.eSwipingLayout > 0) {
                                View swipeLayout = child.findViewById(this.eSwipingLayout);
                                View stickyLayout = child.findViewById(this.eStickyLayout);
                                View ikoon = child.findViewById(this.eIkoonDelete);
                                View ikoon2 = child.findViewById(this.eIkoonMoveup);
                                View ikoon3 = child.findViewById(this.eStreep);
                                View ikoon4 = child.findViewById(this.eIkoonReschedule);

                                if (swipeLayout != null) {
                                    eSwipeDownView = swipeLayout;
                                    eSwipeDownChild = child;
                                    eStickyView = stickyLayout;
                                    eDeleteView = ikoon;
                                    eMoveupView = ikoon2;
                                    eStreepView = ikoon3;
                                    eRescheduleView = ikoon4;
                                    break;
                                }
                            }
                            //Without a swiping layout the whole child is swiped
                            eSwipeDownChild = child;
                            eSwipeDownView = child;
                            break;
                        }
                    }
                }

                if (eSwipeDownView != null) {
                    //Figure out position of item that is coming to 'eSwipingLayout'
                    int swipePosition = getPositionForView(eSwipeDownView) - getHeaderViewsCount();

                    // A callback may veto the swipe for this position; nothing is then armed, and
                    // the gesture acts as a normal press.
                    if (eShouldSwipeCallback != null && !eShouldSwipeCallback.onShouldSwipe(this, swipePosition)) {
                        eSwipeDownView = null;
                        eSwipeDownChild = null;
                    } else {
                        eDownX = event.getRawX();
                        eDownPosition = swipePosition;

                        //Starts moving, tracker is used to compute velocity of movement
                        if (eVelocityTracker != null) {
                            eVelocityTracker.recycle();
                        }
                        // Each gesture gets a fresh tracker, and the previous one is recycled
                        // first.
                        eVelocityTracker = VelocityTracker.obtain();
                        //Adds a mouse movement to the eVelocityTracker
                        eVelocityTracker.addMovement(event);
                    }
                }
                // ListView still sees the down event for press state, scrolling and long-press
                // detection; returning true keeps the rest of the gesture coming here.
                super.onTouchEvent(event);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // A drag is finished first; a swipe is judged afterwards from the tracker.
                touchEventsEnded();
                // A null tracker means no swipe was armed in this gesture.
                if (eVelocityTracker == null) {
                    break;
                }

                float deltaX = event.getRawX() - eDownX;
                eVelocityTracker.addMovement(event);
                //Detect fast moves and scroll accordingly
                eVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(eVelocityTracker.getXVelocity());
                float velocityY = Math.abs(eVelocityTracker.getYVelocity());
                // A swipe dismisses in two ways. The first is a drag beyond half the width, for
                // example more than 540 px on a 1080 px row. The second is a fling whose
                // horizontal speed lies within the system limits and exceeds the vertical speed,
                // with |deltaX| at least 0.2 of the width (216 px on a 1080 px row).
                boolean dismiss = false;
                boolean dismissRight = false;

                if (Math.abs(deltaX) > eViewWidth / 2 && eSwiping) {
                    dismiss = true;

                    dismissRight = deltaX > 0;
                } else if (eMinFlingVelocity <= velocityX && velocityX <= eMaxFlingVelocity
                        && velocityY < velocityX

                        && eSwiping
                        && isSwipeDirectionValid(eVelocityTracker.getXVelocity())
                        && Math.abs(deltaX) >= eViewWidth * 0.2f) {
                    dismiss = true;

                    // For a fling the direction comes from the sign of the velocity, not from
                    // deltaX.
                    dismissRight = eVelocityTracker.getXVelocity() > 0;
                }

                if (dismiss) {
                    // dismiss
                    slideOutView(eSwipeDownView, eSwipeDownChild, eDownPosition, dismissRight);
                } else if (eSwiping) {
                    // cancel
                    ViewPropertyAnimator.animate(eSwipeDownView).translationX(0).alpha(1).setDuration(eAnimationTime).setListener(null);
                }
                // All swipe state is cleared so the next gesture starts fresh.
                eVelocityTracker.recycle();
                eVelocityTracker = null;
                eDownX = 0;
                eSwipeDownView = null;
                eSwipeDownChild = null;
                eDownPosition = -1;
                eSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                //MOVING DRAG&DROP
                if (mActivePointerId != INVALID_POINTER_ID) {
                    // Y is read from the pointer that began the gesture, so a second finger does
                    // not move the hover cell.
                    mLastEventY = (int) event.getY(event.findPointerIndex(mActivePointerId));
                    int deltaY = mLastEventY - dDownY;

                    if (mCellIsMobile) {
                        // The hover top is the start top, plus the finger's travel since the last
                        // swap, plus the travel absorbed at earlier swaps.
                        mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, mHoverCellOriginalBounds.top + deltaY + mTotalOffset);
                        mHoverCell.setBounds(mHoverCellCurrentBounds);
                        invalidate();

                        //BASE CASE: if the hovering cell is in the bounds of any other cell, animate them
                        handleCellSwitch();

                        //Scrolls the List at top or bottom if cell is moved there
                        mIsMobileScrolling = false;
                        handleMobileCellScroll();

                        // Returning false without calling super keeps ListView from scrolling or
                        // pressing while a row is dragged.
                        return false;
                    }
                    //SWIPING
                    else {
                        // No swipe while nothing is armed, while the list scrolls, or while
                        // MainActivity.achtergrondKleur is set.
                        if (eVelocityTracker == null || eSwipePaused || MainActivity.achtergrondKleur)
                            break;

                        eVelocityTracker.addMovement(event);

                        float deltaX = event.getRawX() - eDownX;

                        // isSwipeDirectionValid also locks the direction when it is BOTH, sets
                        // undoType and prepares the views behind the row, so it runs on every
                        // move.
                        if (!isSwipeDirectionValid(deltaX)) {
                            // if the user swiped the wrong direction, we'll
                            // simulate that they swiped without going that way at all.
                            //
                            // if the user swiped to the left, and the only allowed
                            // direction for this view is to the right, we'll
                            // simulate that their finger was clear over on the
                            // right, so that if they then swipe to the right and
                            // back to the left until their finger is at the
                            // starting X, this direction check will fail and they
                            // simulate the swipe again.
                            //
                            // a 180-degree change swipe direction is the equivalent
                            // of lifting the finger and starting a new swipe.
                            eDownX = event.getRawX();
                            deltaX = 0;
                        } else {
                            // user swiped in the right direction.
                            ViewParent parent = getParent();
                            // The parent may still intercept until the slop is passed.
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                            if (Math.abs(deltaX) > eSlop && !MainActivity.locked && !MainActivity.achtergrondKleur) {
                                // A swipe starts only when uitleg or uitleg8 is set.
                                if (MainActivity.uitleg || MainActivity.uitleg8) {
                                    eSwiping = true;
                                    // From here the parent may not take the gesture, and ListView
                                    // receives a cancel so the row loses its pressed state.
                                    requestDisallowInterceptTouchEvent(true);
                                    // Cancel ListView's touch (un-highlighting the item)
                                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                            (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                                    super.onTouchEvent(cancelEvent);
                                }
                            }
                        }
                        if (eSwiping) {
                            ViewHelper.setTranslationX(eSwipeDownView, deltaX);
                            // Alpha falls twice as fast as the travel: on a 1080 px row, 270 px
                            // gives 0.5, and 540 px or more gives 0.
                            ViewHelper.setAlpha(eSwipeDownView, Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / this.eViewWidth)));
                            return true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Only the drag fields are reset here.
                touchEventsCancelled();
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_POINTER_UP: {
                /* If a multitouch event took place and the original touch dictating
                 * the movement of the hover cell has ended, then the dragging event
                 * ends and the hover cell is animated to its corresponding position
                 * in the listview. */

                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    touchEventsEnded();
                }
                break;
            }

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**  This method determines whether the hover cell has been shifted far enough to cause a similar reordering in the underlying data set. */
    private void handleCellSwitch() {
        // deltaYTotal is the hover cell's current top, which is compared with the neighbours'
        // tops.
        final int deltaY = mLastEventY - dDownY;
        int deltaYTotal = mHoverCellOriginalBounds.top + mTotalOffset + deltaY;
        View belowView = getViewForID(mBelowItemId);
        View mobileView = getViewForID(mMobileItemId);
        View aboveView = getViewForID(mAboveItemId);

        // groen = true when the hover cell is over the middle part of a group item above it
        groen = false;

        // Tested only when the row above is a group and MainActivity.parent is not negative. The
        // group row is activated while the hover top lies inside its middle band.
        if (aboveView != null && iNummer > -1 && iNummer < mItemList2.size() && mItemList2.get(iNummer).getGroup() && (MainActivity.parent > -1)) {
            groen = false;
            deltaLaag = aboveView.getHeight()*5/7;
            deltaHoog = aboveView.getHeight()*2/7;
            if (aboveView != null) {aboveView.setActivated(false);}
            if (deltaYTotal < aboveView.getTop()+deltaLaag && deltaYTotal > aboveView.getTop()+deltaHoog) {
                if (aboveView != null) {aboveView.setActivated(true);}
                groen = true;
                groenItem = (int) mAboveItemId;
            }
        }

        // A swap needs the hover top to pass a neighbour's top. Example: start top 200 plus 80 px
        // of travel gives 280, which swaps with a row below starting at 270. The row above swaps
        // only once the top goes above its own top.
        boolean isBelow = (belowView != null) && (deltaYTotal > belowView.getTop());
        boolean isAbove = (aboveView != null) && (deltaYTotal < aboveView.getTop());

        if (isBelow || isAbove) {
            final long switchItemID = isBelow ? mBelowItemId : mAboveItemId;
            View switchView = isBelow ? belowView : aboveView;
            if (switchView == null || mobileView == null) {
                updateNeighborViewsForID(mMobileItemId);
                return;
            }

            originalItem = getPositionForView(mobileView);
            final int switchPosition = getPositionForView(switchView);
            // The data is swapped first; notifyDataSetChanged then rebinds the rows.
            swapItems2(mItemList2, originalItem, switchPosition);

            MainActivity.changed = true;
            verplaatst = true;

            // The selection follows the dragged item to its new position.
            MainActivity.mItemSelected = switchPosition;

            //Sets top border of Move Icon
            if (MainActivity.mItemSelected + 1 == mItemList2.size()) {
                MainActivity.bOrder.setImageResource(R.drawable.bottom);
            } else {
                MainActivity.bOrder.setImageResource(R.drawable.middle);
            }

            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            // Travel counts from 0 again, and the pre-draw listener adds the old deltaY to
            // mTotalOffset so the hover cell does not jump. Continuing the example, 10 px more
            // travel gives a top of 200 + 80 + 10 = 290.
            dDownY = mLastEventY;

            // The switch row's old top is read before relayout so its slide can start from there.
            final int switchViewStartTop = switchView.getTop();
            // The dragged row's old slot now shows the neighbour and is made visible. The switch
            // slot, which now holds the dragged item, is hidden under the hover bitmap.
            mobileView.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.INVISIBLE);
            updateNeighborViewsForID(mMobileItemId);

            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs once, after the new layout and before drawing. It offsets the neighbour
                    // back to its old top and animates the offset to 0 over MOVE_DURATION, so the
                    // neighbour appears to slide.
                    observer.removeOnPreDrawListener(this);
                    View switchView = getViewForID(switchItemID);
                    mTotalOffset += deltaY;
                    int switchViewNewTop = switchView.getTop();
                    switchView.setTranslationY(switchViewStartTop - switchViewNewTop);

                    ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, View.TRANSLATION_Y, 0);
                    animator.setDuration(MOVE_DURATION);
                    animator.start();

                    return true;
                }
            });
        }
    }

    private void swapItems2( ArrayList<Item> mItemList, int posit1, int posit2) {
        // Exchanges two entries in place; both indexes must be valid for the list.
        Item item = mItemList.get(posit1);
        mItemList.set(posit1, mItemList.get(posit2));
        mItemList.set(posit2, item);
    }

    /** This method is called when the user has completed the DragDrop EVENT.
     * including falling back in list or swiping almost out screen
     */
    private void touchEventsEnded() {
        // Looked up before the ids are reset, because the later paths must show the row again.
        final View mobileView = getViewForID(mMobileItemId);
        if (mCellIsMobile || mIsWaitingForScrollFinish) { // Move
            mCellIsMobile = false;
            mIsWaitingForScrollFinish = false;
            mIsMobileScrolling = false;
            mActivePointerId = INVALID_POINTER_ID;

            // If the autoscroller has not completed scrolling, we need to wait for it to
            // finish in order to determine the final location of where the hover cell should be animated to.
            if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                mIsWaitingForScrollFinish = true;
            return;
            } else if(groen) {
                if (Build.VERSION.SDK_INT < 21) {
                    mAboveItemId = INVALID_ID;
                    mMobileItemId = INVALID_ID;
                    mBelowItemId = INVALID_ID;
                    DynamicListView.this.setEnabled(true);
                    DynamicListView.this.invalidate();
                    mobileView.setVisibility(View.VISIBLE);
                    mHoverCell = null;
                    handleWijziging();
                } else {
                    mAboveItemId = INVALID_ID;
                    mMobileItemId = INVALID_ID;
                    mBelowItemId = INVALID_ID;
                    DynamicListView.this.setEnabled(true);
                    DynamicListView.this.invalidate();
                    mobileView.setAlpha(0);
                    mobileView.setVisibility(View.VISIBLE);
                    mHoverCell = null;

                    // Change height to 1, followed by delete
                    final ViewGroup.LayoutParams lp = mobileView.getLayoutParams();
                    final int originalHeight = mobileView.getHeight();

                    // The height animates from the row's height to 1 px over eAnimationTime;
                    // transient state keeps the row from being recycled meanwhile.
                    ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(eAnimationTime);
                    ViewCompat.setHasTransientState(mobileView, true);

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            handleWijziging();
                        }
                    });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            lp.height = (Integer) valueAnimator.getAnimatedValue();
                            mobileView.setLayoutParams(lp);
                        }
                    });

                    animator.start();
                }

            } else {
                // When the dragged row is not on screen there is no target for the hover cell, so
                // the list is rebuilt by restarting the activity.
                if (mobileView == null) {
                    reBuildList();
                    return;
                }

                // The hover cell animates from where it was dropped to the row's top, with
                // sBoundEvaluator applied to the drawable's bounds.
                mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left, mobileView.getTop());
                ObjectAnimator hoverViewAnimator = ObjectAnimator.ofObject(mHoverCell, "bounds", sBoundEvaluator, mHoverCellCurrentBounds);
                hoverViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        invalidate();

                    }
                });
                hoverViewAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The list ignores input while the hover cell settles.
                        setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAboveItemId = INVALID_ID;
                        mMobileItemId = INVALID_ID;
                        mBelowItemId = INVALID_ID;
                        mobileView.setVisibility(View.VISIBLE);
                        mHoverCell = null;
                        setEnabled(true);
                        invalidate();
                    }
                });
                hoverViewAnimator.start();

                // Selection and counter bookkeeping run at once, not after the animation.
                handleWijziging();
            }

        } else { //No drag in progress
            // A touch that ends without a drag still makes the controls clickable again.
            touchEventsCancelled();
            deblokkeer ();
        }
    }
    /**
     * Finishes a drop. When groen is set, the item moves into the highlighted group. Then the
     * selection, the adapter ids and the uitleg counters are updated, and the blocked controls are
     * made clickable again.
     */
    private void handleWijziging() {
        if (groen) {
            getViewForID(groenItem).setActivated(false);
            keepItemNummer = MainActivity.mItemSelected;
            keepPositieGroep = iNummer;
            // The group is the row at iNummer, directly above the dragged item.
            itemVerplaatstNaarGroep = addItemToGroup(MainActivity.mItemSelected, mItemList2.get(iNummer).getRecordnr(),iNummer);

            //ask for UNDO
            if (itemVerplaatstNaarGroep) {
                undoText.setText(getContext().getString(R.string.jdl_0015));
                float margin = 0;
                if (!MainActivity.uitleg) {
                    margin  = getResources().getDimension(R.dimen.undo_bottom_offset_uitleg);
                    eUndoHideDelay = 3500;
                } else {
                    margin = getResources().getDimension(R.dimen.undo_bottom_offset);
                    eUndoHideDelay = 3500;
                }

                // The popup sits margin plus navigation-bar height above the bottom. Its width is
                // the smaller of 400 dp and 90% of the list; for example, a 1080 px list at
                // density 2.625 gives min(1050, 972) = 972 px.
                float offset = margin + MainActivity.hoogteNavBar;

                eUndoPopup.setWidth((int) Math.min(DynamicListView.this.eScreenDensity * 400, DynamicListView.this.getWidth() * 0.90f));
                eUndoPopup.showAtLocation(DynamicListView.this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) offset);
                eHideUndoHandler.sendMessageDelayed(eHideUndoHandler.obtainMessage(eValidDelayedMsgId), eUndoHideDelay);
            }
        }

        //Deselect the item, or keep it selected
        if ((oranje && !verplaatst) || itemVerplaatstNaarGroep) {
            // Reached after a press on the already selected row without a move, or after a move
            // into a group; the selection is cleared and bOrder shows the top icon.
            if (MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                mItemList2.get(MainActivity.mItemSelected).setSelected(false);
            }
            MainActivity.bOrder.setImageResource(R.drawable.top);
            oranje = false;
            MainActivity.mItemSelected = -1;
        }

        else {
            // Otherwise the dragged item stays selected at its new index, and positie records that
            // index for the current niveau.
            if (MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                mItemList2.get(MainActivity.mItemSelected).setSelected(true);
            }

            if (MainActivity.niveau > -1 && MainActivity.niveau < MainActivity.positie.size()) {
                MainActivity.positie.set(MainActivity.niveau, MainActivity.mItemSelected);
            }

            oranje = true;
            //Set the Move Icon (orange)
            if (MainActivity.mItemSelected + 1 == mItemList2.size()) {
                MainActivity.bOrder.setImageResource(R.drawable.bottom);
            } else {
                MainActivity.bOrder.setImageResource(R.drawable.middle);
            }
        }
        //refresh idMap
        StableArrayAdapter.refresh(mItemList2);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        //Als de uitleg nog niet klaar is tellen
        if (!MainActivity.uitleg) {
            // While uitleg4 is unset, each drag that swapped rows adds to telSchuiven; at the
            // third, uitleg4 is set and bUitleg shows tekstUitleg.
            if (!MainActivity.uitleg4) {
                if (verplaatst) {MainActivity.telSchuiven ++;}
            }
            if (MainActivity.telSchuiven==3 && !MainActivity.uitleg4) {
                MainActivity.uitleg4=true;
                MainActivity.bUitleg.setText(MainActivity.tekstUitleg);
            }
        }
        deblokkeer ();
    }

    /**
     * Reverses the clickable changes made when the long press started.
     */
    private void deblokkeer () {
        //Set orientation and tab changes to free
        MainActivity.thost.getTabWidget().getChildAt(0).setClickable(true);
        MainActivity.thost.getTabWidget().getChildAt(1).setClickable(true);
        MainActivity.bUpdate.setClickable(true);
        MainActivity.bOrder.setClickable(true);
        MainActivity.archiveButton.setClickable(true);
        MainActivity.lockButton.setClickable(true);
    }

    //Shift item to selected group
    private boolean addItemToGroup(int currentPosition, int recordnummer, int positieGroep) {
        //Error: If item is already in list (by name) then don't allow adding
        DataBase cDataBase = new DataBase(getContext());
        // The name check is skipped when the item already has this group as parent; any refusal
        // returns false before anything is changed.
        cDataBase.open();
        ArrayList<String> lijst = cDataBase.getItemsOfGroup(recordnummer);
        cDataBase.close();
        if (lijst.contains(mItemList2.get(currentPosition).getName()) && mItemList2.get(currentPosition).getParent() != recordnummer) {
            Toast.makeText(getContext(), getContext().getString(R.string.jma_0155), Toast.LENGTH_LONG).show();
            return false;
        }

        //Controleer of groep niet verwijst naar stamlijst
        if (mItemList2.get(currentPosition).getGroup() && (MainActivity.today || MainActivity.parentIsPerloc)) {
            DataBase cDataBase2 = new DataBase(this.getContext());
            cDataBase2.open();
            ArrayList <Integer> dezeLijst = cDataBase2.getGroupItemRecords(mItemList2.get(currentPosition).getRecordnr());
            cDataBase2.close();
            boolean ok = dezeLijst.contains(recordnummer);
            if (ok) {
                Toast.makeText(getContext(), getContext().getString(R.string.jdl_0010), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        //Set undo
        setUndoType(UndoType.MOVED_TO_GROUP);
        keepItem = mItemList2.get(currentPosition);
        eUndoActions.add(keepItem);
        keepParent = mItemList2.get(currentPosition).getParent();
        keepTotal = eValidDelayedMsgId++;

        //Totals, if there are any
        keepAantal = mItemList2.get(positieGroep).getAantal();
        keepTotal = mItemList2.get(positieGroep).getTotal();

        //Increase number of items in group
        if (mItemList2.get(currentPosition).getParent() != recordnummer) {
            int aa = keepAantal + 1;
            mItemList2.get(positieGroep).setAantal(aa);
            if (mItemList2.get(positieGroep).getRekenlijst()) {
                double mm = mItemList2.get(positieGroep).getTotal()+mItemList2.get(currentPosition).getTotal();
                mItemList2.get(positieGroep).setTotal(mm);
            }
        }

        // With MainActivity.today set, the item's today flag is cleared in the list and the
        // database and its reminder is removed; keepToday keeps the old flag for undo.
        keepToday = mItemList2.get(currentPosition).getToday();
        if (MainActivity.today) {
            mItemList2.get(currentPosition).setToday(false);
            DataBase cDataBase3 = new DataBase(this.getContext());
            cDataBase3.open();
            cDataBase3.updateToday(mItemList2.get(currentPosition).getRecordnr(), false, 0, 0);
            cDataBase3.close();
            Support.removeReminder(getContext(), mItemList2.get(currentPosition).getRecordnr());
        }

        // keep record of moving item in prilo
        if (MainActivity.parentIsPerloc) {
            keepPriloRownr = mItemList2.get(currentPosition).getPrilonr();
            keepPriloItemnr = mItemList2.get(currentPosition).getRecordnr();
            //Remove entry in perloc entries
            DataBase cDataBase5 = new DataBase(this.getContext());
            cDataBase5.open();
            cDataBase5.deleteEntryPrilo(mItemList2.get(currentPosition).getPrilonr());
            cDataBase5.close();
        }

        //tutorial
        if (!MainActivity.uitleg) {MainActivity.uitleg7=true; MainActivity.bUitleg.setText(MainActivity.tekstUitleg);}

        //update database
        DataBase mDataBase = new DataBase(this.getContext());
        mDataBase.open();
        //update receives rowID as parameters
        mDataBase.updateParent(mItemList2.get(currentPosition).getRecordnr(), recordnummer);
        mDataBase.updateEntry(mItemList2.get(currentPosition).getRecordnr(), mItemList2.get(currentPosition).getName(), mItemList2.get(currentPosition).getPicture(), mItemList2.get(currentPosition).getDocument(), mItemList2.get(currentPosition).getPath(), mItemList2.get(currentPosition).getToday(), mItemList2.get(currentPosition).getColor(), mItemList2.get(currentPosition).getRepeat(), mItemList2.get(currentPosition).getTime());
        mDataBase.updateVolgorde(mItemList2.get(currentPosition).getRecordnr(),0);
        mDataBase.close();
        //Update parent
        mItemList2.get(currentPosition).setParent(recordnummer);
        wisItem(currentPosition);

        return true;
    }

    /**
     * Removes the row's name from the adapter id map and, when MainActivity.today is set and
     * keepParent is 0, from mainItems; then removes the row itself.
     */
    private void wisItem(int index) {
        //update list and shown
        StableArrayAdapter.mIdMap.remove(mItemList2.get(index).getName()); //Remove item from idMap
        if (MainActivity.today && keepParent == 0) { MainActivity.mainItems.remove(mItemList2.get(index).getName()); }

        mItemList2.remove(index);
        // topFlag is true only for the duration of the programmatic click on bOrder.
        MainActivity.topFlag =true;
        MainActivity.bOrder.performClick();
        MainActivity.topFlag =false;

        toonParentName();
    }

    /**
     * Writes the header text. For example, with 12 rows and MainActivity.totaal 40, it reads
     * "<label> (12 <label> 40)" when MainActivity.today is unset and parent is 0. Otherwise it
     * reads "parentName (12)".
     */
    private void toonParentName(){
        if(!MainActivity.today && MainActivity.parent == 0) {
            String aantal = getContext().getString(R.string.algemeen_0020) + " ("+ Integer.toString(mItemList2.size()) + " " +
                getContext().getString(R.string.jma_0085) + " " + Integer.toString(MainActivity.totaal)+")";
            MainActivity.mapnaam.setText(aantal);
        } else {
            String aantal = MainActivity.parentName + " ("+ Integer.toString(mItemList2.size())+")";
            MainActivity.mapnaam.setText(aantal);
        }
    }

    /** Resets all the appropriate fields to a default state. */
    private void touchEventsCancelled() {
        // Unlike touchEventsEnded, this neither changes the data nor makes the blocked controls
        // clickable.
        View mobileView = getViewForID(mMobileItemId);
        if (mCellIsMobile) {
            mAboveItemId = INVALID_ID;
            mMobileItemId = INVALID_ID;
            mBelowItemId = INVALID_ID;
            if(mobileView != null) {mobileView.setVisibility(View.VISIBLE);}
            mHoverCell = null;
            invalidate();
        }
        mCellIsMobile = false;
        mIsMobileScrolling = false;
        mActivePointerId = INVALID_POINTER_ID;
    }

    /* This TypeEvaluator is used to animate the BitmapDrawable back to its final location when the user lifts his finger by modifying
     * the BitmapDrawable bounds. */
    private static final TypeEvaluator<Rect> sBoundEvaluator = new TypeEvaluator<Rect>() {
        // Interpolates each edge linearly and truncates; for example, a top going from 100 to 300
        // at fraction 0.25 gives 150.
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(interpolate(startValue.left, endValue.left, fraction), interpolate(startValue.top, endValue.top, fraction), interpolate(startValue.right,
                    endValue.right, fraction), interpolate(startValue.bottom, endValue.bottom, fraction));
        }

        public int interpolate(int start, int end, float fraction) {
            return (int) (start + fraction * (end - start));
        }
    };

    /**
     * Scrolls the list when the hover cell reaches its top or bottom edge.
     */
    private void handleMobileCellScroll() {
        // The result is stored so the scroll listener can repeat the step when scrolling settles.
        mIsMobileScrolling = handleMobileCellScroll(mHoverCellCurrentBounds);
    }

    /**
     * This method is in charge of determining if the hover cell is above or
     * below the bounds of the listview. If so, the listview does an appropriate
     * upward or downward smooth scroll so as to reveal new items.
     */
    public boolean handleMobileCellScroll(Rect r) {
        // Offset, extent and range share one unit, so offset + extent < range means content
        // remains below. Example: with height 1000, a hover cell at top 940 and height 70 reaches
        // 1010, so the list scrolls down by mSmoothScrollAmountAtEdge. Returns true only when a
        // scroll was started.
        int offset = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = r.top;
        int hoverHeight = r.height();

        if (hoverViewTop <= 0 && offset > 0) {
            smoothScrollBy(-mSmoothScrollAmountAtEdge, 0);
            return true;
        }

        if (hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
            smoothScrollBy(mSmoothScrollAmountAtEdge, 0);
            return true;
        }

        return false;
    }

    /**
     * Sets the static list for every instance; the drag and swipe code index it by adapter
     * position.
     */
    public void setItemList2 (ArrayList<Item> items) {
        mItemList2 = items;
    }
    public ArrayList<Item> returnItemList2() {return mItemList2;}

    /**
     * Static so HideUndoPopupHandler can call it. It clears the undo record and closes the undo
     * popup, MainActivity.sToast and movedPopup. It runs on each long press, on each touch of the
     * list and when the window is hidden.
     */
    public static void discardUndo() {
        eUndoActions.clear();
        if (eUndoPopup.isShowing()) {
            eUndoPopup.dismiss();
        }
        if (MainActivity.sToast != null) {
            MainActivity.sToast.cancel();
        }
        if (MainActivity.movedPopup.isShowing()) {
            MainActivity.movedPopup.dismiss();
        }
    }

    /**
     * Has side effects beyond the check. With BOTH it locks eSwipeDirection from the sign of
     * deltaX and prepares the views behind the row; with START or END it sets undoType. From API
     * 17 the sign is flipped on right-to-left layouts, so START always means toward the start
     * edge.
     */
    private boolean isSwipeDirectionValid(float deltaX) {
        int rtlSign = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                rtlSign = -1;
            }
        }

        switch (this.eSwipeDirection) {
            case START:
                if (MainActivity.swipeLeftOption == SwipeLeftOption.MOVE_UP || (MainActivity.swipeLeftOption == SwipeLeftOption.SO_TODAY && !doorhalen)) {
                    setUndoType(UndoType.MOVED_UPWARDS);
                } else {
                    setUndoType(UndoType.NONE);
                }
                // Under START only movement toward the start edge is valid, such as deltaX -50 on
                // a left-to-right layout.
                return rtlSign * deltaX < 0;

            case END:
                setUndoType(UndoType.DELETED);
                return rtlSign * deltaX > 0;

            default: //BOTH: decide the direction from deltaX
                // A deltaX of exactly 0 counts as the end direction.
                if (rtlSign * deltaX < 0) {
                    doorhalen = false;
                    // Under SO_TODAY, doorhalen is set when MainActivity.today is set or
                    // MainActivity.parent is below 1; the strike view then shows instead of the
                    // move-up view.
                    if (MainActivity.swipeLeftOption == SwipeLeftOption.SO_TODAY) {
                        if (MainActivity.today) {
                            doorhalen = true;
                        } else {
                            if (MainActivity.parent < 1) {
                                doorhalen = true;
                            }
                        }
                    }
                    if (MainActivity.swipeLeftOption == SwipeLeftOption.MOVE_UP || (MainActivity.swipeLeftOption == SwipeLeftOption.SO_TODAY && !doorhalen)) {
                        this.eSwipeDirection = SwipeDirection.START;
                        eStickyView.setBackgroundColor(MainActivity.groupColor);
                        eDeleteView.setVisibility(View.GONE);
                        eRescheduleView.setVisibility(View.GONE);
                        eMoveupView.setVisibility(View.VISIBLE);
                        eStreepView.setVisibility(View.GONE);
                    } else {
                        this.eSwipeDirection = SwipeDirection.START;
                        eStickyView.setBackgroundColor(MainActivity.pressedColor);
                        eDeleteView.setVisibility(View.GONE);
                        eRescheduleView.setVisibility(View.GONE);
                        eMoveupView.setVisibility(View.GONE);
                        eStreepView.setVisibility(View.VISIBLE);
                        ((TextView)eStreepView).setTextColor(MainActivity.defaultTextColor);
                    }
                } else {
                    // Toward the end edge: with MainActivity.today set, an in-range item with
                    // repeat above 0 gets the reschedule view; every other case gets the delete
                    // view.
                    this.eSwipeDirection = SwipeDirection.END;
                    if (MainActivity.today) {
                        boolean ok = true;
                        ok &= eDownPosition >= 0;
                        ok &= eDownPosition < mItemList2.size();
                        if (ok) {
                            if (mItemList2.get(eDownPosition).getRepeat() > 0) {
                                eStickyView.setBackgroundColor(MainActivity.pressedColor);
                                eDeleteView.setVisibility(View.GONE);
                                eRescheduleView.setVisibility(View.VISIBLE);
                            } else {
                                eStickyView.setBackgroundColor(Color.parseColor("#ffff5722"));
                                eRescheduleView.setVisibility(View.GONE);
                                eDeleteView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            eStickyView.setBackgroundColor(Color.parseColor("#ffff5722"));
                            eRescheduleView.setVisibility(View.GONE);
                            eDeleteView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        eStickyView.setBackgroundColor(Color.parseColor("#ffff5722"));
                        eRescheduleView.setVisibility(View.GONE);
                        eDeleteView.setVisibility(View.VISIBLE);
                    }

                    eMoveupView.setVisibility(View.GONE);
                    eStreepView.setVisibility(View.GONE);
                }
                // With BOTH the move is always accepted, since the direction was just taken from
                // it.
                return true;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window drops any pending undo.
        if (visibility != View.VISIBLE) {
            discardUndo();
        }
    }

    /**
     * Animates the removal of an item from the ListView. <p>
     * The item slides out to the right of the ListView using ViewPropertyAnimators;
     * the rest of the removal is handled when that animation ends.
     * @param position  the position (including header views) in the {@link ListView}
     * of the dataset item that you want removed.
     */
    public void delete(int position) {
        // The position counts header views, as ListView positions do; the row is looked up among
        // the visible children.
        if (eDismissCallback == null) {
            throw new IllegalStateException("You must set an OnDismissCallback, before deleting items.");
        }
        if (position < 0 || position >= getCount()) {
            throw new IndexOutOfBoundsException(String.format("Tried to delete item %d. #items in list: %d", position, getCount()));
        }

        View downView, listItemView;
        listItemView = this.getChildAt(position - getFirstVisiblePosition());

        if (eSwipingLayout > 0) {
            View swipeLayout = listItemView.findViewById(eSwipingLayout);
            downView = swipeLayout != null ? swipeLayout : listItemView;
        } else {
            downView = listItemView;
        }

        // delete always slides the row to the right.
        slideOutView(downView, listItemView, position, true);
    }

    /**
     * The lock pairs with the decrement in performDismiss. A view that is already sliding is
     * skipped without touching the count.
     */
    private void slideOutView(final View dismissView, final View listItemView, final int dismissPosition, boolean right) {
        synchronized (eAnimationLock) {
            if (eAnimatedViews.contains(dismissView)) {
                return;
            }
            eDismissAnimationRefCount++;
            eAnimatedViews.add(dismissView);
        }

        // Slides the view by a full width while fading it to 0, then runs performDismiss.
        ViewPropertyAnimator.animate(dismissView).translationX(right ? eViewWidth : -eViewWidth).alpha(0).setDuration(eAnimationTime).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                performDismiss(dismissView, listItemView, dismissPosition);
            }
        });
    }

    /**
     * Record an upward swipe moves the item to, and 0 otherwise; it is sent in the removal
     * broadcast.
     */
    private int newParent = 0;

    /**
     * Ordered by descending position. As TreeSet elements, two entries with the same position
     * compare equal, so only the first is kept.
     */
    private class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;
        public View childView;

        PendingDismissData(int position, View view, View childView) {
            this.position = position;
            this.view = view;
            this.childView = childView;
        }

        @Override
        public int compareTo(PendingDismissData dismiss) {
            // Sort by descending position
            return dismiss.position - this.position;
        }
    }

    private SortedSet<PendingDismissData> ePendingDismisses = new TreeSet<PendingDismissData>();

    /**
     * Works out how a slid-out row is handled and records the undo data. Then it either animates
     * the row height or finishes at once. The call that leaves no other slide-out in progress
     * sends the removal broadcast.
     */
    private void performDismiss(final View dismissView, final View listItemView, final int dismissPosition) {
        if (!MainActivity.uitleg && MainActivity.uitleg8 && !MainActivity.uitleg9) {MainActivity.uitleg9 = true;
        }

        // A position outside mItemList2 leads to a rebuild of the activity.
        if ( dismissPosition < 0 || dismissPosition >= mItemList2.size()) {
            reBuildList();
            return;
        }

        //Item with repeat 1 whose time has not passed yet today
        boolean laterVandaag = false;
        // Computed only for repeat 1 items with getTime at least 500, when MainActivity.today is
        // set and parent is 0, and whose getDays() is below ChangeItem.aantalDagenTotNuLocal(). It
        // compares (getTime() - 500) / 1000 with the minutes since midnight now; at 14:30 the
        // right side is 870.
        if (mItemList2.get(dismissPosition).getRepeat() == 1 && mItemList2.get(dismissPosition).getTime() >= 500
                && MainActivity.today && MainActivity.parent == 0
                && mItemList2.get(dismissPosition).getDays() < ChangeItem.aantalDagenTotNuLocal()) {
            Calendar nu = Calendar.getInstance();
            laterVandaag = (mItemList2.get(dismissPosition).getTime() - 500) / 1000
                    > nu.getTime().getHours() * 60 + nu.getTime().getMinutes();
        }

        skipUndo = false;
        // skipUndo starts true for repeat 20. With MainActivity.today set and parent 0, it turns
        // false again if any date from nietVerlopenPriloDates lies after the current day count.
        if (mItemList2.get(dismissPosition).getRepeat() == 20) {
            skipUndo = true;
            if (MainActivity.today && MainActivity.parent == 0) {
                int vandaag = ChangeItem.aantalDagenTotNuLocal();
                ArrayList<Dates> datums = Support.nietVerlopenPriloDates(getContext(), mItemList2.get(dismissPosition).getRecordnr());
                for (int i = 0; i < datums.size(); i++) {
                    if (datums.get(i).getDays() > vandaag) {
                        skipUndo = false;
                        break;
                    }
                }
            }
        }
        // Any item with repeat above 0 also skips undo unless MainActivity.today is set and parent
        // is 0.
        if (mItemList2.get(dismissPosition).getRepeat() > 0 && (!MainActivity.today || MainActivity.parent != 0)) {
            skipUndo = true;
        }

        if (laterVandaag) {
            eMoveSituatie = -2;
        } else {
            eMoveSituatie = 0;
        }
        newParent = 0;
        eBestaatAl = false;
        eNotUpwards = false;
        // NONE overrides the earlier values with -1, which also skips the height animation below.
        if (undoType == UndoType.NONE) {
            eMoveSituatie = -1;
        }
        if (undoType == UndoType.MOVED_UPWARDS) {
            // An upward move needs a parent above 0 outside perloc. The parent's own parent
            // becomes newParent, and the matching case checks its target for an item with the same
            // name.
            if (MainActivity.parent > 0 && !MainActivity.parentIsPerloc) {
                DataBase cDataBase = new DataBase(getContext());
                cDataBase.open();
                Item parentItem = cDataBase.getSingleItem(MainActivity.parent, false);
                newParent = parentItem.getParent();
                if ((!MainActivity.today && !MainActivity.perloc)
                        || (MainActivity.today && !MainActivity.perloc && !parentItem.getToday())
                        || (MainActivity.perloc && MainActivity.parent != MainActivity.perlocGroupGoingTo)) {
                    eMoveSituatie = 1;
                    if (cDataBase.getItemsOfGroup(newParent).contains(mItemList2.get(dismissPosition).getName())) {
                        Toast.makeText(getContext(), getContext().getString(R.string.jma_0157), Toast.LENGTH_LONG).show();
                        eBestaatAl = true;
                    }
                } else if (!MainActivity.perloc && MainActivity.today && !mItemList2.get(dismissPosition).getToday()) {
                    eMoveSituatie = 2;
                    if (cDataBase.getTodayItems().contains(mItemList2.get(dismissPosition).getName())) {
                        Toast.makeText(getContext(), getContext().getString(R.string.jma_0157), Toast.LENGTH_LONG).show();
                        eBestaatAl = true;
                    }
                } else if (MainActivity.perloc && MainActivity.parent == MainActivity.perlocGroupGoingTo) {
                    eMoveSituatie = 3;
                    if (cDataBase.getItemsFromPrilo(MainActivity.perlocComingFrom).contains(mItemList2.get(dismissPosition).getName())) {
                        Toast.makeText(getContext(), getContext().getString(R.string.jma_0157), Toast.LENGTH_LONG).show();
                        eBestaatAl = true;
                    }
                }
                cDataBase.close();
            } else {
                eNotUpwards = true;
                eMoveSituatie = 4;
            }
        }

        //keep undoItem
        keepDays = mItemList2.get(dismissPosition).getDays();
        keepTime = mItemList2.get(dismissPosition).getTime();
        keepItem = mItemList2.get(dismissPosition);
        keepParent = mItemList2.get(dismissPosition).getParent();
        keepItemNummer = dismissPosition;
        keepStrike = keepItem.getStrike();
        eUndoActions.add(keepItem);
        // Any hide message already scheduled becomes stale.
        eValidDelayedMsgId++;

        final ViewGroup.LayoutParams lp;
        final int originalHeight;
        ValueAnimator animator;

       // From API 21, unless eMoveSituatie is -1, the row height is animated. Otherwise the
       // dismissal finishes at once in the else branch.
       if (Build.VERSION.SDK_INT > 20 && eMoveSituatie != -1) {

           // Change height to 1, followed by delete
           lp = listItemView.getLayoutParams();
           originalHeight = listItemView.getHeight();

           int targetValue = 0;
           long durationValue = 0;

           // A deletion collapses the row to 1 px, unless the item is a group with a nonzero
           // count, parent is below -1 or skipUndo is set. In those cases the height stays and the
           // duration is 0. Other types collapse unless eBestaatAl or eNotUpwards is set.
           if (undoType == UndoType.DELETED) {
               if (!( ((mItemList2.get(dismissPosition).getGroup() && mItemList2.get(dismissPosition).getAantal() !=0 ) || MainActivity.parent < -1) || skipUndo)  ) {
                   targetValue = 1;
                   durationValue = eAnimationTime;
               } else {
                   targetValue = originalHeight;
               }
           } else {
               if  (!eBestaatAl && !eNotUpwards) {
                   targetValue = 1;
                   durationValue = eAnimationTime;
               } else {
                   targetValue = originalHeight;
               }
           }

           animator = ValueAnimator.ofInt(originalHeight, targetValue).setDuration(durationValue);
           // Transient state keeps the row from being recycled while its height changes.
           ViewCompat.setHasTransientState(dismissView, true);

           animator.addListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {

                   boolean noAnimationCount = false;

                   // Only the last dismissal to finish deselects another selected row and sends
                   // the broadcast.
                   synchronized (eAnimationLock) {
                       --eDismissAnimationRefCount;
                       eAnimatedViews.remove(dismissView);

                       if (eDismissAnimationRefCount == 0) {
                           noAnimationCount = true;
                       }
                   }

                   if (noAnimationCount) {
                       // No active animations left: report the removal
                       if (dismissPosition != MainActivity.mItemSelected && oranje && MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                           mItemList2.get(MainActivity.mItemSelected).setSelected(false);
                           oranje = false;
                       }

                       // The broadcast carries the position, newParent and -1 as recordnumber.
                       sendMessage(dismissPosition, newParent, -1);
                       ePendingDismisses.clear();
                   }
               }
           });

           animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator valueAnimator) {
                   lp.height = (Integer) valueAnimator.getAnimatedValue();
                   listItemView.setLayoutParams(lp);
               }

           });

           // Recorded for the batch and cleared after the broadcast.
           ePendingDismisses.add(new PendingDismissData(dismissPosition, dismissView, listItemView));
           animator.start();

        } else {

            boolean noAnimationCount = false;

           synchronized (eAnimationLock) {
               --eDismissAnimationRefCount;
               eAnimatedViews.remove(dismissView);

               if (eDismissAnimationRefCount == 0) {
                   noAnimationCount = true;
               }
           }
           if (noAnimationCount) {
               if (dismissPosition != MainActivity.mItemSelected && oranje && MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                   mItemList2.get(MainActivity.mItemSelected).setSelected(false);
                   oranje = false;
                   ((BaseAdapter) getAdapter()).notifyDataSetChanged();
               }

               // The view is put back in place at full opacity, since it is not animated away
               // here.
               ViewHelper.setTranslationX(dismissView, 0);
               ViewHelper.setAlpha(dismissView, 1);

               sendMessage(dismissPosition, newParent, -1);

               ePendingDismisses.clear();
           }


       }
    }

    /**
     * Restarts MainActivity with the current parent, today, locaties and perloc values as extras,
     * then finishes the current one. The view's context must be an Activity for the cast.
     */
    private void reBuildList() {
        Toast.makeText(this.getContext(), this.getContext().getString(R.string.algemeen_0100), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this.getContext(),MainActivity.class);
        intent.putExtra("sleutel1", MainActivity.parent);
        intent.putExtra("sleutel2", MainActivity.today);
        intent.putExtra("sleutel3", MainActivity.locaties);
        intent.putExtra("sleutel4", MainActivity.perloc);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.metIntentGestart = true;
        this.getContext().startActivity(intent);
        ((Activity)this.getContext()).finish();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app get it.
     */
    private void sendMessage(int bericht, int tweede, int derde) {
        Intent intent = new Intent("remove item");
        intent.putExtra("position", bericht);
        intent.putExtra("newParent", tweede);
        intent.putExtra("recordnumber", derde);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /** Shows the undo popup for the last kept item */
    public void undo() {
        // Shows the popup for the last kept item, with a text chosen by undoType; nothing happens
        // when no item was kept. The hide message carries the current counter and is dropped if
        // anything increments it first.
        if (keepItem == null) {
            return;
        }
        if (undoType == UndoType.DELETED) {
            undoText.setText(getContext().getString(R.string.jdl_0017));
        } else {
            undoText.setText(getContext().getString(R.string.jdl_0018));
        }
        float margin = 0;
        if (!MainActivity.uitleg) {
            margin = getResources().getDimension(R.dimen.undo_bottom_offset_uitleg);
            eUndoHideDelay = 3500;
        } else {
            eUndoHideDelay = 3500;
            // With uitleg set, a repeating item under MainActivity.today uses the toast offset
            // margin.
            if (keepItem.getRepeat() > 0 && MainActivity.today) {
                margin = getResources().getDimension(R.dimen.undo_bottom_offset_toast);
            } else {
                margin = getResources().getDimension(R.dimen.undo_bottom_offset);
            }
        }

        float offset = margin + MainActivity.hoogteNavBar;

        eUndoPopup.setWidth((int) Math.min(eScreenDensity * 400, getWidth() * 0.90f));
        eUndoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) offset);
        eHideUndoHandler.sendMessageDelayed(eHideUndoHandler.obtainMessage(eValidDelayedMsgId), eUndoHideDelay);
    }

    private void changePopupText() {
        String msg = null;
        if (eeUndoActions.size() > 1) {
            msg = "n items deleted";
        } else if (eUndoActions.size() >= 1) {
            msg = eeUndoActions.get(eeUndoActions.size() - 1).getTitle();
            if (msg == null) {
                msg = "\u00eftem deleted";
            }
        }
        eUndoPopupTextView.setText(msg);
    }

    /**
     * Shows "undo all" only when more than one Undoable is held and the style is COLLAPSED_POPUP.
     */
    private void changeButtonLabel() {
        String msg;
        if (eeUndoActions.size() > 1 && eUndoStyle == UndoStyle.COLLAPSED_POPUP) {
            msg = "undo all";
        } else {
            msg = "undo";
        }
        eUndoButton.setText(msg);
    }

    /** User has clicked the undo button. Restore the item */
    private class UndoClickListener implements OnClickListener {

        /**
         * Restores according to undoType. Each of the three cases reinserts keepItem at
         * keepItemNummer, writes the old values back to the database and selects the item again.
         * Each also refreshes the adapter ids and increments the counter so no stale hide message
         * fires.
         */
        public void onClick(View view) {

            switch (undoType) {
                case MOVED_TO_GROUP:
                    mItemList2.add(keepItemNummer, keepItem);
                    // The today flag and parent are restored on the reinserted item itself.
                    mItemList2.get(keepItemNummer).setToday(keepToday);
                    mItemList2.get(keepItemNummer).setParent(keepParent);

                    if (MainActivity.today && keepParent == 0) {MainActivity.mainItems.add(mItemList2.get(keepItemNummer).getName()); }

                    //update database
                    DataBase mDataBase = new DataBase(getContext());
                    mDataBase.open();
                    mDataBase.updateParent(mItemList2.get(keepItemNummer).getRecordnr(), keepParent);
                    mDataBase.updateEntry(mItemList2.get(keepItemNummer).getRecordnr(), mItemList2.get(keepItemNummer).getName(), mItemList2.get(keepItemNummer).getPicture(), mItemList2.get(keepItemNummer).getDocument(), mItemList2.get(keepItemNummer).getPath(), keepToday, mItemList2.get(keepItemNummer).getColor(), mItemList2.get(keepItemNummer).getRepeat(), mItemList2.get(keepItemNummer).getTime());
                    mDataBase.close();

                    //Perloc
                    if (MainActivity.parentIsPerloc) {
                        DataBase cDataBase2 = new DataBase(getContext());
                        cDataBase2.open();
                        // The perloc entry removed by addItemToGroup is recreated with its old row
                        // number.
                        cDataBase2.reCreateEntryPrilo(keepPriloRownr, keepPriloItemnr, MainActivity.parent, MainActivity.locaties, 0);
                        cDataBase2.close();
                    }

                    //move the selected item
                    MainActivity.mItemSelected = keepItemNummer;
                    if (MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                        mItemList2.get(MainActivity.mItemSelected).setSelected(true);
                    }

                    if (MainActivity.niveau > -1 && MainActivity.niveau < MainActivity.positie.size()) {MainActivity.positie.set(MainActivity.niveau,MainActivity.mItemSelected);}

                    oranje = true;
                    if (MainActivity.mItemSelected + 1 == mItemList2.size()) {
                        MainActivity.bOrder.setImageResource(R.drawable.bottom);
                    } else {
                        MainActivity.bOrder.setImageResource(R.drawable.middle);
                    }

                    StableArrayAdapter.refresh(mItemList2);

                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();

                    // The group's count and total return to their saved values; the group index is
                    // unchanged because it lies above keepItemNummer.
                    mItemList2.get(keepPositieGroep).setAantal(keepAantal);
                    mItemList2.get(keepPositieGroep).setTotal(keepTotal);
                    toonParentName();
                    MainActivity.changed = true;

                    if (eUndoActions.isEmpty() && eUndoPopup.isShowing()) {eUndoPopup.dismiss();}
                    eValidDelayedMsgId++;

                    // With MainActivity.today set, the reminder removed by the move is set again.
                    if (MainActivity.today) {Support.setReminder(getContext(), keepItem, ChangeItem.aantalDagenTotNuLocal());}
                    break;
                case DELETED:
                    if (MainActivity.movedPopup.isShowing()) MainActivity.movedPopup.dismiss();

                    // Days, time and strike return to their values from before the swipe.
                    keepItem.setDays(keepDays);
                    keepItem.setTime(keepTime);
                    keepItem.setStrike(keepStrike);
                    mItemList2.add(keepItemNummer, keepItem);
                    if (MainActivity.today && keepParent == 0) {
                        MainActivity.mainItems.add(mItemList2.get(keepItemNummer).getName());
                    }

                    //update database
                    DataBase mDataBase2 = new DataBase(getContext());
                    mDataBase2.open();
                    mDataBase2.setDeleteFieldUndo(keepItem.getRecordnr());
                    mDataBase2.updateDays(keepItem.getRecordnr(), keepDays);
                    // A repeat 20 item is flagged for today again with its old time when
                    // MainActivity.today is set and keepParent is 0.
                    if (keepItem.getRepeat() == 20 && MainActivity.today && keepParent == 0) {
                        mDataBase2.updateToday(keepItem.getRecordnr(), true, 20, keepTime);
                    }
                    mDataBase2.close();
                    //Restore strike state and reminders of the group's items
                    if (MainActivity.allesUitgevinkt) {
                        MainActivity.allesUitgevinkt = false;
                        if (keepItem.getGroup()) {
                            DataBase cDataBase3 = new DataBase(getContext());
                            cDataBase3.open();
                            int today2 = ChangeItem.aantalDagenTotNuLocal();
                            for (int i = 0; i <  MainActivity.saveRecordnumbers.size(); i++ ) {
                                cDataBase3.updateStrike(MainActivity.saveRecordnumbers.get(i), MainActivity.saveStrike.get(i));
                                Item item2 = cDataBase3.getSingleItem(MainActivity.saveRecordnumbers.get(i), false);
                                Support.setReminder(getContext(), item2, today2);
                            }
                            MainActivity.saveStrike.clear();
                            MainActivity.saveRecordnumbers.clear();
                            cDataBase3.close();
                        }
                    }

                    //move the selected item
                    MainActivity.mItemSelected = keepItemNummer;
                    if (MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                        mItemList2.get(MainActivity.mItemSelected).setSelected(true);
                    }

                    if (MainActivity.niveau > -1 && MainActivity.niveau < MainActivity.positie.size()) {MainActivity.positie.set(MainActivity.niveau,MainActivity.mItemSelected);}
                    oranje = true;

                    if (MainActivity.mItemSelected + 1 == mItemList2.size()){
                        MainActivity.bOrder.setImageResource(R.drawable.bottom);
                    } else {
                        MainActivity.bOrder.setImageResource(R.drawable.middle);
                    }

                    StableArrayAdapter.refresh(mItemList2);

                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    toonParentName();
                    MainActivity.changed = true;

                    if (eUndoActions.isEmpty() && eUndoPopup.isShowing()) {eUndoPopup.dismiss();}
                    eValidDelayedMsgId++;

                    Support.setReminder(getContext(), keepItem, ChangeItem.aantalDagenTotNuLocal());
                    break;

                case MOVED_UPWARDS:
                    // The parent is restored in the database. Situation 2 also clears the today
                    // flag, and situation 3 deletes the prilo entry at keepPriloRownr.
                    mItemList2.add(keepItemNummer, keepItem);

                    //update database
                    DataBase mDataBase3 = new DataBase(getContext());
                    mDataBase3.open();
                    mDataBase3.updateParent(mItemList2.get(keepItemNummer).getRecordnr(), keepParent);
                    if (eMoveSituatie == 2) {mDataBase3.updateToday(mItemList2.get(keepItemNummer).getRecordnr(), false, 0, 0);}
                    if (eMoveSituatie == 3) {mDataBase3.deleteEntryPrilo(keepPriloRownr);}

                    mDataBase3.close();
                    //move the selected item
                    MainActivity.mItemSelected = keepItemNummer;
                    if (MainActivity.mItemSelected > -1 && MainActivity.mItemSelected < mItemList2.size()) {
                        mItemList2.get(MainActivity.mItemSelected).setSelected(true);
                    }
                    if (MainActivity.niveau > -1 && MainActivity.niveau < MainActivity.positie.size()) {MainActivity.positie.set(MainActivity.niveau,MainActivity.mItemSelected);}
                    oranje = true;

                    if (MainActivity.mItemSelected + 1 == mItemList2.size()){
                        MainActivity.bOrder.setImageResource(R.drawable.bottom);
                    } else {
                        MainActivity.bOrder.setImageResource(R.drawable.middle);
                    }

                    StableArrayAdapter.refresh(mItemList2);

                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();

                    toonParentName();
                    MainActivity.changed = true;

                    if (eUndoActions.isEmpty() && eUndoPopup.isShowing()) {eUndoPopup.dismiss();}
                    eValidDelayedMsgId++;
                    break;

                default:
                    break;
            }
        }
    }

    /** Delayed handler: if no newer message was scheduled in the meanwhile,
     *  delete undo arrays and the onscreen undoPopup */
    private static class HideUndoPopupHandler extends Handler {
        /**
         * Static nested class, so it holds no reference to a list view; a message discards undo
         * only if its what still equals the counter.
         */
        public void handleMessage(Message msg) {
            if (msg.what == eValidDelayedMsgId) {
                discardUndo();
            }
        }
    }

    /**
     * discard does nothing and getTitle returns null unless a subclass overrides them.
     */
    public abstract static class Undoable {

        public void discard() {
        }

        public abstract void undo();

        public String getTitle() {
            return null;
        }
    }

    public interface OnShouldSwipeCallback {
        /**
         * The position excludes header views, as computed in ACTION_DOWN.
         */
        boolean onShouldSwipe(DynamicListView listView, int position);
    }

    public interface OnDismissCallback {
        /**
         * Must be set before enableSwipeToDismiss or delete is called.
         */
        Undoable onDismiss(DynamicListView listView, int position);
    }

}
