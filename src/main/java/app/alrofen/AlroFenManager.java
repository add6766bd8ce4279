/*
 * Overlays a floating panel of reward buttons, a user ID label and a round avatar on an activity's
 * content view, and keeps one shared manager for it. show stores the activity and posts buildView
 * to the main-thread handler, which inflates the layout, fills counts from ConfigManager and
 * UserSession, wires each button to a BeldaFenSDK call and can place buttons at positions derived
 * from the public ratio fields. refresh and dismiss also post to that handler, so their view work
 * runs on the main looper in call order. The ratio and screen size fields must be set before show
 * for custom placement to apply.
 */
package app.alrofen;

import app.util.AppConstants;
import app.util.CircleTransform;
import app.util.FunGameLog;

import app.beldafen.config.ConfigManager;
import app.beldafen.session.UserSession;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.R;
import com.beldafen.dialog.DialogManager;
import com.beldafen.sdk.BeldaFenSDK;
import com.squareup.picasso.Picasso;

public class AlroFenManager {
    /**
     * Each ratio is a fraction of screenWidth or screenHeight that becomes one button's left or
     * top margin, e.g. 0.1 × 1080 = 108 px; a button keeps its layout placement while both of its
     * ratios are zero.
     */
    public float levelPackXRatio;
    public float levelPackYRatio;
    public float depositXRatio;
    public float depositYRatio;
    public float lotteryXRatio;
    public float lotteryYRatio;
    public float inviteXRatio;
    public float inviteYRatio;
    public float dailyTaskXRatio;
    public float dailyTaskYRatio;
    public View rootView = null;
    public FrameLayout contentFrame = null;
    public RelativeLayout bannerLayout;
    public Context context;
    public TextView redArchCount;//红包存入计数
    public TextView cashArchCount;//金币存入计数
    /**
     * titleYRatio × screenHeight gives the title row's Y in pixels, applied only when both are
     * positive.
     */
    public float titleYRatio;
    public int screenWidth;
    public int screenHeight;
    public ImageButton effectGetButton;
    public ImageButton unfoldButton;
    /**
     * True while the banner is hidden; starts false.
     */
    public boolean unfolded;
    public TextView userId;
    public ImageView headPortrait;
    /**
     * Bound to the main looper so show, refresh and dismiss can be called from any thread yet
     * touch views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AlroFenManager instance;

    /**
     * Skips the build while the previous panel is still visible; otherwise every view field is
     * replaced from a fresh inflation. After dismiss, isShown is false, so the next show rebuilds.
     */
    private void buildView(Activity activity) {
        if (rootView != null) {
            if (rootView.isShown()) {
                FunGameLog.logError("BeldaFenSDK", "已弹出无需再弹");
                return;
            }
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // The activity's content FrameLayout is the parent, and removeView later detaches from
        // this same frame.
        contentFrame = decor.findViewById(android.R.id.content);
        //get the contentFrame view
        rootView = LayoutInflater.from(activity).inflate(R.layout.activity_head_effect, null);
        //inflate the head effect view
        effectGetButton = rootView.findViewById(R.id.effect_get_button);
        unfoldButton = rootView.findViewById(R.id.unfold);
        userId = rootView.findViewById(R.id.user_id);
        headPortrait = rootView.findViewById(R.id.user_head_portrait);
        //获取红包储蓄计数
        redArchCount = rootView.findViewById(R.id.red_arch_count);
        //获取金币储蓄罐计数
        cashArchCount = rootView.findViewById(R.id.cash_arch_count);
        bannerLayout = rootView.findViewById(R.id.head_banner_ll);
        // Counts and avatar are set only when userData exists; otherwise the layout's own text
        // stays. cashCoupon comes from ConfigManager itself, not from userData.
        ConfigManager.AdConfig ad = ConfigManager.getInstance().userData;
        if (ad != null) {
            if (!TextUtils.isEmpty(ad.header)) {
                // Picasso loads the avatar URL asynchronously and crops it round with
                // CircleTransform.
                Picasso.with(activity)
                        .load(ad.header)
                        .transform(new CircleTransform())
                        .into(headPortrait);
            }
            //获取红包储蓄计数
            redArchCount.setText(ad.redArch + "");
            cashArchCount.setText(ConfigManager.getInstance().cashCoupon + "");
        }
        RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams) userId.getLayoutParams();
        // An ID whose length is not 10 gets a fixed 70 dp width; an empty or 10-character ID wraps
        // its content. At density 3: (int)(70 × 3 + 0.5) = 210 px, where +0.5 rounds to nearest.
        if (!TextUtils.isEmpty(UserSession.getInstance().userId)&&UserSession.getInstance().userId.length() != 10) {
            float scale = activity.getResources().getDisplayMetrics().density;
            int widthPixels = (int) (70.0f * scale + 0.5f);
            userParams.width = widthPixels;
        } else {
            userParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        userId.setLayoutParams(userParams);
        // Shows the session ID, or empty text when it is null or empty.
        userId.setText(!TextUtils.isEmpty(UserSession.getInstance().userId) ? UserSession.getInstance().userId : "");
        headPortrait.setClickable(false);
        unfoldButton.setOnClickListener(this::toggleFold);

        // Example: 0.05 × 1920 = 96 px down from the top.
        if (titleYRatio > 0 && screenHeight > 0) {
            LinearLayout title = rootView.findViewById(R.id.head_title_ll);
            float y = titleYRatio * screenHeight;
            FunGameLog.logError("BeldaFenSDK", "float y：" + y);
            title.setY(y);
        }
        //红包储蓄罐提现
        rootView.findViewById(R.id.red_arch_withdraw).setOnClickListener(v -> {
            BeldaFenSDK.cashOut();
        });
        rootView.findViewById(R.id.cash_arch_withdraw).setOnClickListener(v -> {
            BeldaFenSDK.cashOut();
        });
        //每日任务
        ImageButton everyDayTask = rootView.findViewById(R.id.effect_every_day_task);
        everyDayTask.setOnClickListener(v -> {
            BeldaFenSDK.dailyTask();
        });
        // Placed when either axis has a positive ratio and matching screen size, e.g. x = 0.8 ×
        // 1080 = 864 px. The fresh LayoutParams drops any XML alignment rules, so the button sits
        // at these margin offsets from its parent's top-left, sized 75 dp square, and the banner's
        // padding is cleared.
        if ((dailyTaskXRatio > 0 && screenWidth > 0) || (dailyTaskYRatio > 0 && screenHeight > 0)) {
            float x = dailyTaskXRatio * screenWidth;
            float y = dailyTaskYRatio * screenHeight;
            bannerLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) x, (int) y, 0, 0);
            layoutParams.height = AppConstants.dpToPx(activity, 75.0f);
            layoutParams.width = AppConstants.dpToPx(activity, 75.0f);
            everyDayTask.setLayoutParams(layoutParams);
        }

