package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 0x7f030098;
        public static int fastScrollHorizontalThumbDrawable = 0x7f030099;
        public static int fastScrollHorizontalTrackDrawable = 0x7f03009a;
        public static int fastScrollVerticalThumbDrawable = 0x7f03009b;
        public static int fastScrollVerticalTrackDrawable = 0x7f03009c;
        public static int layoutManager = 0x7f0300c5;
        public static int recyclerViewStyle = 0x7f03010e;
        public static int reverseLayout = 0x7f03010f;
        public static int spanCount = 0x7f03011e;
        public static int stackFromEnd = 0x7f030124;

        private attr() {
        }

    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 0x7f06005e;
        public static int fastscroll_margin = 0x7f06005f;
        public static int fastscroll_minimum_range = 0x7f060060;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f06006c;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f06006d;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f06006e;

        private dimen() {
        }

    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 0x7f0800e2;

        private id() {
        }

    }

    public static final class styleable {
        public static int[] RecyclerView = {
                android.R.attr.orientation, android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability, 0x7f030098, 0x7f030099,
                0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f0300c5, 0x7f03010f,
                0x7f03011e, 0x7f030124
        };
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }

    }
}
