/*
 * Marker view interface for RemoteRoundsActivity, adding nothing to BaseView.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import com.elviro.annetconsultation.mvp.BaseView;

interface RemoteRoundsView extends BaseView {
}
