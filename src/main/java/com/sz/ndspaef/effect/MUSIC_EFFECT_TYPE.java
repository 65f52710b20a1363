/*
 * Six effect codes, 0 to 5; MUSIC_EFFECT_MAX (6) equals their count.
 */
package com.sz.ndspaef.effect;

public interface MUSIC_EFFECT_TYPE
{
    int MUSIC_STANDARD = 0;
    int MUSIC_BASS = 1;
    int MUSIC_CLASSIC = 2;
    int MUSIC_JAZZ = 3;
    int MUSIC_POP = 4;
    int MUSIC_ROCK = 5;
    int MUSIC_EFFECT_MAX = 6;
}
