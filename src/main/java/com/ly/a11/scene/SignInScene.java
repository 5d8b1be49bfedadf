/*
 * Runs the daily check-in popup opened from the shop. enter() draws the day's rewards up front, a
 * fixed bonus chosen by the streak counter plus one to three weighted box levels, and commits them
 * to the SAVE_SIGN preferences before the player taps anything. State 0 shows the bonus text and
 * an OK button; state 1 shows nine boxes, and each tap only chooses where the next pre-drawn box
 * reward is revealed. update() times each reveal and, after the last one, pays out the stored
 * rewards, advances the counter, stamps today's date and closes the popup through the parent
 * ShopScreen.
 */
package com.ly.a11.scene;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.game.MainActivity;
import com.ly.game.data.AssetUtil;
import com.ly.game.data.GameData;
import com.ly.game.data.GameSaver;
import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Random;
import com.ly.a11.engine.Sound;
import com.ly.a11.engine.TextWrapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

public final class SignInScene extends Scene {

    // 箱子奖励等级的累积概率阈值（总和 1000）
    private static final int[] thresholds = {
            250, 600, 750, 850, 910, 965, 977, 987, 995, 1000
    };

    /**
     * Indexed by rewardTypes[0], the streak tier; the amounts in each message match what update()
     * adds for that tier when the check-in completes.
     */
    private static final String[] rewardMessages = {
            "Thank for your support of \"Chase Master Line\", check-in b-onus of 200 Gold Coins",
            "Thank for your support of \"Chase Master Line\", check-in b-onus of 300 Gold Coins and 1 Gem",
            "Thank for your support of \"Chase Master Line\", check-in b-onus of 500 Gold Coins and 2 Gems"
    };

    /**
     * True from a box tap until update() finishes that reveal; while it is set, further taps are
     * ignored.
     */
    private boolean picked;

    /**
     * Streak day read from SIGN_COUNTER, or 1 after a missed day; it picks the tier and how full
     * the progress bar is.
     */
    private int signCounter;
    /**
     * Boxes to open this check-in, 1 to 3 by tier; remainingPicks counts down from it.
     */
    private int rewardCount;
    private int remainingPicks;
    /**
     * Top edge of the visible part of the current tier's progress bar, computed in enter().
     */
    private int progressY;
    /**
     * Which pick is in progress, 0 for the first; it indexes pickedSlots and rewardPanels and,
     * plus one, rewardTypes.
     */
    private int currentIndex;
    /**
     * Update ticks since the current box was tapped; it drives the reveal animation, the showing
     * of the other boxes and the end of the reveal.
     */
    private int frameTimer;
    /**
     * Pixels the OK button is drawn lower while held down, 3 or 0.
     */
    private int pressOffset;

    private int[] pickedSlots; // 已抽到的(格子索引)
    private int[] slotOrder; // 格子奖励排序
    private int[] rewardTypes; // 奖励类型（签到奖励 + 3个箱子）

    /**
     * Rectangles read from the sign panel as x, y, width, height: layout[0] holds action 0's text
     * area and OK button, layout[1] action 1's nine boxes (0 to 8), three tier progress bars (9 to
     * 11) and the two counters (12 and 13).
     */
    private int[][][] layout;

    private String[] rewardTexts;

    /**
     * Scratch list of box indices used only while shuffling slotOrder in enter().
     */
    private Vector slotPool;

    private Bitmap boxBitmap;
    private Bitmap binBitmap;
    private Bitmap numBitmap;
    private Bitmap lineBitmap;
    private Bitmap okButtonBitmap;

    private Bitmap[] iconBitmaps;
    /**
     * Panel animation whose action 0 is the bonus page and action 1 the box grid; setState()
     * switches between them.
     */
    private AnimPlayer signPanel;
    /**
     * One reveal animation per possible pick, so up to three picks each keep their own player.
     */
    private AnimPlayer[] rewardPanels;

