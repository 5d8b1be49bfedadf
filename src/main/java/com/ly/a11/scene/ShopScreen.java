/*
 * Runs the shop scene, which has an upgrade page for four equipment slots, two scrolling pages of
 * one-off items priced by jewelryCosts and propCosts, a single-row pay page, and a tab that leaves
 * for the main menu. loadAssets must run before enter, because enter reads its hit and draw
 * rectangles from the two AnimPlayers that loadAssets creates and takes sizes from bitmaps it
 * loads, then opens page 1 through changeState. changeState and the two load*Page methods fill the
 * shared per-row arrays itemOrder, itemVisible and itemY, which onTouchEvent and onDraw then read
 * together with scrollY and dragOffset. A purchase in onTouchEvent checks and deducts saveData[2]
 * and saveData[3], records ownership in saveData, saves GameData.gameInfo and rebuilds the page,
 * and update fades out the white flash the purchase starts.
 */
package com.ly.a11.scene;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.game.MainActivity;
import com.ly.a11.anim.AnimData;
import com.ly.a11.anim.AnimPlayer;
import com.ly.a11.anim.LayoutCache;
import com.ly.game.data.AssetUtil;
import com.ly.game.data.GameData;
import com.ly.game.data.GameSaver;
import com.ly.game.data.GameState;
import com.ly.a11.engine.Canvas2;
import com.ly.a11.engine.HitTest;
import com.ly.a11.engine.ImageLoader;
import com.ly.a11.engine.Sound;

import java.io.IOException;
import java.util.Vector;

/**
 * Scene whose whole page state is the number in currentState plus a set of per-page arrays. On the
 * list pages most arrays are indexed by display row and reach the item id through itemOrder:
 * costs, icons and name frames need the id, while positions, visibility and press offsets need the
 * row, so mixing the two indexes shows the wrong item.
 */
public final class ShopScreen extends Scene
{
	// Cost tables: row [0] is paid from saveData[2], row [1] from saveData[3].
	private static final int[][][] upgradeCosts = new int[][][]
	{
		new int[][]
		{
			{ 1800, 4000, 11000, 22000, 50000, },
			{ 1500, 3000,  8000, 18000, 40000, },
			{ 1200, 2600,  7000, 15000, 36000, },
			{ 2000, 4300, 13000, 28000, 58000, },
		},
		new int[][]
		{
			new int[] { 0, 0,  30, 60, 100, },
			new int[] { 0, 0,  20, 50, 80, },
			new int[] { 0, 0,  20, 40, 60, },
			new int[] { 0, 0,  40, 70, 110, },
		},
	};
	/**
	 * Indexed as [currency][item id] for the 18 items on page 2. The id is the value in itemOrder,
	 * not the display row. For example, id 11 costs 100000 and 80. A zero entry is not drawn in
	 * the expanded row, and the purchase check treats it as a cost of nothing.
	 */
	private static final int[][] jewelryCosts = new int[][]
	{
		new int[] { 5000, 10_000, 20_000, 10_000, 30_000, 50_000, 6000, 22_000, 41_000, 15_000, 50_000, 100_000, 20_000, 60_000, 110_000, 18_000, 61_000, 95_000, },
		new int[] {    0,     10,     30,      0,     40,     70,    0,     50,     60,      0,     50,      80,      0,     60,     100,      0,     50,     90, },
	};
	/**
	 * Same layout as jewelryCosts, for the six item ids of page 3. For example, id 3 costs 32000
	 * and 50, and id 0 costs 11000 with no second-currency price.
	 */
	private static final int[][] propCosts = new int[][]
	{
		new int[] { 11_000, 35_000, 8000, 32_000, 8000, 28_000, },
		new int[] {  0,       40,     0,   50,    0,    50, },
	};
	
	/**
	 * While a list page is built, this is indexed by item id and means "not yet owned". Once the
	 * list is ordered it is indexed by display row and is true only for the leading buyable rows.
	 * It then picks the buy button image and decides whether the expanded row's buy button reacts.
	 */
	private boolean[] itemVisible;
	/**
	 * Maps display row to item id. The buyable ids come first in ascending order, then the owned
	 * ids in ascending order. On the pay page it holds two entries although only row 0 is used.
	 */
	private int[] itemOrder;
	/**
	 * The save values returned by GameData.getInfo. Index 2 and 3 are the two balances, 7 to 10
	 * the slot levels, 11 to 16 the page-2 counters, 17, 20 and 23 the page-3 counters, and 26 the
	 * flag that startGame sets the first time it runs.
	 */
	private int[] saveData;
	
	/**
	 * buyButton is used only on the upgrade page. The next two are chosen per row by itemVisible,
	 * and buyButtonPay is used only when drawItemSlotState is told to force it, which the pay page
	 * does.
	 */
	private Bitmap buyButton;
	private Bitmap buyButtonBuyable;
	private Bitmap buyButtonOwned;
	private Bitmap buyButtonPay;
	private Bitmap lineBitmap;
	/**
	 * The A digit sheets draw amounts of saveData[2] and the B sheets amounts of saveData[3]. The
	 * balance sheets show what the player has, and the cost sheets show a price inside a row or on
	 * the upgrade page.
	 */
	private Bitmap balanceDigitsA;
	private Bitmap balanceDigitsB;
	private Bitmap costDigitsA;
	private Bitmap costDigitsB;
	private Bitmap startButton;
	private Bitmap itemBox;
	/**
	 * Holds two currency icons side by side. The left half, of width iconHalfWidth, goes with
	 * saveData[2] and the right half with saveData[3], so drawRegion picks one by starting at x 0
	 * or at iconHalfWidth.
	 */
	private Bitmap moneyIcon;
	/**
	 * A vertical strip of six equal frames. Frame n is drawn under a slot at level n, so the strip
	 * must cover levels 0 to 5.
	 */
	private Bitmap levelDigits;
	private Bitmap iconBackground;
	private Bitmap itemBackground;
	private Bitmap maxedText;
	private Bitmap payMessage;
	
	/**
	 * Vertical strips of name frames, one frame per item id, loaded per page and recycled by
	 * changeState. textStrip labels collapsed rows and altTextStrip expanded rows. The upgrade
	 * page uses only textStrip, with one frame per slot.
	 */
	private Bitmap textStrip,  altTextStrip;
	
	/**
	 * Row 0 holds the normal image of each of the five tabs and row 1 the image for the tab of the
	 * current page. The column index equals the state number that the tab opens.
	 */
	private Bitmap[][] menuButtons;
	
	/**
	 * slotButtons has one image per upgrade slot, and its file names embed the slot's current
	 * level, so an upgrade reloads the entry. The icon arrays are indexed by item id on their own
	 * pages.
	 */
	private Bitmap[] slotButtons;
	private Bitmap[] jewelryIcons;
	private Bitmap[] propIcons;
	private Bitmap[] payIcons;
	
	/**
	 * Preview images for slots 0 to 2 only. The fourth slot's level changes only its slot button
	 * image.
	 */
	private Bitmap[] itemImages;
	
	/**
	 * Drawn at (240, 400) as the shop background. Its action 1 rectangles become layoutRects and
	 * its action 0 rectangles become buttonRects. select(0, 0) or select(1, 0) picks the look for
	 * the upgrade page or for the other pages.
	 */
	private AnimPlayer shopLayout;
	/**
	 * One row template: frame 0 is a collapsed row and frame 1 an expanded row. Its rectangles are
	 * relative to the row, so callers add 240 to x and the row centre to y.
	 */
	private AnimPlayer commodityLayout;
	
	/**
	 * Set in enter only when SignInScene.daysSinceLastSign returns 0 or more. While
	 * subScreenActive is true it receives every touch, and it is drawn over the shop unless a
	 * GameState dialog is showing.
	 */
	private Scene subScreen;
	private boolean subScreenActive;
	
	/**
	 * Pressed-state y offsets for the 21 shop buttons, indexed like buttonRects. Touch handling
	 * writes 3 while a finger is down on a button, the next finger-up writes 0 to all of them, and
	 * onDraw adds the value to each button's y.
	 */
	private int[] buttonOffsets;
	/**
	 * Press offsets for the expanded buy button, indexed by display row. changeState allocates a
	 * fresh array sized to the page's row count.
	 */
	private int[] itemOffsets;
	
	/**
	 * True from the first down or move inside the viewport until the next finger-up. dragStartY
	 * keeps the y where the drag began.
	 */
	private boolean dragging;
	private int dragStartY;
	private int listBaseY;
	/**
	 * The distance moved in the drag in progress, kept apart from scrollY so that a short movement
	 * can be dropped as a tap. Drawing and hit tests always use scrollY + dragOffset.
	 */
	private int dragOffset;
	/**
	 * The committed list scroll, at most 0, because the list can only move up from its starting
	 * place.
	 */
	private int scrollY;
	/**
	 * The most negative committed scroll, set by layoutItems. It changes whenever a different row
	 * count is laid out.
	 */
	private int scrollMin;
	/**
	 * How far a live drag may overshoot past 0 or past scrollMin. The overshoot disappears when
	 * the finger lifts and scrollY is clamped.
	 */
	private int scrollSlack;
	
	/**
	 * Row centres before scrolling, indexed by display row and filled by layoutItems. The expanded
	 * row and the rows after it include the extra height.
	 */
	private int[] itemY;
	
	/**
	 * Each entry is {x, y, width, height}, as HitTest.contains reads it, and a centre is computed
	 * as x + width / 2. Entries 0 to 4 are the tabs, 5 to 8 the slot buttons, 11 the upgrade buy
	 * button and 17 the upgrade start button.
	 */
	private int[][] buttonRects;
	/**
	 * Action-1 rectangles of shopLayout. The pages other than the upgrade page use entry 5 and 6
	 * for balances, 7 for the start button and 10 for the list viewport.
	 */
	private int[][] layoutRects;
	/**
	 * [0] holds the four collapsed-row rectangles: row, icon, name and buy button. [1] holds the
	 * six expanded-row rectangles, which add the two price spots. All are relative to the row
	 * centre.
	 */
	private int[][][] panelRects;
	
