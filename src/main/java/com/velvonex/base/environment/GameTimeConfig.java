/*
 * Fixed time constants; CYCLE_GAME_TIME works out to 15 * 24 * 3600 = 1296000.
 */
package com.velvonex.base.environment;

public class GameTimeConfig {
    public final static int SCHEDULE_TIME = 30;

    public final static int LIMIT_GAME_TIME = 3600;

    public final static int CYCLE_GAME_TIME = 15 * 24 * 3600;
}
