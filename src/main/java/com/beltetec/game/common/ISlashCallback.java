/*
 * Callback that ROFLSlash invokes once its overlay views have been removed.
 */
package com.beltetec.game.common;

public interface ISlashCallback {
    public abstract void onSlashRemoved();
}
