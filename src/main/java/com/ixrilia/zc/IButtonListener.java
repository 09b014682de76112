package com.ixrilia.zc;

import com.ixrilia.zc.event.ButtonEvent;

/**
 * IButtonListener interface
 * <P>
 * Told by a Controller when one of its buttons is pressed or released.
 */
public interface IButtonListener {

    void buttonPressed(ButtonEvent event);

    void buttonReleased(ButtonEvent event);
}