	/**
	 * 0 is the main-menu tab, 1 the upgrade page, 2 and 3 the list pages and 4 the pay page. Its
	 * starting value of 0 is what lets the first changeState(1) in enter run.
	 */
	private int currentState;
	private int selectedSlot;
	/**
	 * The display row currently expanded, or -1 when none is. Each list rebuild resets it to -1,
	 * so an expanded row collapses after every purchase.
	 */
	private int selectedItem;
	
	/**
	 * Set when a balance is too low for a purchase. onDraw then shows the message box, and the
	 * next touch event of any kind clears it and switches to the pay page.
	 */
	private boolean showingMessage;
	/**
	 * Points at jewelryCosts or propCosts, so drawExpandedRow prices rows without knowing the
	 * page. It is not set for the pay page, which never draws an expanded row.
	 */
	private int[][] currentCosts;
	
	/**
	 * Half the width of moneyIcon and its full height, which is the size of one currency icon
	 * inside it.
	 */
	private int iconHalfWidth;
	private int iconHeight;
	/**
	 * Size of one level digit: the full sheet width and one sixth of its height.
	 */
	private int digitWidth;
	private int digitHeight;
	/**
	 * Size of one name frame in textStrip and altTextStrip. Each changeState recomputes these from
	 * the frame count of the newly loaded strip.
	 */
	private int frameWidth;
	private int frameHeight;
	private int altFrameWidth;
	private int altFrameHeight;
	/**
	 * Alpha of the full-screen white flash after a purchase. Purchases set it to 255 and update
	 * lowers it by 34 per tick, so it shows at 255, 221 … 17 across eight frames before it drops
	 * to -17 and stops.
	 */
	private int flashAlpha;
	
	/**
	 * Lays out the row centres for rowCount rows, with display row expandedRow expanded (-1 means
	 * none). The expanded row is taller by twice halfExtraHeight. Rows above it move up by
	 * halfExtraHeight and rows below it move down by halfExtraHeight, so the extra height is split
	 * evenly. With a collapsed height of 100, an expanded height of 160 and expandedRow = 2,
	 * halfExtraHeight is 30. Rows 0 and 1 sit at base-30 and base+70, row 2 at base+200 and row 3
	 * at base+330.
	 */
	private void layoutItems(final int expandedRow, final int rowCount) {
        // Shift binds more loosely than minus, so the whole difference is halved and rounded down.
        // An expanded height of 161 and a collapsed height of 100 give 30.
        final int halfExtraHeight = (this.panelRects[1][0][3] - this.panelRects[0][0][3] >> 1);
        // Rows before the expanded one move up, so the expanded row keeps its centre at listBaseY
        // plus its index times the collapsed height.
        for (int i = 0; i < expandedRow; ++i) {
            this.itemY[i] = this.listBaseY + this.panelRects[0][0][3] * i - halfExtraHeight;
        }
        // When expandedRow is -1 the first loop does nothing and this step is skipped, so every
        // row takes the downward halfExtraHeight shift.
        if (expandedRow >= 0) {
            this.itemY[expandedRow] = this.listBaseY + this.panelRects[0][0][3] * expandedRow;
        }
        for (int j = expandedRow + 1; j < rowCount; ++j) {
            this.itemY[j] = this.listBaseY + this.panelRects[0][0][3] * j + halfExtraHeight;
        }
        // The content height is the extra height plus rowCount collapsed rows, and scrollMin is
        // the negative of how far that exceeds the viewport height. For example, with 18 rows of
        // 100, 60 extra and a 600 viewport, this gives -(60 + 1800 - 600) = -1260.
        this.scrollMin = -(this.panelRects[1][0][3] - this.panelRects[0][0][3] + this.panelRects[0][0][3] * rowCount - this.layoutRects[10][3]);
    }
	
	/**
	 * Draws a normal collapsed row, letting itemVisible choose the buy button image.
	 */
	private void drawItemSlot(final Canvas2 canvas, final Bitmap icon, final int row, final int rowY) {
        this.drawItemSlotState(canvas, icon, row, rowY, false);
    }
	
	/**
	 * Draws display row `row` collapsed, centred at y rowY. The icon background, icon, name frame
	 * and buy button are each centred in their rect from panelRects[0], shifted right by
	 * 240, the x at which shopLayout is drawn. When forcePay is true the pay button image is
	 * forced. Otherwise itemVisible[row] selects buyButtonBuyable for a row not yet owned and
	 * buyButtonOwned for an owned one.
	 */
	private void drawItemSlotState(final Canvas2 canvas, final Bitmap icon, final int row, final int rowY, final boolean forcePay) {
        // commodityLayout is shared with drawExpandedRow, so the frame must be set before every
        // draw or a row would take the other row style.
        this.commodityLayout.setFrame(0);
        this.commodityLayout.draw(canvas, 240, rowY);
        // The background goes down before the icon at the same centre, so the icon is drawn on top
        // of it.
        canvas.drawBitmap(this.iconBackground, 240 + this.panelRects[0][1][0] + (this.panelRects[0][1][2] >> 1), this.panelRects[0][1][1] + rowY + (this.panelRects[0][1][3] >> 1), 16 | 65536);
        canvas.drawBitmap(icon, 240 + this.panelRects[0][1][0] + (this.panelRects[0][1][2] >> 1), this.panelRects[0][1][1] + rowY + (this.panelRects[0][1][3] >> 1), 16 | 65536);
        // The name frame is chosen by item id (itemOrder[row]), not by display row, because the
        // list is reordered after every purchase.
        ImageLoader.drawRegion(canvas, this.textStrip, 0, this.frameHeight * this.itemOrder[row], this.frameWidth, this.frameHeight, 0, 240 + this.panelRects[0][2][0] + (this.panelRects[0][2][2] >> 1), rowY + this.panelRects[0][2][1] + (this.panelRects[0][2][3] >> 1), 16 | 65536);
        canvas.drawBitmap(forcePay ? this.buyButtonPay : (this.itemVisible[row] ? this.buyButtonBuyable : this.buyButtonOwned), 240 + this.panelRects[0][3][0] + (this.panelRects[0][3][2] >> 1), this.panelRects[0][3][1] + rowY + (this.panelRects[0][3][3] >> 1), 16 | 65536);
    }
	
