/*
 * Immutable width and height pair that parses "WxH" text, prints the same form and tests for
 * landscape 4:3 sizes; equality and hashing use both dimensions.
 */
package com.vc.hwlib.video;

public final class VideoSize {
    public static final VideoSize INVALID_SIZE = new VideoSize(0, 0);

    public final int width;
    public final int height;

    public VideoSize(String sizeString) {
        int sizeWidth = 0;
        int sizeHeight= 0;

        String strSizes[] = null;
        // Both parts must be present and non-empty after splitting on x, or the size is 0x0.
        // Example: "640x480" gives 640x480 and "640x" gives 0x0, while "640xab" gives 640x0
        // because the width is stored before the height fails to parse.
        if (sizeString != null
                && (strSizes = sizeString.split("x")) != null
                && strSizes.length == 2 &&strSizes[0] != null
                && strSizes[1] != null
                && strSizes[0].length() > 0
                && strSizes[1].length() > 0) {
            try {
                sizeWidth = Integer.valueOf(strSizes[0]);
                sizeHeight= Integer.valueOf(strSizes[1]);
            } catch (Exception e) {}
        }
        width = sizeWidth;
        height = sizeHeight;
    }

    public VideoSize(int sizeWidth, int sizeHeight) {
        width = sizeWidth;
        height = sizeHeight;
    }

    public static boolean isFourToThreeSize(int width, int height) {
        // Needs a landscape, exact 4:3 size with the width a multiple of 4 and the height a
        // multiple of 3. Example: 640x480 passes (640*3 == 480*4), while 480x640 fails on width >
        // height.
        return width > 0
                && height > 0
                && width > height
                && (width * 3) == (height * 4)
                && (width % 4 == 0)
                && (height % 3 == 0) ;
    }

    public static VideoSize getFourToThreeSize(int width) {
        // Rounds the width down to a multiple of 4 and derives the height from it. Example: 642
        // gives 640x480, and any width below 4 gives null.
        int restW = width % 4;
        int adjustedWidth = width - restW;
        int adjustedHeight = adjustedWidth * 3 / 4;
        VideoSize fourToThreeSize = new VideoSize(adjustedWidth, adjustedHeight);
        return (fourToThreeSize.isFourToThreeSize()) ? fourToThreeSize : null;
    }

    public boolean isFourToThreeSize() {
        return isFourToThreeSize(width, height);
    }

    public boolean isValidSize() {
        return width > 0 && height > 0;
    }

    @Override
    public String toString() {
        return "" + width + "x" + height;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VideoSize other = (VideoSize) obj;
        if (height != other.height)
            return false;
        if (width != other.width)
            return false;
        return true;
    }

}
