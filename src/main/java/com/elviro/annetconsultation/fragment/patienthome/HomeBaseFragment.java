/*
 * Pages of the patient home pager, which the home refreshes or reloads when the patient changes.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.support.v4.app.Fragment;

public abstract class HomeBaseFragment extends Fragment {

    abstract void refresh();

    abstract void reloadPatient();
}
