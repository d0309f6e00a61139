package com.timqi.collapsibletextview;

public final class R {
    public static final class attr {
        public static final int collapsedLines = 2130772205;
        public static final int collapsedText = 2130772206;
        public static final int expandedText = 2130772207;
        public static final int suffixColor = 2130772204;
        public static final int suffixTrigger = 2130772208;
    }

    public static final class styleable {
        public static final int CollapsibleTextView_collapsedLines = 1;
        public static final int CollapsibleTextView_collapsedText = 2;
        public static final int CollapsibleTextView_expandedText = 3;
        public static final int CollapsibleTextView_suffixColor = 0;
        public static final int CollapsibleTextView_suffixTrigger = 4;
        public static final int[] CollapsibleTextView = new int[]{2130772204, 2130772205, 2130772206, 2130772207, 2130772208};
    }
}
