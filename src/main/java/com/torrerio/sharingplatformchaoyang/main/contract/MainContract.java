/*
 * View contract for the main map screen: opening a panel for a measure mode and panel type,
 * redrawing or clearing overlays, and giving access to the map view, map control and dynamic view.
 */
package com.torrerio.sharingplatformchaoyang.main.contract;

import com.torrerio.mapping.MapControl;
import com.torrerio.mapping.MapView;
import com.torrerio.mapping.dyn.DynamicView;
import com.torrerio.sharingplatformchaoyang.base.HostProvider;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;

public interface MainContract {


    interface MainView extends HostProvider {

        void showPanel(MainActivity.MeasureMode mode, String panelType);

        void refreshMap();

        MapView getMapView();
        MapControl getMapControl();
        DynamicView getDynamicView();

        void clearOverlays();

    }

}
