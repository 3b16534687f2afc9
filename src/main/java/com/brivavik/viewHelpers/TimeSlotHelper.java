package com.brivavik.viewHelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.TimeSlotModel;

import java.util.ArrayList;

/**
 * One row of up to three time slots: row "block" shows models 3·block, 3·block+1 and 3·block+2.
 * Places past the end of the list stay invisible, so the last row may show fewer or none. A tap
 * on a slot hands its model to the callback.
 */
public class TimeSlotHelper {

    public interface SlotBlockHelperCallbackInterface {
        void slotClicked(TimeSlotModel model);
    }

    private Context context;
    private SlotBlockHelperCallbackInterface callback;
    private TextView slot1, slot2, slot3;

    public TimeSlotHelper(Context context, SlotBlockHelperCallbackInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    public View updateSlot(ArrayList<TimeSlotModel> models, int block) {
        View row = LayoutInflater.from(context).inflate(R.layout.time_slot_row, null);
        slot1 = (TextView) row.findViewById(R.id.timeSlot1);
        slot2 = (TextView) row.findViewById(R.id.timeSlot2);
        slot3 = (TextView) row.findViewById(R.id.timeSlot3);
        TextView[] slots = {slot1, slot2, slot3};
        for (int i = 0; i < slots.length; i++) {
            final int index = block * 3 + i;
            if (index < models.size()) {
                final TimeSlotModel model = models.get(index);
                toggleSlot(slots[i], models, index, false);
                slots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.slotClicked(model);
                    }
                });
            } else {
                slots[i].setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    public TextView getSlot1() {
        return slot1;
    }

    public TextView getSlot2() {
        return slot2;
    }

    public TextView getSlot3() {
        return slot3;
    }

    /**
     * Shows models[index] in the slot view, in the selected colours when selected.
     */
    public void toggleSlot(TextView slot, ArrayList<TimeSlotModel> models, int index, boolean selected) {
        slot.setText(models.get(index).getSlotName());
        slot.setSelected(selected);
        slot.setBackgroundResource(selected ? R.color.vanity_cube : R.color.grey);
        slot.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.black));
    }
}
