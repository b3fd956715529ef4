package com.drasano.shinningview;

public final class R {
    public static final class attr {
        public static int svAnimMode = 0x7f0404cd;
        public static int svColors = 0x7f0404ce;
        public static int svDuration = 0x7f0404cf;
        public static int svPositions = 0x7f0404d0;
        public static int svRadius = 0x7f0404d1;
        public static int svRepeat = 0x7f0404d2;
        public static int svSlope = 0x7f0404d3;
        public static int svWidth = 0x7f0404d4;
    }
    public static final class id {
        public static int auto = 0x7f0900ab;
        public static int manual = 0x7f090473;
    }
    public static final class styleable {
        public static int[] ShimmerTextView = { 0x7f0404cd, 0x7f0404ce, 0x7f0404cf, 0x7f0404d0, 0x7f0404d2, 0x7f0404d3, 0x7f0404d4 };
        public static int ShimmerTextView_svAnimMode = 0;
        public static int ShimmerTextView_svColors = 1;
        public static int ShimmerTextView_svDuration = 2;
        public static int ShimmerTextView_svPositions = 3;
        public static int ShimmerTextView_svRepeat = 4;
        public static int ShimmerTextView_svSlope = 5;
        public static int ShimmerTextView_svWidth = 6;
        public static int[] ShimmerView = { 0x7f0404cd, 0x7f0404ce, 0x7f0404cf, 0x7f0404d0, 0x7f0404d1, 0x7f0404d2, 0x7f0404d3, 0x7f0404d4 };
        public static int ShimmerView_svAnimMode = 0;
        public static int ShimmerView_svColors = 1;
        public static int ShimmerView_svDuration = 2;
        public static int ShimmerView_svPositions = 3;
        public static int ShimmerView_svRadius = 4;
        public static int ShimmerView_svRepeat = 5;
        public static int ShimmerView_svSlope = 6;
        public static int ShimmerView_svWidth = 7;
    }
}