    /**
     * Value given by the caller; 0 keeps the streak and any other value restarts it in enter().
     */
    private int missedDays;

    /**
     * The parent ShopScreen is what update() later asks to close this popup.
     */
    public SignInScene(ShopScreen shopScreen, int missedDays) {
        this.parent = shopScreen;
        this.missedDays = missedDays;
    }

    /**
     * Adds one box reward to the game info array in place: levels 0 to 4 add 200 to 5000 to
     * items[2], levels 5 and 6 add 1 or 3 to items[3], and levels 7, 8 and 9 add one each to
     * items[4], items[5] and items[6]. A negative level, stored for a box that was not drawn, adds
     * nothing; the caller saves the array afterwards.
     */
    private static void grantReward(int rewardIndex) {
        if (rewardIndex < 0) {
            return;
        }

        int[] items = GameData.getInfo();

        switch (rewardIndex) {
            case 0:
                items[2] += 200;

                break;

            case 1:
                items[2] += 800;

                break;

            case 2:
                items[2] += 1500;

                break;

            case 3:
                items[2] += 3000;

                break;

            case 4:
                items[2] += 5000;

                break;

            case 5:
                items[3] += 1;

                break;

            case 6:
                items[3] += 3;

                break;

            case 7:
                items[4]++;

                break;

            case 8:
                items[5]++;

                break;

            case 9:
                items[6]++;
        }
    }

