/*
 * Holds the settings of one output channel: its name, speaker index and type, id, gain, delay
 * values, phase and mute flags, and a selection flag. All values are plain fields set by the
 * constructor or by setters, and isHasPhase is the only member that derives anything from them.
 */
package com.sz.ndspaef.bean;

public class ChannelItem {
    /**
     * Leaves the name null and every number 0 until setters fill them in.
     */
    public ChannelItem() {

    }

    /**
     * True only for speaker types 1, 2 and 6; for example, a channel built with speakType 6 gives
     * true and one with speakType 3 gives false.
     */
    public boolean isHasPhase() {
        return getSpeakType() == 1 ||
                getSpeakType() == 2 ||
                getSpeakType() == 6;
    }

    /**
     * Sets only the name, index and type; delays, gain, phase and flags start at 0 or false.
     */
    public ChannelItem(String channelName, int speakIndex, int speakType) {
        this.channelName = channelName;
        this.speakIndex = speakIndex;
        this.speakType = speakType;
    }

    public float getDelayStep() {
        return delayStep;
    }

    public void setDelayStep(float delayStep) {
        this.delayStep = delayStep;
    }

    /**
     * phase is a float kept apart from the ifPhase180 flag; setting one does not change the other.
     */
    private float delayStep, phase;

    public float getPhase() {
        return phase;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    private int speakIndex;

    public int getSpeakIndex() {
        return speakIndex;
    }

    public void setSpeakIndex(int speakIndex) {
        this.speakIndex = speakIndex;
    }

    private int speakType;

    public int getSpeakType() {
        return speakType;
    }

    public void setSpeakType(int speakType) {
        this.speakType = speakType;
    }

    private boolean ifSelected;

    public boolean isIfSelected() {
        return ifSelected;
    }

    public void setIfSelected(boolean ifSelected) {
        this.ifSelected = ifSelected;
    }

    private int channelId;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    private float delayTime;

    public float getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(float delayTime) {
        this.delayTime = delayTime;
    }

    private String channelName;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * A whole-number gain, unlike the float gain in BqfItem.
     */
    private int gain;

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    private boolean ifPhase180;

    public boolean isIfPhase180() {
        return ifPhase180;
    }

    public void setIfPhase180(boolean ifPhase180) {
        this.ifPhase180 = ifPhase180;
    }

    private boolean speakMuteEnable;

    public boolean isSpeakMuteEnable() {
        return speakMuteEnable;
    }

    public void setSpeakMuteEnable(boolean speakMuteEnable) {
        this.speakMuteEnable = speakMuteEnable;
    }

    private int delayType;

    public int getDelayType() {
        return delayType;
    }

    public void setDelayType(int delayType) {
        this.delayType = delayType;
    }
}