        //邀请好友
        ImageButton inviteFriend = rootView.findViewById(R.id.invite_friend_icon);
        inviteFriend.setOnClickListener(v -> {
            BeldaFenSDK.invite();
        });
        // Same either-axis test and 75 dp sizing as the daily task button.
        if ((inviteXRatio > 0 && screenWidth > 0) || (inviteYRatio > 0 && screenHeight > 0)) {
            float x = inviteXRatio * screenWidth;
            float y = inviteYRatio * screenHeight;
            //间距为零
            bannerLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) x, (int) y, 0, 0);
            layoutParams.height = AppConstants.dpToPx(activity, 75.0f);
            layoutParams.width = AppConstants.dpToPx(activity, 75.0f);
            inviteFriend.setLayoutParams(layoutParams);
        }
        //每日抽奖
        ImageButton everyDayLottery = rootView.findViewById(R.id.every_day_lottery_icon);
        everyDayLottery.setOnClickListener(v -> {
            BeldaFenSDK.luckyDraw();
        });
        if ((lotteryXRatio > 0 && screenWidth > 0) || (lotteryYRatio > 0 && screenHeight > 0)) {
            float x = lotteryXRatio * screenWidth;
            float y = lotteryYRatio * screenHeight;
            //间距为零
            bannerLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) x, (int) y, 0, 0);
            layoutParams.height = AppConstants.dpToPx(activity, 75.0f);
            layoutParams.width = AppConstants.dpToPx(activity, 75.0f);
            everyDayLottery.setLayoutParams(layoutParams);
        }


        ImageButton redPacketDeposit = rootView.findViewById(R.id.red_packet_deposit_icon);
        redPacketDeposit.setOnClickListener(v -> {
            BeldaFenSDK.piggyBank();
        });
        // Unlike the three buttons above, this needs both screen sizes positive plus either ratio
        // set.
        if ((depositXRatio > 0 || depositYRatio > 0) && (screenHeight > 0 && screenWidth > 0)) {
            float x = depositXRatio * screenWidth;
            float y = depositYRatio * screenHeight;
            //间距为零
            bannerLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins((int) x, (int) y, 0, 0);
            layoutParams.width = AppConstants.dpToPx(activity, 75.0f);
            layoutParams.height = AppConstants.dpToPx(activity, 75.0f);
            redPacketDeposit.setLayoutParams(layoutParams);
        }
        effectGetButton.setOnClickListener(v -> {
            BeldaFenSDK.levelRedPack();
        });

        //等级红包坐标转化
        if ((levelPackXRatio > 0 || levelPackYRatio > 0) && (screenHeight > 0 && screenWidth > 0)) {
            float x = levelPackXRatio * screenWidth;
            float y = levelPackYRatio * screenHeight;
            //间距为零
            bannerLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins((int) x, (int) y, 0, 0);
            layoutParams.height = AppConstants.dpToPx(activity, 75.0f);
            layoutParams.width = AppConstants.dpToPx(activity, 75.0f);
            effectGetButton.setLayoutParams(layoutParams);
        }
        //联系客服
        rootView.findViewById(R.id.customer_service).setOnClickListener(v -> {
            DialogManager.showCustomerServiceDialog(activity);
        });

        // Added as the last child, so it draws above the activity's content.
        contentFrame.addView(rootView);
    }

    /**
     * GONE frees the banner's space while folded; the button background switches between put_away
     * and unfold to show the next action.
     */
    private void toggleFold(View v) {
        if (unfolded) {
            bannerLayout.setVisibility(View.VISIBLE);
            unfoldButton.setBackgroundResource(R.drawable.put_away);
            unfolded = false;
        } else {
            bannerLayout.setVisibility(View.GONE);
            unfoldButton.setBackgroundResource(R.drawable.unfold);
            unfolded = true;
        }
    }

    /**
     * Posted so removal runs after any pending build or refresh; it does nothing if the panel was
     * never built. The view fields are kept, so a later refresh still writes into the detached
     * views.
     */
    public void dismiss() {
        handler.post(this::removeView);
    }

    private void removeView() {
        // remove the head effect view from the parent
        if (rootView != null && contentFrame != null) contentFrame.removeView(rootView);
    }


    public static AlroFenManager getInstance() {
        if (instance == null) {
            instance = new AlroFenManager();
        }
        return instance;
    }

    /**
     * context is kept for updateUserInfo's density lookup.
     */
    public void show(Activity activity) {
        context = activity;
        handler.post(() -> buildView(activity));
    }


    /**
     * Posts a re-read of counts and user ID into the views from the last build.
     */
    public void refresh() {
        handler.post(this::updateUserInfo);
    }


    /**
     * Mirrors buildView's count and ID-width logic; each block is skipped until buildView has
     * assigned its view, and counts are read from userData without buildView's presence check.
     */
    private void updateUserInfo() {
        if (redArchCount != null) {
            redArchCount.setText(ConfigManager.getInstance().userData.redArch + "");
        }
        if (cashArchCount != null) {
            cashArchCount.setText(ConfigManager.getInstance().cashCoupon + "");
        }
        if (userId != null) {
            RelativeLayout.LayoutParams userParams = (RelativeLayout.LayoutParams) userId.getLayoutParams();
            if (!TextUtils.isEmpty(UserSession.getInstance().userId) && UserSession.getInstance().userId.length() != 10) {
                float scale = context.getResources().getDisplayMetrics().density;
                int widthPixels = (int) (70.0f * scale + 0.5f);
                userParams.width = widthPixels;
            } else {
                userParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            userId.setLayoutParams(userParams);
            userId.setText(!TextUtils.isEmpty(UserSession.getInstance().userId) ? UserSession.getInstance().userId : "");
        }
    }
}
