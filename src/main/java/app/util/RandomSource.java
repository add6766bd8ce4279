package app.util;

import java.util.Random;

/**
 * One shared, replaceable Random; AppConstants.loadFeedAd draws the feed ad rate from it.
 */
public class RandomSource {
    public static Random random = new Random();
}
