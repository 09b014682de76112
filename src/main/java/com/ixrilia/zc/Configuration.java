package com.ixrilia.zc;

/**
 * Configuration class
 * <P>
 * Describes a connected controller: its model, versions, battery range,
 * buttons (game action and label of each) and joysticks.
 */
public class Configuration {

    private String modelName;
    private int platformId;
    private int modelId;
    private int firmwareVersionMajor;
    private int firmwareVersionMinor;
    private int firmwareVersionRevision;
    private int protocolVersionMajor;
    private int protocolVersionMinor;
    private int protocolVersionRevision;
    private int maximumBatteryLevel;
    private int warningBatteryLevel;
    private int minimumBatteryLevel;
    private int[] buttonGameActions = new int[0];
    private String[] buttonLabels = new String[0];
    private int[] joystickBitsPerSample = new int[0];

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setFirmwareVersionMajor(int major) {
        this.firmwareVersionMajor = major;
    }

    public void setFirmwareVersionMinor(int minor) {
        this.firmwareVersionMinor = minor;
    }

    public void setFirmwareVersionRevision(int revision) {
        this.firmwareVersionRevision = revision;
    }

    public void setProtocolVersionMajor(int major) {
        this.protocolVersionMajor = major;
    }

    public void setProtocolVersionMinor(int minor) {
        this.protocolVersionMinor = minor;
    }

    public void setProtocolVersionRevision(int revision) {
        this.protocolVersionRevision = revision;
    }

    public void setMaximumBatteryLevel(int level) {
        this.maximumBatteryLevel = level;
    }

    public void setWarningBatteryLevel(int level) {
        this.warningBatteryLevel = level;
    }

    public void setMinimumBatteryLevel(int level) {
        this.minimumBatteryLevel = level;
    }

    /**
     * Sets the number of buttons; game actions and labels are set per button
     * afterwards
     */
    public void setButtonCount(int count) {
        buttonGameActions = new int[count];
        buttonLabels = new String[count];
    }

    public void setButtonGameAction(int buttonIdx, int gameAction) {
        buttonGameActions[buttonIdx] = gameAction;
    }

    /**
     * Returns the game action of a button, 0 for a button the configuration
     * does not hold
     */
    public int getButtonGameAction(int buttonIdx) {
        if (buttonIdx < 0 || buttonIdx >= buttonGameActions.length) {
            return 0;
        }
        return buttonGameActions[buttonIdx];
    }

    public void setButtonLabel(int buttonIdx, String label) {
        buttonLabels[buttonIdx] = label;
    }

    /**
     * Sets the number of joysticks; the bits per sample are set per joystick
     * afterwards
     */
    public void setJoystickCount(int count) {
        joystickBitsPerSample = new int[count];
    }

    public int getJoystickCount() {
        return joystickBitsPerSample.length;
    }

    public void setJoystickBitsPerSample(int joystickIdx, int bits) {
        joystickBitsPerSample[joystickIdx] = bits;
    }
}
