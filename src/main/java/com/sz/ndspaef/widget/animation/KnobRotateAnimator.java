/*
 * Turns a KnobView toward a target angle in small steps, one every 16 ms on a Handler, then snaps
 * to the exact target. start works out the step count and per-step angle, each tick posts the
 * next, and stop cancels the pending tick.
 */
package com.sz.ndspaef.widget.animation;

import android.os.Handler;

import com.sz.ndspaef.widget.KnobView;

/**
 * @Description: 简单的旋转动画，按步数把KnobView旋转到目标角度
 */
public class KnobRotateAnimator extends BaseKnobAnimator {

    /**
     * 每次动画刷新时旋转的角度
     */
    private float angleStep;
    /**
     * 动画目标角度
     */
    private float rotorAngle;
    /**
     * 旋转一整圈对应的步数基数
     */
    private int maxSteps = 1024;
    /**
     * 步数基数的最小值
     */
    private int minSteps = 128;
    /**
     * 剩余的步数，为0代表结束，大于0代表还没旋转到指定角度
     */
    private int remainingSteps = 0;

    private Handler mHandler = new Handler();

    protected KnobView knobView;

    @Override
    public void start(KnobView view, float rotorAngle) {
        this.knobView = view;
        this.rotorAngle = rotorAngle;
        float curRotorAngle = knobView.getCurrentAngle();
        // AngleStep就是按步数分出每一步对应的角度
        float totalRotationAngleAmount = rotorAngle - curRotorAngle;
        // Java's % keeps the sign, so a difference of -450 becomes -90 and the knob turns back a
        // quarter turn instead of more than a full turn.
        float modTotalRotationAngleAmount = totalRotationAngleAmount % 360;
        // Example: from 0 to 90 gives round(90/360*1024)=256, so 16 steps of 5.625 degrees; from 0
        // to 10 gives 28, raised to 128, so 8 steps of 1.25. The 128 floor keeps at least 8 steps,
        // so the division below never divides by zero.
        remainingSteps = Math.round(Math.abs(modTotalRotationAngleAmount) / 360 * maxSteps);
        // 步数基数不小于minSteps，每16个基数为一步
        remainingSteps = Math.max(minSteps, remainingSteps) / 16;
        angleStep = modTotalRotationAngleAmount / remainingSteps;
        // 开始修改旋转角度
        mHandler.postDelayed(createStepRunnable(), 16);
        running = true;
    }

    private Runnable createStepRunnable() {
        return () -> {
            if (remainingSteps > 0) {
                // 每16毫秒旋转一步
                knobView.setRotorAngle(knobView.getCurrentAngle() + angleStep);
                remainingSteps--;
                mHandler.postDelayed(createStepRunnable(), 16);
            } else {
                // 最后停在目标角度
                knobView.setRotorAngle(rotorAngle);
                running = false;
                knobView = null;
            }
        };
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        // Drops every pending tick, so the knob stays where it is instead of snapping to the
        // target.
        mHandler.removeCallbacksAndMessages(null);
        running = false;
    }
}
