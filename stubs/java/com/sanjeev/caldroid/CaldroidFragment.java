// Stand-in for the com.sanjeev fork of Caldroid: the served caldroid 3.0.1 fragment plus the
// setBackgroundResourceForDate(int, Date) the fork has. A resource set before the fragment has a
// context is kept and resolved in onAttach.
package com.sanjeev.caldroid;

import android.content.Context;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {
    private final Map<Date, Integer> pendingBackgrounds = new LinkedHashMap<Date, Integer>();

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        if (getActivity() == null) {
            pendingBackgrounds.put(date, backgroundRes);
        } else {
            setBackgroundDrawableForDate(getActivity().getDrawable(backgroundRes), date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (Map.Entry<Date, Integer> e : pendingBackgrounds.entrySet()) {
            setBackgroundDrawableForDate(context.getDrawable(e.getValue()), e.getKey());
        }
        pendingBackgrounds.clear();
    }
}
