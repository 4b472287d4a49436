package com.vc.utils.convertvalues;

import java.util.Random;

public class Numbers {
    private static final Random sRandom = new Random();

    /**
     * A random int from min to max, both included.
     */
    public static int generateRandom(int min, int max) {
        return min + sRandom.nextInt(max - min + 1);
    }
}
