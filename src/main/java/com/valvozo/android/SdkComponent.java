package com.valvozo.android;

/**
 * Dependency injection component.
 */
public interface SdkComponent extends SdkGraph {
}
