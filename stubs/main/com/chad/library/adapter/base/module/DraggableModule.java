/*
 * Stand-in for BRVAH's drag module (no registry serves BRVAH). A marker that an adapter's rows may
 * be reordered by drag; no screen of the app turns dragging on, so it carries no members.
 */
package com.chad.library.adapter.base.module;

public interface DraggableModule {
}
