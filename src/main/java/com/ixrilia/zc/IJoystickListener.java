package com.ixrilia.zc;

/**
 * IJoystickListener interface
 * <P>
 * Told by a Controller when one of its joysticks moves. The position and the
 * range of each axis are given in the same units.
 */
public interface IJoystickListener {

    void joystickMoved(int joystickId, int x, int y, int minX, int maxX, int minY, int maxY);
}
