/*
 * Stand-in for com.sm.view.SM, a sliding-menu view from outside this project that
 * views.ZhuyeHorizontalsv names. It holds only the one member that class calls, so the app
 * compiles; nothing in the app hands ZhuyeHorizontalsv an SM (setSlidingMenu has no caller).
 */
package com.sm.view;

public interface SM {
	void setSliEnable(boolean enable);
}
