/*
 * Runnable that moves the pointer through the given XRobot to absolute coordinates fixed at
 * construction when run on the AWT thread.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.screen.XRobot;

/**
 * Move the mouse cursor on the AWT thread
 *
 */
public class RobotMouseMove implements Runnable {
    private final int x, y;
    private final XRobot robot;

    public RobotMouseMove(XRobot robot, int absX, int absY) {
        this.robot = robot;
        x = absX;
        y = absY  ;
    }

    @Override
    public void run() {
        robot.mouseMoveAbs(x, y);
    }
}
