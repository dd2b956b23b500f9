package com.dalvelia.ui;

import com.dalvelia.ui.navi.NavigationHandler;

public interface INaviHandlerProvider {

	NavigationHandler getNaviHandler();
}