	/**
	 * Switches the shop page, and does nothing when state already equals currentState. The old page's
	 * text strips are recycled first, because each page loads its own. State 0 leaves for the main
	 * menu, 1 is the upgrade page, 2 and 3 are the scrolling lists priced by jewelryCosts and
	 * propCosts, and 4 is the single-row pay page.
	 */
	private void changeState(final int state) {
		// Reselecting the current tab therefore keeps its scroll, expansion and loaded strips.
		if (this.currentState != state) {
            // Each page loads its strips fresh, and the old ones are recycled and dropped here
            // even when the target is state 0, which loads none.
            if (this.textStrip != null) {
                this.textStrip.recycle();
            }
            if (this.altTextStrip != null) {
                this.altTextStrip.recycle();
            }
            this.textStrip = null;
            this.altTextStrip = null;
            switch (state) {
                case 1: {
                    this.currentState = state;
                    // The upgrade page uses shopLayout's first look. The other pages call
                    // select(1, 0).
                    this.shopLayout.select(0, 0);
                    try {
                        this.textStrip = ImageLoader.loadBitmap("Shop/Text/0.png");
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // Four frames, one per slot. onDraw picks frame selectedSlot.
                    this.frameWidth = this.textStrip.getWidth();
                    this.frameHeight = this.textStrip.getHeight() / 4;
                    break;
                }
                case 2: {
                    this.currentState = state;
                    // loadJewelryPage also resets selectedItem and lays out the rows. The fields
                    // set after it reset the scroll and choose the cost table.
                    this.shopLayout.select(1, 0);
                    this.loadJewelryPage();
                    // Reset so the new list starts at its top edge. A drag left in progress on
                    // another page would otherwise carry over.
                    this.scrollY = 0;
                    this.dragOffset = 0;
                    this.itemOffsets = new int[18];
                    this.currentCosts = ShopScreen.jewelryCosts;
                    // The list opens with no expanded row. itemOffsets must match the row count,
                    // because drawExpandedRow indexes it by display row.
                    this.layoutItems(this.selectedItem = -1, 18);
                    break;
                }
                case 3: {
                    this.currentState = state;
                    this.shopLayout.select(1, 0);
                    this.loadPropPage();
                    this.scrollY = 0;
                    this.dragOffset = 0;
                    this.itemOffsets = new int[6];
                    this.currentCosts = ShopScreen.propCosts;
                    this.layoutItems(this.selectedItem = -1, 6);
                    break;
                }
                case 0: {
                    this.currentState = state;
                    // switching is set before the new screen is installed, the same way startGame
                    // does it.
                    this.switching = true;
                    GameView.setScreen(new MainMenuScreen());
                    break;
                }
                case 4: {
                    this.currentState = state;
                    this.shopLayout.select(1, 0);
                    try {
                        this.textStrip = ImageLoader.loadBitmap("Shop/Text/6.png");
                        this.altTextStrip = ImageLoader.loadBitmap("Shop/Text/7.png");
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    this.frameWidth = this.textStrip.getWidth();
                    // The pay page strips have two frames each. Only frame itemOrder[0], which is
                    // 0, is ever drawn.
                    this.frameHeight = this.textStrip.getHeight() / 2;
                    this.altFrameWidth = this.altTextStrip.getWidth();
                    this.altFrameHeight = this.altTextStrip.getHeight() / 2;
                    this.selectedItem = -1;
                    this.itemVisible = new boolean[1];
                    this.itemY = new int[1];
                    // Two ids for a one-row list, so only itemOrder[0] takes part in drawing and
                    // touch handling.
                    this.itemOrder = new int[] { 0, 1 };
                    this.itemVisible[0] = true;
                    this.layoutItems(this.selectedItem = -1, 1);
                    this.scrollY = 0;
                    this.dragOffset = 0;
                    this.itemOffsets = new int[1];
                    this.layoutItems(this.selectedItem = -1, 1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
	
	/**
	 * Draws display row `row` expanded at y rowY, using the layer-1 rects. Icons are scaled so the
	 * icon background's height matches the width of the icon rect; for example, a 64
	 * background in a 96 rect is drawn at 1.5x. Only the buy button here takes itemOffsets[row].
	 */
	private void drawExpandedRow(final Canvas2 canvas, final Bitmap icon, final int row, final int rowY) {
        this.commodityLayout.setFrame(1);
        this.commodityLayout.draw(canvas, 240, rowY);
        // The scale follows from the icon rect's width over the background's height, and the same
        // factor is applied to the icon so both stay aligned.
        final float scale = this.panelRects[1][1][2] / (float)this.iconBackground.getHeight();
        ImageLoader.drawScaled(canvas, this.iconBackground, 240 + this.panelRects[1][1][0] + (this.panelRects[1][1][2] >> 1), this.panelRects[1][1][1] + rowY + (this.panelRects[1][1][3] >> 1), scale);
        ImageLoader.drawScaled(canvas, icon, 240 + this.panelRects[1][1][0] + (this.panelRects[1][1][2] >> 1), this.panelRects[1][1][1] + rowY + (this.panelRects[1][1][3] >> 1), scale);
        ImageLoader.drawRegion(canvas, this.altTextStrip, 0, this.altFrameHeight * this.itemOrder[row], this.altFrameWidth, this.altFrameHeight, 0, 240 + this.panelRects[1][2][0] + (this.panelRects[1][2][2] >> 1), rowY + this.panelRects[1][2][1] + (this.panelRects[1][2][3] >> 1), 16 | 65536);
        canvas.drawBitmap(this.itemVisible[row] ? this.buyButtonBuyable : this.buyButtonOwned, 240 + this.panelRects[1][3][0] + (this.panelRects[1][3][2] >> 1), this.panelRects[1][3][1] + rowY + (this.panelRects[1][3][3] >> 1) + this.itemOffsets[row], 16 | 65536);
        // A price is drawn only when it is positive. A row priced only in the first currency, for
        // example, shows no second icon or number.
        if (this.currentCosts[0][this.itemOrder[row]] > 0) {
            final int goldX = 240 + this.panelRects[1][4][0];
            final int goldY = rowY + this.panelRects[1][4][1];
            ImageLoader.drawRegion(canvas, this.moneyIcon, 0, 0, this.iconHalfWidth, this.iconHeight, 0, goldX, goldY, 256 | 4096);
            AssetUtil.drawNumber(canvas, this.costDigitsA, false, this.currentCosts[0][this.itemOrder[row]], 10, goldX, goldY + (this.panelRects[1][4][3] >> 1), 65536 | 1);
        }
        if (this.currentCosts[1][this.itemOrder[row]] > 0) {
            final int gemX = 240 + this.panelRects[1][5][0];
            final int gemY = rowY + this.panelRects[1][5][1];
            // Starting the source region at iconHalfWidth selects the right-hand currency icon.
            ImageLoader.drawRegion(canvas, this.moneyIcon, this.iconHalfWidth, 0, this.iconHalfWidth, this.iconHeight, 0, gemX, gemY, 256 | 4096);
            AssetUtil.drawNumber(canvas, this.costDigitsB, false, this.currentCosts[1][this.itemOrder[row]], 10, gemX, gemY + (this.panelRects[1][5][3] >> 1), 65536 | 1);
        }
    }
	
	/**
	 * Builds page 2's list: it loads the 18-frame name strips, derives each id's owned state from
	 * the saved counters, orders buyable ids before owned ones and lays the rows out with none
	 * expanded. It runs both on entering the page and after each page-2 purchase.
	 */
	private void loadJewelryPage() {
        try {
            this.textStrip = ImageLoader.loadBitmap("Shop/Text/2.png");
            this.altTextStrip = ImageLoader.loadBitmap("Shop/Text/3.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.frameWidth = this.textStrip.getWidth();
        // Eighteen frames per strip, one per item id, so frame n starts at y n × frameHeight.
        this.frameHeight = this.textStrip.getHeight() / 18;
        this.altFrameWidth = this.altTextStrip.getWidth();
        this.altFrameHeight = this.altTextStrip.getHeight() / 18;
        // Starting with no expanded row keeps selectedItem valid for the new order, where a
        // previous display row may now hold a different item.
        this.selectedItem = -1;
        this.itemVisible = new boolean[18];
        this.itemY = new int[18];
        this.itemOrder = new int[18];
        // Every id starts buyable, and the counter checks below mark the owned ones.
        for (int i = 0; i < 18; ++i) {
            this.itemVisible[i] = true;
        }
        // Each group of three ids is tied to one counter: ids 0-2 to saveData[11] at 1, 2, 3; ids
        // 3-5 to saveData[12] at 1, 2, 3; ids 6-8 to saveData[13] at 1, 3, 5; ids 9-11 to
        // saveData[14] at 1, 3, 6; ids 12-14 to saveData[15] at 1, 2, 3; ids 15-17 to saveData[16]
        // at 1, 2, 3. The purchase switch in onTouchEvent must write these same values.
        if (this.saveData[11] > 0) {
            this.itemVisible[0] = false;
            if (this.saveData[11] > 1) {
                this.itemVisible[1] = false;
                if (this.saveData[11] > 2) {
                    this.itemVisible[2] = false;
                }
            }
        }
        if (this.saveData[12] > 0) {
            this.itemVisible[3] = false;
            if (this.saveData[12] > 1) {
                this.itemVisible[4] = false;
                if (this.saveData[12] > 2) {
                    this.itemVisible[5] = false;
                }
            }
        }
        if (this.saveData[13] > 0) {
            this.itemVisible[6] = false;
            if (this.saveData[13] > 2) {
                this.itemVisible[7] = false;
                if (this.saveData[13] > 4) {
                    this.itemVisible[8] = false;
                }
            }
        }
        if (this.saveData[14] > 0) {
            this.itemVisible[9] = false;
            if (this.saveData[14] > 2) {
                this.itemVisible[10] = false;
                if (this.saveData[14] > 5) {
                    this.itemVisible[11] = false;
                }
            }
        }
        if (this.saveData[15] > 0) {
            this.itemVisible[12] = false;
            if (this.saveData[15] > 1) {
                this.itemVisible[13] = false;
                if (this.saveData[15] > 2) {
                    this.itemVisible[14] = false;
                }
            }
        }
        if (this.saveData[16] > 0) {
            this.itemVisible[15] = false;
            if (this.saveData[16] > 1) {
                this.itemVisible[16] = false;
                if (this.saveData[16] > 2) {
                    this.itemVisible[17] = false;
                }
            }
        }
        // Buyable items first, already owned ones after them
        final Vector<Integer> ownedIds = new Vector<Integer>();
        // Buyable ids are written straight into itemOrder in ascending order, while owned ids wait
        // in ownedIds so they can follow them.
        int buyableCount = 0;
        for (int j = 0; j < this.itemVisible.length; ++j) {
            if (this.itemVisible[j]) {
                this.itemOrder[buyableCount++] = j;
            }
            else {
                ownedIds.add(j);
            }
        }
        // Appends the owned ids after the buyable block, so itemOrder covers all 18 ids once each.
        for (int size = ownedIds.size(), k = 0; k < size; ++k) {
            this.itemOrder[buyableCount + k] = ownedIds.get(k);
        }
        ownedIds.clear();
        // From here on, itemVisible is indexed by display row instead of item id. It is true
        // exactly for the first buyableCount rows, which hold the items not yet owned. For example, with
        // items 0 and 3 owned, itemOrder reads 1, 2, 4, 5 … 17, 0, 3, and itemVisible is true for
        // rows 0 to 15.
        for (int l = 0; l < this.itemVisible.length; ++l) {
            this.itemVisible[l] = (l < buyableCount);
        }
        // Called with selectedItem, which is -1 here, so every row is collapsed and scrollMin
        // matches 18 rows.
        this.layoutItems(this.selectedItem, 18);
    }
	
	/**
	 * This uses the same scheme as loadJewelryPage for the 6 prop ids. Ids 0-1 are counted by
	 * saveData[17], ids 2-3 by saveData[23] and ids 4-5 by saveData[20], each with thresholds 1
	 * and 2.
	 */
	private void loadPropPage() {
        try {
            this.textStrip = ImageLoader.loadBitmap("Shop/Text/4.png");
            this.altTextStrip = ImageLoader.loadBitmap("Shop/Text/5.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.frameWidth = this.textStrip.getWidth();
        // Six frames per strip, one per prop id.
        this.frameHeight = this.textStrip.getHeight() / 6;
        this.altFrameWidth = this.altTextStrip.getWidth();
        this.altFrameHeight = this.altTextStrip.getHeight() / 6;
        this.selectedItem = -1;
        this.itemVisible = new boolean[6];
        this.itemY = new int[6];
        this.itemOrder = new int[6];
        for (int i = 0; i < 6; ++i) {
            this.itemVisible[i] = true;
        }
        if (this.saveData[17] > 0) {
            this.itemVisible[0] = false;
            if (this.saveData[17] > 1) {
                this.itemVisible[1] = false;
            }
        }
        if (this.saveData[23] > 0) {
            this.itemVisible[2] = false;
            if (this.saveData[23] > 1) {
                this.itemVisible[3] = false;
            }
        }
        if (this.saveData[20] > 0) {
            this.itemVisible[4] = false;
            if (this.saveData[20] > 1) {
                this.itemVisible[5] = false;
            }
        }
        // Buyable items first, already owned ones after them
        final Vector<Integer> ownedIds = new Vector<Integer>();
        // Same ordering as on page 2: buyable ids ascending, then owned ids ascending, then
        // itemVisible re-indexed by display row.
        int buyableCount = 0;
        for (int j = 0; j < this.itemVisible.length; ++j) {
            if (this.itemVisible[j]) {
                this.itemOrder[buyableCount++] = j;
            }
            else {
                ownedIds.add(j);
            }
        }
        for (int size = ownedIds.size(), k = 0; k < size; ++k) {
            this.itemOrder[buyableCount + k] = ownedIds.get(k);
        }
        ownedIds.clear();
        for (int l = 0; l < this.itemVisible.length; ++l) {
            this.itemVisible[l] = (l < buyableCount);
        }
        // Lays out six collapsed rows and sets scrollMin for six rows.
        this.layoutItems(this.selectedItem, 6);
    }
	
	/**
	 * Replaces this screen with the game scene. The first-start branch below marks saveData[26]
	 * and saves it, so it runs only while that value is 0 or less.
	 */
	private void startGame() {
        this.switching = true;
        GameView.setScreen(new MainScene());
        // The flag is written and saved right away, so later starts skip the event and the
        // setPlace call.
        if (this.saveData[26] <= 0) {
            MainActivity.postEvent(2, "Start After Tutorial");
            this.saveData[26] = 1;
            GameSaver.save("GameInfo", GameData.gameInfo);
            MainActivity.setPlace(3);
        }
    }
	
	/**
	 * Creates every bitmap the shop pages use. releaseAssets recycles all of them, so anything
	 * added here needs a matching release. The save is loaded before the slot and item images
	 * because their file names embed the saved levels in saveData[7] to [10]. A file must
	 * therefore exist for every level from 0 to 5.
	 */
	@Override
	public final void loadAssets() {
        // Sized to match the loops below and the fixed counts the pages use: 2 × 5 tab images, 18
        // and 6 item icons, 1 pay icon, 4 slots and 3 previews.
        this.menuButtons = new Bitmap[2][5];
        this.jewelryIcons = new Bitmap[18];
        this.propIcons = new Bitmap[6];
        this.payIcons = new Bitmap[1];
        this.slotButtons = new Bitmap[4];
        this.itemImages = new Bitmap[3];
        try {
            this.buyButton = ImageLoader.loadBitmap("Shop/BtnBuy.png");
            this.buyButtonBuyable = ImageLoader.loadBitmap("Shop/BtnBuy0.png");
            this.buyButtonOwned = ImageLoader.loadBitmap("Shop/BtnBuy1.png");
            this.buyButtonPay = ImageLoader.loadBitmap("Shop/BtnBuy2.png");
            this.lineBitmap = ImageLoader.loadBitmap("Shop/Line1.png");
            this.balanceDigitsA = ImageLoader.loadBitmap("Public/Num8.png");
            this.balanceDigitsB = ImageLoader.loadBitmap("Public/Num9.png");
            this.costDigitsA = ImageLoader.loadBitmap("Public/Num10.png");
            this.costDigitsB = ImageLoader.loadBitmap("Public/Num11.png");
            this.startButton = ImageLoader.loadBitmap("Shop/BtnStart.png");
            this.itemBox = ImageLoader.loadBitmap("Shop/Box.png");
            this.moneyIcon = ImageLoader.loadBitmap("Shop/IconMoney.png");
            this.levelDigits = ImageLoader.loadBitmap("Public/Num7.png");
            this.iconBackground = ImageLoader.loadBitmap("Shop/IconBg.png");
            this.itemBackground = ImageLoader.loadBitmap("Shop/ItemBg.png");
            this.maxedText = ImageLoader.loadBitmap("Shop/Text/WeaponMax.png");
            this.payMessage = ImageLoader.loadBitmap("Shop/Text/PayMsg.png");
            // The save is loaded before getInfo, so saveData reflects the stored levels used in
            // the file names below.
            GameSaver.load("GameInfo", GameData.gameInfo);
            this.saveData = GameData.getInfo();
            // i = 0 loads the normal tab images and i = 1 the images for the current tab, in the
            // column order of the state numbers.
            for (int i = 0; i < 2; ++i) {
                this.menuButtons[i][0] = ImageLoader.loadBitmap("Public/BtnMainMenu" + i + ".png");
                this.menuButtons[i][1] = ImageLoader.loadBitmap("Public/BtnWeapen" + i + ".png");
                this.menuButtons[i][2] = ImageLoader.loadBitmap("Public/BtnAccessories" + i + ".png");
                this.menuButtons[i][3] = ImageLoader.loadBitmap("Public/BtnProps" + i + ".png");
                this.menuButtons[i][4] = ImageLoader.loadBitmap("Public/BtnPay" + i + ".png");
            }
            // Icon file numbers are item ids, matching the icon lookups through itemOrder in
            // onDraw.
            for (int j = 0; j < 18; ++j) {
                this.jewelryIcons[j] = ImageLoader.loadBitmap("Shop/IconA" + j + ".png");
            }
            for (int k = 0; k < 6; ++k) {
                this.propIcons[k] = ImageLoader.loadBitmap("Shop/IconP" + k + ".png");
            }
            this.payIcons[0] = ImageLoader.loadBitmap("Shop/IconPay" + 0 + ".png");
            // A slot at level 3, for example, loads BtnWeapon3.png. The upgrade handler reloads
            // these names after each level increase.
            this.slotButtons[0] = ImageLoader.loadBitmap("Shop/BtnWeapon" + this.saveData[7] + ".png");
            this.slotButtons[1] = ImageLoader.loadBitmap("Shop/BtnBody" + this.saveData[8] + ".png");
            this.slotButtons[2] = ImageLoader.loadBitmap("Shop/BtnShoes" + this.saveData[9] + ".png");
            this.slotButtons[3] = ImageLoader.loadBitmap("Shop/BtnRocket" + this.saveData[10] + ".png");
            // Only three previews exist, so saveData[10] selects just the fourth slot button.
            this.itemImages[0] = ImageLoader.loadBitmap("Shop/Weapon" + this.saveData[7] + ".png");
            this.itemImages[1] = ImageLoader.loadBitmap("Shop/Body" + this.saveData[8] + ".png");
            this.itemImages[2] = ImageLoader.loadBitmap("Shop/Shoes" + this.saveData[9] + ".png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // Both layouts are parsed here. enter then reads their rectangles, and onDraw draws
        // shopLayout at the same (240, 400).
        this.shopLayout = new AnimPlayer(new AnimData("Shop/ShopUI.anu", AssetUtil.readLines("Shop/ShopUI.txt"), false), 240, 400);
        this.commodityLayout = new AnimPlayer(new AnimData("Shop/CommodityStyle.anu", AssetUtil.readLines("Shop/CommodityStyle.txt"), false), 0, 0);
        Sound.playMusic("Music/MainMenu.mp3");
        // Both effects are loaded before any touch can play them. exit unloads BuyProps.mp3.
        Sound.loadSound("Sound/Btn.mp3");
        Sound.loadSound("Sound/BuyProps.mp3");
    }
	
	/**
	 * Key events do nothing. All shop input arrives through onTouchEvent.
	 */
	@Override
	public final void onKeyEvent(final KeyEvent keyEvent) {
    }
	
	/**
	 * Routes a touch event. An active GameState in mode 11 receives only finger-up events. When GameState is active in any other mode, the shop still
	 * handles the touch. An open sub screen receives the whole event. Otherwise, buttons act on
	 * release and show a press offset of 3 while the finger is down or moving over them.
	 */
	@Override
	public final void onTouchEvent(final MotionEvent motionEvent) {
        // Coordinates are truncated to whole pixels before every hit test.
        final int action = motionEvent.getAction();
        final int x = (int)motionEvent.getX();
        final int y = (int)motionEvent.getY();
        final GameState gameState = GameState.getInstance();
        // In dialog mode 11 the dialog takes only finger-up taps, and down and move events are
        // dropped, so the shop underneath never sees them.
        if (gameState.isDialogShowing() && gameState.mode == 11) {
            if (MotionEvent.ACTION_UP == action) {
                gameState.onTap(x, y);
            }
        }
        else if (this.subScreenActive) {
            // The sub screen takes every event, so no shop button reacts until closeSubScreen
            // clears the flag.
            this.subScreen.onTouchEvent(motionEvent);
        }
        else {
            // Offsets are cleared before the hit tests, so a button released in this event springs
            // back even when the release lands elsewhere.
            if (MotionEvent.ACTION_UP == action) {
                for (int i = 0; i < 21; ++i) {
                    this.buttonOffsets[i] = 0;
                }
                if (this.itemOffsets != null) {
                    for (int j = 0; j < this.itemOffsets.length; ++j) {
                        this.itemOffsets[j] = 0;
                    }
                }
            }
            // Any event, including a fresh finger-down, only dismisses the message, and it then
            // always opens the pay page.
            if (this.showingMessage) {
                this.showingMessage = false;
                this.changeState(4);
            }
            else {
                // buttonRects 0 to 4 are the page tabs, and each index is passed straight to
                // changeState, so their order must match the state numbers. They are tested before
                // the page's own controls and take precedence over them.
                for (int k = 0; k < 5; ++k) {
                    final int[] tabRect = this.buttonRects[k];
                    if (HitTest.contains(x, y, tabRect[0], tabRect[1], tabRect[2], tabRect[3])) {
                        if (MotionEvent.ACTION_UP == action) {
                            Sound.playSound("Sound/Btn.mp3");
                            this.changeState(k);
                            return;
                        }
                        this.buttonOffsets[k] = 3;
                        return;
                    }
                }
                // Each page's controls are tested after the tabs, and every branch returns, so no
                // case runs into the next.
                switch (this.currentState) {
                    case 2: {
                        // Page 2's start button sits in layoutRects[7]. Pressing it marks
                        // buttonOffsets[7] and releasing it starts the game.
                        final int[] startRect = this.layoutRects[7];
                        if (HitTest.contains(x, y, startRect[0], startRect[1], startRect[2], startRect[3])) {
                            if (MotionEvent.ACTION_UP == action) {
                                Sound.playSound("Sound/Btn.mp3");
                                this.startGame();
                                return;
                            }
                            this.buttonOffsets[7] = 3;
                            return;
                        }
                        else {
                            final int[] viewport = this.layoutRects[10];
                            if (MotionEvent.ACTION_UP == action) {
                                // A finger-up first finishes any drag, and only a release that did
                                // not count as a scroll goes on to the row tests.
                                if (this.dragging) {
                                    this.dragging = false;
                                    // The threshold is 25 pixels of vertical travel. A drag from y
                                    // 500 to 540 scrolls, while 500 to 520 is a tap. The result is
                                    // clamped to the range scrollMin to 0, so an overshoot springs
                                    // back. For example, scrollY -100 with dragOffset -1300 and
                                    // scrollMin -1260 settles at -1260.
                                    if (Math.abs(this.dragStartY - y) > 25) {
                                        this.scrollY += this.dragOffset;
                                        this.dragOffset = 0;
                                        if (this.scrollY < this.scrollMin) {
                                            this.scrollY = this.scrollMin;
                                        }
                                        else if (this.scrollY > 0) {
                                            this.scrollY = 0;
                                        }
                                        return;
                                    }
                                    // A short drag moves nothing: its offset is dropped and the
                                    // release is handled as a tap at the finger-up point.
                                    this.dragOffset = 0;
                                }
                                // Taps outside the viewport reach no row, so rows scrolled out of
                                // view cannot be hit.
                                if (HitTest.contains(x, y, viewport[0], viewport[1], viewport[2], viewport[3])) {
                                    // The scroll is summed once, and each row's rectangle is
                                    // tested at its on-screen centre. The expanded row reacts only
                                    // on its buy button, and collapsed rows react anywhere inside
                                    // their full rectangle.
                                    for (int scroll = this.scrollY + this.dragOffset, row = 0; row < 18; ++row) {
                                        if (this.selectedItem == row) {
                                            // The buy button needs the row to be buyable, so
                                            // tapping an owned row's button does nothing. The
                                            // rectangle comes from the expanded style, because
                                            // only the selected row is drawn expanded.
                                            if (this.itemVisible[row] && HitTest.contains(x, y, 240 + this.panelRects[1][3][0], this.itemY[row] + scroll + this.panelRects[1][3][1], this.panelRects[1][3][2], this.panelRects[1][3][3])) {
                                                Sound.playSound("Sound/BuyProps.mp3");
                                                // The press offset is set for the redraw request and
                                                // cleared right after, before any balance check.
                                                this.itemOffsets[this.selectedItem] = 3;
                                                GameView.requestRedraw();
                                                this.itemOffsets[this.selectedItem] = 0;
                                                // The purchase is keyed by item id, because costs
                                                // and counters belong to the item and not to the row
                                                // it currently occupies.
                                                final int n6 = this.itemOrder[this.selectedItem];
                                                // Both balances must cover their costs, otherwise
                                                // nothing is deducted and the message is raised. For
                                                // id 0 that means at least 5000 in saveData[2]. Its
                                                // second cost is 0, so saveData[3] passes at 0 or
                                                // more.
                                                if (this.saveData[2] < ShopScreen.jewelryCosts[0][n6] || this.saveData[3] < ShopScreen.jewelryCosts[1][n6]) {
                                                    this.showingMessage = true;
                                                    return;
                                                }
                                                // The flash starts only after the checks pass, so a
                                                // failed attempt shows the message without it.
                                                this.flashAlpha = 255;
                                                this.saveData[2] -= ShopScreen.jewelryCosts[0][n6];
                                                this.saveData[3] -= ShopScreen.jewelryCosts[1][n6];
                                                // This must mirror the thresholds in loadJewelryPage:
                                                // each id sets its group counter to that id's own
                                                // tier value.
                                                switch (n6) {
                                                    case 0: {
                                                        this.saveData[11] = 1;
                                                        break;
                                                    }
                                                    case 1: {
                                                        this.saveData[11] = 2;
                                                        break;
                                                    }
                                                    case 2: {
                                                        this.saveData[11] = 3;
                                                        break;
                                                    }
                                                    case 3: {
                                                        this.saveData[12] = 1;
                                                        break;
                                                    }
                                                    case 4: {
                                                        this.saveData[12] = 2;
                                                        break;
                                                    }
                                                    case 5: {
                                                        this.saveData[12] = 3;
                                                        break;
                                                    }
                                                    case 6: {
                                                        this.saveData[13] = 1;
                                                        break;
                                                    }
                                                    case 7: {
                                                        this.saveData[13] = 3;
                                                        break;
                                                    }
                                                    case 8: {
                                                        this.saveData[13] = 5;
                                                        break;
                                                    }
                                                    case 9: {
                                                        this.saveData[14] = 1;
                                                        break;
                                                    }
                                                    case 10: {
                                                        this.saveData[14] = 3;
                                                        break;
                                                    }
                                                    case 11: {
                                                        this.saveData[14] = 6;
                                                        break;
                                                    }
                                                    case 12: {
                                                        this.saveData[15] = 1;
                                                        break;
                                                    }
                                                    case 13: {
                                                        this.saveData[15] = 2;
                                                        break;
                                                    }
                                                    case 14: {
                                                        this.saveData[15] = 3;
                                                        break;
                                                    }
                                                    case 15: {
                                                        this.saveData[16] = 1;
                                                        break;
                                                    }
                                                    case 16: {
                                                        this.saveData[16] = 2;
                                                        break;
                                                    }
                                                    case 17: {
                                                        this.saveData[16] = 3;
                                                        break;
                                                    }
                                                }
                                                // The save happens before the page is rebuilt.
                                                // loadJewelryPage then resets selectedItem to -1 and
                                                // moves the bought item into the owned part of the
                                                // list.
                                                GameSaver.save("GameInfo", GameData.gameInfo);
                                                MainActivity.postEvent(0, "Purchase-Jewelry");
                                                this.loadJewelryPage();
                                                return;
                                            }
                                        }
                                        else if (HitTest.contains(x, y, 240 + this.panelRects[0][0][0], this.itemY[row] + scroll + this.panelRects[0][0][1], this.panelRects[0][0][2], this.panelRects[0][0][3])) {
                                            this.layoutItems(this.selectedItem = row, 18);
                                            return;
                                        }
                                    }
                                }
                                // Every other finger-up on this page ends here, including taps on
                                // empty viewport space.
                                return;
                            }
                            // A down or move event inside the viewport either starts a drag or
                            // extends it. Moves outside the viewport leave dragOffset where it
                            // was, but the drag stays active.
                            if (HitTest.contains(x, y, viewport[0], viewport[1], viewport[2], viewport[3])) {
                                if (this.dragging) {
                                    // dragOffset follows the finger from where the drag began. For
                                    // example, a start at 500 and a finger at 300 give -200.
                                    this.dragOffset = y - this.dragStartY;
                                    final int newScroll = this.scrollY + this.dragOffset;
                                    // Both limits are tested against the same unclamped sum. With
                                    // scrollY 0 and a 50-pixel pull down, the first limit caps
                                    // dragOffset at 12. With scrollMin -1260 and slack 12, the
                                    // second keeps scrollY + dragOffset at -1272 or above.
                                    if (newScroll > this.scrollSlack) {
                                        this.dragOffset = this.scrollSlack - this.scrollY;
                                    }
                                    if (newScroll < this.scrollMin - this.scrollSlack) {
                                        this.dragOffset = this.scrollMin - this.scrollSlack - this.scrollY;
                                    }
                                    return;
                                }
                                // The first touch inside the viewport only records its start
                                // point, and nothing scrolls until a later event.
                                this.dragging = true;
                                this.dragStartY = y;
                            }
                            return;
                        }
                    }
                    case 1: {
                        // Buttons 5 to 8 map to slots 0 to 3. Releasing on one only changes which
                        // slot is previewed and priced.
                        for (int slotButton = 5; slotButton < 9; ++slotButton) {
                            final int[] slotRect = this.buttonRects[slotButton];
                            if (HitTest.contains(x, y, slotRect[0], slotRect[1], slotRect[2], slotRect[3])) {
                                if (MotionEvent.ACTION_UP == action) {
                                    Sound.playSound("Sound/Btn.mp3");
                                    this.selectedSlot = slotButton - 5;
                                    return;
                                }
                                this.buttonOffsets[slotButton] = 3;
                                return;
                            }
                        }
                        // Button 11 buys the next level for selectedSlot.
                        final int[] buyRect = this.buttonRects[11];
                        if (HitTest.contains(x, y, buyRect[0], buyRect[1], buyRect[2], buyRect[3])) {
                            // Only levels 0 to 4 can be bought, so at level 5 the button shows no
                            // press and a release does nothing.
                            if (this.saveData[this.selectedSlot + 7] <= 4) {
                                if (MotionEvent.ACTION_UP == action) {
                                    Sound.playSound("Sound/BuyProps.mp3");
                                    // The local selectedSlot holds the slot's current level and is
                                    // used as the cost column. For example, slot 1 at level 0
                                    // needs 1500 and 0.
                                    final int selectedSlot = this.saveData[this.selectedSlot + 7];
                                    if (this.saveData[2] < ShopScreen.upgradeCosts[0][this.selectedSlot][selectedSlot] || this.saveData[3] < ShopScreen.upgradeCosts[1][this.selectedSlot][selectedSlot]) {
                                        this.showingMessage = true;
                                        return;
                                    }
                                    this.flashAlpha = 255;
                                    ShopScreen.this.saveData[2] -= ShopScreen.upgradeCosts[0][this.selectedSlot][selectedSlot];
                                    ShopScreen.this.saveData[3] -= ShopScreen.upgradeCosts[1][this.selectedSlot][selectedSlot];
                                    // The level rises by one after the deduction and before the
                                    // save, so the stored level and balances change together.
                                    ++this.saveData[this.selectedSlot + 7];
                                    GameSaver.save("GameInfo", GameData.gameInfo);
                                    // The images are reloaded under the new level's file names, so
                                    // onDraw shows the new look and the level digit at once.
                                    try {
                                        switch (this.selectedSlot) {
                                            case 0: {
                                                MainActivity.postEvent(0, "Upgrade-Weapon");
                                                ShopScreen.this.slotButtons[0] = ImageLoader.loadBitmap("Shop/BtnWeapon" + ShopScreen.this.saveData[7] + ".png");
                                                ShopScreen.this.itemImages[0] = ImageLoader.loadBitmap("Shop/Weapon" + ShopScreen.this.saveData[7] + ".png");
                                                break;
                                            }
                                            case 1: {
                                                MainActivity.postEvent(0, "Upgrade-Helmet");
                                                ShopScreen.this.slotButtons[1] = ImageLoader.loadBitmap("Shop/BtnBody" + ShopScreen.this.saveData[8] + ".png");
                                                ShopScreen.this.itemImages[1] = ImageLoader.loadBitmap("Shop/Body" + ShopScreen.this.saveData[8] + ".png");
                                                break;
                                            }
                                            case 2: {
                                                MainActivity.postEvent(0, "Upgrade-Boots");
                                                ShopScreen.this.slotButtons[2] = ImageLoader.loadBitmap("Shop/BtnShoes" + ShopScreen.this.saveData[9] + ".png");
                                                ShopScreen.this.itemImages[2] = ImageLoader.loadBitmap("Shop/Shoes" + ShopScreen.this.saveData[9] + ".png");
                                                break;
                                            }
                                            case 3: {
                                                MainActivity.postEvent(0, "Upgrade-Rocket");
                                                // Slot 3 has no entry in itemImages, so only its slot
                                                // image is replaced.
                                                ShopScreen.this.slotButtons[3] = ImageLoader.loadBitmap("Shop/BtnRocket" + ShopScreen.this.saveData[10] + ".png");
                                                break;
                                            }
                                        }
                                        return;
                                    }
                                    catch (IOException ex) {
                                        ex.printStackTrace();
                                        return;
                                    }
                                }
                                this.buttonOffsets[11] = 3;
                            }
                            return;
                        }
                        // Button 17 is the upgrade page's start button, and a press only marks its
                        // offset until the finger lifts.
                        final int[] startRect = this.buttonRects[17];
                        if (HitTest.contains(x, y, startRect[0], startRect[1], startRect[2], startRect[3])) {
                            if (MotionEvent.ACTION_UP == action) {
                                Sound.playSound("Sound/Btn.mp3");
                                GameView.requestRedraw();
                                this.startGame();
                                return;
                            }
                            this.buttonOffsets[17] = 3;
                        }
                        return;
                    }
                    case 4: {
                        final int[] startRect = this.layoutRects[7];
                        if (HitTest.contains(x, y, startRect[0], startRect[1], startRect[2], startRect[3])) {
                            if (MotionEvent.ACTION_UP == action) {
                                Sound.playSound("Sound/Btn.mp3");
                                this.startGame();
                                return;
                            }
                            this.buttonOffsets[7] = 3;
                            return;
                        }
                        else {
                            final int[] viewport = this.layoutRects[10];
                            if (MotionEvent.ACTION_UP == action && HitTest.contains(x, y, viewport[0], viewport[1], viewport[2], viewport[3])) {
                                // The pay page has one row, and its buy button is tested at the
                                // expanded-style rectangle of row 0. No balance is checked or
                                // deducted on this page.
                                for (int scroll = this.scrollY + this.dragOffset, row = 0; row <= 0; ++row) {
                                    if (this.itemVisible[0] && HitTest.contains(x, y, 240 + this.panelRects[1][3][0], this.itemY[0] + scroll + this.panelRects[1][3][1], this.panelRects[1][3][2], this.panelRects[1][3][3])) {
                                        Sound.playSound("Sound/BuyProps.mp3");
                                        this.itemOffsets[this.selectedItem = 0] = 3;
                                        GameView.requestRedraw();
                                        this.itemOffsets[this.selectedItem] = 0;
                                        // Item 0 requests the video only when MainActivity reports
                                        // it ready. Otherwise a toast asks the player to try
                                        // again, and the save below runs either way.
                                        switch (this.itemOrder[this.selectedItem]) {
                                            case 0: {
                                                if (!MainActivity.adColonyReady) {
                                                    MainActivity.showToast("Preparing AdColony, Please Try Again Later!");
                                                    break;
                                                }
                                                MainActivity.postAdColonyVideo();
                                                break;
                                            }
                                        }
                                        GameSaver.save("GameInfo", GameData.gameInfo);
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                    }
                    // Same handling as page 2, except that it has six rows and uses propCosts and
                    // the counters saveData[17], saveData[23] and saveData[20].
                    case 3: {
                        final int[] startRect = this.layoutRects[7];
                        if (HitTest.contains(x, y, startRect[0], startRect[1], startRect[2], startRect[3])) {
                            if (MotionEvent.ACTION_UP == action) {
                                Sound.playSound("Sound/Btn.mp3");
                                this.startGame();
                                return;
                            }
                            this.buttonOffsets[7] = 3;
                            return;
                        }
                        else {
                            final int[] viewport = this.layoutRects[10];
                            if (MotionEvent.ACTION_UP == action) {
                                if (this.dragging) {
                                    this.dragging = false;
                                    if (Math.abs(this.dragStartY - y) > 25) {
                                        this.scrollY += this.dragOffset;
                                        this.dragOffset = 0;
                                        if (this.scrollY < this.scrollMin) {
                                            this.scrollY = this.scrollMin;
                                        }
                                        else if (this.scrollY > 0) {
                                            this.scrollY = 0;
                                        }
                                        return;
                                    }
                                    this.dragOffset = 0;
                                }
                                if (HitTest.contains(x, y, viewport[0], viewport[1], viewport[2], viewport[3])) {
                                    // The scroll is summed once for the six rows, with the same
                                    // expanded and collapsed hit rules as on page 2.
                                    for (int scroll = this.scrollY + this.dragOffset, row = 0; row < 6; ++row) {
                                        if (this.selectedItem == row) {
                                            if (this.itemVisible[row] && HitTest.contains(x, y, 240 + this.panelRects[1][3][0], this.itemY[row] + scroll + this.panelRects[1][3][1], this.panelRects[1][3][2], this.panelRects[1][3][3])) {
                                                Sound.playSound("Sound/BuyProps.mp3");
                                                this.itemOffsets[this.selectedItem] = 3;
                                                GameView.requestRedraw();
                                                this.itemOffsets[this.selectedItem] = 0;
                                                final int n20 = this.itemOrder[this.selectedItem];
                                                if (this.saveData[2] < ShopScreen.propCosts[0][n20] || this.saveData[3] < ShopScreen.propCosts[1][n20]) {
                                                    this.showingMessage = true;
                                                    return;
                                                }
                                                this.flashAlpha = 255;
                                                this.saveData[2] -= ShopScreen.propCosts[0][n20];
                                                this.saveData[3] -= ShopScreen.propCosts[1][n20];
                                                // Each prop id writes its own tier to its pair's
                                                // counter, using the same thresholds that
                                                // loadPropPage reads back as owned.
                                                switch (n20) {
                                                    case 0: {
                                                        this.saveData[17] = 1;
                                                        break;
                                                    }
                                                    case 1: {
                                                        this.saveData[17] = 2;
                                                        break;
                                                    }
                                                    case 2: {
                                                        this.saveData[23] = 1;
                                                        break;
                                                    }
                                                    case 3: {
                                                        this.saveData[23] = 2;
                                                        break;
                                                    }
                                                    case 4: {
                                                        this.saveData[20] = 1;
                                                        break;
                                                    }
                                                    case 5: {
                                                        this.saveData[20] = 2;
                                                        break;
                                                    }
                                                }
                                                GameSaver.save("GameInfo", GameData.gameInfo);
                                                MainActivity.postEvent(0, "Purchase-Props");
                                                this.loadPropPage();
                                                return;
                                            }
                                        }
                                        else if (HitTest.contains(x, y, 240 + this.panelRects[0][0][0], this.itemY[row] + scroll + this.panelRects[0][0][1], this.panelRects[0][0][2], this.panelRects[0][0][3])) {
                                            this.layoutItems(this.selectedItem = row, 6);
                                            return;
                                        }
                                    }
                                }
                                return;
                            }
                            if (HitTest.contains(x, y, viewport[0], viewport[1], viewport[2], viewport[3])) {
                                if (this.dragging) {
                                    this.dragOffset = y - this.dragStartY;
                                    final int newScroll = this.scrollY + this.dragOffset;
                                    if (newScroll > this.scrollSlack) {
                                        this.dragOffset = this.scrollSlack - this.scrollY;
                                    }
                                    if (newScroll < this.scrollMin - this.scrollSlack) {
                                        this.dragOffset = this.scrollMin - this.scrollSlack - this.scrollY;
                                    }
                                    return;
                                }
                                this.dragging = true;
                                this.dragStartY = y;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }
	
	@Override
	public final void onDraw(final Canvas2 canvas) {
        // The shop background goes down first, and every page element is drawn over it.
        this.shopLayout.draw(canvas, 240, 400);
        for (int i = 0; i < 5; ++i) {
            final int[] tabRect = this.buttonRects[i];
            final int centerX = tabRect[0] + (tabRect[2] >> 1);
            final int centerY = tabRect[1] + (tabRect[3] >> 1);
            // Only the current page's tab gets the highlight, the selected image and the press
            // offset. The other tabs are drawn at rest.
            if (this.currentState == i) {
                canvas.drawBitmap(this.itemBackground, centerX, centerY, 65552);
                canvas.drawBitmap(this.menuButtons[1][i], centerX, centerY + this.buttonOffsets[i], 16 | 65536);
            }
            else {
                canvas.drawBitmap(this.menuButtons[0][i], centerX, centerY, 16 | 65536);
            }
        }
        switch (this.currentState) {
            case 2: {
                final int viewportTop = this.layoutRects[10][1];
                final int collapsedHalf = this.panelRects[0][0][3] >> 1;
                final int expandedHalf = this.panelRects[1][0][3] >> 1;
                // Rows are culled by their centre: a row is drawn only when its full height fits
                // inside the viewport. With a viewport top of 200, a height of 600 and a collapsed
                // half height of 50, centres from 250 to 750 are drawn, and a partly visible row
                // is not drawn at all.
                for (int j = 0; j < 18; ++j) {
                    int halfHeight;
                    if (this.selectedItem == j) {
                        halfHeight = expandedHalf;
                    }
                    else {
                        halfHeight = collapsedHalf;
                    }
                    final int rowY = this.itemY[j] + this.scrollY + this.dragOffset;
                    // The expanded row uses its larger half height here, so it disappears sooner
                    // near the edges than a collapsed row would.
                    if (rowY >= viewportTop + halfHeight && rowY <= viewportTop - halfHeight + this.layoutRects[10][3]) {
                        if (this.selectedItem == j) {
                            this.drawExpandedRow(canvas, this.jewelryIcons[this.itemOrder[j]], j, rowY);
                        }
                        else {
                            this.drawItemSlot(canvas, this.jewelryIcons[this.itemOrder[j]], j, rowY);
                        }
                    }
                }
                // Balances and the start button are drawn after the rows, so they stay on top of
                // any row beneath them.
                final int[] balanceRectA = this.layoutRects[5];
                AssetUtil.drawNumber(canvas, this.balanceDigitsA, false, this.saveData[2], 10, balanceRectA[0], balanceRectA[1] + this.buttonOffsets[5], 1 | 4096);
                final int[] balanceRectB = this.layoutRects[6];
                AssetUtil.drawNumber(canvas, this.balanceDigitsB, false, this.saveData[3], 10, balanceRectB[0], balanceRectB[1] + this.buttonOffsets[6], 1 | 4096);
                final int[] startRect = this.layoutRects[7];
                canvas.drawBitmap(this.startButton, startRect[0], startRect[1] + this.buttonOffsets[7], 1 | 4096);
                break;
            }
            case 3: {
                final int viewportTop = this.layoutRects[10][1];
                final int collapsedHalf = this.panelRects[0][0][3] >> 1;
                final int expandedHalf = this.panelRects[1][0][3] >> 1;
                for (int k = 0; k < 6; ++k) {
                    int halfHeight;
                    if (this.selectedItem == k) {
                        halfHeight = expandedHalf;
                    }
                    else {
                        halfHeight = collapsedHalf;
                    }
                    final int rowY = this.itemY[k] + this.scrollY + this.dragOffset;
                    if (rowY >= viewportTop + halfHeight && rowY <= viewportTop - halfHeight + this.layoutRects[10][3]) {
                        if (this.selectedItem == k) {
                            this.drawExpandedRow(canvas, this.propIcons[this.itemOrder[k]], k, rowY);
                        }
                        else {
                            this.drawItemSlot(canvas, this.propIcons[this.itemOrder[k]], k, rowY);
                        }
                    }
                }
                final int[] balanceRectA = this.layoutRects[5];
                AssetUtil.drawNumber(canvas, this.balanceDigitsA, false, this.saveData[2], 10, balanceRectA[0], balanceRectA[1] + this.buttonOffsets[5], 1 | 4096);
                final int[] balanceRectB = this.layoutRects[6];
                AssetUtil.drawNumber(canvas, this.balanceDigitsB, false, this.saveData[3], 10, balanceRectB[0], balanceRectB[1] + this.buttonOffsets[6], 1 | 4096);
                final int[] startRect = this.layoutRects[7];
                canvas.drawBitmap(this.startButton, startRect[0], startRect[1] + this.buttonOffsets[7], 1 | 4096);
                break;
            }
            case 1: {
                // Each slot image takes its own press offset, and under it goes the frame of
                // levelDigits that matches the slot's saved level.
                for (int l = 0; l < 4; ++l) {
                    final int[] slotRect = this.buttonRects[l + 5];
                    canvas.drawBitmap(this.slotButtons[l], slotRect[0], slotRect[1] + this.buttonOffsets[l + 5], 1 | 4096);
                    ImageLoader.drawRegion(canvas, this.levelDigits, 0, this.digitHeight * this.saveData[l + 7], this.digitWidth, this.digitHeight, 0, slotRect[0] + (slotRect[2] >> 1), slotRect[1] + slotRect[3], 1048576 | 16);
                }
                // The selection box is centred on the chosen slot, so it moves whenever a slot
                // button is released.
                final int[] selectedRect = this.buttonRects[this.selectedSlot + 5];
                canvas.drawBitmap(this.itemBox, selectedRect[0] + (selectedRect[2] >> 1), selectedRect[1] + (selectedRect[3] >> 1), 16 | 65536);
                // Rectangle 9 shows a larger copy of the selected slot's current level image.
                final int[] previewRect = this.buttonRects[9];
                canvas.drawBitmap(this.slotButtons[this.selectedSlot], previewRect[0], previewRect[1] + this.buttonOffsets[9], 1 | 4096);
                final int[] buyRect = this.buttonRects[11];
                final int buyX = buyRect[0] + (buyRect[2] >> 1);
                final int buyY = buyRect[1] + (buyRect[3] >> 1);
                // The level read from the save picks both the name and price display and the
                // length of the level bar.
                final int level = this.saveData[this.selectedSlot + 7];
                canvas.drawBitmap(this.buyButton, buyX, buyY + this.buttonOffsets[11], 16 | 65536);
                final int[] nameRect = this.buttonRects[10];
                // The clip is cleared before the name and prices, and the level bar below sets its
                // own clip.
                ImageLoader.resetClip(canvas);
                // Below level 5 the name frame and the next level's prices are shown, with each
                // price only if it is positive. At level 5 the maxed text replaces them.
                if (level < 5) {
                    ImageLoader.drawRegion(canvas, this.textStrip, 0, this.selectedSlot * this.frameHeight, this.frameWidth, this.frameHeight, 0, nameRect[0] + (nameRect[2] >> 1), nameRect[1] + (nameRect[3] >> 1), 65536 | 16);
                    if (ShopScreen.upgradeCosts[0][this.selectedSlot][level] > 0) {
                        final int[] goldPriceRect = this.buttonRects[12];
                        ImageLoader.drawRegion(canvas, this.moneyIcon, 0, 0, this.iconHalfWidth, this.iconHeight, 0, goldPriceRect[0], goldPriceRect[1], 256 | 4096);
                        AssetUtil.drawNumber(canvas, this.costDigitsA, false, ShopScreen.upgradeCosts[0][this.selectedSlot][level], 10, goldPriceRect[0], goldPriceRect[1] + goldPriceRect[3], 1048576 | 1);
                    }
                    if (ShopScreen.upgradeCosts[1][this.selectedSlot][level] > 0) {
                        final int[] gemPriceRect = this.buttonRects[13];
                        ImageLoader.drawRegion(canvas, this.moneyIcon, this.iconHalfWidth, 0, this.iconHalfWidth, this.iconHeight, 0, gemPriceRect[0], gemPriceRect[1], 256 | 4096);
                        AssetUtil.drawNumber(canvas, this.costDigitsB, false, ShopScreen.upgradeCosts[1][this.selectedSlot][level], 10, gemPriceRect[0], gemPriceRect[1] + gemPriceRect[3], 1048576 | 1);
                    }
                }
                else {
                    canvas.drawBitmap(this.maxedText, nameRect[0], nameRect[1], 1 | 4096);
                }
                // Level bar is clipped to the current upgrade level
                final int[] levelBarRect = this.buttonRects[14];
                // The clip width is the rect width times the level, so the bar grows one step per
                // level. For example, a width of 40 at level 3 allows 120 pixels, and level 0
                // hides the bar.
                canvas.clipRect(levelBarRect[0], levelBarRect[1], levelBarRect[2] * level, levelBarRect[3]);
                canvas.drawBitmap(this.lineBitmap, levelBarRect[0], levelBarRect[1] + this.buttonOffsets[14], 1 | 4096);
                final int[] balanceRectA = this.buttonRects[15];
                AssetUtil.drawNumber(canvas, this.balanceDigitsA, false, this.saveData[2], 10, balanceRectA[0], balanceRectA[1] + this.buttonOffsets[15], 1 | 4096);
                final int[] balanceRectB = this.buttonRects[16];
                AssetUtil.drawNumber(canvas, this.balanceDigitsB, false, this.saveData[3], 10, balanceRectB[0], balanceRectB[1] + this.buttonOffsets[16], 1 | 4096);
                final int[] startRect = this.buttonRects[17];
                canvas.drawBitmap(this.startButton, startRect[0], startRect[1] + this.buttonOffsets[17], 1 | 4096);
                // The previews are drawn weapon, shoes and then body, so the body image lands on
                // top wherever they overlap.
                final int[] weaponRect = this.buttonRects[18];
                canvas.drawBitmap(this.itemImages[0], weaponRect[0], weaponRect[1] + this.buttonOffsets[18], 1 | 4096);
                final int[] shoesRect = this.buttonRects[20];
                canvas.drawBitmap(this.itemImages[2], shoesRect[0], shoesRect[1] + this.buttonOffsets[20], 1 | 4096);
                final int[] bodyRect = this.buttonRects[19];
                canvas.drawBitmap(this.itemImages[1], bodyRect[0], bodyRect[1] + this.buttonOffsets[19], 1 | 4096);
                break;
            }
            case 4: {
                final int viewportTop = this.layoutRects[10][1];
                final int collapsedHalf = this.panelRects[0][0][3] >> 1;
                final int expandedHalf = this.panelRects[1][0][3] >> 1;
                int halfHeight;
                // selectedItem only becomes 0 after a buy tap. It changes the culling half height
                // but not how the row is drawn.
                if (this.selectedItem == 0) {
                    halfHeight = expandedHalf;
                }
                else {
                    halfHeight = collapsedHalf;
                }
                final int rowY = this.itemY[0] + this.scrollY + this.dragOffset;
                if (rowY >= viewportTop + halfHeight && rowY <= viewportTop - halfHeight + this.layoutRects[10][3]) {
                    // The pay row is always drawn collapsed with the pay button image, and its
                    // icon and name come from id itemOrder[0].
                    this.drawItemSlotState(canvas, this.payIcons[this.itemOrder[0]], 0, rowY, true);
                }
                final int[] balanceRectA = this.layoutRects[5];
                AssetUtil.drawNumber(canvas, this.balanceDigitsA, false, this.saveData[2], 10, balanceRectA[0], balanceRectA[1] + this.buttonOffsets[5], 1 | 4096);
                final int[] balanceRectB = this.layoutRects[6];
                AssetUtil.drawNumber(canvas, this.balanceDigitsB, false, this.saveData[3], 10, balanceRectB[0], balanceRectB[1] + this.buttonOffsets[6], 1 | 4096);
                final int[] startRect = this.layoutRects[7];
                canvas.drawBitmap(this.startButton, startRect[0], startRect[1] + this.buttonOffsets[7], 1 | 4096);
                break;
            }
        }
        // The flash fills the screen with white at the current alpha, and the canvas alpha is set
        // back to 255 so later drawing is opaque.
        if (this.flashAlpha > 0) {
            canvas.setAlpha(this.flashAlpha);
            ImageLoader.fill(canvas, this.flashAlpha << 24 | 0xFFFFFF);
            canvas.setAlpha(255);
        }
        // The box spans x 60 to 420 and y 320 to 480, so its centre (240, 400) is where payMessage
        // is drawn.
        if (this.showingMessage) {
            canvas.setColor(-2008403691);
            canvas.fillRect(60, 320, 360, 160);
            canvas.setColor(-11592448);
            // Three outlines inset by 3, 4 and 5 pixels form a border three pixels thick inside
            // the filled box.
            for (int inset = 3; inset < 6; ++inset) {
                canvas.drawRect(60 + inset, 320 + inset, 360 - inset * 2, 160 - inset * 2);
            }
            canvas.setColor(Color.WHITE);
            canvas.drawBitmap(this.payMessage, 240, 400, 65552);
        }
        // A GameState dialog is drawn over everything and, while it shows, the sub screen is not
        // drawn at all.
        if (GameState.getInstance().isDialogShowing()) {
            GameState.getInstance().draw(canvas);
        }
        else if (this.subScreenActive) {
            this.subScreen.onDraw(canvas);
        }
    }
	
	/**
	 * Recycles every bitmap that loadAssets created and nulls each reference, then releases both
	 * layouts and stops the music. The text strips are null-checked, because state 0 leaves them
	 * unloaded.
	 */
	@Override
	public final void releaseAssets() {
        this.buyButton.recycle();
        this.buyButtonBuyable.recycle();
        this.buyButtonOwned.recycle();
        this.buyButtonPay.recycle();
        this.lineBitmap.recycle();
        this.balanceDigitsA.recycle();
        this.balanceDigitsB.recycle();
        this.costDigitsA.recycle();
        this.costDigitsB.recycle();
        this.startButton.recycle();
        this.itemBox.recycle();
        this.moneyIcon.recycle();
        this.levelDigits.recycle();
        this.iconBackground.recycle();
        this.itemBackground.recycle();
        this.maxedText.recycle();
        this.payMessage.recycle();
        // The strips may already be recycled and nulled by changeState, so they are checked before
        // recycling.
        if (this.textStrip != null) {
            this.textStrip.recycle();
        }
        if (this.altTextStrip != null) {
            this.altTextStrip.recycle();
        }
        for (int i = 0; i < this.menuButtons.length; ++i) {
            for (int j = 0; j < this.menuButtons[i].length; ++j) {
                this.menuButtons[i][j].recycle();
                this.menuButtons[i][j] = null;
            }
            this.menuButtons[i] = null;
        }
        for (int k = 0; k < this.slotButtons.length; ++k) {
            this.slotButtons[k].recycle();
            this.slotButtons[k] = null;
        }
        for (int l = 0; l < this.jewelryIcons.length; ++l) {
            this.jewelryIcons[l].recycle();
            this.jewelryIcons[l] = null;
        }
        for (int i = 0; i < this.propIcons.length; ++i) {
            this.propIcons[i].recycle();
            this.propIcons[i] = null;
        }
        for (int i = 0; i < this.payIcons.length; ++i) {
            this.payIcons[i].recycle();
            this.payIcons[i] = null;
        }
        for (int i = 0; i < this.itemImages.length; ++i) {
            this.itemImages[i].recycle();
            this.itemImages[i] = null;
        }
        this.buyButton = null;
        this.buyButtonBuyable = null;
        this.buyButtonOwned = null;
        this.buyButtonPay = null;
        this.lineBitmap = null;
        this.balanceDigitsA = null;
        this.balanceDigitsB = null;
        this.costDigitsA = null;
        this.costDigitsB = null;
        this.startButton = null;
        this.itemBox = null;
        this.moneyIcon = null;
        this.levelDigits = null;
        this.iconBackground = null;
        this.itemBackground = null;
        this.maxedText = null;
        this.payMessage = null;
        this.textStrip = null;
        this.altTextStrip = null;
        this.menuButtons = null;
        this.slotButtons = null;
        this.jewelryIcons = null;
        this.propIcons = null;
        this.payIcons = null;
        this.itemImages = null;
        // Both layouts are released before LayoutCache is cleared.
        this.shopLayout.release();
        this.shopLayout = null;
        this.commodityLayout.release();
        this.commodityLayout = null;
        LayoutCache.clear();
        Sound.stopMusic("Music/MainMenu.mp3");
    }
	
	/**
	 * While a GameState dialog shows, only the dialog updates, so the flash fade and the sub
	 * screen both pause.
	 */
	@Override
	public final void update() {
        if (GameState.getInstance().isDialogShowing()) {
            GameState.getInstance().update();
        }
        else {
            if (this.flashAlpha > 0) {
                // 34 per tick takes a full 255 to below zero in eight ticks.
                this.flashAlpha -= 34;
            }
            if (this.subScreenActive) {
                this.subScreen.update();
            }
        }
    }
	
	/**
	 * Pausing only pauses the music and keeps every page state, and onResume plays the same track
	 * again.
	 */
	@Override
	public final void onPause() {
        Sound.pauseMusic("Music/MainMenu.mp3");
    }
	
	@Override
	public final void onResume() {
        Sound.playMusic("Music/MainMenu.mp3");
    }
	
	/**
	 * Reads every rectangle the shop needs from the layouts, opens page 1, sets the sizes taken
	 * from bitmaps and opens the sign-in sub screen when one is due. loadAssets must have run
	 * first, because this reads shopLayout, commodityLayout, moneyIcon and levelDigits.
	 */
	@Override
	public final void enter() {
		super.enter();
        // Allocated before changeState and any touch, because both write press offsets into it.
        this.buttonOffsets = new int[21];
        // getRect reads from the selected action, so action 1 is selected before the 11 layout
        // rectangles are read.
        this.shopLayout.selectAction(1);
        this.layoutRects = new int[11][];
        for (int i = 0; i < 11; ++i) {
            this.layoutRects[i] = this.shopLayout.getRect(i, true);
        }
        // Action 0 is selected again before the 21 button rectangles are read, and it is left
        // selected afterward.
        this.shopLayout.selectAction(0);
        this.buttonRects = new int[21][];
        for (int j = 0; j < 21; ++j) {
            this.buttonRects[j] = this.shopLayout.getRect(j, true);
        }
        // The frame must be set before reading each style's rectangles: four from the collapsed
        // frame 0 and six from the expanded frame 1.
        this.panelRects = new int[2][][];
        this.panelRects[0] = new int[4][];
        this.commodityLayout.setFrame(0);
        for (int k = 0; k < 4; ++k) {
            this.panelRects[0][k] = this.commodityLayout.getRect(k, false);
        }
        this.panelRects[1] = new int[6][];
        this.commodityLayout.setFrame(1);
        for (int l = 0; l < 6; ++l) {
            this.panelRects[1][l] = this.commodityLayout.getRect(l, false);
        }
        // changeState acts only when the state changes, so this opens page 1 only if currentState is
        // not already 1.
        this.changeState(1);
        this.selectedSlot = 0;
        this.selectedItem = -1;
        // One currency icon is half of moneyIcon's width, because the sheet holds two icons side
        // by side.
        this.iconHalfWidth = this.moneyIcon.getWidth() >> 1;
        this.iconHeight = this.moneyIcon.getHeight();
        this.digitWidth = this.levelDigits.getWidth();
        // levelDigits holds six stacked frames for levels 0 to 5.
        this.digitHeight = this.levelDigits.getHeight() / 6;
        // Row centres start half an expanded row below the viewport top. With a top of 200 and an
        // expanded height of 160, listBaseY is 280, and an expanded row 0 then has its top edge at
        // 200.
        this.listBaseY = this.layoutRects[10][1] + (this.panelRects[1][0][3] >> 1);
        // A live drag may overshoot either scroll limit by 12 pixels before it is clamped on
        // release.
        this.scrollSlack = 12;
        // A negative result means no sign-in screen is opened. Otherwise it is entered at once and
        // takes all input until closeSubScreen runs.
        final int daysSinceLastSign = SignInScene.daysSinceLastSign();
        if (daysSinceLastSign >= 0) {
            this.subScreen = new SignInScene(this, daysSinceLastSign);
            this.subScreen.enter();
            this.subScreenActive = true;
        }
    }
	
	/**
	 * Drops the per-page arrays and rectangles and unloads the purchase sound. Bitmaps and layouts
	 * are left to releaseAssets.
	 */
	@Override
	public final void exit() {
		super.exit();
        this.itemVisible = null;
        this.itemOrder = null;
        this.saveData = null;
        this.buttonOffsets = null;
        this.itemOffsets = null;
        this.itemY = null;
        this.currentCosts = null;
        for (int i = 0; i < this.buttonRects.length; ++i) {
            this.buttonRects[i] = null;
        }
        this.buttonRects = null;
        for (int j = 0; j < this.layoutRects.length; ++j) {
            this.layoutRects[j] = null;
        }
        this.layoutRects = null;
        for (int k = 0; k < this.panelRects.length; ++k) {
            for (int l = 0; l < this.panelRects[k].length; ++l) {
                this.panelRects[k][l] = null;
            }
            this.panelRects[k] = null;
        }
        this.panelRects = null;
        Sound.unloadSound("Sound/BuyProps.mp3");
    }
	
	/**
	 * The flag is cleared first, so touches and drawing return to the shop, and then the sub
	 * screen is exited and dropped.
	 */
	public final void closeSubScreen() {
        this.subScreenActive = false;
        this.subScreen.exit();
        this.subScreen = null;
    }
}
