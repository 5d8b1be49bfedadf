/*
 * Shows a statistics panel on which four values count up one after another, after which collected
 * item icons appear one every ten ticks, and the Shop and Proceed buttons replace this screen.
 * Other code fills the static targets and iconIndices before entry; targets[4] is a total that
 * already includes targets[2], and iconIndices is emptied on exit. Touches are ignored until the
 * third value has finished counting.
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.game.MainActivity;
import com.ly.game.data.AssetUtil;
import com.ly.game.data.GameState;
import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.anim.LayoutCache;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;
import java.util.Vector;

public final class StatisticsScene extends Scene {

    /**
     * Indices 0 to 3 are counted up in order; index 4 is a total, shown as targets[4] - targets[2]
     * plus the running displayed[2].
     */
    public static final int[] targets = new int[5]; // 各项数值
    /**
     * Each entry must be an Integer from 0 to 2, an index into propsBitmaps; only the first ten
     * are drawn.
     */
    public static final Vector iconIndices = new Vector(); // 获得的道具图标种类

    /**
     * Incremented before each step, so a counter speeds up as it climbs; when one counter finishes
     * it restarts from a twentieth of the next target.
     */
    private int speed; // 増加数值
    private int baseY; // 需要获得的道具icon Y
    private int[] coinX; // 道具icon x的坐标
    private int[] displayed; // 当前各项数值
    private int[] buttonStates; // 按钮状态
    /**
     * Rectangles 0, 1, 4 and 5 hold the four counters, 6 the total, 3 the icon row, 7 the Shop
     * button and 8 the Proceed button.
     */
    private int[][] layout;

    private Bitmap btnShopBitmap;
    private Bitmap btnProceedBitmap;
    private Bitmap num3Bitmap;
    private Bitmap num0Bitmap;
    private Bitmap num4Bitmap;

    private Bitmap[] propsBitmaps; // icon图片
    private AnimPlayer statsPanel; // anu动画

    @Override
    public final void loadAssets() {
        // 初始化
        this.propsBitmaps = new Bitmap[3];

        try {
            this.btnShopBitmap = ImageLoader.loadBitmap("Statistics/BtnShop.png");
            this.btnProceedBitmap = ImageLoader.loadBitmap("Statistics/BtnProceed.png");
            this.num0Bitmap = ImageLoader.loadBitmap("Public/Num0.png");
            this.num3Bitmap = ImageLoader.loadBitmap("Public/Num3.png");
            this.num4Bitmap = ImageLoader.loadBitmap("Public/Num4.png");

            for (int i = 0; i < 3; i++) { // 从0~2种奖励
                this.propsBitmaps[i] = ImageLoader.loadBitmap("Statistics/PropsMoney" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String spritePath = "Statistics/StatisticsUI";
        this.statsPanel = new AnimPlayer(
                new AnimData(spritePath + ".anu", AssetUtil.readLines(spritePath + ".txt"), false),
                240, 400
        );
        // Starts the menu music; releaseAssets() stops it, and onPause() and onResume() pause and
        // restart it.
        Sound.playMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        // displayed[4] starts at targets[4] - targets[2], so the sum reaches targets[4] only once
        // counter 2, and so counters 0 and 1, have finished; touches before that are dropped.
        if (this.displayed[4] + this.displayed[2] < targets[4]) {
            return;
        }

        int action = event.getAction();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        // 重置按钮按下状态
        for (int i = 0; i < 9; i++) {
            this.buttonStates[i] = 0;
        }

        // A touch inside Shop is handled there; Proceed is checked only when Shop is missed.
        int[] button = this.layout[7]; // Shop

        if (HitTest.contains(
                currentX, currentY, button[0], button[1], button[2], button[3]
        )) {
            // Only a release inside the button acts; a press or move inside just marks its state.
            if (MotionEvent.ACTION_UP == action) {
                GameState state = GameState.getInstance();

                // When GameState asks for its tip, the dialog is requested first and the shop
                // still opens.
                if (state.shouldShowTip()) {
                    state.showDialog(11);
                }

                Sound.playSound("Sound/Btn.mp3");
                GameView.requestRedraw();
                this.switching = true;
                GameView.setScreen(new ShopScreen());
            } else {
                this.buttonStates[7] = 3;
            }
        } else {
            button = this.layout[8]; // Proceed

            if (HitTest.contains(currentX, currentY, button[0], button[1], button[2], button[3])) {
                if (MotionEvent.ACTION_UP == action) {
                    Sound.playSound("Sound/Btn.mp3");
                    GameView.requestRedraw();
                    this.switching = true;
                    GameView.setScreen(new MainScene());
                } else {
                    this.buttonStates[8] = 3;
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas2 canvas) {
        ImageLoader.resetClip(canvas);
        this.statsPanel.draw(canvas, 240, 400);

        int[] rect = this.layout[0];
        AssetUtil.drawNumber(
                canvas,
                this.num0Bitmap,
                false,
                this.displayed[0],
                10,
                rect[0] + rect[2],
                rect[1] + rect[3], 0x100100
        );
        rect = this.layout[1];
        AssetUtil.drawNumber(
                canvas,
                this.num3Bitmap,
                false,
                this.displayed[1],
                10,
                rect[0] + rect[2],
                rect[1] + rect[3], 0x100100
        );
        rect = this.layout[4];
        AssetUtil.drawNumber(
                canvas,
                this.num0Bitmap,
                false,
                this.displayed[2],
                10,
                rect[0] + rect[2],
                rect[1] + rect[3], 0x100100
        );
        rect = this.layout[5];
        AssetUtil.drawNumber(
                canvas,
                this.num3Bitmap,
                false,
                this.displayed[3],
                10,
                rect[0] + rect[2],
                rect[1] + rect[3], 0x100100
        );
        // The total shows the fixed part of targets[4] plus the running displayed[2], so it climbs
        // along with counter 2.
        rect = this.layout[6];
        AssetUtil.drawNumber(
                canvas,
                this.num4Bitmap,
                false,
                this.displayed[4] + this.displayed[2],
                10,
                rect[0],
                rect[1] + rect[3], 0x100001
        );
        rect = this.layout[7];
        canvas.drawBitmap(this.btnShopBitmap, rect[0], rect[1], 0x1001);
        rect = this.layout[8];
        canvas.drawBitmap(this.btnProceedBitmap, rect[0], rect[1], 0x1001);

        // tickCount advances only after all four counters finish, so icons start after that; 25
        // ticks show two icons.
        int propsCount = this.tickCount / 10; // 每10帧多显示一个图标

        for (int i = 0; i < propsCount; i++) {
            // coinX holds at most ten positions, which ends the row.
            if (i < this.coinX.length) {
                canvas.drawBitmap(
                        this.propsBitmaps[((Integer) StatisticsScene.iconIndices.get(i))
                                .intValue()], this.coinX[i], this.baseY, 0x100100
                );
            } else {
                break;
            }
        }
    }

    @Override
    public final void releaseAssets() {
        this.btnShopBitmap.recycle();
        this.btnProceedBitmap.recycle();
        this.num0Bitmap.recycle();
        this.num3Bitmap.recycle();
        this.num4Bitmap.recycle();
        this.btnShopBitmap = null;
        this.btnProceedBitmap = null;
        this.num0Bitmap = null;
        this.num3Bitmap = null;
        this.num4Bitmap = null;

        for (int i = 0; i < this.propsBitmaps.length; i++) {
            this.propsBitmaps[i].recycle();
            this.propsBitmaps[i] = null;
        }

        this.propsBitmaps = null;
        this.statsPanel.release();
        this.statsPanel = null;
        LayoutCache.clear();
        Sound.stopMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void update() {
        boolean updated = false;
        this.speed++;

        // Advances only the first counter still below its target, then breaks, so the four count
        // up one after another; a counter whose target is 0 or less is passed over without
        // resetting speed.
        for (int i = 0; i < 4; i++) {
            if (this.displayed[i] < targets[i]) {
                updated = true;
                this.displayed[i] += this.speed;

                // Clamps at the target and sets the speed from the next counter's target: a next
                // target of 400 gives 20, so its first step is 21.
                if (this.displayed[i] >= targets[i]) {
                    this.displayed[i] = targets[i];

                    if (++i < 4) {
                        this.speed = targets[i] / 20;
                    }
                }

                break;
            }
        }

        // tickCount runs only once every counter is done, which times the icon reveal in onDraw().
        if (!updated) {
            this.tickCount++;
        }
    }

    @Override
    public final void onPause() {
        Sound.pauseMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void onResume() {
        Sound.playMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void enter() {
        // Loads the assets first, since the rectangles below come from statsPanel.
        super.enter();
        // Speed for counter 0; update() increments it before the first step.
        this.speed = targets[0] / 20;
        this.displayed = new int[5];
        // Starts the total at its fixed part so only targets[2] is left to animate into it.
        this.displayed[4] = targets[4] - targets[2];
        this.layout = new int[9][];

        for (int i = 0; i < 9; i++) {
            this.layout[i] = this.statsPanel.getRect(i, false);
        }

        int totalIcons = StatisticsScene.iconIndices.size();

        // At most ten icons get positions.
        if (totalIcons > 10) {
            totalIcons = 10;
        }

        final int[] iconLayout = this.layout[3];
        // Icons run from the row's right edge leftward, a twelfth of its width apart: width 240
        // places them at the right edge, then 20, 40 and so on to the left of it.
        final int step = iconLayout[2] / 12;
        int x = iconLayout[0] + iconLayout[2];
        this.baseY = iconLayout[1] + iconLayout[3];
        this.coinX = new int[totalIcons];

        for (int i = 0; i < totalIcons; i++) {
            this.coinX[i] = x;
            x -= step;
        }

        this.buttonStates = new int[9];
        MainActivity.postInterstitial();
        MainActivity.setPlace(4);
    }

    @Override
    public final void exit() {
        super.exit();
        this.coinX = null;
        this.displayed = null;
        this.buttonStates = null;

        for (int i = 0; i < this.layout.length; i++) {
            this.layout[i] = null;
        }

        this.layout = null;
        // Empties the shared icon list so the next visit shows only icons added after this;
        // targets is left as it is.
        StatisticsScene.iconIndices.clear();
    }
}
