package app.beldafen.feature;

import app.beldafen.config.ConfigManager;

/**
 * Which ad types may still show: a type whose slot has a click cap is off once the cap is reached.
 */
public class FeatureSwitch {
    public static final String[] AD_TYPES = {"Banner", "Feed", "Interstitial", "RewardVideo", "Splash"};
    public static FeatureSwitch instance;

    public static FeatureSwitch getInstance() {
        if (instance == null) {
            instance = new FeatureSwitch();
        }
        return instance;
    }

    public boolean isEnabled(String adType) {
        ConfigManager.AdSlot slot = slotOf(adType);
        return slot == null || slot.clickMax <= 0 || slot.clickCount < slot.clickMax;
    }

    /** The text sent as "log": each ad type with its state, e.g. "Banner:1,Feed:0,...". */
    public String buildLog() {
        StringBuilder sb = new StringBuilder();
        for (String type : AD_TYPES) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(type).append(':').append(isEnabled(type) ? 1 : 0);
        }
        return sb.toString();
    }

    private ConfigManager.AdSlot slotOf(String adType) {
        ConfigManager cm = ConfigManager.getInstance();
        switch (adType) {
            case "Banner":
                return cm.bannerSlot;
            case "Feed":
                return cm.feedSlot;
            case "Interstitial":
                return cm.interstitialSlot;
            case "RewardVideo":
                return cm.rewardVideoSlot;
            case "Splash":
                return cm.splashSlot;
            default:
                return null;
        }
    }
}
