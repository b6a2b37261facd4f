package com.actionbarsherlock.view;

/**
 * Stand-in for the ContextMenu that HoloEverywhere's ActionBarSherlock fork adds and
 * ActionBarSherlock 4.4.0 lacks: a context menu seen as an ActionBarSherlock Menu, so that
 * getSupportMenuInflater() can fill it.
 */
public interface ContextMenu extends Menu {
}
