package com.ixlerel.dev17714.app1085604;

/**
 * How a screen plays its tracks; its ordinal is the PLAYER_TYPE extra that the screens send to
 * AudioService.
 */
public enum PlayerType {
    STREAM
}
