package com.sz.ndspaef.widget.e;

import android.os.Parcel;
import android.os.Parcelable;

import com.sz.ndspaef.widget.KnobView;

/**
 * Snapshot of a KnobView's four angles, so they can survive a pass through a Parcel.
 */
public class KnobAngle implements Parcelable {
    /**
     * All angles stay 0 until setAngleData or a parcel fills them.
     */
    private	float minAngle      = 0.0f;
    private float maxAngle       = 0.0f;
    private float startingAngle  = 0.0f;
    private float rotorAngle     = 0.0f;

    // Reconstructor for passing objects via android Parcels
    public static final Parcelable.Creator<KnobAngle> CREATOR = new Parcelable.Creator<KnobAngle>() {
        // Build a KnobAngle object from parcel data
        @Override
        public KnobAngle createFromParcel(Parcel sourceParcel) {
            return new KnobAngle(sourceParcel);
        }

        // Create an array of KnobAngles
        @Override
        public KnobAngle[] newArray(int size) {
            return new KnobAngle[size];
        }
    };

    public KnobAngle() {
    }

    /**
     * Reads the four floats in the same order writeToParcel writes them; changing either order
     * swaps the angles on restore.
     */
    protected KnobAngle(Parcel sourceParcel) {
        minAngle = sourceParcel.readFloat();
        maxAngle = sourceParcel.readFloat();
        startingAngle = sourceParcel.readFloat();
        rotorAngle = sourceParcel.readFloat();
    }

    /**
     * Update KnobView with angle data
     *  @param targetView - View to receive the knob angle data
     */
    public void updateKnobViewAngle(KnobView targetView) {
        targetView.setMinAngle(minAngle);
        targetView.setMaxAngle(maxAngle);
        targetView.setStartingAngle(startingAngle);
        targetView.setRotorAngle(rotorAngle);
    }

    /** Save the angle data of a specified KnobView
     *  @param sourceView - KnobView being saved
     */
    public void setAngleData(KnobView sourceView) {
        minAngle = sourceView.getMinAngle();
        maxAngle = sourceView.getMaxAngle();
        startingAngle = sourceView.getStartingAngle();
        // The view's current angle is stored as the rotor angle, so updateKnobViewAngle restores
        // it through setRotorAngle.
        rotorAngle = sourceView.getCurrentAngle();
    }

    @Override
    public void writeToParcel(Parcel targetParcel, int flags) {
        targetParcel.writeFloat(minAngle);
        targetParcel.writeFloat(maxAngle);
        targetParcel.writeFloat(startingAngle);
        targetParcel.writeFloat(rotorAngle);
    }

    @Override
    public int describeContents() {
        return 0;	// No special describable objects
    }
}
