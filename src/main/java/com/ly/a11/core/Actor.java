package com.ly.a11.core;

/**
 * Base of everything the game steps and draws: the scenes and the role.
 */
public abstract class Actor {
}
