/*
 * Base for the game's screens: enter() loads assets through loadAssets() and exit() frees them
 * through releaseAssets(), while subclasses supply key, touch, draw and per-tick update handling.
 * setState() keeps the state it replaces in previousState, so a subclass can tell which state it
 * came from.
 */
package com.ly.a11.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a11.core.Actor;
import com.ly.a11.engine.Canvas2;

public abstract class Scene extends Actor {

    public int sceneState = 0;
    public int previousState = 0;
    public int tickCount = 0;

    public long startTime = 0L;
    public boolean active = true;
    public boolean switching = false;
    public boolean loaded = false;
    public Scene parent = null;

    public abstract void loadAssets();

    public void setState(int state) {
        this.previousState = this.sceneState;
        this.sceneState = state;
    }

    public final int getState() {
        return this.sceneState;
    }

    public abstract void onKeyEvent(KeyEvent event);

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onDraw(Canvas2 canvas);

    public abstract void releaseAssets();

    public abstract void update();

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Both subclasses below call this first in their own enter(), so the assets exist before their
     * setup reads from them.
     */
    public void enter() {
        this.loadAssets();
    }

    public void exit() {
        this.releaseAssets();
    }
}
