/*
 * Keeps the player's data in plain public fields on one lazily created instance. The nested
 * classes group the fields: per-ad-type click caps that FeatureSwitch reads, the lottery, the
 * daily task, the account data and several lists. Until a reply writes them, fields keep their
 * Java defaults and the lists start empty, never null. getInstance is unsynchronized, and the
 * static field is public, so it can be set to null and rebuilt.
 */
package app.beldafen.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's data as the last loadUserData reply left it. One instance per process.
 */
public class ConfigManager {
    /**
     * When this is set to null, the next getInstance creates a fresh instance with all defaults.
     */
    public static ConfigManager instance;

    public int dayPot;
    public int claimablePotDay;
    public int windowInterfaceGoldCount;
    public int cashCoupon;
    public int allWithdrawCount;
    public String allWithdrawMoney;
    public int classLevel;

    /**
     * A fresh slot has clickMax 0, which FeatureSwitch reads as no cap, so its type counts as
     * enabled.
     */
    public AdSlot bannerSlot = new AdSlot();
    public AdSlot feedSlot = new AdSlot();
    public AdSlot interstitialSlot = new AdSlot();
    public AdSlot rewardVideoSlot = new AdSlot();
    public AdSlot splashSlot = new AdSlot();

    public Lottery lottery = new Lottery();
    public DayTask dayTask = new DayTask();
    /**
     * loginType is null until a reply sets it. AppConstants.hasUserData tests for null here, and
     * isWechatBound compares it with "1".
     */
    public AdConfig userData = new AdConfig();

    /**
     * Empty lists rather than null, so they can be iterated before any data arrives.
     */
    public List<DayAmount> dayAmounts = new ArrayList<>();
    public List<RedPacketItem> redPacketList = new ArrayList<>();
    public List<DangweiItem> dangweiList = new ArrayList<>();
    public List<CashCoupon> cashCouponList = new ArrayList<>();
    public List<WithdrawRecord> withdrawList = new ArrayList<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public static class AdSlot {
        public int clickCount;
        public int clickMax;
        public String adName;
        public String adType;
    }

    public static class Lottery {
        public int drawCount;
    }

    public static class DayTask {
        public int watchVideoAlready;
        public int watchVideoTotal;
        public boolean dayLogin;
        public boolean drawPlaygameCustomspass;
        public boolean drawWatchVideo;
        public int downloadAppAlready;
        public int downloadAppTotal;
        public int playgameCustomspassAlready;
        public int playgameCustomspassTotal;
    }

    public static class AdConfig {
        public String invitationCode;
        public String amount;
        public int dayRedArch;
        public String inviter;
        public String inviterAmount;
        public int redArch;
        public int savingPot;
        public String loginType;
        public float walletCount;
        public int signIn;
        public int dayUserCatvCount;
        public int maxAdcount;
        public int minimumWithdrawSum;
        public String nickName;
        public String header;
        public String inviterUrl;
        public String cashOutTotal;
        public String canCashOutTotal;
        public String alreadyCashOutTotal;
        public double userSumEcpm;
        public double maxEcpm;
        public String wechatUnionId;
        /**
         * Starts empty; InviterChild is an inner class, so creating one needs a ConfigManager
         * instance.
         */
        public List<InviterChild> inviterChilds = new ArrayList<>();
        public boolean rewardVideoIsShow;
        public boolean fullScreenInterstitialIsShow;
        public boolean feedIsShow;
        public boolean bannerIsShow;
        public boolean bannerIsShowAgain;
        public int splashAdShow;
        public int splashAdClicked;
        public int bannerAdShow;
        public int bannerAdClicked;
        public int feedAdShow;
        public int feedAdClicked;
        public int interstitialAdShow;
        public int interstitialAdClicked;
        public int rewardVideoAdShow;
        public int rewardVideoAdClicked;
    }

    /**
     * This class and the list element classes below are non-static inner classes. Building one
     * outside this class needs an enclosing instance, e.g. cm.new DayAmount().
     */
    public class DayAmount {
        public String amount;
        public String ratio;
    }

    public class RedPacketItem {
        public String amount;
        public int redArch;
        public String status;
    }

    public class DangweiItem {
        public String amount;
        public int count;
        public String dangwei;
        public int redArch;
        public boolean first;
    }

    public class CashCoupon {
        public String amount;
        public int count;
        public int redArch;
        public int lv;
        public String id;
        public boolean used;
    }

    public class WithdrawRecord {
        public String remark;
        public String addtime;
        public String amount;
    }

    public class InviterChild {
        public String name;
        public String header;
        public long inviteTime;
        public String cashOutTotal;
    }
}