    /**
     * Counts whole days from the day after the saved sign date to today, across years too. With no
     * saved date the defaults give yesterday, so a first run returns 0. A sign saved today gives -1
     * (already signed), yesterday 0 and three days ago 2.
     */
    public static int daysSinceLastSign() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // The same preferences that update() writes after a completed check-in.
        SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // On the first of a month this is 0; Calendar is lenient by default, so set() then rolls
        // back to the last day of the previous month.
        int previousDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        calendar.set(
                prefs.getInt("DATE_YEAR", currentYear),
                prefs.getInt("DATE_MONTH", currentMonth),
                prefs.getInt("DATE_DAY", previousDay)
        );
        // The saved date keeps today's time of day, so the gap is whole days; rounding absorbs a
        // change of the clocks.
        return (int) Math.round((now - calendar.getTimeInMillis()) / 86400000.0) - 1;
    }

    /**
     * Loads the popup's bitmaps and animations; enter() reaches this through super.enter() before
     * it reads any panel rectangle. The five icons, indexed 0 to 4, are the ones onDraw() picks by
     * reward level.
     */
    @Override
    public final void loadAssets() {
        String spritePath;

        try {
            boxBitmap = ImageLoader.loadBitmap("MainMenu/Sign/Box0.png");
            binBitmap = ImageLoader.loadBitmap("MainMenu/Sign/Bin.png");
            numBitmap = ImageLoader.loadBitmap("Public/Num12.png");
            lineBitmap = ImageLoader.loadBitmap("MainMenu/Sign/Line1.png");
            okButtonBitmap = ImageLoader.loadBitmap("MainMenu/Sign/BtnOk.png");
            iconBitmaps = new Bitmap[5];

            for (int i = 0; i < iconBitmaps.length; i++) {
                iconBitmaps[i] = ImageLoader.loadBitmap("MainMenu/Sign/Icon" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        spritePath = "MainMenu/Sign/SignUI";
        signPanel = new AnimPlayer(
                new AnimData(spritePath + ".anu", AssetUtil.readLines(spritePath + ".txt"), false),
                240, 400
        );

        spritePath = "MainMenu/Sign/Reward";
        // Parsed once and handed to all three reward players.
        AnimData animData = new AnimData(
                spritePath + ".anu", AssetUtil.readLines(spritePath + ".txt"), false
        );
        rewardPanels = new AnimPlayer[3];

        for (int i = 0; i < 3; i++) {
            rewardPanels[i] = new AnimPlayer(animData, 240, 400);
        }
    }

    /**
     * Starts the panel action for the new state before recording it, so signPanel must already be
     * loaded; a state other than 0 or 1 is recorded without changing the animation.
     */
    @Override
    public final void setState(int state) {
        switch (state) {
            case 0:
                signPanel.play(0, 0);
                break;

            case 1:
                signPanel.play(1, 0);
        }

        super.setState(state);
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        switch (sceneState) {
            case 0:
                int action = event.getAction();
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // Cleared on every event, so the button pops back up as soon as a touch moves off
                // it or is released.
                pressOffset = 0;
                int[] bounds = layout[0][1];

                if (HitTest.contains(currentX, currentY, bounds[0], bounds[1], bounds[2], bounds[3])) {
                    // Only a release inside the button moves on to the box grid.
                    if (MotionEvent.ACTION_UP == action) {
                        Sound.playSound("Sound/Btn.mp3");
                        setState(1);
                    } else {
                        pressOffset = 3;
                    }
                }

                break;

            case 1:
                int tapAction = event.getAction();
                int tapX = (int) event.getX();
                int tapY = (int) event.getY();

                // A tap counts only on release and only when no reveal is running, so picks are
                // handled one at a time.
                if (MotionEvent.ACTION_UP == tapAction && !picked) {
                    for (int i = 0; i < 9; i++) {
                        int[] box = layout[1][i];

                        if (HitTest.contains(tapX, tapY, box[0], box[1], box[2], box[3])) {
                            // With rewardCount 3, the first tap gives 3 - 3 = 0 and, after one
                            // reveal has lowered remainingPicks to 2, the next gives 1.
                            currentIndex = rewardCount - remainingPicks;
                            // Only the display position is chosen here; the reward itself was
                            // fixed in enter() as rewardTypes[currentIndex + 1]. update() resets
                            // this entry to -1 after the reveal, so the same box can be tapped
                            // again for a later pick.
                            pickedSlots[currentIndex] = i;

                            // Picks the reveal animation by level: levels 0 to 4 share action 0,
                            // levels 5 and 6 action 1, and levels 7, 8 and 9 actions 2, 3 and 4.
                            switch (rewardTypes[currentIndex + 1]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    rewardPanels[currentIndex].play(0, 0);

                                    break;

                                case 5:
                                case 6:
                                    rewardPanels[currentIndex].play(1, 0);

                                    break;

                                case 7:
                                    rewardPanels[currentIndex].play(2, 0);

                                    break;

                                case 8:
                                    rewardPanels[currentIndex].play(3, 0);

                                    break;

                                case 9:
                                    rewardPanels[currentIndex].play(4, 0);
                            }

                            picked = true;
                        }
                    }
                }
        }
    }

    @Override
    public final void onDraw(Canvas2 canvas) {
        // Translucent black over the whole 480x800 screen; setAlpha(255) then restores full
        // opacity for what follows.
        canvas.setColor(-0x78000000);
        canvas.fillRect(0, 0, 480, 800);
        canvas.setAlpha(255);

        switch (sceneState) {
            case 0:
                signPanel.draw(canvas, 240, 400);

                int[] textBounds = layout[0][0];

                canvas.setColor(0xff7a3816);
                // The bonus text was wrapped in enter() to the text rectangle's width.
                ImageLoader.drawTextLines(
                        canvas, rewardTexts,
                        textBounds[0], textBounds[1],
                        textBounds[2], textBounds[3], ImageLoader.textStyle
                );

                int[] okBtn = layout[0][1];

                // Drawn at the button rectangle's centre, shifted down by pressOffset while held.
                canvas.drawBitmap(
                        okButtonBitmap,
                        okBtn[0] + (okBtn[2] >> 1),
                        okBtn[1] + (okBtn[3] >> 1) + pressOffset, 0x10010
                );

                break;

            case 1:
                signPanel.draw(canvas, 240, 400);

                // Total boxes this check-in and, below it, boxes still to open, each centred in
                // its rectangle.
                int[] rewardCounter = layout[1][12];
                AssetUtil.drawNumber(
                        canvas,
                        numBitmap,
                        false,
                        rewardCount,
                        10,
                        rewardCounter[0] + (rewardCounter[2] >> 1),
                        rewardCounter[1] + (rewardCounter[3] >> 1), 0x10010
                );

                int[] leftCounter = layout[1][13];
                AssetUtil.drawNumber(
                        canvas,
                        numBitmap,
                        false,
                        remainingPicks,
                        10,
                        leftCounter[0] + (leftCounter[2] >> 1),
                        leftCounter[1]+ (leftCounter[3] >> 1), 0x10010
                );

                // 按签到进度裁剪进度条
                int[] progressBar = layout[1][9];
                // The clip runs from progressY down to the bar's bottom edge and the line bitmap
                // is placed at the bar's bottom centre, so only its lower part shows. Example: bar
                // y 100, height 140 and counter 3 give progressY 180 and a clip height of 240 -
                // 180 = 60.
                canvas.clipRect(
                        progressBar[0],
                        progressY,
                        progressBar[2],
                        progressBar[1] + progressBar[3] - progressY
                );
                canvas.drawBitmap(
                        lineBitmap,
                        progressBar[0] + (progressBar[2] >> 1),
                        progressBar[1] + progressBar[3], 0x100010
                );
                // Reset before the boxes so they are not clipped to the bar.
                ImageLoader.resetClip(canvas);

                for (int slotIndex = 0; slotIndex < 9; slotIndex++) {
                    int[] slotBounds = layout[1][slotIndex];
                    int slotCenterX = slotBounds[0] + (slotBounds[2] >> 1);
                    int slotCenterY = slotBounds[1] + (slotBounds[3] >> 1);

                    // pickedSlots[currentIndex] is -1 whenever no reveal is running, so all nine
                    // boxes draw closed then; during a reveal the tapped box shows the reward
                    // animation instead.
                    if (slotIndex != pickedSlots[currentIndex]) {
                        // Each other box draws closed, then gets binBitmap or, once frameTimer
                        // passes half the frame delay during a reveal, the icon and amount of its
                        // slotOrder level; slotOrder is a shuffle made in enter() and does not
                        // depend on the drawn rewards.
                        canvas.drawBitmap(
                                boxBitmap, slotCenterX, slotCenterY, 0x10010
                        );

                        // 抽中后经过一段时间，揭示其余格子的奖励
                        if (frameTimer > GameView.getFrameDelay() >> 1) {
                            int iconIndex = -1;
                            int bonusValue = -1;

                            // Icon 0 for levels 0 to 4 and icon 1 for levels 5 and 6 come with an
                            // amount; levels 7 to 9 use icons 2 to 4 and leave bonusValue at -1,
                            // so no number is drawn.
                            switch (slotOrder[slotIndex]) {
                                case 0:
                                    iconIndex = 0;
                                    bonusValue = 200;

                                    break;

                                case 1:
                                    iconIndex = 0;
                                    bonusValue = 800;

                                    break;

                                case 2:
                                    iconIndex = 0;
                                    bonusValue = 1500;

                                    break;

                                case 3:
                                    iconIndex = 0;
                                    bonusValue = 3000;

                                    break;

                                case 4:
                                    iconIndex = 0;
                                    bonusValue = 5000;

                                    break;

                                case 5:
                                    iconIndex = 1;
                                    bonusValue = 1;

                                    break;

                                case 6:
                                    iconIndex = 1;
                                    bonusValue = 3;

                                    break;

                                case 7:
                                    iconIndex = 2;

                                    break;

                                case 8:
                                    iconIndex = 3;

                                    break;

                                case 9:
                                    iconIndex = 4;
                            }

                            canvas.drawBitmap(
                                    iconBitmaps[iconIndex],
                                    slotCenterX,
                                    slotCenterY, 0x10010
                            );

                            if (bonusValue >= 0) {
                                AssetUtil.drawNumber(
                                        canvas,
                                        numBitmap,
                                        false,
                                        bonusValue,
                                        10,
                                        slotCenterX,
                                        slotBounds[1] + slotBounds[3], 0x100010
                                );
                            }
                        } else {
                            canvas.drawBitmap(
                                    binBitmap, slotCenterX, slotCenterY, 0x10010
                            );
                        }
                    } else {
                        // The tapped box shows its reward animation, stepped frame by frame in
                        // update(), with the amount below it for levels 0 to 6.
                        rewardPanels[currentIndex].draw(canvas, slotCenterX, slotCenterY);
                        int bonusValue = -1;

                        switch (rewardTypes[currentIndex + 1]) {
                            case 0:
                                bonusValue = 200;

                                break;

                            case 1:
                                bonusValue = 800;

                                break;

                            case 2:
                                bonusValue = 1500;

                                break;

                            case 3:
                                bonusValue = 3000;

                                break;

                            case 4:
                                bonusValue = 5000;

                                break;

                            case 5:
                                bonusValue = 1;

                                break;

                            case 6:
                                bonusValue = 3;
                        }

                        if (bonusValue >= 0) {
                            ImageLoader.resetClip(canvas);
                            AssetUtil.drawNumber(
                                    canvas,
                                    numBitmap,
                                    false,
                                    bonusValue,
                                    10,
                                    slotCenterX,
                                    slotBounds[1] + slotBounds[3], 0x100010
                            );
                        }
                    }
                }
        }
    }

    /**
     * Recycles every bitmap and releases the animations; exit() calls this through super.exit(),
     * so loadAssets() must run again before the scene is drawn.
     */
    @Override
    public final void releaseAssets() {
        boxBitmap.recycle();
        binBitmap.recycle();
        numBitmap.recycle();
        lineBitmap.recycle();
        okButtonBitmap.recycle();
        boxBitmap = null;
        binBitmap = null;
        numBitmap = null;
        lineBitmap = null;
        okButtonBitmap = null;

        for (int i = 0; i < iconBitmaps.length; i++) {
            iconBitmaps[i].recycle();
            iconBitmaps[i] = null;
        }

        iconBitmaps = null;
        signPanel.release();
        signPanel = null;

        for (int i = 0; i < rewardPanels.length; i++) {
            rewardPanels[i].release();
            rewardPanels[i] = null;
        }

        rewardPanels = null;
    }

    @Override
    public final void update() {
        // Nothing is timed on the bonus page.
        if (sceneState == 0) {
            return;
        }

        if (picked) {
            // For the first getFrameCount() ticks the reveal animation is set one frame per tick;
            // after that it holds until frameTimer passes twice the frame delay.
            if (frameTimer < rewardPanels[currentIndex].getFrameCount()) {
                rewardPanels[currentIndex].setFrame(frameTimer);
            } else if (frameTimer > (GameView.getFrameDelay() << 1)) {
                // Ends this reveal: one fewer pick is left, the tapped box closes again and taps
                // are accepted.
                remainingPicks--;
                pickedSlots[currentIndex] = -1;
                frameTimer = 0;
                picked = false;

                if (remainingPicks <= 0) {
                    // Pays out only if the last sign date is not today, since daysSinceLastSign()
                    // returns -1 for a sign made today; either way the popup then closes.
                    if (daysSinceLastSign() >= 0) {
                        Calendar calendar = Calendar.getInstance();
                        // This sets the field to its own value, so the calendar keeps today's date.
                        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
                        SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
                        SharedPreferences.Editor editor = prefs.edit();
                        // The rewards are read back from preferences, as committed by enter(), not
                        // from rewardTypes.
                        int mainReward = prefs.getInt("REWARD_SIGN", -1);
                        int[] items = GameData.getInfo();

                        // Tier bonus: tier 0 adds 200 to items[2], tier 1 adds 300 and one to
                        // items[3], tier 2 adds 500 and two; -1 adds nothing.
                        switch (mainReward) {
                            case 0:
                                items[2] += 200;

                                break;

                            case 1:
                                items[2] += 300;
                                items[3]++;

                                break;

                            case 2:
                                items[2] += 500;
                                items[3] += 2;
                        }

                        // Box slots that were not drawn were stored as -1 and are skipped by
                        // grantReward().
                        grantReward(prefs.getInt("REWARD_BIN1", -1));
                        grantReward(prefs.getInt("REWARD_BIN2", -1));
                        grantReward(prefs.getInt("REWARD_BIN3", -1));
                        // Game info is saved before the sign preferences are updated.
                        GameSaver.save("GameInfo", GameData.gameInfo);
                        // The counter grows by one per completed check-in; after a missed day
                        // enter() stored 1, so this writes 2.
                        editor.putInt("SIGN_COUNTER", prefs.getInt("SIGN_COUNTER", 1) + 1);
                        // Today's date becomes the last sign date that daysSinceLastSign() reads.
                        editor.putInt("DATE_YEAR", calendar.get(Calendar.YEAR));
                        editor.putInt("DATE_MONTH", calendar.get(Calendar.MONTH));
                        editor.putInt("DATE_DAY", calendar.get(Calendar.DAY_OF_MONTH));
                        // Stored rewards are reset to -1, so a later payout finds nothing to add.
                        editor.putInt("REWARD_SIGN", -1);
                        editor.putInt("REWARD_BIN1", -1);
                        editor.putInt("REWARD_BIN2", -1);
                        editor.putInt("REWARD_BIN3", -1);
                        editor.commit();
                    }

                    ((ShopScreen) parent).closeSubScreen();

                    return;
                }
            }

            // Counts only while a reveal is running.
            frameTimer++;
        }
    }

    @Override
    public final void enter() {
        // Loads the assets first; the rectangles below come from signPanel.
        super.enter();
        picked = false;
        layout = new int[2][][];
        // Rectangles are read with each action selected in turn: 14 from action 1, then 2 from
        // action 0.
        signPanel.selectAction(1);
        layout[1] = new int[14][];

        for (int i = 0; i < 14; i++) {
            layout[1][i] = signPanel.getRect(i, false);
        }

        signPanel.selectAction(0);
        layout[0] = new int[2][];

        for (int i = 0; i < 2; i++) {
            layout[0][i] = signPanel.getRect(i, false);
        }

        SharedPreferences prefs = MainActivity.getPrefs("SAVE_SIGN");
        SharedPreferences.Editor editor = prefs.edit();
        int drawBound = thresholds[thresholds.length - 1];
        // Slot 0 is the tier bonus and slots 1 to 3 the boxes; slots left at -1 are stored as -1
        // and pay nothing.
        rewardTypes = new int[]{-1, -1, -1, -1};

        switch (missedDays) {
            case 0:
                // The stored counter, default 1, selects the tier: 1 to 7 gives one box, 8 to 14
                // two, 15 and up three.
                signCounter = prefs.getInt("SIGN_COUNTER", 1);

                if (signCounter < 8) {
                    rewardCount = 1;
                    rewardTypes[0] = 0;
                    rewardTypes[1] = Random.nextInt(drawBound);
                    int[] progressBar = layout[1][9];
                    // Fills the first bar by counter/7 from the bottom: y 100, height 140 and
                    // counter 3 give 240 - 420/7 = 180.
                    progressY = progressBar[1] + progressBar[3]
                            - progressBar[3] * signCounter / 7;
                } else if (signCounter < 15) {
                    rewardCount = 2;
                    rewardTypes[0] = 1;
                    rewardTypes[1] = Random.nextInt(drawBound);
                    rewardTypes[2] = Random.nextInt(drawBound);
                    int[] progressBar = layout[1][10];
                    // The second bar fills by (counter - 7)/7, so counter 14 fills it completely.
                    progressY = progressBar[1] + progressBar[3]
                            - progressBar[3] * (signCounter - 7) / 7;
                } else {
                    rewardCount = 3;
                    rewardTypes[0] = 2;
                    rewardTypes[1] = Random.nextInt(drawBound);
                    rewardTypes[2] = Random.nextInt(drawBound);
                    rewardTypes[3] = Random.nextInt(drawBound);
                    int[] progressBar = layout[1][11];
                    // From counter 15 on, the third bar is shown full.
                    progressY = progressBar[1];
                }

                break;

            default:
                // A missed day restarts the cycle at counter 1; the reset is committed together
                // with the rewards below.
                signCounter = 1;
                rewardCount = 1;
                rewardTypes[0] = 0;
                rewardTypes[1] = Random.nextInt(drawBound);
                int[] progressBar = layout[1][9];
                progressY = progressBar[1] + progressBar[3]
                        - progressBar[3] * signCounter / 7;
                editor.putInt("SIGN_COUNTER", signCounter);
        }

        // 按累积阈值把随机数换算成箱子的奖励等级
        for (int i = 1; i < rewardCount + 1; i++) {
            // Turns each raw draw into the first level whose cumulative threshold exceeds it:
            // level j takes draws from thresholds[j-1] up to below thresholds[j], so level 0
            // covers 250 of 1000, level 1 covers 350 and level 9 only 5. A draw of 612 is not
            // below 250 or 600 but is below 750, giving level 2.
            int draw = rewardTypes[i];

            for (int j = 0; j < thresholds.length; j++) {
                if (draw < thresholds[j]) {
                    rewardTypes[i] = j;

                    break;
                }
            }
        }

        // All four slots are committed now, before any box is opened, so update() can pay them out
        // later from preferences.
        editor.putInt("REWARD_SIGN", rewardTypes[0]);
        editor.putInt("REWARD_BIN1", rewardTypes[1]);
        editor.putInt("REWARD_BIN2", rewardTypes[2]);
        editor.putInt("REWARD_BIN3", rewardTypes[3]);
        editor.commit();
        // No box is being revealed yet.
        pickedSlots = new int[]{-1, -1, -1};
        slotOrder = new int[9];
        slotPool = new Vector();

        for (int i = 0; i < 9; i++) {
            slotPool.add(Integer.valueOf(i));
        }

        // Each round removes a random remaining index from the pool, so slotOrder ends as a random
        // permutation of 0 to 8.
        for (int i = 0; i < 9; i++) {
            int randomIndex = Random.nextInt(slotPool.size());
            slotOrder[i] = ((Integer) slotPool.get(randomIndex)).intValue();
            slotPool.removeElementAt(randomIndex);
        }

        remainingPicks = rewardCount;
        // Wraps the tier's message to the width of the text rectangle.
        rewardTexts = TextWrapper.wrap(
                GameView.getPaint(), rewardMessages[rewardTypes[0]], layout[0][0][2]
        );
        // Starts on the bonus page, which also starts panel action 0.
        setState(0);
    }

    @Override
    public final void exit() {
        // Releases the bitmaps and animations before clearing the per-visit arrays; enter()
        // rebuilds all of them.
        super.exit();
        pickedSlots = null;
        slotOrder = null;
        rewardTypes = null;

        for (int i = 0; i < layout.length; i++) {
            for (int j = 0; j < layout[i].length; j++) {
                layout[i][j] = null;
            }

            layout[i] = null;
        }

        rewardTexts = null;
        slotPool.clear();
        slotPool = null;
    }
}
